/*
 * Gives every WMPlugin callback an empty or pass-through body, so a channel plugin can subclass it
 * and override only what it needs. The lifecycle, result, login, pay and push methods do nothing.
 * The getClassLoader, getResources and getAssets hooks return their argument unchanged, and the
 * two string getters return "". Because the flow methods are empty here, a subclass that leaves
 * one alone never calls the listener or callback passed to it, so a caller waiting on that
 * listener gets no answer.
 */
package com.example.wmframwork.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import com.example.wmframwork.WMPlugin;
import com.example.wmframwork.bean.WMProductData;
import com.example.wmframwork.listener.WMCountryCode;
import com.example.wmframwork.listener.WMLoginCallbackListener;
import com.example.wmframwork.listener.WMNoticeListener;
import com.example.wmframwork.listener.WMPayCallbackListener;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.lzy.okgo.model.Response;

/**
 * Base of every channel plugin; the defaults do nothing.
 */
public abstract class WMOtherPlugin implements WMPlugin {

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void openUrl(Activity activity, String url) {
    }

    /**
     * Returning the argument unchanged keeps the host's class loader; an override can wrap or
     * replace it.
     */
    @Override
    public ClassLoader getClassLoader(ClassLoader cl) {
        return cl;
    }

    /**
     * Pass-through like getClassLoader: the caller gets back the Resources it handed in.
     */
    @Override
    public Resources getResources(Resources resources) {
        return resources;
    }

    @Override
    public AssetManager getAssets(AssetManager assetManager) {
        return assetManager;
    }

    @Override
    public void startActivity(Activity activity, Intent intent) {
    }

    /**
     * wmsdkCallBack is not called here, so a subclass must call it itself if callers wait for init
     * to finish.
     */
    @Override
    public void initParam(Activity activity, String type, WMSDKCallBack wmsdkCallBack) {
    }

    @Override
    public void login(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
    }

    @Override
    public void logout(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
    }

    @Override
    public void switchAccount(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
    }

    /**
     * The default drops the order, so none of the pay listener's outcomes is reported.
     */
    @Override
    public void pay(WMProductData wmProductData, Response response, WMPayCallbackListener wmPayCallbackListener) {
    }

    @Override
    public void exit(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
    }

    @Override
    public void showUserCenter(Activity activity) {
    }

    @Override
    public void submitData(Activity activity, String type, String serverID, String serverName, WMSDKCallBack wmsdkCallBack) {
    }

    @Override
    public void getCountryCode(String phone, WMCountryCode wmCountryCode) {
    }

    @Override
    public void wmActivationGame(Activity activity, boolean first) {
    }

    @Override
    public void WMPush(boolean open, String pushmessage, WMNoticeListener lockListener) {
    }

    @Override
    public void WMPush(Activity context, WebView OpenWindow) {
    }

    @Override
    public String getOnClickMessage() {
        return "";
    }

    /**
     * Returns "" so callers get a non-null ID even without a channel override.
     */
    @Override
    public String getChannelDeviceID(Activity activity) {
        return "";
    }
}
