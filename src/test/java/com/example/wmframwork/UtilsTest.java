/*
 * Calls utility classes directly on the Robolectric application. It covers preference save and
 * read, with defaults for a file never written, CustomVideoView measuring under a scale and an
 * orientation, ButtonUtils' double-click window, and DeviceUtils' choice of device id. exactly
 * builds EXACTLY measure specs for the video view.
 */
package com.example.wmframwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dratelix.slgxm.AppTestBase;
import com.dratelix.slgxm.util.SharedPreferencesUtils;
import com.example.wmframwork.utils.ButtonUtils;
import com.example.wmframwork.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Preferences, CustomVideoView, ButtonUtils and DeviceUtils. */
public class UtilsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesRoundTripAndDefaults() {
        SharedPreferencesUtils.saveValueToXML(app, "prefs", "s", "text");
        SharedPreferencesUtils.saveValueToXML(app, "prefs", "b", true);
        SharedPreferencesUtils.saveIntValueToXML(app, "prefs", "i", 7);
        assertEquals("text", SharedPreferencesUtils.getStringValueFormXML(app, "prefs", "s"));
        assertTrue(SharedPreferencesUtils.getBooleanValueFormXML(app, "prefs", "b"));
        assertEquals(7, SharedPreferencesUtils.getIntValueFormXML(app, "prefs", "i"));
        // A preference file never written gives the defaults: an empty string, false and
        // Integer.MIN_VALUE.
        assertEquals("", SharedPreferencesUtils.getStringValueFormXML(app, "other", "s"));
        assertFalse(SharedPreferencesUtils.getBooleanValueFormXML(app, "other", "b"));
        assertEquals(Integer.MIN_VALUE, SharedPreferencesUtils.getIntValueFormXML(app, "other", "i"));
    }

    @Test
    public void videoViewKeepsItsScale() {
        CustomVideoView video = new CustomVideoView(app);
        video.setScale(2f);
        // With scale 2 in a 1000x300 box, the height fills 300 and the width is 2 x 300 = 600.
        video.measure(exactly(1000), exactly(300));
        assertEquals(600, video.getMeasuredWidth());
        assertEquals(300, video.getMeasuredHeight());
        // After setOrientation(false), in a 300x1000 box, the width fills 300 and the height is
        // 300 / 2 = 150.
        video.setOrientation(false);
        video.measure(exactly(300), exactly(1000));
        assertEquals(300, video.getMeasuredWidth());
        assertEquals(150, video.getMeasuredHeight());
    }

    @Test
    public void doubleClickWindow() throws Exception {
        // The 350 ms sleep puts the first click past any 300 ms window left from earlier clicks.
        // The next click, 200 ms later, falls inside it.
        Thread.sleep(350);
        assertFalse(ButtonUtils.isFastDoubleClick(300));
        Thread.sleep(200);
        assertTrue(ButtonUtils.isFastDoubleClick(300));
        // the window runs from the last accepted click, not from the rejected one
        Thread.sleep(200);
        assertFalse(ButtonUtils.isFastDoubleClick(300));
    }

    @Test
    public void deviceIdFallsBackToAndroidId() {
        // An empty ANDROID_ID makes DeviceUtils generate an id. The same id must come back on the
        // second call, and it must contain no newline.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        String made = DeviceUtils.getDeviceId(app);
        assertEquals(made, DeviceUtils.getDeviceId(app)); // made once, kept
        assertFalse(made, made.contains("\n"));
        // A non-empty ANDROID_ID replaces the generated id and is also stored in WMApp.DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtils.getDeviceId(app));
        assertEquals("a1b2c3", WMApp.DEVICE_ID);
        // With READ_PHONE_STATE granted, the telephony device id is preferred over ANDROID_ID.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", DeviceUtils.getDeviceId(app));
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
