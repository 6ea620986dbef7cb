/*
 * Receives login-flow results: user data on successful login, or a message for error, cancel,
 * logout and game exit.
 */
package com.example.wmframwork.listener;

import com.example.wmframwork.bean.WMUserData;

public interface WMLoginCallbackListener {
    void loginSuccess(WMUserData userData);

    void loginError(String message);

    void loginCancel(String message);

    void logoutSuccess(String message);

    void exitGame(String message);
}
