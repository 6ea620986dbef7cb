/*
 * Generic callback that carries an integer code and a JSON object payload.
 */
package com.example.wmframwork.listener;

import org.json.JSONObject;

public interface WMSDKCallBack {
    void callBack(int code, JSONObject jsonObject);

}
