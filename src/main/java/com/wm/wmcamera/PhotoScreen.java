package com.wm.wmcamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

/**
 * Starts the system screen of {@link #request()} for a result, keeps the image it gives back scaled
 * to the "width"/"height" extras in PhotoData.INSTANCE and finishes with RESULT_OK; a cancelled
 * screen or a failure finishes with RESULT_CANCELED.
 */
public abstract class PhotoScreen extends Activity {
    private static final String TAG = "PhotoScreen";
    private static final int REQUEST_IMAGE = 1;

    /** The system screen that gives the image. */
    protected abstract Intent request();

    /** The image in that screen's result, or null. */
    protected abstract Bitmap bitmapOf(Intent data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(request(), REQUEST_IMAGE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onCreate: 没有可用的相机或图库 " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null) {
            bitmap = bitmapOf(data);
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
        } else {
            PhotoData.keepScaled(bitmap, getIntent().getStringExtra("width"), getIntent().getStringExtra("height"));
            setResult(RESULT_OK);
        }
        finish();
    }
}
