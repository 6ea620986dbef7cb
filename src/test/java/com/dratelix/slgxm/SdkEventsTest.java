/*
 * Checks the SDK's replies to script events on a game screen, and the launcher's forced-update
 * path. initGame builds the screen through the controller field and waits for SendH5Init, so the
 * SDK is set up before a test sends more. loginTypes reads the type of every SendH5Login reply in
 * order. awaitLoginCount idles until at least that many replies have arrived. Tests then compare
 * reply payloads, the server's recorded queries, dialogs, started intents and whether the overlay
 * is present.
 */
package com.dratelix.slgxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dratelix.slgxm.sdk.GameToWMSDK;
import com.example.wmframwork.WMApp;
import com.example.wmframwork.WMSDK;
import com.wm.sdk.update.UpdateTipsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's account, push, link and report events as the script and the launcher reach them. */
public class SdkEventsTest extends AppTestBase {

    /**
     * Kept so pushMessageAfterTopicReachesTheScript can deliver a new intent to the same screen.
     */
    private ActivityController<SLGGameActivity> controller;

    /** A game screen whose SDK was initialised by the script (H5Init). */
    private SLGGameActivity initGame() throws Exception {
        controller = Robolectric.buildActivity(SLGGameActivity.class).setup();
        send("H5Init", "{}");
        awaitEvent("SendH5Init");
        return controller.get();
    }

    /** The "type" of every SendH5Login the script got, in order. */
    private List<String> loginTypes() throws Exception {
        List<String> types = new ArrayList<String>();
        synchronized (script) {
            for (String[] e : script) {
                if (e[0].equals("SendH5Login")) {
                    // The payload is parsed as JSON. A reply with no type field throws here and
                    // fails the test.
                    types.add(new JSONObject(e[1]).getString("type"));
                }
            }
        }
        return types;
    }

    private void awaitLoginCount(final int count) throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() throws Exception {
                // Uses >= rather than ==, so extra replies do not stall the wait. The exact
                // sequence is asserted separately.
                return loginTypes().size() >= count;
            }
        });
    }

    @Test
    public void forcedUpdateOpensTheDownloadLinkThroughTheSdk() throws Exception {
        server.setConfig("cacheVersion", "9.9.9");
        MainActivity main = startAndAgree();
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof UpdateTipsDialog;
            }
        });
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(screenText(tips.getWindow().getDecorView()).contains("发现新版本，请下载最新安装包"));

        tips.findViewById(com.wm.sdk.update.R.id.wmhd_update_agree_btn).performClick();
        final ShadowActivity shadowMain = shadowOf(main);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return shadowMain.peekNextStartedActivity() != null;
            }
        });
        // The download link is requested with the installed localVersion. The server's answer is
        // then opened as an ACTION_VIEW intent on its apk path.
        assertEquals("1.0.0.16", server.lastQuery("/mg/getDownloadUrl").get("localVersion"));
        Intent open = shadowMain.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/download/app-1.0.0.16.apk", open.getDataString());
    }

    @Test
    public void logoutSwitchAccountAndUserCenter() throws Exception {
        SLGGameActivity game = initGame();
        View decor = game.getWindow().getDecorView();
        send("H5Login", "");
        awaitLoginCount(1);
        send("H5CloseBackground", "");
        // The overlay is closed after login, so the next check proves that logout brings it back.
        assertNull(decor.findViewWithTag("10010"));

        send("H5Logout", "");
        awaitLoginCount(2);
        assertNotNull("overlay back after logout", decor.findViewWithTag("10010"));

        send("H5SwitchAccount", "");
        // Switching account adds two replies, logoutSuccess then loginSuccess, which takes the
        // count from 2 to 4.
        awaitLoginCount(4);
        assertEquals(Arrays.asList("loginSuccess", "logoutSuccess", "logoutSuccess", "loginSuccess"), loginTypes());

        // The user center dialog's message is built from the uid of the latest login reply.
        String uid = new JSONObject(lastEvent("SendH5Login")).getString("uid");
        send("H5ShowUserCenter", "");
        assertEquals("账号: " + uid, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void notificationStateAndCountryCode() throws Exception {
        SLGGameActivity game = initGame();
        // Notifications are turned off for the app before the query, so isOpen must come back
        // false.
        shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        send("H5SubmitLogData", "{\"event\":\"isNotificationOpen\",\"channel\":\"\",\"param\":\"\"}");
        assertFalse(new JSONObject(awaitEvent("SendH5isNotificationOpen")).getBoolean("isOpen"));

        // The SIM country is set in lower case on WMApp.application's telephony service, and the
        // reply must carry it in upper case under ContyCode.
        shadowOf((TelephonyManager) WMApp.application.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        send("H5GetContyCode", "");
        assertEquals("CN", new JSONObject(awaitEvent("SendH5CountryCode")).getString("ContyCode"));
    }

    @Test
    public void pushMessageAfterTopicReachesTheScript() throws Exception {
        initGame();
        // A topic is set first. The push extra then reaches the running screen through newIntent,
        // which must forward it to the script and store it on WMSDK.
        send("H5SetPushTopic", "{\"topic\":\"news\",\"flag\":true}");
        controller.newIntent(new Intent().putExtra("push_message", "领取奖励"));
        assertEquals("领取奖励", awaitEvent("SendH5PushMessage"));
        assertEquals("领取奖励", WMSDK.getInstance().getOnClickPushMessage());
    }

    @Test
    public void linksOpenInAViewer() throws Exception {
        SLGGameActivity game = initGame();
        // Both events must start an ACTION_VIEW intent for the given URL.
        send("H5WindowOpenLink", "https://example.com/a");
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a", opened(game));
        send("H5WindowOpenSDKLink", "https://example.com/b");
        assertEquals(Intent.ACTION_VIEW + " https://example.com/b", opened(game));
    }

    private static String opened(SLGGameActivity game) {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next
        // started activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void shareReportAndExitCall() throws Exception {
        SLGGameActivity game = initGame();
        GameToWMSDK.getInstance().pointShareInvitationData(game, "11", "22");
        // The share report goes to the server, so the test idles until a query with userId is
        // recorded.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return server.lastQuery("/mg/H5ShareUser").containsKey("userId");
            }
        });
        assertEquals("11", server.lastQuery("/mg/H5ShareUser").get("userId"));
        assertEquals("22", server.lastQuery("/mg/H5ShareUser").get("beUserId"));

        GameToWMSDK.getInstance().toSDKExitApp(game);
        // Read at once with no waiting: exiting is reported to the script right away, as a
        // SendH5Login whose type is exitGame.
        assertEquals("exitGame", new JSONObject(lastEvent("SendH5Login")).getString("type"));
    }
}
