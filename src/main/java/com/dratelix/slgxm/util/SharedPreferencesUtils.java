/*
 * Thin static helpers over SharedPreferences. Each call opens the named file in private mode. The
 * save methods write one key with apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.dratelix.slgxm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各种类型偏好设置的工具类
 *
 *
 */
public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(Context context, String xmlName) {
        return context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
    }

    public static void saveValueToXML(Context context, String xmlName, String keyName, String keyValue) {
        SharedPreferences xmlPreferences = getSharedPreferences(context, xmlName);
        SharedPreferences.Editor editor = xmlPreferences.edit();
        editor.putString(keyName, keyValue);
        editor.apply();
    }

    public static void saveValueToXML(Context context, String xmlName, String keyName, boolean keyValue) {
        SharedPreferences xmlPreferences = getSharedPreferences(context, xmlName);
        SharedPreferences.Editor editor = xmlPreferences.edit();
        editor.putBoolean(keyName, keyValue);
        editor.apply();
    }

    public static void saveIntValueToXML(Context context, String xmlName, String keyName, int keyValue) {
        SharedPreferences xmlPreferences = getSharedPreferences(context, xmlName);
        SharedPreferences.Editor editor = xmlPreferences.edit();
        editor.putInt(keyName, keyValue);
        editor.apply();
    }

    /**
     * A missing key returns Integer.MIN_VALUE, so absence is not confused with a stored 0. A key
     * stored as another type makes the getter throw ClassCastException.
     */
    public static int getIntValueFormXML(Context context, String xmlName, String keyName) {
        SharedPreferences xmlPreferences = getSharedPreferences(context, xmlName);
        return xmlPreferences.getInt(keyName, Integer.MIN_VALUE);
    }

    /**
     * A missing key returns an empty string.
     */
    public static String getStringValueFormXML(Context context, String xmlName, String keyName) {
        SharedPreferences xmlPreferences = getSharedPreferences(context, xmlName);
        return xmlPreferences.getString(keyName, "");
    }

    /**
     * A missing key returns false.
     */
    public static boolean getBooleanValueFormXML(Context context, String xmlName, String keyName) {
        SharedPreferences xmlPreferences = getSharedPreferences(context, xmlName);
        return xmlPreferences.getBoolean(keyName, false);
    }
}
