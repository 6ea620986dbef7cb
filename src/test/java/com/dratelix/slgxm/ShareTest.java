/*
 * Exercises the game screen's share, save-picture, update-permission, restart and exit paths,
 * checking chooser and permission-request intents, written files and the script's replies. PNG is
 * base64 image data, used both as share data and as the picture to save. STORAGE lists the two
 * permissions the tests grant or expect to be requested. Results are fed back with receiveResult
 * on the activity's shadow. restartAndExit installs a SecurityManager that turns System.exit into
 * an exception, so exitOf can report the exit status and the test can go on.
 */
package com.dratelix.slgxm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import com.example.wmframwork.WMSDK;
import com.wm.sdk.update.Constant;
import com.wm.sdk.update.UpdateDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import gdut.bsx.share2.utils.ShareUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Share, saving a picture (through the storage permission request), the update's permission request, restart and exit. */
public class ShareTest extends AppTestBase {

    /**
     * Base64 text. Written files are compared against Base64.decode of it, not against the string.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void shareTextAndImage() throws Exception {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(game);
        send("H5Share", "{\"type\":\"text\",\"title\":\"t\",\"content\":\"c\"}");
        // Sharing starts a chooser for result with request code 120. The actual ACTION_SEND intent
        // sits in the chooser's EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(120, chooser.requestCode);
        Intent text = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("c", text.getStringExtra(Intent.EXTRA_TEXT));
        // Even RESULT_CANCELED must produce status success in the reply.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("success", new JSONObject(lastEvent("SendH5ShareResult")).getString("status"));

        // Earlier replies and the temp path are cleared, so lastEvent and shareFilePath come from
        // the image share alone.
        script.clear();
        ShareUtils.shareFilePath = null;
        // Storage is granted first, so the image share goes straight to the chooser without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        send("H5Share", "{\"type\":\"image\",\"imgData\":\"" + PNG + "\",\"title\":\"t\"}");
        chooser = shadow.getNextStartedActivityForResult();
        assertEquals(120, chooser.requestCode);
        Intent image = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        File tmp = ShareUtils.shareFilePath;
        // The decoded image must already be in the temp file when the chooser starts.
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(tmp.toPath()));
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("success", new JSONObject(lastEvent("SendH5ShareResult")).getString("status"));
        // Once the chooser's result is back, the temp file must be deleted.
        assertFalse(tmp.exists());
    }

    @Test
    public void saveImageAsksForStorage() throws Exception {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        // The expected target is a subfolder of the public Pictures folder, named after the
        // current process.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                WMSDK.getInstance().getCurrentProcessName(game));
        send("H5SavaImageToLocal", PNG);
        // Without the permission nothing is written, and a permission request is started instead.
        assertFalse(dir.exists());
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The answer has the shape of the system's permission result: names and grant codes in
        // matching order, both granted, so the screen goes on to save.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, answer);
        File[] saved = dir.listFiles();
        // Exactly one file is expected, with a .png name and bytes equal to the decoded PNG.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void updatePermissionGrantedFetchesManifest() throws Exception {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        UpdateDialog update = new UpdateDialog(game, "zh_CN");
        update.show();
        final boolean[] done = {false};
        // The listener is set before requestPermission, the call after which the test waits for
        // onSuccess.
        update.mOnUpdateListener = new UpdateDialog.OnUpdateListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
            }
        };
        // The Constant fields point the update at the server's manifest and at a save file in the
        // cache directory.
        Constant.hotFileUrl = server.baseUrl() + "/res/zh_CN/config/manifest.txt";
        File saved = new File(game.getCacheDir(), "manifest.txt");
        Constant.hotFileSavePath = saved.getPath();
        // the server's own files: nothing to update
        Constant.PRELOAD_PATH = new File("stubs/platform").getAbsolutePath();
        update.requestPermission(game);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return done[0];
            }
        });
        // Only the saved manifest's first entry is checked: its path followed by a comma.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("res/zh_CN/config/game_config.json,"));
    }

    @Test
    public void restartAndExit() throws Exception {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        // checkPermission does nothing, so setting and restoring the manager is allowed. checkExit
        // throws, so System.exit comes back to the test as a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Restart must start MainActivity and then exit with status 0.
            assertEquals("exit 0", exitOf("H5RestartApp"));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            assertEquals("exit 0", exitOf("H5Exit"));
            // After H5Exit the screen must also be finishing.
            assertTrue(game.isFinishing());
        } finally {
            // Restored in finally, so later tests run under the earlier manager even if an assert
            // fails.
            System.setSecurityManager(before);
        }
    }

    private static String exitOf(String event) {
        try {
            send(event, "");
        } catch (SecurityException e) {
            return e.getMessage();
        }
        // Reaching this point means send returned normally, so no exit happened and the test
        // fails.
        fail(event + " did not exit");
        // Never reached after fail. It is here only so the method compiles.
        return null;
    }
}
