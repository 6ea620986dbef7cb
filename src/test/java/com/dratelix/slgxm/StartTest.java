package com.dratelix.slgxm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as Android does (GameApplication, then MainActivity) under Robolectric
 * against the platform server's stand-in, accepts the agreement, lets the config and the hot
 * update run, follows into SLGGameActivity and plays the game script there, printing every
 * SendH5… reply and what each screen shows. Run it with {@code mvn -B test -Dtest=StartTest}; as a test it checks that the
 * start reaches the game with the hot-updated files and a logged-in player.
 */
public class StartTest extends AppTestBase {

    @Test
    public void start() throws Exception {
        SLGGameActivity game = play(System.out);
        for (String name : new String[]{"res/zh_CN/config/game_config.json", "res/zh_CN/lang/strings.txt"}) {
            File updated = new File(game.getFilesDir(), "assets/" + name);
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/platform/" + name).toPath()),
                    Files.readAllBytes(updated.toPath()));
        }
        assertEquals("loginSuccess", new JSONObject(lastEvent("SendH5Login")).getString("type"));
    }

    /** Plays the start; returns the game screen it reached. */
    protected SLGGameActivity play(final PrintStream out) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        out.println("[MainActivity] " + screenText(main.getWindow().getDecorView()));
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        out.println("[dialog] " + screenText(agreement.getWindow().getDecorView()));
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        final ShadowActivity shadowMain = shadowOf(main);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return shadowMain.peekNextStartedActivity() != null;
            }
        });
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog != agreement) {
                out.println("[dialog] " + screenText(dialog.getWindow().getDecorView()));
            }
        }
        Intent next = shadowMain.getNextStartedActivity();
        out.println("[start] " + next.getComponent().getClassName());

        SLGGameActivity game = Robolectric.buildActivity(SLGGameActivity.class, next).setup().get();
        out.println("[SLGGameActivity] " + screenText(game.getWindow().getDecorView()));
        send("H5JsVars", "");
        out.println("SendH5JsVars " + awaitEvent("SendH5JsVars"));
        send("H5Init", "{}");
        out.println("SendH5Init " + awaitEvent("SendH5Init"));
        send("H5Login", "");
        out.println("SendH5Login " + awaitEvent("SendH5Login"));
        send("H5CloseBackground", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        out.println("[SLGGameActivity] " + screenText(game.getWindow().getDecorView()));
        return game;
    }
}
