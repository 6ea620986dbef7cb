/*
 * Acts as a process-wide singleton that fans calls out to a list of plugin objects loaded by
 * reflection, and runs the login and order HTTP requests itself. WMParameter.initData triggers
 * loadWMPlugins, which fills the list. Each lifecycle and account method then loops over the
 * plugins in list order, while the class loader, resources and assets hooks ask only the first
 * one. onCreate needs WMApp.application and opens the preferences that wmLogin writes the user and
 * token into and that getPayParams reads back, so a successful wmLogin must come before pay.
 */
package com.example.wmframwork;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.example.wmframwork.base.WMConstants;
import com.example.wmframwork.base.WMOtherPlugin;
import com.example.wmframwork.bean.WMProductData;
import com.example.wmframwork.bean.WMUserData;
import com.example.wmframwork.callback.JsonCallback;
import com.example.wmframwork.listener.WMCountryCode;
import com.example.wmframwork.listener.WMLoginCallbackListener;
import com.example.wmframwork.listener.WMNoticeListener;
import com.example.wmframwork.listener.WMPayCallbackListener;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.example.wmframwork.response.WMLoginResponse;
import com.example.wmframwork.response.WMPayResponse;
import com.example.wmframwork.utils.ALog;
import com.example.wmframwork.utils.ActivityCollector;
import com.example.wmframwork.utils.DeviceUtils;
import com.example.wmframwork.utils.NotchUtils;
import com.example.wmframwork.utils.SDKTools;
import com.example.wmframwork.utils.WMFileUtils;
import com.example.wmframwork.utils.WMToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WMSDK implements ActivityCycle {
    /**
     * Static listener that getPayParams notifies with loginCancel when no stored session exists.
     * It is only called when non-null, and wmLogin uses its own parameter of the same name
     * instead.
     */
    public static WMLoginCallbackListener wmLoginCallbackListener;
    /**
     * A single user record reused across logins: wmLogin overwrites its fields on each success and
     * sets bindType when the login map has a "binds" key.
     */
    public WMUserData wmUserData = new WMUserData();
    /**
     * Plugins in load order. Every fan-out loop visits them in this order, and the first entry
     * alone answers getClassLoader, getResources and getAssets.
     */
    List<WMOtherPlugin> wmPluginsList = new ArrayList<>();
    /**
     * Updated by onCreate and onStart to the activity they receive.
     */
    Activity activity;
    /**
     * Cache returned by getOnClickPushMessage; it keeps its old value when no plugin reports a
     * message.
     */
    private String onClickPushMessage = "";
    /**
     * Prefix joined to each configured plugin name, so an entry "Foo" is loaded as com.wm.sdk.Foo.
     */
    private static final String DEFAULT_PKG_NAME = "com.wm.sdk.";

    /**
     * Returns the instance held by WMSDKHelper, whose static field is created once, when the JVM
     * first initialises the holder class.
     */
    public static WMSDK getInstance() {
        return WMSDKHelper.wm;
    }


    /**
     * Reads the plugin config, then instantiates each named class. A class that is missing, lacks
     * an accessible no-argument constructor or is not a WMOtherPlugin is printed and skipped, so
     * the rest still load. Calling this twice adds a second copy of each plugin.
     */
    public void loadWMPlugins() {
        WMFileUtils.readPluginConfig();
        // A null or empty name list leaves the plugin list unchanged.
        if (WMApp.WMPluginList == null || WMApp.WMPluginList.size() == 0) {
            return;
        }
        for (int i = 0; i < WMApp.WMPluginList.size(); i++) {
            try {
                Class<?> pluginClass = Class.forName(DEFAULT_PKG_NAME + WMApp.WMPluginList.get(i));
                addWMPlugin((WMOtherPlugin) pluginClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Appends without a duplicate check, so a plugin added twice receives every forwarded call
     * twice.
     */
    public void addWMPlugin(WMOtherPlugin wmPlugin) {
        wmPluginsList.add(wmPlugin);
    }


    /**
     * Runs DeviceUtils.initMsa only on API levels above 28 (Android 9); any exception is printed
     * and ignored.
     */
    public void initWMSDK() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                DeviceUtils.initMsa(WMApp.application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        // Without WMApp.application the method stops after a toast: the preferences are not
        // opened, the activity is not recorded and plugins get no onCreate.
        if (WMApp.application == null) {
            WMToast.show(activity, "请先初始化application");
            return;
        }
        // The "userId" preferences file holds the wm_user and wm_token keys that wmLogin writes
        // and getPayParams reads.
        WMApp.wm_user = WMApp.application.getApplicationContext().getSharedPreferences("userId", Context.MODE_PRIVATE);
        ActivityCollector.addActivity(activity);
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        this.activity = activity;
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).onBackPressed(activity);
        }
    }

    @Override
    public void openUrl(Activity activity, String url) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).openUrl(activity, url);
        }
    }

    @Override
    public ClassLoader getClassLoader(ClassLoader cl) {
        // Only the first plugin may swap the class loader; with no plugins the given loader is
        // returned unchanged. getResources and getAssets follow the same rule.
        if (wmPluginsList.size() > 0) {
            return wmPluginsList.get(0).getClassLoader(cl);
        }
        return cl;
    }

    @Override
    public Resources getResources(Resources resources) {
        if (wmPluginsList.size() > 0) {
            return wmPluginsList.get(0).getResources(resources);
        }
        return resources;
    }

    @Override
    public AssetManager getAssets(AssetManager assetManager) {
        if (wmPluginsList.size() > 0) {
            return wmPluginsList.get(0).getAssets(assetManager);
        }
        return assetManager;
    }

    @Override
    public void startActivity(Activity activity, Intent intent) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).startActivity(activity, intent);
        }
    }

    public void initParam(Activity activity, String value, WMSDKCallBack wmsdkCallBack) {
        // The device id is stored globally before the plugins run, so later login and order
        // requests send it as deviceid.
        WMApp.DEVICE_ID = DeviceUtils.getDeviceId(activity);
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).initParam(activity, value, wmsdkCallBack);
        }
    }

    public void login(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).login(activity, wmLoginCallbackListener);
        }
    }

    public void logout(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).logout(activity, wmLoginCallbackListener);
        }
    }

    public void switchAccount(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).switchAccount(activity, wmLoginCallbackListener);
        }
    }

    public void exit(Activity activity, WMLoginCallbackListener wmLoginCallbackListener) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).exit(activity, wmLoginCallbackListener);
        }
    }

    public void showUserCenter(Activity activity) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).showUserCenter(activity);
        }
    }

    public void submitData(Activity activity, String type, String serverID, String serverName, WMSDKCallBack wmsdkCallBack) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).submitData(activity, type, serverID, serverName, wmsdkCallBack);
        }

    }

    /**
     * Builds the order request from the stored session. On HTTP success every plugin receives the
     * product and the response; on error only the caller's listener gets payError with the HTTP
     * code and message.
     */
    public void pay(WMProductData wmProductData, WMPayCallbackListener wmPayCallbackListener) {

        HttpParams params = getPayParams(wmProductData);
        // null means no stored user or token. getPayParams has already shown a toast, so no
        // request is sent and the pay listener is not called.
        if (params == null) {
            return;
        }
        // CODE_PAY and CODE_LOGIN are both 1001, so cancelling that tag through OkGo affects login
        // and order requests alike.
        OkGo.<WMPayResponse>post(WMApp.WMHTTPURL + WMApp.WMPAY)
                .tag(WMApp.CODE_PAY)
                .params(params)
                .execute(new JsonCallback<WMPayResponse>(WMPayResponse.class) {
                    @Override
                    public void onSuccess(Response<WMPayResponse> response) {
                        for (int i = 0; i < wmPluginsList.size(); i++) {
                            wmPluginsList.get(i).pay(wmProductData, response, wmPayCallbackListener);
                        }
                    }

                    @Override
                    public void onError(Response<WMPayResponse> response) {
                        super.onError(response);
                        wmPayCallbackListener.payError(response.code(), response.message());
                    }
                });

    }


    public void getCountryCode(String phone, WMCountryCode wmCountryCode) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).getCountryCode(phone, wmCountryCode);
        }
    }

    /**
     * 激活游戏
     **/
    public void wmActivationGame(Activity activity, boolean enable) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).wmActivationGame(activity, enable);
        }
    }

    /**
     * 功能说明:推送管理接口
     * enable:true 开启 false 关闭
     **/
    public void WMPush(boolean enable, String pushmessage, WMNoticeListener noticeListener) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).WMPush(enable, pushmessage, noticeListener);
        }
    }

    public void WMPush(Activity context, WebView OpenWindow) {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            wmPluginsList.get(i).WMPush(context, OpenWindow);
        }
    }

    /**
     * Asks every plugin and keeps the last non-empty message, so with two plugins reporting "a"
     * and "b" it returns "b". getOnClickMessage is called up to three times per plugin.
     */
    public String getOnClickPushMessage() {
        for (int i = 0; i < wmPluginsList.size(); i++) {
            if (wmPluginsList.get(i).getOnClickMessage() != null && !"".equals(wmPluginsList.get(i).getOnClickMessage())) {
                onClickPushMessage = wmPluginsList.get(i).getOnClickMessage();
            }
        }
        return onClickPushMessage;
    }

    /**
     * Returns null when the preferences are missing or either stored value is empty. Otherwise it
     * maps product, role and server fields plus the global settings onto the names the order
     * endpoint receives; for example, serverId goes out as tag and productPrice as money.
     */
    private HttpParams getPayParams(WMProductData wmProductData) {
        HttpParams params = new HttpParams();
        if (null == WMApp.wm_user || TextUtils.isEmpty(WMApp.wm_user.getString("wm_user", "")) || TextUtils.isEmpty(WMApp.wm_user.getString("wm_token", ""))) {
            WMToast.show(WMApp.application, "请重新登录！");
            if (null != wmLoginCallbackListener) {
                wmLoginCallbackListener.loginCancel("登录过期！");
            }
            return null;
        }
        String user = WMApp.wm_user.getString("wm_user", "");
        String token = WMApp.wm_user.getString("wm_token", "");
        params.put("user", user);
        params.put("token", token);
        params.put("plat", WMApp.PLAT);
        params.put("tag", wmProductData.serverId);
        params.put("roleid", wmProductData.roleId);
        params.put("rolename", wmProductData.roleName);
        params.put("logintype", WMApp.LOGIN_TYPE);
        params.put("pack", WMApp.application.getPackageName());
        params.put("deviceid", WMApp.DEVICE_ID);
        params.put("money", wmProductData.productPrice);
        params.put("productID", wmProductData.productId);
        params.put("extension", wmProductData.extension);
        params.put("productName", wmProductData.productName);
        params.put("serverName", wmProductData.serverName);
        params.put("productDesc", wmProductData.productDesc);
        params.put("channelName", WMApp.channelName);
        params.put("childGameId", WMApp.childGameId);
        return params;
    }


    /**
     * The fixed fields go in first and every loginParams entry after them. The "binds" value is
     * also copied into wmUserData.bindType.
     */
    public void wmLogin(Activity activity, WMLoginCallbackListener wmLoginCallbackListener, Map<String, String> loginParams) {
        HttpParams params = new HttpParams();
        params.put("pack", WMApp.application.getPackageName());
        params.put("deviceid", WMApp.DEVICE_ID);
        params.put("plat", WMApp.PLAT);
        params.put("logintype", WMApp.LOGIN_TYPE);
        for (String key : loginParams.keySet()) {
            params.put(key, loginParams.get(key));
            if (key.equals("binds")) {
                wmUserData.bindType = loginParams.get("binds");
            }
        }

        ALog.e("WMSDK_url:" + WMApp.WMHTTPURL + WMApp.WMLOGIN);
        // only the parameter names are logged, the values may hold credentials
        ALog.e("WMSDK_body:" + params.urlParamsMap.keySet().toString());


        OkGo.<WMLoginResponse>post(WMApp.WMHTTPURL + WMApp.WMLOGIN)
                .tag(WMApp.CODE_LOGIN)
                .params(params)
                .execute(new JsonCallback<WMLoginResponse>(WMLoginResponse.class) {
                    @Override
                    public void onSuccess(Response<WMLoginResponse> response) {
                        WMLoginResponse wmLoginResponse = response.body();
                        // These stored values are what getPayParams later checks. Writing them
                        // relies on onCreate having opened WMApp.wm_user, and the two separate
                        // apply calls each write asynchronously.
                        WMApp.wm_user.edit().putString("wm_user", wmLoginResponse.user).apply();
                        WMApp.wm_user.edit().putString("wm_token", wmLoginResponse.data).apply();
                        // The same uid, token and info are copied into both wmUserData and the
                        // static WMConstants; the "" + concatenation turns a null user or info
                        // into the text "null".
                        wmUserData.uid = "" + wmLoginResponse.user;
                        wmUserData.token = wmLoginResponse.data;
                        wmUserData.extraData = "" + wmLoginResponse.info;
                        wmUserData.code = wmLoginResponse.code;
                        WMConstants.uid = "" + wmLoginResponse.user;
                        WMConstants.token = wmLoginResponse.data;
                        WMConstants.info = "" + wmLoginResponse.info;
                        wmLoginCallbackListener.loginSuccess(wmUserData);
                    }

                    @Override
                    public void onError(Response<WMLoginResponse> response) {
                        super.onError(response);
                        // Errors are reported as loginError, with a fixed Chinese prefix followed
                        // by the HTTP message.
                        wmLoginCallbackListener.loginError("登录取消" + response.message());
                    }
                });

    }

    /**
     * Assembles device and hardware details into a JSON object and logs it. A JSONException stops
     * the filling, and the partly filled object is returned.
     */
    public JSONObject GetDevInfo(Activity activity) {
        JSONObject reqData = new JSONObject();
        String deviceId = "";
        try {

            // the first plugin that reports a device id wins
            for (int i = 0; i < wmPluginsList.size(); i++) {
                deviceId = wmPluginsList.get(i).getChannelDeviceID(activity);
                if (deviceId != null && !"".equals(deviceId)) {
                    break;
                }
            }
            // With no plugin id, it falls back to DeviceUtils, and the same value goes out under
            // both Imei and deviceid.
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = DeviceUtils.getDeviceId(activity);
            }
            reqData.put("Imei", deviceId);
            reqData.put("deviceid", deviceId);
            reqData.put("pack", getCurrentProcessName(activity));
            reqData.put("plat", WMApp.PLAT);
            // Any language string that lacks zh_CN, including non-Chinese ones, is reported as
            // zh_TW.
            reqData.put("local", SDKTools.getDevLanguage(activity).contains("zh_CN") ? "zh_CN" : "zh_TW");
            reqData.put("op", SDKTools.getCellularOperatorType(activity));
            reqData.put("os", SDKTools.getSystemVersion());
            reqData.put("network", SDKTools.getNetworkState(activity));
            reqData.put("isEmulator", SDKTools.checkEmulator());
            reqData.put("devicetype", SDKTools.GetSystemModel());
            reqData.put("sdk_devicename", SDKTools.getDeviceBrand());
            reqData.put("memorySize", SDKTools.getTotalMemory(activity));
            reqData.put("cpuusage", SDKTools.getCPURateDesc_All());
            reqData.put("memoryusage", SDKTools.getusedMemory(activity));
            String CPUName = SDKTools.getCPUName();
            String frequency = SDKTools.getCPUMaxFreqKHz();
            String numberOfCPUCores = SDKTools.getNumberOfCPUCores();
            reqData.put("cputype", CPUName);
            reqData.put("cpufrequency", frequency);
            reqData.put("cpucores", numberOfCPUCores);
            // Joins the three CPU values with spaces; for example, name X, frequency 1800000 and 8
            // cores give "X 1800000 8".
            reqData.put("cpuhardware", CPUName + " " + frequency + " " + numberOfCPUCores);
            reqData.put("hasNotchInScreen", NotchUtils.hasNotchInScreen(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ALog.d("GetDevInfo：" + reqData.toString());
        return reqData;
    }


    /**
     * Matches this process id against the running processes and returns that process's name. The
     * result stays empty when none matches or when any exception occurs, such as a null process
     * list.
     */
    public String getCurrentProcessName(Context context) {
        String name = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    name = appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }


    /**
     * Holder class whose static field is created on the first call to getInstance.
     */
    private static class WMSDKHelper {
        private static WMSDK wm = new WMSDK();
    }
}
