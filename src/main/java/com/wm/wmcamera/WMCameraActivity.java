package com.wm.wmcamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Takes a photo with the system camera, keeps its thumbnail scaled to the "width"/"height" extras
 * in PhotoData.INSTANCE and finishes with RESULT_OK; a cancelled capture or a failure finishes with
 * RESULT_CANCELED.
 */
public class WMCameraActivity extends Activity {
    private static final String TAG = "WMCameraActivity";
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onCreate: 没有可用的相机 " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null) {
            bitmap = data.getParcelableExtra("data");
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
