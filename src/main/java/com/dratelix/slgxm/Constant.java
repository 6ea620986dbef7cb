/*
 * Holds two mutable static strings: a login-page URL and a pack code.
 */
package com.dratelix.slgxm;

public class Constant {
    public static String WMInitUrl = "http://jump.example/mg/getChannelLoginPage";

    public static String pack = "SLDFLRDPONG";
}
