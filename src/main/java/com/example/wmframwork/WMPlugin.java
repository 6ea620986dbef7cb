/*
 * Declares what a plugin offers on top of the activity callbacks it inherits: parameter setup,
 * login, logout, account switching, payment, exit, user center, data submission, country code
 * lookup, game activation, push handling and a channel device id.
 */
package com.example.wmframwork;

import android.app.Activity;
import android.webkit.WebView;

import com.example.wmframwork.bean.WMProductData;
import com.example.wmframwork.listener.WMCountryCode;
import com.example.wmframwork.listener.WMLoginCallbackListener;
import com.example.wmframwork.listener.WMNoticeListener;
import com.example.wmframwork.listener.WMPayCallbackListener;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.lzy.okgo.model.Response;

public interface WMPlugin extends ActivityCycle {
    public void initParam(Activity activity, String type, WMSDKCallBack wmsdkCallBack);

    public void login(Activity activity, WMLoginCallbackListener wmLoginCallbackListener);

    public void logout(Activity activity, WMLoginCallbackListener wmLoginCallbackListener);

    public void switchAccount(Activity activity, WMLoginCallbackListener wmLoginCallbackListener);

    /**
     * Besides the product, payment takes an OkGo HTTP Response object and reports through the pay
     * listener.
     */
    public void pay(WMProductData wmProductData, Response response, WMPayCallbackListener wmPayCallbackListener);

    public void exit(Activity activity, WMLoginCallbackListener wmLoginCallbackListener);

    public void showUserCenter(Activity activity);

    public void submitData(Activity activity, String type, String serverID, String serverName, WMSDKCallBack wmsdkCallBack);

    public void getCountryCode(String phone, WMCountryCode wmCountryCode);

    void wmActivationGame(Activity activity, boolean first);

    /**
     * There are two push overloads: one switches push on or off with a message and a listener, the
     * other takes an activity and a WebView.
     */
    void WMPush(boolean open, String pushmessage, WMNoticeListener lockListener);

    void WMPush(Activity context, WebView OpenWindow);

    String getOnClickMessage();

    String getChannelDeviceID(Activity activity);
}
