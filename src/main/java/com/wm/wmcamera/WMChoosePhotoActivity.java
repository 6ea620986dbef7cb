package com.wm.wmcamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery, keeps it scaled to the "width"/"height" extras in
 * PhotoData.INSTANCE and finishes with RESULT_OK; a cancelled pick or a failure finishes with
 * RESULT_CANCELED.
 */
public class WMChoosePhotoActivity extends Activity {
    private static final String TAG = "WMChoosePhotoActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onCreate: 没有可用的图库 " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
        } else {
            PhotoData.keepScaled(bitmap, getIntent().getStringExtra("width"), getIntent().getStringExtra("height"));
            setResult(RESULT_OK);
        }
        finish();
    }

    private Bitmap decode(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "decode: " + e);
            return null;
        }
    }
}
