/*
 * Checks WMSDK as the application has set it up. It covers the plugin list and channel values read
 * at start, plugin loading that skips unknown classes, device info, login against the server,
 * paying with and without a login, and the back key on both screens. Calls records each callback
 * name in order, so tests can wait on one name with await and assert the full list. game builds a
 * screen and runs initParam, storing its answer in the array passed in. login waits for
 * loginSuccess. pressBack and confirm drive the back key's dialog.
 */
package com.example.wmframwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.dratelix.slgxm.AppTestBase;
import com.dratelix.slgxm.MainActivity;
import com.dratelix.slgxm.SLGGameActivity;
import com.example.wmframwork.bean.WMProductData;
import com.example.wmframwork.bean.WMUserData;
import com.example.wmframwork.listener.WMLoginCallbackListener;
import com.example.wmframwork.listener.WMPayCallbackListener;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.game.usdk.GameUSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WMSDK as the app joins it: the channel plugin loaded at application start, login, pay, back key. */
public class WMSDKTest extends AppTestBase {

    /** Records what WMSDK hands back, by callback name. */
    private static class Calls implements WMLoginCallbackListener, WMPayCallbackListener {
        /**
         * Names are kept in arrival order, so toString gives [payError] after a single failed pay.
         */
        final List<String> names = new ArrayList<String>();
        /**
         * Set only by loginSuccess, and null until then.
         */
        WMUserData user;

        public void loginSuccess(WMUserData u) { user = u; names.add("loginSuccess"); }
        public void loginError(String m) { names.add("loginError"); }
        public void loginCancel(String m) { names.add("loginCancel"); }
        public void logoutSuccess(String m) { names.add("logoutSuccess"); }
        public void exitGame(String m) { names.add("exitGame"); }
        public void paySuccess() { names.add("paySuccess"); }
        public void payError(int code, String m) { names.add("payError"); }
        public void payCancel(String m) { names.add("payCancel"); }

        void await(final String name) throws Exception {
            idleUntil(new Condition() {
                @Override
                public boolean met() {
                    // Uses contains, not the last name, so later callbacks cannot hide the one
                    // being awaited.
                    return names.contains(name);
                }
            });
        }
    }

    /** A game screen after H5Init (WMSDK.onCreate and initParam have run); returns initParam's answer. */
    private SLGGameActivity game(final JSONObject[] init) {
        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        // initParam's answer is written into the caller's array. pluginLoadedFromConfigAtStart
        // reads its type from there.
        WMSDK.getInstance().initParam(game, "", new WMSDKCallBack() {
            @Override
            public void callBack(int code, JSONObject data) {
                init[0] = data;
            }
        });
        return game;
    }

    private Calls login(Activity game) throws Exception {
        Calls calls = new Calls();
        WMSDK.getInstance().login(game, calls);
        calls.await("loginSuccess");
        return calls;
    }

    @Test
    public void pluginLoadedFromConfigAtStart() throws Exception {
        assertEquals("[WMChannelPlugin]", WMApp.WMPluginList.toString());
        assertEquals("wmhd", WMApp.channelName);
        assertEquals("1001", WMApp.childGameId);
        JSONObject[] init = new JSONObject[1];
        game(init);
        assertEquals("init", init[0].getString("type"));
    }

    @Test
    public void aMissingPluginClassSkipsOnlyItself() {
        Application app = WMApp.application;
        WMApp.application = new Application() {
            @Override
            public AssetManager getAssets() {
                return null; // no config: the list below stands
            }
        };
        WMApp.WMPluginList.clear();
        WMApp.WMPluginList.add("NoSuchPlugin");
        WMApp.WMPluginList.add("WMChannelPlugin");
        int before = WMSDK.getInstance().wmPluginsList.size();
        WMSDK.getInstance().loadWMPlugins();
        // Put back before asserting, so a failing assert cannot leave the swapped application in
        // place for other tests.
        WMApp.application = app;
        // Two names were added but only WMChannelPlugin loads, so the list grows by one. The
        // unknown class is skipped without stopping the rest.
        assertEquals(before + 1, WMSDK.getInstance().wmPluginsList.size());
    }

    @Test
    public void devInfoCarriesWhatMainActivityReads() throws Exception {
        JSONObject info = WMSDK.getInstance().GetDevInfo(game(new JSONObject[1]));
        for (String key : new String[]{"deviceid", "plat", "pack", "local", "os", "hasNotchInScreen",
                "sdk_devicename", "memorySize", "memoryusage", "isEmulator"}) {
            // Each key must hold a non-empty string. getString throws for a missing key, which
            // also fails the test.
            assertFalse(key, info.getString(key).isEmpty());
        }
    }

    @Test
    public void loginGivesTheServersUidAndTokenOrAnError() throws Exception {
        Calls calls = login(game(new JSONObject[1]));
        String deviceid = server.lastQuery("/Mg/login").get("deviceid");
        assertEquals(WMApp.DEVICE_ID, deviceid);
        // The expected uid is the device id's hashCode with the sign bit cleared. For example, a
        // hash of -5 gives 2147483643.
        assertEquals(String.valueOf(deviceid.hashCode() & 0x7fffffff), calls.user.uid);
        assertFalse(calls.user.token.isEmpty());
        // The token is also kept in the wm_user preferences under wm_token. The pay test edits
        // that entry to force its failures.
        assertEquals(calls.user.token, WMApp.wm_user.getString("wm_token", ""));

        // Pointing WMHTTPURL at this path must make the next login end in loginError.
        WMApp.WMHTTPURL = server.baseUrl() + "/nowhere/";
        Calls failed = new Calls();
        WMSDK.getInstance().login(game(new JSONObject[1]), failed);
        failed.await("loginError");
        assertFalse(failed.names.contains("loginSuccess"));
    }

    @Test
    public void payNeedsALoginThenGoesToBilling() throws Exception {
        SLGGameActivity game = game(new JSONObject[1]);
        GameUSDK.setPaidForTest(false);
        WMProductData product = new WMProductData();
        product.activity = game;
        product.productId = "gem_60";
        product.productName = "60 gems";
        product.productPrice = "6";
        product.serverId = "3";
        product.roleId = "r42";
        product.roleName = "Hero";

        Calls listener = new Calls();
        // The static login listener must receive loginCancel when a pay is tried without a login.
        WMSDK.wmLoginCallbackListener = listener;
        // Clearing wm_user removes the token, so the first pay is refused with a toast.
        WMApp.wm_user.edit().clear().commit();
        Calls pay = new Calls();
        WMSDK.getInstance().pay(product, pay);
        assertEquals("请重新登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(listener.names.contains("loginCancel"));
        Calls refused = pay; // no order is asked without a login, so nothing comes back to it

        Calls user = login(game);
        pay = new Calls();
        WMSDK.getInstance().pay(product, pay);
        pay.await("payCancel");
        // The order request carries the logged-in uid and the product's fields under the server's
        // names, for example productPrice as money and serverId as tag.
        Map<String, String> order = server.lastQuery("/Recharge/GetOrderId");
        assertEquals(user.user.uid, order.get("user"));
        assertEquals("gem_60", order.get("productID"));
        assertEquals("6", order.get("money"));
        assertEquals("3", order.get("tag"));
        assertEquals("r42", order.get("roleid"));
        assertEquals("Hero", order.get("rolename"));

        // A wrong token must make the pay fail with payError as its only callback.
        WMApp.wm_user.edit().putString("wm_token", "wrong").commit();
        pay = new Calls();
        WMSDK.getInstance().pay(product, pay);
        pay.await("payError");
        assertEquals("[payError]", pay.names.toString());
        // The refused pay's listener has still received nothing, even after the later pays.
        assertTrue(refused.names.isEmpty());
    }

    /** Presses BACK once as Android sends it; returns the one dialog it showed. */
    private static AlertDialog pressBack(Activity activity) {
        // Comparing the shown-dialog count before and after proves the key press showed exactly
        // one dialog.
        int before = ShadowDialog.getShownDialogs().size();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the posted work from the key events, so the dialog is shown before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyAsksOnceThenLeaves() throws Exception {
        // The static listener is cleared, so one left by another test cannot receive callbacks
        // here.
        WMSDK.wmLoginCallbackListener = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        confirm(pressBack(main));
        // On the launcher, confirming finishes the activity.
        assertTrue(main.isFinishing());

        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
        send("H5Init", "{}");
        awaitEvent("SendH5Init");
        send("H5Login", "");
        awaitEvent("SendH5Login");
        confirm(pressBack(game));
        assertEquals("exitGame", new JSONObject(lastEvent("SendH5Login")).getString("type"));
        // On the game screen, confirming reports exitGame to the script and leaves the activity
        // running.
        assertFalse(game.isFinishing());
    }
}
