/*
 * Plays both sides of the picture flow. A script event starts a helper activity for a result, and
 * the helper starts its own capture or pick intent. The test answers that intent and then hands
 * the helper's outcome back to SLGGameActivity. The camera test expects an 8 by 6 bitmap to reach
 * the script as base64 PNG at the size the script asked for; the gallery test expects a cancel to
 * produce no event.
 */
package com.wm.wmcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dratelix.slgxm.AppTestBase;
import com.dratelix.slgxm.SLGGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The script opens the camera or the gallery; the picture comes back as base64. */
public class CameraTest extends AppTestBase {

    /**
     * Width and height travel as JSON strings and reach the helper activity as string extras.
     */
    private static final String SIZE = "{\"width\":\"40\",\"height\":\"30\"}";

    @Test
    public void cameraPhotoReachesScriptScaled() throws Exception {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        send("H5OpenCamera", SIZE);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Request code 100 is the camera; the gallery uses 101.
        assertEquals(100, started.requestCode);
        assertEquals(WMCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("40", started.intent.getStringExtra("width"));
        assertEquals("30", started.intent.getStringExtra("height"));

        WMCameraActivity camera = Robolectric.buildActivity(WMCameraActivity.class, started.intent).setup().get();
        // This is the intent WMCameraActivity started for the capture itself; the test answers it
        // with a bitmap under the "data" extra.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The game gets null data here, so the scaled picture has to reach the script without this
        // result intent carrying it.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        byte[] png = Base64.decode(lastEvent("SendH5CameraResult"), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        // 8 by 6 goes in and 40 by 30 comes out: the size from SIZE decides the output, not the
        // camera's.
        assertEquals(40, photo.getWidth());
        assertEquals(30, photo.getHeight());
    }

    @Test
    public void cancelledPickSendsNothing() throws Exception {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        send("H5OpenImageSelector", SIZE);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(WMChoosePhotoActivity.class.getName(), started.intent.getComponent().getClassName());

        WMChoosePhotoActivity chooser = Robolectric.buildActivity(WMChoosePhotoActivity.class, started.intent)
                .setup().get();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // Cancelling the picker makes the chooser finish with RESULT_CANCELED.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());

        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancel sends no SendH5SelectPhotoResult event at all.
        assertNull(lastEvent("SendH5SelectPhotoResult"));
    }
}
