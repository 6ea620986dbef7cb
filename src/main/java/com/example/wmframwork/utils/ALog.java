/*
 * Thin wrappers that log debug and error messages under one fixed tag.
 */
package com.example.wmframwork.utils;

import android.util.Log;

public class ALog {
    private static final String TAG = "WMSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
