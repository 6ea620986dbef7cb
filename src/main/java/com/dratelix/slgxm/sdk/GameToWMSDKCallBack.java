/*
 * Receives every SDK result as a message type plus a JSON string.
 */
package com.dratelix.slgxm.sdk;

public interface GameToWMSDKCallBack {

    public void sdkCallBack(String type,String Json);

}
