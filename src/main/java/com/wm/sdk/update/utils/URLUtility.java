package com.wm.sdk.update.utils;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtility {

    private static final String TAG = "URLUtility";

    /**
     * 拼接地址，中间只保留一个 /
     */
    public static String construct(String base, String name) {
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return base + "/" + name;
    }

    public static URL stringToUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "malformed url: " + url);
            return null;
        }
    }
}
