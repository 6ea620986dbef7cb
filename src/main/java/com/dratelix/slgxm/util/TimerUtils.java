/*
 * Closes the loading view when a countdown runs out. startTimer first cancels any earlier
 * countdown, so the single static timer is the only one running, and stopTimer cancels it and
 * clears the field. onFinish posts hideLoadingView to the UI thread.
 */
package com.dratelix.slgxm.util;

import android.os.CountDownTimer;
import android.util.Log;

import com.dratelix.slgxm.SLGGameActivity;

/**
 * 加载画面倒计时：到时脚本仍未关闭加载画面时，由这里关闭
 */
public class TimerUtils {

    private static final String TAG = "ShanXun_SDK";

    private static CountDownTimer timer;

    public static CountDownTimer startTimer(final SLGGameActivity activity, int seconds) {
        stopTimer();
        // seconds is widened to long before multiplying, e.g. 30 gives 30000 ms; the one-second
        // ticks do nothing.
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "倒计时结束，关闭加载画面");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoadingView();
                    }
                });
            }
        };
        timer.start();
        return timer;
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
