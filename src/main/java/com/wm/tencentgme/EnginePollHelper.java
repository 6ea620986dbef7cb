package com.wm.tencentgme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gme.TMG.ITMGContext;

/**
 * Calls ITMGContext.Poll() on the main thread every POLL_INTERVAL_MS, since the SDK hands its
 * completion events to the delegate only from Poll(). The context comes from the ITMGContext
 * singleton that prepareInit has already created (GetInstance keeps it; null keeps the stored one).
 */
public class EnginePollHelper {
    private static final int POLL_INTERVAL_MS = 33;
    private static final int MSG_POLL = 1;
    private static Handler handler;

    private EnginePollHelper() {
    }

    /** Starts the loop; while a poll is pending, a further call starts nothing. */
    public static synchronized void createEnginePollHelper() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
                    ITMGContext.GetInstance(null).Poll();
                    return true;
                }
            });
        }
        if (!handler.hasMessages(MSG_POLL)) {
            handler.sendEmptyMessage(MSG_POLL);
        }
    }
}
