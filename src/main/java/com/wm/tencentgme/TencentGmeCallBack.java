/*
 * Receives a result code and a JSON or message string from TencentGme.
 */
package com.wm.tencentgme;

public interface TencentGmeCallBack {
    void callBack(int resultCode, String result);
}
