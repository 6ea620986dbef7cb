package com.wm.wmcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Takes a photo with the system camera; its thumbnail reaches the game as PhotoScreen says.
 */
public class WMCameraActivity extends PhotoScreen {

    @Override
    protected Intent request() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Override
    protected Bitmap bitmapOf(Intent data) {
        return data.getParcelableExtra("data");
    }
}
