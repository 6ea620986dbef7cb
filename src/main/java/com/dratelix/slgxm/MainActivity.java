/*
 * Loading screen that drives startup: it shows the client version, asks WMSDK to show an agreement
 * dialog, and once that callback reports code 0 it fetches page variables from the platform's
 * getPageVars endpoint. The response is merged with device info into a JSON string, which is
 * extended with screen and app fields and written to pagevars.json under the files-dir assets
 * folder. Depending on the cache version and the force-update flags, it either opens a package
 * download URL or runs a hot update. On hot-update success it launches SLGGameActivity with that
 * JSON as an extra. The fields filled from the config response (platformInfo, jsVarsParams and the
 * update flags) must be set before the update and launch steps read them.
 */
package com.dratelix.slgxm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.wmframwork.WMSDK;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.example.wmframwork.utils.WMToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.wm.sdk.update.UpdateDialog;
import com.wm.sdk.update.UpdateTipsDialog;
import com.wm.sdk.update.utils.PublicUtils;
import com.dratelix.slgxm.sdk.GameToWMSDK;
import com.dratelix.slgxm.util.DeviceUtil;
import com.dratelix.slgxm.util.ErrorDialog;
import com.dratelix.slgxm.util.ErrorDialogCallBack;
import com.dratelix.slgxm.util.WMWEBHRLHttpUtils;
import com.dratelix.slgxm.util.WMWEBWMFileUtils;
import com.dratelix.slgxm.util.checkScriptUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private String TAG = "ShanXun_SDK";

    private Activity mActivity;

    private JSONObject platformInfo;

    /**
     * Passed to UpdateDialog.checkUpdate; overwritten from the config key autoUpdate, where any
     * non-zero int means true.
     */
    private boolean autoUpdate = true;

    /**
     * When versions differ and force update is not closed, this chooses which of the two
     * update-tips dialog variants is shown.
     */
    private boolean isShowForceUpdateDialog = true;

    /**
     * When true, a cacheVersion mismatch is ignored and the hot update runs anyway.
     */
    private boolean isCloseForceUpdate = true;

    /**
     * Device info from WMSDK.GetDevInfo; its values override same-named keys in the config data,
     * and several of its fields are copied into jsVarsParams.
     */
    private JSONObject androidVars;

    /**
     * JSON string of the merged page variables: built in getConfigFromPlatform, extended in
     * checkUpdatePackage, written to disk and handed to the game activity.
     */
    private String jsVarsParams;

    /**
     * Only a default; onCreate replaces it before anything sends or compares it.
     */
    private String localVersion = "1.0.0.16";

    private UpdateDialog dialog;

    private String downloadUrl = "";

    /**
     * Empty until checkUpdatePackage sets it to the files-dir assets folder with a trailing
     * separator; writeJSvarsToLocal and hotUpdateFlow build paths from it, so they depend on that
     * call running first.
     */
    private String preloadPath = "";

    private String language;

    public static String mReferrer = "";

    /**
     * Filled from the agreement callback and sent with getPageVars; stays empty if the callback
     * JSON lacks the key.
     */
    private String channelName = "";

    private String childGameId = "";

    /**
     * Whether the environment check runs before launch; the config can turn it off.
     */
    private boolean checkScript = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The text returned for the appversion asset becomes the version that is shown, sent as
        // localVersion and compared with cacheVersion.
        localVersion = WMWEBWMFileUtils.readAssetsTxt(this, "appversion");
        Log.e(TAG, "当前客户端版本： "+localVersion);
        setContentView(R.layout.gameloading);
        TextView localVersionTv = findViewById(R.id.localVersionTextView);
        // Prefers a font file in the files-dir assets folder, then the bundled asset; with
        // neither, the view keeps the system font.
        if (getTTFile() != null) {
            localVersionTv.setTypeface(getTTFile());
        }
        localVersionTv.setText("客户端: " + localVersion);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges mode lets the layout extend into the display cutout; the field exists
            // only from API 28.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        //虚拟按键设置全面屏幕
        PublicUtils.hideBottomUIMenu(getWindow());

        //保持界面常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //初始化刘海屏
        DeviceUtil.getInstance().initNotchParams(this);


        // OkGo must be initialised here, before getConfigFromPlatform issues its GET request.
        OkGo.getInstance().init(getApplication());
        language = "zh_CN";

        //显示协议弹窗，同意后获取渠道信息并请求配置
        WMSDK.getInstance().submitData(this, "showAgreementDialog", "", "", new WMSDKCallBack() {
            //回调函数
            @Override
            public void callBack(int code, JSONObject rev) {
                // Any non-zero code leaves the activity on the loading screen with no config
                // request.
                if (code == 0) {
                    try {
                        // If channelName is missing, the exception also skips childGameId, but the
                        // config request still goes out with whatever values were set.
                        channelName = rev.getString("channelName");
                        childGameId = rev.getString("childGameId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getConfigFromPlatform();
                }
            }
        });
    }

    private Typeface getTTFile() {
        Typeface typeface = null;
        // Same root that checkUpdatePackage later assigns to preloadPath, so a font placed under
        // that folder takes precedence over the APK asset.
        String ttPath = mActivity.getFilesDir().getAbsolutePath() + File.separator + "assets" + File.separator + "res/zh_CN/font/font.ttf";
        File tt = new File(ttPath);
        if (tt.exists()) {
            typeface = Typeface.createFromFile(tt);
        } else {
            if (WMWEBWMFileUtils.isAssetsFileExists(mActivity, "res/zh_CN/font/font.ttf")) {
                typeface = Typeface.createFromAsset(mActivity.getAssets(), "res/zh_CN/font/font.ttf");
            }
        }
        return typeface;
    }

    /**
     * 从服务器获取页面参数
     * 1、解析返回的配置
     * 2、存储相关数据,以供SLGGameActivity使用
     */
    private void getConfigFromPlatform() {
        // Runs on every call, including the retries started from the error dialog.
        WMSDK.getInstance().initWMSDK();
        try {
            androidVars = WMSDK.getInstance().GetDevInfo(mActivity);
            final String getPageVarsUrl = WMWEBWMFileUtils.getPlatformUrl(mActivity) + "/mg/getPageVars";
            // A missing device key throws here, so the request is never sent and only a stack
            // trace is printed.
            String deviceid = androidVars.getString("deviceid");
            String plat = androidVars.getString("plat");
            String pack = androidVars.getString("pack");
            Map<String, String> getPageVarsParam = new HashMap<String, String>();
            getPageVarsParam.put("plat", plat);
            getPageVarsParam.put("pack", pack);
            getPageVarsParam.put("deviceid", deviceid);
            getPageVarsParam.put("localVersion", localVersion);
            // The dev parameter is the literal "2" here and in getDownLoadUrl.
            getPageVarsParam.put("dev", "2");
            getPageVarsParam.put("channelName", channelName);
            getPageVarsParam.put("childGameId", childGameId);
            Log.e(TAG, "getPageVars--url:" + getPageVarsUrl);
            Log.e(TAG, "getPageVars--param:" + getPageVarsParam.toString());
            OkGo.<String>get(getPageVarsUrl).params(getPageVarsParam).execute(new StringCallback() {
                @Override
                public void onSuccess(final Response<String> response) {
                    //获取服务端返回的值
                    String getPageVarsContent = response.body();
                    Log.e(TAG, "getPageVars--back:" + getPageVarsContent);
                    try {
                        JSONObject getPageVarsjson = new JSONObject(getPageVarsContent);
                        // The cast needs code to be a JSON integer; a quoted value fails the cast
                        // instead of being parsed.
                        int code = (int) getPageVarsjson.get("code");
                        //业务逻辑，解析返回值,并处理业务逻辑
                        if (code == 0) {
                            Log.e(TAG, "getPageVars--从运维获取游戏地址成功");
                            JSONObject data = getPageVarsjson.getJSONObject("data");
                            JSONObject jsVars = new JSONObject();
                            Iterator<String> iterator = data.keys();
                            String forceUpdateTips = "";
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = data.getString(key);
                                // Device info wins on shared keys. Example: data {plat:"a",
                                // resHost:"h"} with device plat "b" gives jsVars {plat:"b",
                                // resHost:"h"}.
                                if (androidVars.has(key)) {
                                    value = androidVars.getString(key);
                                }
                                if (key.equals("autoUpdate")) {
                                    // The flags read the raw data value, not the substituted one;
                                    // a non-numeric value throws and abandons the rest of the
                                    // parse, including the update step.
                                    autoUpdate = data.getInt("autoUpdate") != 0;
                                }
                                if (key.equals("isCloseForceUpdate")) {
                                    isCloseForceUpdate = data.getInt("isCloseForceUpdate") != 0;
                                }
                                if (key.equals("isShowForceUpdateDialog")) {
                                    isShowForceUpdateDialog = data.getInt("isShowForceUpdateDialog") != 0;
                                }
                                if (key.equals("forceUpdateTips")) {
                                    forceUpdateTips = data.getString("forceUpdateTips");
                                }
                                if (key.equals("checkScript")) {
                                    // Only the string "1" enables the check; a numeric 1 also
                                    // qualifies because getString converts it to "1".
                                    checkScript = data.getString("checkScript").equals("1");
                                }
                                jsVars.put(key, value);
                            }
                            // platformInfo and jsVarsParams start out equal; checkUpdatePackage
                            // later extends only jsVarsParams.
                            platformInfo = jsVars;
                            jsVarsParams = jsVars.toString();
                            // cacheVersion must be present in data, or the exception skips the
                            // update step and the screen stays as it is.
                            checkUpdatePackage(localVersion, data.getString("cacheVersion"), isShowForceUpdateDialog, isCloseForceUpdate, forceUpdateTips);
                        } else {
                            Log.e(TAG, "getPageVars--从运维获取游戏地址失败");
                            WMToast.show(mActivity, "服务器配置错误");
                            // The refresh button reruns the whole request, initWMSDK included,
                            // with the same channel values.
                            ErrorDialog errorDialog = new ErrorDialog(mActivity, "网络开小差了", "连接服务器失败，请点击下方刷新按钮重试或者重启APP", new ErrorDialogCallBack() {
                                @Override
                                public void clickRefreshButton() {
                                    getConfigFromPlatform();
                                }
                            });
                            errorDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {

                    // Logs only the HTTP status; the retry dialog matches the one for a non-zero
                    // code.
                    Log.e(TAG, "getPageVars--back:" + response.code());
                    ErrorDialog errorDialog = new ErrorDialog(mActivity, "网络开小差了", "连接服务器失败，请点击下方刷新按钮重试或者重启APP", new ErrorDialogCallBack() {
                        @Override
                        public void clickRefreshButton() {
                            getConfigFromPlatform();
                        }
                    });
                    errorDialog.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置预加载页面的参数并检测是否需要更新安装包
     *
     * @param localVersion
     * @param cacheVersion
     * @param isShowForceUpdateDialog
     * @param isCloseForceUpdate
     * @param forceUpdateTips
     */
    private void checkUpdatePackage(String localVersion, String cacheVersion, boolean isShowForceUpdateDialog, boolean isCloseForceUpdate, String forceUpdateTips) {
        // Sets preloadPath, which writeJSvarsToLocal and hotUpdateFlow both rely on, so this must
        // run before either of them.
        preloadPath = mActivity.getFilesDir().getAbsolutePath() + File.separator + "assets" + File.separator;
        File loadFile = new File(preloadPath);
        if (!loadFile.exists()) {
            // Only one level is created, which suffices because the files dir already exists.
            loadFile.mkdir();
        }
        language = "zh_CN";

        try {
            JSONObject jsonObject = new JSONObject(jsVarsParams);
            // local is overwritten only when the server sent it and is never added otherwise.
            if (jsonObject.has("local")) {
                jsonObject.put("local", language);
            }
            jsonObject.put("localVersion", localVersion);
            // A missing device key throws and skips the remaining fields and the file write, but
            // the update decision below still runs.
            jsonObject.put("os", androidVars.getString("os"));
            jsonObject.put("hasNotchInScreen", androidVars.getBoolean("hasNotchInScreen"));
            jsonObject.put("sdk_devicename", androidVars.getString("sdk_devicename"));
            jsonObject.put("memorySize", androidVars.getString("memorySize"));
            jsonObject.put("memoryusage", androidVars.getString("memoryusage"));
            jsonObject.put("appVersionCode", WMWEBWMFileUtils.getPackageVersionCode(mActivity));
            jsonObject.put("appVersionName", WMWEBWMFileUtils.getPackageVersionName(mActivity));
            jsonObject.put("marginTop", DeviceUtil.getInstance().getMarginTop());
            jsonObject.put("marginBottom", DeviceUtil.getInstance().getMarginBottom());
            jsonObject.put("dpr", DeviceUtil.getInstance().getDpr());

            jsonObject.put("isEmulator", androidVars.getBoolean("isEmulator"));
            jsonObject.put("isVoiceSupport", true);
            jsonObject.put("isCameraSupport", true);
            // jsVarsParams now carries the server config plus device, screen and app-version
            // fields, and is later passed to the game.
            jsVarsParams = jsonObject.toString();
            Log.e(TAG, "jsVarsParams=" + jsVarsParams);
            writeJSvarsToLocal(jsVarsParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (cacheVersion.equals(localVersion)) {
            //进行热更新
            hotUpdateFlow();
        } else {
            //判断是否进行强更
            if (isCloseForceUpdate) {
                hotUpdateFlow();
            } else {
                if (isShowForceUpdateDialog) {
                    new UpdateTipsDialog(mActivity, language, forceUpdateTips, false)
                            .setOnClickListener(new UpdateTipsDialog.OnClickListener() {
                                @Override
                                public void onAgreeClick() {
                                    //更新安装包
                                    getDownLoadUrl();
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .show();
                } else {

                    // In this variant cancel closes the dialog and falls back to the hot update,
                    // so the player can skip the package update.
                    UpdateTipsDialog updateTipsDialog = new UpdateTipsDialog(mActivity, language, forceUpdateTips, true);
                    updateTipsDialog.setOnClickListener(new UpdateTipsDialog.OnClickListener() {
                        @Override
                        public void onAgreeClick() {
                            //更新安装包
                            getDownLoadUrl();
                        }

                        @Override
                        public void onCancelClick() {
                            updateTipsDialog.dismiss();
                            updateTipsDialog.cancel();
                            //关闭弹窗进行热更新
                            hotUpdateFlow();
                        }
                    })
                            .show();
                }
            }

        }
    }

    private void writeJSvarsToLocal(String pagevarsJson) {
        // preloadPath ends in a separator, so the file name is appended directly.
        String pagevars_path = this.preloadPath + "pagevars.json";
        Log.e(TAG, "pagevars_path=" + pagevars_path);
        File pagevarsPathFile = new File(pagevars_path);
        // The old file is removed first, so a stale copy is not left in place when the new write
        // starts.
        if (pagevarsPathFile.exists()) {
            pagevarsPathFile.delete();
        }
        Log.e(TAG, "创建文件" + pagevars_path);
        try {
            // A creation failure is only logged; the write below is still attempted and reports
            // its own result.
            pagevarsPathFile.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // 保存设置
        boolean ok = WMWEBWMFileUtils.writeFileToDir(mActivity, pagevars_path, pagevarsJson);
        if (ok) {
            Log.e(TAG, "保存参数成功：" + pagevarsJson);
        } else {
            Log.e(TAG, "保存参数设置失败");
        }
    }

    /**
     * 获取安装包下载地址并更新
     */
    private void getDownLoadUrl() {
        try {
            // sdk_gameUrl comes from the merged config, and the path is appended without a slash,
            // so the value must end with one.
            final String getDownloadUrl = platformInfo.getString("sdk_gameUrl") + "mg/getDownloadUrl";
            final String deviceid = androidVars.getString("deviceid");
            final String plat = androidVars.getString("plat");
            final String pack = androidVars.getString("pack");
            // local is taken from device info here, not from the language field.
            final String local = androidVars.getString("local");
            final Map<String, String> getDownloadUrlParam = new HashMap<String, String>();
            getDownloadUrlParam.put("plat", plat);
            getDownloadUrlParam.put("pack", pack);
            getDownloadUrlParam.put("deviceid", deviceid);
            getDownloadUrlParam.put("localVersion", localVersion);
            getDownloadUrlParam.put("dev", "2");
            getDownloadUrlParam.put("local", local);

            // httpGet returns its body synchronously, so it runs on a new thread, and
            // updatePackage is then called from that background thread.
            new Thread(new Runnable() {
                public void run() {
                    String errorMsg = "getDownloadUrl 网络异常，正在重新连接...";
                    String res = WMWEBHRLHttpUtils.httpGet(getDownloadUrl, getDownloadUrlParam);
                    try {
                        Log.d(TAG, "getDownloadUrl: " + res);
                        // A null or empty body keeps the default errorMsg, which the finally block
                        // logs.
                        if (!"".equals(res) && res != null) {
                            errorMsg = "";
                            JSONObject json = new JSONObject(res);
                            String code = json.getString("code");
                            // code is compared as a string, so a numeric 0 also matches after
                            // getString converts it.
                            if (code.equals("0")) {
                                downloadUrl = json.getString("download");
                                //后续交给安装包更新
                                updatePackage(downloadUrl);

                            } else {
                                errorMsg = "getDownloadUrl 连接服务器错误：code " + code;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMsg = "getDownloadUrl 网络异常，正在重新连接..." + e.getMessage();
                    } finally {
                        // Success clears errorMsg before parsing, so only failure paths leave it
                        // non-empty and get logged.
                        if (!errorMsg.isEmpty()) {
                            Log.e(TAG, "getDownloadUrl 获取失败，errorMsg: " + errorMsg);
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            Log.e(TAG, "jsonException:" + e.getMessage());
        }
    }

    /**
     * 调用SDK打开安装包下载地址
     *
     * @param downloadUrl
     */
    private void updatePackage(String downloadUrl) {
        // Hands the URL to GameToWMSDK; no state of this activity changes.
        GameToWMSDK.getInstance().toSDKOpenUrl(mActivity, downloadUrl);
    }

    /**
     * 调用SDK热更新方法
     */
    private void hotUpdateFlow() {
        // Each call replaces the stored dialog; onDestroy dismisses whichever one was stored last.
        dialog = new UpdateDialog(mActivity, language);
        try {
            String fileVersion = platformInfo.getString("fileVersion");
            String resHost = platformInfo.getString("resHost");
            String fileName;
            // An empty fileVersion selects the unversioned manifest. Example: fileVersion "12"
            // gives manifest_12.txt.
            if (fileVersion.equals("")) {
                fileName = "manifest.txt";
            } else {
                fileName = "manifest_" + fileVersion + ".txt";
            }
            // Example: resHost "H", language zh_CN and fileVersion "12" give
            // H/res/zh_CN/config/manifest_12.txt, and the local copy sits at the same relative
            // path under preloadPath.
            String hotFileUrl = resHost + "/res/" + language + "/config/" + fileName;
            String hotDirPath = preloadPath + "/res/" + language + "/config/" + fileName;
            Log.e(TAG, "hotFileUrl： " + hotFileUrl);
            dialog.checkUpdate(hotFileUrl, hotDirPath, resHost, preloadPath, fileVersion, autoUpdate, new UpdateDialog.OnUpdateListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "热梗完成");
                    // The game is launched only on success; onFail just logs and leaves the
                    // loading screen showing.
                    slgGameActivity();
                }

                @Override
                public void onFail() {
                    Log.e(TAG, "热梗失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动游戏Activity，并传递参数
     */
    private void slgGameActivity() {
        // Both branches launch through runOnUiThread, so the intent starts on the main thread
        // whichever thread calls this.
        if (checkScript) {
            // A false result from checkScriptUtil.check allows the launch; true shows the risk
            // dialog instead.
            if (!checkScriptUtil.check(mActivity, language)) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent slgGameIntent = new Intent();
                        slgGameIntent.setClass(MainActivity.this, SLGGameActivity.class);
                        // CLEAR_TOP together with finish removes the loading activity, so back
                        // from the game does not return here.
                        slgGameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        slgGameIntent.putExtra("jsVarsParams", jsVarsParams);
                        startActivity(slgGameIntent);
                        // Zero animations make the switch from the loading screen immediate.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
            } else {
                // Agreeing ends the whole process through System.exit and the game is never
                // started.
                UpdateTipsDialog updateTipsDialog = new UpdateTipsDialog(mActivity, language, "该设备存在风险环境，为了您的游戏安全，即将退出游戏", false);
                updateTipsDialog.setOnClickListener(new UpdateTipsDialog.OnClickListener() {
                    @Override
                    public void onAgreeClick() {
                        //退出游戏
                        System.exit(0);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                })
                        .show();
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent slgGameIntent = new Intent();
                    slgGameIntent.setClass(MainActivity.this, SLGGameActivity.class);
                    slgGameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    slgGameIntent.putExtra("jsVarsParams", jsVarsParams);
                    startActivity(slgGameIntent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog is null until hotUpdateFlow runs, so the check avoids a null dereference; a
        // dialog still showing is dismissed so its window is not left on the destroyed activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handed to WMSDK, and super is not called, so the activity does not
        // finish by default.
        WMSDK.getInstance().onBackPressed(mActivity);
    }
}
