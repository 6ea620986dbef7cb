package com.dratelix.slgxm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.lib.JsbBridgeWrapper;
import com.dratelix.slgxm.util.TimerUtils;
import com.example.wmframwork.WMApp;
import com.example.wmframwork.WMSDK;
import com.lzy.okgo.OkGo;
import com.platform.server.PlatformServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as Android joins it, against the platform server's stand-in on 127.0.0.1; the script
 * side of the Cocos bridge is recorded in {@link #script}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final List<String[]> script = new ArrayList<String[]>();
    protected PlatformServer server;
    private Set<Thread> threadsBefore;

    public interface Condition {
        boolean met() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        threadsBefore = Thread.getAllStackTraces().keySet();
        server = new PlatformServer();
        server.start(new File("stubs/platform"));
        Constant.WMInitUrl = server.baseUrl() + "/mg/getChannelLoginPage";
        WMApp.WMHTTPURL = server.baseUrl() + "/";
        JsbBridgeWrapper.getInstance().setScriptReceiver(new JsbBridgeWrapper.ScriptReceiver() {
            @Override
            public void onEvent(String event, String arg) {
                synchronized (script) {
                    script.add(new String[]{event, arg});
                }
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Let the app's own threads and calls end here, so that nothing they post reaches the next test.
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        while (client != null && client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        TimerUtils.stopTimer();
        JsbBridgeWrapper.getInstance().removeAllListeners();
        // The WMSDK singleton outlives each test's application; forget the plugins it loaded.
        Field plugins = WMSDK.class.getDeclaredField("wmPluginsList");
        plugins.setAccessible(true);
        ((List<?>) plugins.get(WMSDK.getInstance())).clear();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Waits for the script to receive the event; returns its argument. */
    protected String awaitEvent(final String event) throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return lastEvent(event) != null;
            }
        });
        return lastEvent(event);
    }

    protected String lastEvent(String event) {
        synchronized (script) {
            for (int i = script.size() - 1; i >= 0; i--) {
                if (script.get(i)[0].equals(event)) {
                    return script.get(i)[1];
                }
            }
        }
        return null;
    }

    /** Starts MainActivity as Android does and accepts the agreement. */
    protected static MainActivity startAndAgree() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    /** What the script sends to native. */
    protected static void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
    }

    /** The texts a view tree shows, one per TextView, joined by " | ". */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
