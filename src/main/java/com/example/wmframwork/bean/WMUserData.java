package com.example.wmframwork.bean;

/**
 * The logged-in user handed to loginSuccess.
 */
public class WMUserData {
    public String uid;
    public String token;
    public String nickname;
    public String extraData;
    public String bindType;
    public int code;
}
