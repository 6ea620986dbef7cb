/*
 * Login response that extends WenMaiResponse with info and user, both held as plain strings.
 */
package com.example.wmframwork.response;

public class WMLoginResponse extends WenMaiResponse {

    public String info;
    public String user;
}
