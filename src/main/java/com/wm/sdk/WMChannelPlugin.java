/*
 * Implements the channel plugin on top of WMOtherPlugin. Login goes through WMSDK.wmLogin and
 * stores the listener in WMSDK.wmLoginCallbackListener, which the user-center and back-press
 * dialogs later reuse. Payment takes the order id from the platform's WenMaiResponse and hands it
 * to the channel's pay call, mapping that call's callbacks onto the pay listener. submitData
 * dispatches on a type string to dialogs and checks. Push state lives in the instance: the
 * subscribed topics, the latest notice listener and the last message read from an intent.
 */
package com.wm.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.wmframwork.WMApp;
import com.example.wmframwork.WMSDK;
import com.example.wmframwork.base.WMConstants;
import com.example.wmframwork.base.WMOtherPlugin;
import com.example.wmframwork.bean.WMProductData;
import com.example.wmframwork.listener.WMCountryCode;
import com.example.wmframwork.listener.WMLoginCallbackListener;
import com.example.wmframwork.listener.WMNoticeListener;
import com.example.wmframwork.listener.WMPayCallbackListener;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.example.wmframwork.response.WenMaiResponse;
import com.game.usdk.GameUSDK;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The channel plugin named in assets/wmsdk_config.json: guest login on the platform, billing
 * through the channel USDK, agreement/user-center/exit dialogs and push topics.
 */
public class WMChannelPlugin extends WMOtherPlugin {
    private static final String TAG = "WMChannelPlugin";
    /** Intent extra that carries a push message into the activity. */
    public static final String EXTRA_PUSH_MESSAGE = "push_message";

    /**
     * Set by WMPush and null until the game registers one, so a push read before then is stored
     * but not delivered.
     */
    private WMNoticeListener noticeListener;
    /**
     * A set, so subscribing to the same topic twice keeps a single entry.
     */
    private Set<String> pushTopics = new HashSet<String>();
    /**
     * Last push message read from an intent; getOnClickMessage returns it, and it starts empty.
     */
    private String pushMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Reads the launching intent, so a message attached to it is kept for getOnClickMessage.
        readPushMessage(activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent for a running activity can carry its own message, which replaces the stored
        // one.
        readPushMessage(intent);
    }

    @Override
    public void initParam(Activity activity, String type, WMSDKCallBack wmsdkCallBack) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", "init");
        } catch (JSONException e) {
            Log.e(TAG, "initParam: " + e.getMessage());
        }
        // Answers at once with code 0 and {"type":"init"}, without any network call.
        wmsdkCallBack.callBack(0, data);
    }

    @Override
    public void submitData(final Activity activity, final String type, String serverID, String serverName, final WMSDKCallBack wmsdkCallBack) {
        try {
            // Each recognized type answers through wmsdkCallBack with an event field equal to the
            // type; an unknown type is only logged, and the callback is never called.
            if ("showAgreementDialog".equals(type)) {
                // Not cancelable, so the player must pick a button; only agreeing calls back,
                // adding channelName and childGameId from the config.
                new AlertDialog.Builder(activity)
                        .setTitle("用户协议与隐私政策")
                        .setMessage("欢迎来到游戏！请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。")
                        .setCancelable(false)
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("event", type);
                                    data.put("channelName", WMApp.channelName);
                                    data.put("childGameId", WMApp.childGameId);
                                    wmsdkCallBack.callBack(0, data);
                                } catch (JSONException e) {
                                    Log.e(TAG, "showAgreementDialog: " + e.getMessage());
                                }
                            }
                        })
                        .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refusing finishes the activity and never calls the callback.
                                activity.finish();
                            }
                        })
                        .show();
            } else if ("isNotificationOpen".equals(type)) {
                boolean isOpen = true;
                // areNotificationsEnabled is not available before API 24, so the answer defaults
                // to true there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    isOpen = nm.areNotificationsEnabled();
                }
                JSONObject data = new JSONObject();
                data.put("event", type);
                data.put("isOpen", isOpen);
                wmsdkCallBack.callBack(0, data);
            } else if ("showAppReviewsDialog".equals(type)) {
                // Opens the store page through openUrl; the callback reports success right after
                // starting it, not after any review is left.
                openUrl(activity, "market://details?id=" + activity.getPackageName());
                JSONObject data = new JSONObject();
                data.put("event", type);
                wmsdkCallBack.callBack(0, data);
            } else {
                Log.e(TAG, "submitData: " + type + " " + serverID + " " + serverName);
            }
        } catch (JSONException e) {
            Log.e(TAG, "submitData: " + e.getMessage());
        }
    }

    @Override
    public void login(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        // Saved globally so that the user-center and back-press dialogs can reach the same
        // listener later.
        WMSDK.wmLoginCallbackListener = wmLoginCallbackListener;
        WMSDK.getInstance().wmLogin(activity, wmLoginCallbackListener, new HashMap<String, String>());
    }

    @Override
    public void logout(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        if (WMApp.wm_user != null) {
            // Removes the stored wm_user and wm_token entries from the preferences; apply writes
            // the change asynchronously.
            WMApp.wm_user.edit().remove("wm_user").remove("wm_token").apply();
        }
        wmLoginCallbackListener.logoutSuccess("退出登录成功");
    }

    @Override
    public void switchAccount(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        // Logout runs first, so the listener receives logoutSuccess before the new login starts.
        logout(activity, wmLoginCallbackListener);
        login(activity, wmLoginCallbackListener);
    }

    @Override
    public void exit(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        // Only notifies the listener; closing the game is left to whoever handles exitGame.
        wmLoginCallbackListener.exitGame("退出游戏");
    }

    @Override
    public void showUserCenter(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("用户中心")
                .setMessage("账号: " + WMConstants.uid)
                .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchAccount(activity, WMSDK.wmLoginCallbackListener);
                    }
                })
                .setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(activity, WMSDK.wmLoginCallbackListener);
                    }
                })
                .show();
    }

    @Override
    public void pay(WMProductData wmProductData, Response response, final WMPayCallbackListener wmPayCallbackListener) {
        // The OkGo response body is cast to WenMaiResponse; a null response or body, or a non-zero
        // code, ends in payError.
        WenMaiResponse body = response == null ? null : (WenMaiResponse) response.body();
        if (body == null || body.code != 0) {
            // Code -1 marks a missing reply; otherwise the platform's code and data are passed on,
            // e.g. code 3 with data "x" gives payError(3, "下单失败: x").
            wmPayCallbackListener.payError(body == null ? -1 : body.code, body == null ? "下单失败" : "下单失败: " + body.data);
            return;
        }
        String orderId = body.data;
        Log.e(TAG, "pay: orderId=" + orderId + " productId=" + wmProductData.productId);
        // Only success and cancel are mapped; the order id the channel passes back is not
        // forwarded to the listener.
        GameUSDK.getInstance().pay(wmProductData.activity, orderId, wmProductData.productId,
                wmProductData.productName, wmProductData.productPrice, new GameUSDK.PayCallback() {
                    @Override
                    public void onPaySuccess(String orderId) {
                        wmPayCallbackListener.paySuccess();
                    }

                    @Override
                    public void onPayCancel(String orderId, String message) {
                        wmPayCallbackListener.payCancel(message);
                    }
                });
    }

    @Override
    public void getCountryCode(String phone, WMCountryCode wmCountryCode) {
        TelephonyManager tm = (TelephonyManager) WMApp.application.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country comes first; the default locale's country is used when there is no SIM
        // country or no telephony service.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-cased with Locale.US so the result is the same in any device language, e.g. "cn"
        // gives "CN".
        wmCountryCode.WMGetCountryCode(country.toUpperCase(Locale.US));
    }

    @Override
    public void WMPush(boolean open, String pushmessage, WMNoticeListener lockListener) {
        // Each call replaces the listener, so only the latest one receives messages read from
        // intents.
        noticeListener = lockListener;
        // true adds the topic and false removes it; removing a topic that was never added changes
        // nothing.
        if (open) {
            pushTopics.add(pushmessage);
        } else {
            pushTopics.remove(pushmessage);
        }
        Log.e(TAG, "WMPush: " + (open ? "订阅 " : "取消订阅 ") + pushmessage + ", topics=" + pushTopics);
    }

    @Override
    public String getOnClickMessage() {
        return pushMessage;
    }

    @Override
    public void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a saved login listener the activity is simply finished; with
                        // one, exit only notifies that listener.
                        if (WMSDK.wmLoginCallbackListener != null) {
                            exit(activity, WMSDK.wmLoginCallbackListener);
                        } else {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Keeps the push message carried by the intent and hands it to the notice listener. */
    private void readPushMessage(Intent intent) {
        if (intent == null) {
            return;
        }
        String message = intent.getStringExtra(EXTRA_PUSH_MESSAGE);
        // A missing or empty extra leaves the previous message in place.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        pushMessage = message;
        // Delivered only when a listener was registered through WMPush beforehand.
        if (noticeListener != null) {
            noticeListener.onNotice(message);
        }
    }
}
