/*
 * Bridges a game's web layer to the WMSDK platform SDK. The game calls the toSDK methods with an
 * Activity and often a JSON string, and each call is forwarded to WMSDK.getInstance(). Results
 * come back as JSON strings passed to one GameToWMSDKCallBack under a "SendH5..." type name.
 * toSDKInitParam stores that callback in backToGame, which every later result path reads, so it
 * must run before login, country code, push or submit results can arrive. Login, switch, logout
 * and exit share one listener that reports every outcome under "SendH5Login" with a "type" field.
 * pointShareInvitationData stands apart and does its own HTTP GET on a background thread.
 */
package com.dratelix.slgxm.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.example.wmframwork.WMSDK;
import com.example.wmframwork.bean.WMProductData;
import com.example.wmframwork.bean.WMUserData;
import com.example.wmframwork.listener.WMCountryCode;
import com.example.wmframwork.listener.WMLoginCallbackListener;
import com.example.wmframwork.listener.WMNoticeListener;
import com.example.wmframwork.listener.WMPayCallbackListener;
import com.example.wmframwork.listener.WMSDKCallBack;
import com.dratelix.slgxm.util.WMWEBHRLHttpUtils;
import com.dratelix.slgxm.util.WMWEBWMFileUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameToWMSDK {

    /**
     * volatile, so the double-checked getInstance hands every thread a fully built object.
     */
    private static volatile GameToWMSDK instance;
    /**
     * Set by toSDKInitParam and replaced on each call to it; every callback below sends its result
     * through this one reference.
     */
    private GameToWMSDKCallBack backToGame;
    public String TAG = "WMSDK";
    /**
     * These hold the last values parsed by toSDKPay and stay set after the call returns.
     */
    public String mUSDPrice;
    public String mcountryCode;

    private GameToWMSDK() {

    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, so later calls
     * return without synchronizing.
     */
    public static GameToWMSDK getInstance() {
        if (instance == null) {
            synchronized (GameToWMSDK.class) {
                if (instance == null) {
                    instance = new GameToWMSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前进程名称
     * @return
     */
    private String getCurrentProcessName(Context context) {
        // Walks the running processes for the entry whose pid matches this process; the result is
        // "" when nothing matches or the lookup throws.
        int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager manager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }


    /**
     * 初始化SDK参数
     * @param mainActivity
     * @param Json
     * @param callBack
     */
    public void toSDKInitParam(final Activity mainActivity, final String Json, GameToWMSDKCallBack callBack) {
        backToGame = callBack;

        // initParam is started through runOnUiThread, so it runs on the UI thread whatever thread
        // the game calls from.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WMSDK.getInstance().initParam(mainActivity, Json, new WMSDKCallBack() {
                    @Override
                    public void callBack(int code, JSONObject data) {
                        try {

                            // If data has no "type", JSONException is caught and nothing is sent;
                            // types other than "init" and "bind" are dropped without a message.
                            String type = data.getString("type");

                            if (type.equals("init")) {
                                // The SDK result code is written into the same object, so a code
                                // of 0 shows up as "code":0 next to "type" in what the game
                                // receives.
                                data.put("code",code);
                                backToGame.sdkCallBack("SendH5Init", data.toString());
                            } else if (type.equals("bind")) {
                                data.put("code",code);
                                backToGame.sdkCallBack("SendH5Bind", data.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }


    /**
     * 用户登陆
     * @param mainActivity
     */
    public void toSDKLogin(Activity mainActivity) {
        // Login, switch account, logout and exit all pass the shared wmLoginCallbackListener, so
        // their outcomes all arrive as "SendH5Login" messages.
        WMSDK.getInstance().login(mainActivity, wmLoginCallbackListener);
    }


    /**
     * 切换账号
     * @param mainActivity
     */
    public void toSDKSwitchAccount(Activity mainActivity) {
        WMSDK.getInstance().switchAccount(mainActivity, wmLoginCallbackListener);
    }


    /**
     * 退出登陆
     * @param mainActivity
     */
    public void toSDKLogout(Activity mainActivity) {
        WMSDK.getInstance().logout(mainActivity, wmLoginCallbackListener);
    }


    /**
     * 显示用户中心
     * @param mainActivity
     */
    public void toSDKShowUserCenter(Activity mainActivity) {
        WMSDK.getInstance().showUserCenter(mainActivity);
    }


    /**
     * 用户在游戏中点退出按钮时调用该函数
     * @param mainActivity
     */
    public void toSDKExitApp(Activity mainActivity) {
        // Exit also uses the login listener; an exitGame callback from the SDK reaches the game as
        // type "exitGame".
        WMSDK.getInstance().exit(mainActivity, wmLoginCallbackListener);
    }


    /**
     * 获取国家编码
     * @param phone
     */
    public void toSDKGetCountryCode(String phone) {

        // The country code is wrapped as {"ContyCode": value} and sent under "SendH5CountryCode".
        WMSDK.getInstance().getCountryCode(phone, new WMCountryCode() {
            @Override
            public void WMGetCountryCode(String countryCode) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("ContyCode",countryCode);
                    backToGame.sdkCallBack("SendH5CountryCode", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 支付
     * @param mainActivity
     * @param Json
     */
    public void toSDKPay(Activity mainActivity,String Json){

        // A missing or wrongly typed key throws JSONException at that read, which is caught and
        // logged, so pay is never called.
        try {
            JSONObject jsonObject = new JSONObject(Json);

            // A double concatenated with "" becomes its decimal text: usdPrice 4.99 gives "4.99"
            // and 5 gives "5.0". The same string also goes into basicPrice.
            mUSDPrice = jsonObject.getDouble("usdPrice") + "";

            mcountryCode = jsonObject.getString("contryCode");

            WMProductData mWMProductData = new WMProductData();
            mWMProductData.activity = mainActivity;
            mWMProductData.productId = jsonObject.getString("productId");
            mWMProductData.productName = jsonObject.getString("productName");
            mWMProductData.productDesc = jsonObject.getString("productDesc");
            // Integer fields are read with getInt and turned into strings, so productPrice 30
            // becomes "30".
            mWMProductData.productPrice = jsonObject.getInt("productPrice") + "";
            mWMProductData.balance = jsonObject.getInt("balance") + "";
            mWMProductData.serverId = jsonObject.getInt("serverId") + "";
            mWMProductData.serverName = jsonObject.getString("serverName");
            mWMProductData.roleId = jsonObject.getString("roleId");
            mWMProductData.roleName = jsonObject.getString("roleName");
            mWMProductData.roleLevel = jsonObject.getInt("roleLevel") + "";
            mWMProductData.extension = jsonObject.getString("extension");
            mWMProductData.basicPrice = mUSDPrice;

            WMSDK.getInstance().pay(mWMProductData, new WMPayCallbackListener() {
                @Override
                public void paySuccess() {

                }

                @Override
                public void payError(int err_code, String msg) {

                }

                @Override
                public void payCancel(String msg) {

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 打开外部链接的一个方法
     * @param mainActivity
     * @param url
     */
    public void toSDKOpenUrl(Activity mainActivity,String url){
        // Opening is left to the SDK; openUrl below instead starts a plain ACTION_VIEW intent
        // itself.
        WMSDK.getInstance().openUrl(mainActivity,url);

    }

    public void openUrl(Activity mainActivity,String url) {
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        mainActivity.startActivity(intent);
    }



    /**
     * 推送
     * @param Json
     */
    public void toSDKPush(String Json){
        try {
            // Needs "topic" as a string and "flag" as a boolean; if either is missing, the WMPush
            // call is skipped.
            JSONObject jsonObject = new JSONObject(Json);
            String topic = jsonObject.getString("topic");
            boolean flag = jsonObject.getBoolean("flag");
            WMSDK.getInstance().WMPush(flag, topic, new WMNoticeListener() {
                @Override
                public void onNotice(String message) {
                    // Each notice message is forwarded unchanged as the payload.
                    backToGame.sdkCallBack("SendH5PushMessage",message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 上报数据
     * @param mainActivity
     * @param Json
     */
    public void toSDKSubmitData(Activity mainActivity,String Json){
        try {
            JSONObject jsonObject = new JSONObject(Json);

            String event = jsonObject.getString("event");
            String channel = jsonObject.getString("channel");
            String eventParam = jsonObject.getString("param");


            // The three strings are passed to the SDK exactly as read, with "param" passed as raw
            // text.
            WMSDK.getInstance().submitData(mainActivity, event, channel,eventParam, new WMSDKCallBack() {
                @Override
                public void callBack(int eventCode, JSONObject data) {

                    // Only eventCode 0 is forwarded; other codes are dropped without a message.
                    if (eventCode == 0) {
                        try {

                            String event = data.getString("event");

                            // Three event names map to game types. "bindIphoneCallBack" reuses
                            // "SendH5Bind", the same type the init path sends for "bind".
                            if (event.equals("showAppReviewsDialog")) {
                                backToGame.sdkCallBack("SendH5ShowAppReviewsDialog", data.toString());
                            } else if (event.equals("isNotificationOpen")) {
                                backToGame.sdkCallBack("SendH5isNotificationOpen", data.toString());
                            } else if(event.equals("bindIphoneCallBack")){
                                backToGame.sdkCallBack("SendH5Bind", data.toString());
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上报分享邀请数据
     * @param activity
     * @param mPointShareUserID
     * @param beUserId
     */
    public void pointShareInvitationData(Activity activity, String mPointShareUserID,String beUserId) {


        // The URL is the platform base from WMWEBWMFileUtils plus a fixed path, and the two ids go
        // to httpGet as a parameter map.
        final String pointShare = WMWEBWMFileUtils.getPlatformUrl(activity) + "/mg/H5ShareUser";
        final Map<String, String> pointShareParam = new HashMap<String, String>();
        pointShareParam.put("userId", mPointShareUserID);
        pointShareParam.put("beUserId", beUserId);

        // The request runs on a new thread so the caller is not blocked; the result is only logged
        // and is never returned or sent to the game.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = WMWEBHRLHttpUtils.httpGet(pointShare, pointShareParam);
                try {
                    Log.d(TAG, "pointShare: result===" + result);

                    // The "".equals check runs first and is null-safe, so a null result also skips
                    // parsing.
                    if (!"".equals(result) && result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");

                        // Only a "code" of "3" counts as success; any other value is logged as a
                        // failure.
                        if (code.equals("3")) {
                            Log.d(TAG, "pointShare 上报成功");
                        } else {
                            Log.e(TAG, "pointShare 上报失败");
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and any other exception are logged and swallowed.
                    e.printStackTrace();
                    Log.e(TAG, "pointShare: Error=" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 登陆SDK回调
     */
    WMLoginCallbackListener wmLoginCallbackListener = new WMLoginCallbackListener() {
        @Override
        public void loginSuccess(WMUserData mWMUserData) {
            try {
                JSONObject binds;

                // bindType is parsed as JSON text and nested as an object. Null gives an empty
                // object, while malformed text throws, so no login message is sent.
                if (mWMUserData.bindType != null) {
                    binds = new JSONObject(mWMUserData.bindType);
                } else {
                    binds = new JSONObject();
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","loginSuccess");
                jsonObject.put("uid", mWMUserData.uid);
                jsonObject.put("binds", binds);
                jsonObject.put("token", mWMUserData.token);
                jsonObject.put("nickname", mWMUserData.nickname);
                jsonObject.put("extraData", mWMUserData.extraData);
                jsonObject.put("code",mWMUserData.code);
                backToGame.sdkCallBack("SendH5Login", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The cancel, error, logout and exit handlers send only a "type" field; their String
        // argument is not passed on.
        @Override
        public void loginCancel(String s) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","loginCancess");
                backToGame.sdkCallBack("SendH5Login", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loginError(String s) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","loginError");
                backToGame.sdkCallBack("SendH5Login", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void logoutSuccess(String s) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","logoutSuccess");
                backToGame.sdkCallBack("SendH5Login", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void exitGame(String s) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","exitGame");
                backToGame.sdkCallBack("SendH5Login", jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
