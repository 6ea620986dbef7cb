/*
 * Reports a payment's result: success, an error with a numeric code and message, or a cancel
 * message.
 */
package com.example.wmframwork.listener;

public interface WMPayCallbackListener {
    void paySuccess();

    void payError(int code, String message);

    void payCancel(String message);

}
