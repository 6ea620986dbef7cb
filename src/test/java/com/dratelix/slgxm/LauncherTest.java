/*
 * Starts MainActivity through startAndAgree, with the server configured for each test, and checks
 * what the launch produces. That is the pagevars.json file under files/assets, the error dialog
 * whose refresh image retries, and the risk dialog that stops the game from starting. The main
 * field holds the launched screen, so pageVars can resolve the file against its files directory.
 * awaitPageVars idles the main looper until the file has content. awaitErrorDialog idles until a
 * new error dialog is showing.
 */
package com.dratelix.slgxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.dratelix.slgxm.util.ErrorDialog;
import com.example.wmframwork.WMApp;
import com.wm.sdk.update.UpdateTipsDialog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity from the agreement to pagevars.json, its config failures and its risk check. */
public class LauncherTest extends AppTestBase {

    private MainActivity main;

    @Test
    public void pageVarsWrittenWithDeviceValuesWinning() throws Exception {
        // The server offers its own local and plat. The asserts below show the device's values
        // replace them in the written file.
        server.setConfig("local", "xx");
        server.setConfig("plat", "xx");
        main = startAndAgree();
        awaitPageVars();
        JSONObject vars = new JSONObject(new String(Files.readAllBytes(pageVars().toPath()), "UTF-8"));
        assertEquals(WMApp.PLAT, vars.getString("plat"));
        assertEquals("zh_CN", vars.getString("local"));
        assertEquals("1.0.0.16", vars.getString("localVersion"));
        assertEquals(70, vars.getInt("appVersionCode"));
        assertEquals("1001", vars.getString("gameId"));
    }

    @Test
    public void configFailureShowsErrorDialogWhoseRefreshRetries() throws Exception {
        // setPageVarsAnswer takes an HTTP status and a second value. 200 with 1 still ends in the
        // error dialog, 500 with 0 gives another one, and only 200 with 0 lets the file be
        // written.
        server.setPageVarsAnswer(200, 1);
        main = startAndAgree();
        Dialog refused = awaitErrorDialog(null);
        server.setPageVarsAnswer(500, 0);
        refused.findViewById(R.id.error_message_refresh_img).performClick();
        // The click dismisses the dialog before retrying. The retry's failure must show a
        // different dialog, which is why awaitErrorDialog is given the old one.
        assertFalse(refused.isShowing());
        Dialog httpError = awaitErrorDialog(refused);
        // A failed fetch leaves no pagevars.json behind.
        assertFalse(pageVars().exists());
        server.setPageVarsAnswer(200, 0);
        httpError.findViewById(R.id.error_message_refresh_img).performClick();
        awaitPageVars();
    }

    @Test
    public void riskyDeviceGetsExitDialogAndNoGame() throws Exception {
        PackageInfo tool = new PackageInfo();
        // A package is installed on the device and checkScript is set to 1, after which the launch
        // must end in the risk dialog.
        tool.packageName = "com.topjohnwu.magisk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
        server.setConfig("checkScript", "1");
        main = startAndAgree();
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof UpdateTipsDialog && d.isShowing()
                        && screenText(d.getWindow().getDecorView()).contains("该设备存在风险环境");
            }
        });
        // No activity was started, so the game screen is never opened on this device.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private File pageVars() {
        return new File(main.getFilesDir(), "assets/pagevars.json");
    }

    private void awaitPageVars() throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return pageVars().length() > 0;
            }
        });
    }

    private Dialog awaitErrorDialog(final Dialog previous) throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                // d != previous skips the dialog that was just dismissed, because getLatestDialog
                // keeps returning it until a new one is shown.
                return d instanceof ErrorDialog && d != previous && d.isShowing();
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(screenText(d.getWindow().getDecorView()).contains("网络开小差了"));
        return d;
    }
}
