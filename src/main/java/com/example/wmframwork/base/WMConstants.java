package com.example.wmframwork.base;

/**
 * The logged-in account as the platform returned it.
 */
public class WMConstants {
    public static String uid = "";
    public static String token = "";
    public static String info = "";
}
