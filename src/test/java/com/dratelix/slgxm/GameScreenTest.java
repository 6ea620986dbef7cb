/*
 * Drives SLGGameActivity with script events sent through send, then checks the results: the
 * replies collected in script, the files and clipboard the screen writes, its requested
 * orientation and its loading overlay. Each test builds a fresh screen, with game() or with an
 * ActivityController when it must change the configuration later. overlay looks the overlay up by
 * its tag on the decor view. countEvents counts replies while holding the lock on script.
 */
package com.dratelix.slgxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** SLGGameActivity's loading overlay and its page vars, clipboard, language and orientation events as the script sends them. */
public class GameScreenTest extends AppTestBase {

    @Test
    public void jsVarsAnswersThePageVarsFile() throws Exception {
        // The JSON is written byte for byte and compared as a string, so the reply must carry the
        // file's contents through unchanged.
        String vars = "{\"gameId\":\"1001\",\"local\":\"zh_CN\"}";
        // Written under files/assets before game() builds the screen.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assets");
        dir.mkdirs();
        Files.write(new File(dir, "pagevars.json").toPath(), vars.getBytes("UTF-8"));
        game();
        send("H5JsVars", "");
        assertEquals(vars, awaitEvent("SendH5JsVars"));
    }

    @Test
    public void languageClipboardAndOrientation() throws Exception {
        // A controller is kept here instead of calling game(), so the same screen can go through a
        // configuration change later.
        ActivityController<SLGGameActivity> controller = Robolectric.buildActivity(SLGGameActivity.class).setup();
        SLGGameActivity game = controller.get();
        send("H5ChangeLocalLang", "zh_TW");
        File lang = new File(game.getFilesDir(), "userLanguageFile.txt");
        assertEquals("zh_TW", new String(Files.readAllBytes(lang.toPath()), "UTF-8"));

        send("H5CopyShareLink", "https://share.test/invite?u=7");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.test/invite?u=7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send("H5SetAppOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // The device turns: the screen takes the change itself, and its bridge listeners stay single.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(game, controller.get());
        send("H5JsVars", "");
        // H5JsVars is sent only once in this test, so exactly one reply is expected. A second
        // listener registered by the change would make this 2.
        assertEquals(1, countEvents("SendH5JsVars"));
        send("H5SetAppOrientation", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
    }

    @Test
    public void overlayRemovedByScriptOrAfterSixtySeconds() throws Exception {
        SLGGameActivity closed = game();
        assertNotNull(overlay(closed));
        closed.showLoadingView(); // shown again, as after a logout: each close takes one
        // Runs the main-looper work queued by showLoadingView before the closes are sent.
        shadowOf(Looper.getMainLooper()).idle();
        send("H5CloseBackground", "");
        // Two shows need two closes. After the first close the overlay is still found, and after
        // the second it is gone.
        assertNotNull(overlay(closed));
        send("H5CloseBackground", "");
        assertNull(overlay(closed));

        SLGGameActivity waiting = game();
        assertNotNull(overlay(waiting));
        // The timeout is checked on both sides of sixty seconds: at 59 s the overlay stays, and 2
        // s more (61 s in all) removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNotNull(overlay(waiting));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(overlay(waiting));
    }

    private int countEvents(String event) {
        int count = 0;
        // Read under the lock on script, as the other reply helpers do. The first element of each
        // entry is the event name.
        synchronized (script) {
            for (String[] sent : script) {
                count += sent[0].equals(event) ? 1 : 0;
            }
        }
        return count;
    }

    private static SLGGameActivity game() {
        return Robolectric.buildActivity(SLGGameActivity.class).setup().get();
    }

    private static View overlay(Activity activity) {
        // Returns null once the overlay is off the window, which is how the tests detect removal.
        return activity.getWindow().getDecorView().findViewWithTag("10010");
    }
}
