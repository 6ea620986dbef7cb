package com.wm.wmcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery; it reaches the game as PhotoScreen says.
 */
public class WMChoosePhotoActivity extends PhotoScreen {
    private static final String TAG = "WMChoosePhotoActivity";

    @Override
    protected Intent request() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    @Override
    protected Bitmap bitmapOf(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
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
