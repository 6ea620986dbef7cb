package com.wm.wmcamera;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Holds the last photo taken or picked, as base64 PNG, for SLGGameActivity to read after the
 * camera or photo screen has finished.
 */
public enum PhotoData {
    INSTANCE;

    private static final String TAG = "PhotoData";
    private volatile String imageBase64 = "";

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    /**
     * Scales the bitmap to the width/height extras (a missing or invalid value keeps that side's
     * size), encodes it as PNG base64 (NO_WRAP) and keeps it in INSTANCE.
     */
    public static void keepScaled(Bitmap bitmap, String width, String height) {
        int w = parseSize(width, bitmap.getWidth());
        int h = parseSize(height, bitmap.getHeight());
        Bitmap scaled = bitmap;
        if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
            scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        INSTANCE.setImageBase64(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    private static int parseSize(String value, int fallback) {
        try {
            int size = Integer.parseInt(value);
            return size > 0 ? size : fallback;
        } catch (NumberFormatException e) {
            Log.e(TAG, "parseSize: " + value);
            return fallback;
        }
    }
}
