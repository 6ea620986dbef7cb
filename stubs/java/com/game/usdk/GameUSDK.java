// Stand-in for the channel USDK's billing (com.game.usdk.GameUSDK); no registry serves it.
package com.game.usdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** No channel pays here: every order is answered unpaid unless a test called setPaidForTest(true). */
public class GameUSDK {

    private static final String TAG = "GameUSDK";

    private static volatile GameUSDK instance;
    private static volatile boolean paidForTest = false;

    public interface PayCallback {
        void onPaySuccess(String orderId);

        void onPayCancel(String orderId, String message);
    }

    private GameUSDK() {
    }

    public static GameUSDK getInstance() {
        if (instance == null) {
            synchronized (GameUSDK.class) {
                if (instance == null) {
                    instance = new GameUSDK();
                }
            }
        }
        return instance;
    }

    /** Called by tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void pay(Activity activity, final String orderId, String productId, String productName, String price, final PayCallback callback) {
        Log.e(TAG, "pay: orderId=" + orderId + " productId=" + productId + " productName=" + productName + " price=" + price);
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onPaySuccess(orderId);
                } else {
                    callback.onPayCancel(orderId, "unpaid");
                }
            }
        });
    }
}
