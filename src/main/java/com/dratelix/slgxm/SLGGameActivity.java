/*
 * Hosts the game engine screen and connects script events to native services. onCreate sets up the
 * window, starts WMSDK, reads the local pagevars.json into jsVarsParams, shows a loading overlay,
 * starts a timer, prepares TencentGme and then registers one JsbBridgeWrapper listener per script
 * event. Listeners call GameToWMSDK, TencentGme, sharing, the clipboard, the camera or file
 * helpers, and many send a reply to the script with dispatchEventToScript under a "SendH5..."
 * name. The static mImgData and shareTitle fields carry image data across the storage permission
 * request, and launchScreenImageView links showLoadingView with hideLoadingView. Lifecycle calls,
 * results, resources, the class loader, assets and activity launches are all passed to WMSDK as
 * well as to the superclass.
 */
package com.dratelix.slgxm;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridgeWrapper;
import com.example.wmframwork.WMSDK;
import com.wm.sdk.permissions.OnPermission;
import com.wm.sdk.permissions.Permission;
import com.wm.sdk.permissions.XXPermissions;
import com.wm.sdk.update.utils.PublicUtils;
import com.wm.tencentgme.TencentGme;
import com.wm.tencentgme.TencentGmeCallBack;
import com.wm.wmcamera.PhotoData;
import com.wm.wmcamera.WMCameraActivity;
import com.wm.wmcamera.WMChoosePhotoActivity;
import com.dratelix.slgxm.sdk.GameToWMSDK;
import com.dratelix.slgxm.sdk.GameToWMSDKCallBack;
import com.dratelix.slgxm.util.TimerUtils;
import com.dratelix.slgxm.util.WMWEBWMFileUtils;

import gdut.bsx.share2.Share2;
import gdut.bsx.share2.utils.ImageDisposeUtils;
import gdut.bsx.share2.utils.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine activity that owns the script bridge listeners and forwards its lifecycle to WMSDK; every
 * listener refers to this instance through mActivity.
 */
public class SLGGameActivity extends AppActivity {

    /**
     * Log tag shared by every log call in the class except the one inside hasLoadingView.
     */
    private final String TAG = "ShanXun_SDK";
    /**
     * Raw text of pagevars.json, or an empty string when the file is missing or unreadable; the
     * H5JsVars listener reads the file again while this is empty.
     */
    private String jsVarsParams;
    /**
     * Keeps the timer returned by TimerUtils.startTimer; onDestroy stops it through the static
     * TimerUtils.stopTimer, not through this field.
     */
    private CountDownTimer timer;
    /**
     * Overlay added by the latest showLoadingView call; each call replaces this reference, so an
     * older overlay can only be found again by its tag.
     */
    private View launchScreenImageView;
    /**
     * Always this activity, assigned first in onCreate; readJSvarsInLocal and every listener use
     * it, so none of them may run before that assignment.
     */
    private Activity mActivity;
    /**
     * TAKE_PHOTO_RESULT and SELECT_PHOTO_RESULT are sent as request codes, and onActivityResult
     * matches them against the request code.
     */
    private static final int TAKE_PHOTO_RESULT = 100;
    private static final int SELECT_PHOTO_RESULT = 101;
    /**
     * Request code for both text and image shares; onActivityResult reports success to the script
     * and deletes the temporary share file when it sees this code.
     */
    private static final int REQUEST_SHARE_FILE_CODE = 120;
    /**
     * Image payload kept while the storage permission dialog is open; share and save both write
     * it, so a newer request replaces any pending one.
     */
    private static String mImgData = "";
    /**
     * Only replaced when an image share payload has a "title" key, so an image share without a
     * title reuses the last title, or the empty string at first.
     */
    private static String shareTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the engine activity exists before the window and SDK setup below.
        super.onCreate(savedInstanceState);
        mActivity = this;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The cutout mode field exists only from API 28, so older devices keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // WMSDK must see onCreate before any listener calls into GameToWMSDK.
        WMSDK.getInstance().onCreate(savedInstanceState, mActivity);

        // Needs mActivity for the files directory, so it must stay after the assignment above.
        jsVarsParams = readJSvarsInLocal();

        // The overlay stays until the script sends H5CloseBackground.
        showLoadingView();
        // The timer is stopped in onDestroy through TimerUtils.stopTimer.
        timer = TimerUtils.startTimer(this, 60);

        // Only prepares the voice SDK; the initGme event does the full init with keys from the
        // script.
        TencentGme.getInstance().prepareInit(this);

        // Listeners are registered last, after the SDK, the overlay and jsVarsParams are ready.
        setExternalInterfaces();

    }

    /**
     * Builds "<filesDir>/assets/pagevars.json" and returns the file text, or "" when the file is
     * missing, unreadable or reading throws IOException.
     */
    private String readJSvarsInLocal() {

        String path = mActivity.getFilesDir().getAbsolutePath() + File.separator + "assets" + File.separator;

        String filePath = path + "pagevars.json";
        String content = "";

        File file = new File(filePath);

        if (file.exists()){
            if (file.canRead()){
                try {
                    FileInputStream fins = new FileInputStream(file);
                    // The buffer is sized by available() and filled by a single read, then decoded
                    // with the platform default charset.
                    byte[] buffer = new byte[fins.available()];
                    fins.read(buffer);
                    fins.close();
                    content = new String(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A missing file is only logged; content stays "" and is returned.
            Log.e(TAG, "本地沙箱目录不存在pagevars.json文件");
        }


        Log.e(TAG, "------readJSvarsInLocal------" + content);
        return content;
    }


    /**
     * Registers every script event handler on the JsbBridgeWrapper singleton; each handler
     * receives the string payload the script sent with that event name.
     */
    private void setExternalInterfaces()
    {
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5Init", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------init------");
                // The script's init payload goes to GameToWMSDK, and each SDK event the callback
                // gets is sent back to the script under the same type name.
                GameToWMSDK.getInstance().toSDKInitParam(mActivity, data, new GameToWMSDKCallBack() {
                    @Override
                    public void sdkCallBack(String type, String data) {
                        Log.e(TAG, "GameBridge---" + type + "; " + data);
                        String msgType = "";

                        // Only SendH5Login payloads are inspected; the type values "loginCancess"
                        // and "logoutSuccess" bring the loading overlay back before the event is
                        // passed on.
                        if(type.equals("SendH5Login")) {

                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                msgType = jsonObject.getString("type");
                                if(msgType.equals("loginCancess")) {
                                    showLoadingView();
                                } else if (msgType.equals("logoutSuccess")){
                                    showLoadingView();
                                }

                            } catch (JSONException e) {
                                // A payload that is not JSON or has no "type" key is only logged;
                                // the event is still dispatched below.
                                e.printStackTrace();
                            }

                        }

                        // Runs for every callback type, including SendH5Login after a parse
                        // failure.
                        JsbBridgeWrapper.getInstance().dispatchEventToScript(type, data);
                    }
                });

            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5JsVars", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                // jsVarsParams is empty when the file was missing at startup, so it is read again
                // here in case the file now exists.
                Log.e(TAG, "------jsVars------" + jsVarsParams);

                if( jsVarsParams == null || jsVarsParams.equals("")) {
                    jsVarsParams = readJSvarsInLocal();
                }

                // Replies under SendH5JsVars even when the file is still missing, in which case
                // the payload is "".
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5JsVars", jsVarsParams);

            }
        });


        JsbBridgeWrapper.getInstance().addScriptEventListener("activityGame", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                // Only logs; no native action is taken for this event.
                Log.e(TAG, "------activityGame------" + data);
            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5Login", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------login------" + data);

                // Starts the SDK login; its result comes back through the callback given to
                // toSDKInitParam.
                GameToWMSDK.getInstance().toSDKLogin(mActivity);

            }
        });

        //get current user phone country information
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5GetContyCode", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                Log.e(TAG, "------H5GetContyCode------" + data);
                // No reply is sent from here; the payload is passed unchanged to GameToWMSDK.
                GameToWMSDK.getInstance().toSDKGetCountryCode(data);
            }
        });


        //sava current language in local
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5ChangeLocalLang", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------H5ChangeLocalLang------" + data);
                // The payload is written as is to userLanguageFile.txt in the files directory.
                saveLanguageSettingToLocal(data);
            }
        });


        JsbBridgeWrapper.getInstance().addScriptEventListener("H5SwitchAccount", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------switchAccount------" + data);
                // Account switching is left to GameToWMSDK; login events come back through the
                // init callback.
                GameToWMSDK.getInstance().toSDKSwitchAccount(mActivity);
            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5Logout", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------logout------" + data);
                GameToWMSDK.getInstance().toSDKLogout(mActivity);
            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5Exit", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                Log.e(TAG, "------H5Exit------" + data);
                // The process is ended right after finish, without waiting for onDestroy, so the
                // WMSDK onDestroy and timer stop there are not awaited.
                mActivity.finish();
                System.exit(0);

            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5ShowUserCenter", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------H5ShowUserCenter------" + data);
                // Opens the SDK user centre over the game with no reply to the script.
                GameToWMSDK.getInstance().toSDKShowUserCenter(mActivity);
            }
        });


        JsbBridgeWrapper.getInstance().addScriptEventListener("H5Pay", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------pay------" + data);
                // The script's payment payload is passed unchanged to GameToWMSDK.
                GameToWMSDK.getInstance().toSDKPay(mActivity, data);
            }
        });


        JsbBridgeWrapper.getInstance().addScriptEventListener("H5SubmitLogData", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                Log.e(TAG, "------submitData------" + data);
                // The script's log data payload is passed unchanged to GameToWMSDK.
                GameToWMSDK.getInstance().toSDKSubmitData(mActivity, data);
            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5CloseBackground", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                Log.e(TAG, "------H5CloseBackground------" + data);

                // Removing the overlay changes the view tree, which Android allows only on the UI
                // thread, so the removal is posted there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideLoadingView();

                    }
                });

            }
        });


        JsbBridgeWrapper.getInstance().addScriptEventListener("H5WindowOpenLink", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Both link events pass the payload unchanged; this one uses openUrl and the next
                // uses toSDKOpenUrl.
                GameToWMSDK.getInstance().openUrl(mActivity, data);
            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5WindowOpenSDKLink", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                GameToWMSDK.getInstance().toSDKOpenUrl(mActivity, data);
            }
        });


        //subscribe topic
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5SetPushTopic", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // The topic payload goes unchanged to the SDK push call.
                GameToWMSDK.getInstance().toSDKPush(data);
            }
        });

        //share
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5Share", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {

                Log.e(TAG, "H5Share: param===" + data);

                try {
                    // Expects JSON with "type"; "text" needs "title" and "content", "image" needs
                    // "imgData" and may have "title". A missing required key throws JSONException,
                    // which is only logged.
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    // An empty type stops here, and any type other than "text" or "image" falls
                    // through with no action.
                    if(TextUtils.isEmpty(type)) {
                        return;
                    }

                    if(type.equals("text")) {
                        String title = jsonObject.getString("title");
                        String content = jsonObject.getString("content");
                        toSDKShare(title, content);

                    } else if(type.equals("image")) {
                        // Stored in the static field so the permission callback can still share it
                        // once storage access is granted.
                        mImgData = jsonObject.getString("imgData");

                        if(jsonObject.has("title")) {
                            shareTitle = jsonObject.getString("title");
                        }
                        // Example: {"type":"image","imgData":"..."} without storage permission
                        // stores the data and shares it from requestPermissions; with permission
                        // it shares at once.
                        if(!XXPermissions.isHasPermission(mActivity, Permission.Group.STORAGE)) {
                            requestPermissions("Share");
                        } else {
                            Share2.shareImage(mActivity, mImgData, shareTitle, REQUEST_SHARE_FILE_CODE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });


        //copy content to clipboard
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5CopyShareLink", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {

                // The whole payload string becomes the clipboard text.
                toSDKCopyShareLink(data);
            }
        });


        //sava image file in Local
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5SavaImageToLocal", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                Log.d(TAG, "------H5SavaImageToLocal---------------");

                if(!XXPermissions.isHasPermission(mActivity, Permission.Group.STORAGE)) {
                    // keep the image so it can be saved once permission is granted
                    mImgData = data;
                    requestPermissions("SavaImage");
                } else {
                    // The image payload and the current process name are handed to
                    // ImageDisposeUtils.
                    ImageDisposeUtils.saveImageToLocal(mActivity, data, WMSDK.getInstance().getCurrentProcessName(mActivity));
                }

            }
        });

        //rerstart application
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5RestartApp", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Relaunches MainActivity and ends the process.
                restartApplication();
            }
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("H5SetAppOrientation", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Only the exact strings "landscape" and "portrait" are handled; any other payload
                // leaves the orientation unchanged.
                if(data.equals("landscape")) {  //横屏
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if(data.equals("portrait")) { //竖屏
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        //初始化
        JsbBridgeWrapper.getInstance().addScriptEventListener("initGme", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                Log.d(TAG, "initGme----");
                // Any earlier voice session is torn down first, so a repeated initGme starts
                // clean; if the JSON below then fails, GME stays uninitialized.
                TencentGme.getInstance().unInitGme(mActivity);

                try {
                    JSONObject json = new JSONObject(data);
                    // All four keys are required; a missing one throws JSONException, which is
                    // caught and only logged.
                    final String sdkAppId = json.getString("sdkAppId");
                    final String openId = json.getString("openId");
                    final String sdkKey = json.getString("sdkKey");
                    final String encryptionKey = json.getString("encryptionKey");

                    // initGme is posted to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TencentGme.getInstance().initGme(mActivity, sdkAppId, openId, sdkKey, encryptionKey, new TencentGmeCallBack() {
                                @Override
                                public void callBack(int code, String notice) {

                                    try {
                                        // The notice must itself be JSON; the reply is
                                        // {"code":code,"data":notice}, and a non-JSON notice means
                                        // nothing is sent.
                                        JSONObject jsonObject = new JSONObject(notice);
                                        JSONObject sendObject = new JSONObject();
                                        sendObject.put("code", code);
                                        sendObject.put("data",jsonObject);
                                        JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5initGme", sendObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }



                                }
                            });
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });


        //SetMaxMessageLength
        JsbBridgeWrapper.getInstance().addScriptEventListener("SetMaxMessageLength", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Integer.valueOf accepts only whole-number text, so "10" works but "10.0" throws
                // NumberFormatException.
                TencentGme.getInstance().SetMaxMessageLength(mActivity, Integer.valueOf(data));

            }
        });

        //开始录音
        JsbBridgeWrapper.getInstance().addScriptEventListener("StartRecording", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {

                // Recording starts on the UI thread with the payload passed unchanged.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TencentGme.getInstance().StartRecording(mActivity, data );

                    }
                });

            }
        });

        //结束录音
        JsbBridgeWrapper.getInstance().addScriptEventListener("StopRecording", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the notice text reaches the script under SendH5StopRecording; the
                        // result code is dropped.
                        TencentGme.getInstance().StopRecording(mActivity, new TencentGmeCallBack() {
                            @Override
                            public void callBack(int code, String notice) {
                                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5StopRecording", notice);
                            }
                        });
                    }
                });


            }
        });


        //暂停录音
        JsbBridgeWrapper.getInstance().addScriptEventListener("PauseRecording", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Pause, resume and cancel send no reply to the script.
                TencentGme.getInstance().PauseRecording(mActivity);
            }
        });

        //恢复录音
        JsbBridgeWrapper.getInstance().addScriptEventListener("ResumeRecording", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                TencentGme.getInstance().ResumeRecording(mActivity);
            }
        });

        //取消录音
        JsbBridgeWrapper.getInstance().addScriptEventListener("CancelRecording", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                TencentGme.getInstance().CancelRecording(mActivity);
            }
        });


        //获取麦克风状态
        JsbBridgeWrapper.getInstance().addScriptEventListener("GetMicLevel", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // The level is read at once and sent as decimal text, for example 35 becomes "35".
                int level = TencentGme.getInstance().GetMicLevel(mActivity);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5GetMicLevel", String.valueOf(level));
            }
        });

        //设置麦克风音量
        JsbBridgeWrapper.getInstance().addScriptEventListener("SetMicVolume", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // A decimal volume is cut to its whole part. As with SetMaxMessageLength, a
                // non-numeric payload throws NumberFormatException here.
                TencentGme.getInstance().SetMicVolume(mActivity, (int) Double.parseDouble(data));
            }
        });

        //获取麦克风音量
        JsbBridgeWrapper.getInstance().addScriptEventListener("GetMicVolume", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Read at once and sent back as decimal text under SendH5GetMicVolume.
                int volume = TencentGme.getInstance().GetMicVolume(mActivity);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5GetMicVolume", String.valueOf(volume));
            }
        });


        //获取扬声器状态
        JsbBridgeWrapper.getInstance().addScriptEventListener("GetSpeakerLevel", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Read at once and sent back as decimal text under SendH5GetSpeakerLevel.
                int level = TencentGme.getInstance().GetSpeakerLevel(mActivity);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5GetSpeakerLevel", String.valueOf(level));
            }
        });

        //设置扬声器音量
        JsbBridgeWrapper.getInstance().addScriptEventListener("SetSpeakerVolume", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // A decimal volume is cut to its whole part. As with SetMaxMessageLength, a
                // non-numeric payload throws NumberFormatException here.
                TencentGme.getInstance().SetSpeakerVolume(mActivity, (int) Double.parseDouble(data));
            }
        });

        //获取扬声器音量
        JsbBridgeWrapper.getInstance().addScriptEventListener("GetSpeakerVolume", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Read at once and sent back as decimal text under SendH5GetSpeakerVolume.
                int volume = TencentGme.getInstance().GetSpeakerVolume(mActivity);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5GetSpeakerVolume", String.valueOf(volume));
            }
        });

        //播放语音
        JsbBridgeWrapper.getInstance().addScriptEventListener("PlayRecordedFile", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // The payload is passed unchanged; the callback sends back only its notice, not
                // its code.
                TencentGme.getInstance().PlayRecordedFile(mActivity, data, new TencentGmeCallBack() {
                    @Override
                    public void callBack(int code, String notice) {
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5PlayRecordedFile", notice);
                    }
                });
            }
        });

        //停止播放
        JsbBridgeWrapper.getInstance().addScriptEventListener("StopPlayFile", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Stops playback with no reply to the script.
                TencentGme.getInstance().StopPlayFile(mActivity);
            }
        });

        //获取file大小
        JsbBridgeWrapper.getInstance().addScriptEventListener("GetFileSize", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // The payload is passed to GetFileSize; the int result is sent back as decimal
                // text.
                int size = TencentGme.getInstance().GetFileSize(mActivity, data);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5GetFileSize", String.valueOf(size));
            }
        });

        //获取语音时长
        JsbBridgeWrapper.getInstance().addScriptEventListener("GetVoiceFileDuration", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // The payload is passed to GetVoiceFileDuration; the int result is sent back as
                // decimal text.
                int duration = TencentGme.getInstance().GetVoiceFileDuration(mActivity, data);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5GetVoiceFileDuration", String.valueOf(duration));
            }
        });

        //保存语音到服务器
        JsbBridgeWrapper.getInstance().addScriptEventListener("UploadRecordedFile", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // Upload and download replies carry only the callback notice; the code is not
                // sent.
                TencentGme.getInstance().UploadRecordedFile(mActivity, data, new TencentGmeCallBack() {
                    @Override
                    public void callBack(int code, String notice) {
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5UploadRecordedFile", notice);
                    }
                });
            }
        });

        //从服务器下载语音
        JsbBridgeWrapper.getInstance().addScriptEventListener("DownloadRecordedFile", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The key names are case sensitive: "fileID" and "filePath" must match
                    // exactly, or JSONException is logged and nothing downloads.
                    String fileId = jsonObject.getString("fileID");
                    String filePath = jsonObject.getString("filePath");
                    TencentGme.getInstance().DownloadRecordedFile(mActivity, fileId, filePath, new TencentGmeCallBack() {
                        @Override
                        public void callBack(int code, String notice) {
                            JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5DownloadRecordedFile", notice);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //语音转文字
        JsbBridgeWrapper.getInstance().addScriptEventListener("SpeechToText", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {
                // The payload is passed unchanged; the result comes back as the notice under
                // SendH5SpeechToText.
                TencentGme.getInstance().SpeechToText(mActivity, data, new TencentGmeCallBack() {
                    @Override
                    public void callBack(int code, String notice) {
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5SpeechToText", notice);
                    }
                });
            }
        });


        //打开照相机
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5OpenCamera", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Width and height are read as strings and passed on as string extras; if
                    // either key is missing no camera opens.
                    openCamera(jsonObject.getString("width"), jsonObject.getString("height"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        //打开图库选择
        JsbBridgeWrapper.getInstance().addScriptEventListener("H5OpenImageSelector", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(final String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Same payload shape as H5OpenCamera, but it opens the photo picker.
                    openImageSelector(jsonObject.getString("width"), jsonObject.getString("height"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }


    /**
     * Posts the launch to the UI thread; the image comes back in onActivityResult under
     * TAKE_PHOTO_RESULT, and the overridden startActivityForResult lets WMSDK see the intent
     * first.
     */
    private void openCamera(final String width, final String height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, WMCameraActivity.class);

                intent.putExtra("width", width);
                intent.putExtra("height", height);
                mActivity.startActivityForResult(intent, TAKE_PHOTO_RESULT);
            }
        });


    }

    /**
     * Like openCamera, but the result arrives under SELECT_PHOTO_RESULT.
     */
    private void openImageSelector(final String width, final String height){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, WMChoosePhotoActivity.class);

                intent.putExtra("width", width);
                intent.putExtra("height", height);
                mActivity.startActivityForResult(intent, SELECT_PHOTO_RESULT);
            }
        });


    }


    //申请权限
    private void requestPermissions(final String requestType) {

        // Requests the storage group; constantRequest is set on the XXPermissions builder. The
        // pending share or save runs from hasPermission only.
        XXPermissions.with(mActivity)
                .constantRequest()
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // The pending action below runs even when all is false and only some
                        // permissions were granted.
                        if (all) {
                            Log.d(TAG, "获取权限成功");
                        } else {
                            Log.e(TAG, "获取权限成功，" + granted.toString() +"权限未正常授予");
                        }

                        // requestType must be "Share" or "SavaImage", matching the callers. Any
                        // other value only logs.
                        if(requestType.equals("Share")) {
                            Share2.shareImage(mActivity, mImgData, shareTitle, REQUEST_SHARE_FILE_CODE);
                        } else if( requestType.equals("SavaImage")) {
                            ImageDisposeUtils.saveImageToLocal(mActivity, mImgData, WMSDK.getInstance().getCurrentProcessName(mActivity));
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // On denial the pending mImgData stays unused until the next share or save
                        // replaces it.
                        if (quick) {
                            Log.e(TAG, "被永久拒绝授权，请手动授予权限" + denied.toString());
                        } else {
                            Log.e(TAG, "获取权限失败");
                        }
                    }
                });
    }


    //重启应用
    private void restartApplication() {
        // Goes through the overridden startActivity, so WMSDK sees the relaunch intent before the
        // process is ended.
        Intent intent = new Intent(mActivity, MainActivity.class);
        startActivity(intent);
        System.exit(0);
        finish();
    }

    //share text
    private void toSDKShare(String title, String content) {
        // Shares plain text through the system chooser; REQUEST_SHARE_FILE_CODE makes
        // onActivityResult report the share result to the script.
        new Share2.Builder(mActivity)
                .setContentType("text/plain")
                .setTextContent(content)
                .setTitle(title)
                .setOnActivityResult(REQUEST_SHARE_FILE_CODE)
                .build()
                .shareBySystem();
    }

    /**
     * Puts the payload on the clipboard under the fixed label "Label"; any exception, such as a
     * missing clipboard service, is only logged.
     */
    private void toSDKCopyShareLink(String  data) {
        try {
            // 得到剪贴板管理器
            ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", data));
        }catch (Exception e){
            Log.e(TAG, "copyStr: Error="+e);
        }
    }


    /**
     * Makes sure "<filesDir>/userLanguageFile.txt" exists, then writes the payload through
     * WMWEBWMFileUtils using the same file name.
     */
    private void saveLanguageSettingToLocal(String data) {

        String path = mActivity.getFilesDir().getAbsolutePath() + File.separator;

        String userLanguagePath = path + "userLanguageFile.txt";

        Log.e(TAG, "userLanguagePath=" + userLanguagePath);

        File file = new File(userLanguagePath);
        if(!file.exists()) {
            Log.e(TAG, "创建文件");
            try {
                // A failed create is only logged; the write below is still tried.
                file.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }


        // The outcome is only logged; the script gets no reply.
        boolean isSuccess = WMWEBWMFileUtils.writeFile(this, "userLanguageFile.txt" , data);
        if(isSuccess) {
            Log.e(TAG, "保存语言设置成功：" + data);
        } else {
            Log.e(TAG, "保存语言设置失败");
        }

    }


    /**
     * 显示加载画面
     */
    public void showLoadingView() {

        // Each call inflates and adds a new overlay without removing an earlier one, so every call
        // needs its own hideLoadingView.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                launchScreenImageView = inflater.inflate(R.layout.gameloading, null);
                // hasLoadingView looks for this tag, so both sides must use the same string.
                launchScreenImageView.setTag("10010");

                // WRAP_CONTENT sizes the overlay to the gameloading layout rather than to the
                // screen.
                FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                addContentView(launchScreenImageView, frameParam);

                // Looked up only after addContentView, when the overlay's views are attached to
                // the activity.
                TextView localVersionTextView = findViewById(R.id.localVersionTextView);
                // A null typeface keeps the text view's default font.
                Typeface typeface = getTTFile();
                if(typeface != null) {
                    localVersionTextView.setTypeface(typeface);
                }
                // Shows the fixed "客户端: " prefix followed by the text of the "appversion" asset.
                String content = "客户端: " + WMWEBWMFileUtils.readAssetsTxt(mActivity, "appversion");
                localVersionTextView.setText(content);

            }
        });
    }


    /**
     * Prefers "<filesDir>/assets/res/zh_CN/font/font.ttf", then the packaged asset at
     * "res/zh_CN/font/font.ttf", and returns null when neither exists.
     */
    private Typeface getTTFile() {
        String path = mActivity.getFilesDir().getAbsolutePath() + File.separator + "assets" + File.separator;
        String fontPath = "res/zh_CN/font/font.ttf";

        File fontFile = new File(path + fontPath);
        if(fontFile.exists()){

            return Typeface.createFromFile(fontFile);
        } else {
            if (WMWEBWMFileUtils.isAssetsFileExists(mActivity, fontPath)) {
                // getAssets is overridden below, so this asset comes from the manager WMSDK
                // returns.
                return Typeface.createFromAsset(mActivity.getAssets(), fontPath);
            }

        }

        return null;

    }




    // 关闭画面
    public void hideLoadingView() {
        // Searches the whole decor view for the overlay tag. It removes the overlay from the most
        // recent showLoadingView call, or, once that one is gone, an older one found by the tag.
        if (hasLoadingView(mActivity.getWindow().getDecorView())) {
            Log.e(TAG, "launchScreenImageView存在");
            // A null parent means this overlay was already removed, so the next tagged overlay
            // still in the tree is fetched instead.
            if (launchScreenImageView.getParent() == null) {
                launchScreenImageView = mActivity.getWindow().getDecorView().findViewWithTag("10010");
            }
            ((ViewGroup) launchScreenImageView.getParent()).removeView(launchScreenImageView);
        } else {
            Log.e(TAG, "launchScreenImageView不存在");
        }

    }


    /**
     * Depth-first search over the descendants of view, not view itself, for a child whose tag text
     * is "10010". For example, decor, then content frame, then overlay returns true through the
     * recursive call.
     */
    private boolean hasLoadingView(View view) {
        boolean isExist = false;
        if (view instanceof ViewGroup) { //如果是一个容器
            ViewGroup viewChild = (ViewGroup) view;
            for (int i = 0; i < viewChild.getChildCount(); i++) {
                View childView = viewChild.getChildAt(i);
                // String.valueOf compares the tag's text, so any tag object whose text is "10010"
                // also matches.
                if (childView.getTag() != null && String.valueOf(childView.getTag()).equals("10010")) {
                    isExist = true;
                    Log.i("已存在", String.valueOf(childView.getTag()));
                    break;
                }
                else {
                    // Once isExist is true the || skips further recursion, though the loop still
                    // goes through the remaining children.
                    isExist = isExist || hasLoadingView(childView);
                }
            }
        }
        return isExist;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer started in onCreate; the static call does not use the timer field.
        TimerUtils.stopTimer();
        WMSDK.getInstance().onDestroy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        WMSDK.getInstance().onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        WMSDK.getInstance().onRestart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        WMSDK.getInstance().onStop(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WMSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WMSDK.getInstance().onPause(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom UI is hidden again on every resume, after which WMSDK is told.
        PublicUtils.hideBottomUIMenu(getWindow());
        WMSDK.getInstance().onResume(mActivity);
    }

    //点击返回键
    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here; handling is left to
        // WMSDK.
        WMSDK.getInstance().onBackPressed(mActivity);
    }

    @Override //点击返回键

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The back key is forwarded to WMSDK once and consumed, so super (and onBackPressed) does
        // not forward it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WMSDK.getInstance().onBackPressed(mActivity);
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }



    //回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WMSDK sees every result before the request codes below are checked.
        super.onActivityResult(requestCode, resultCode, data);
        WMSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_SHARE_FILE_CODE) {
            Log.e(TAG, "onActivityResult: 分享完成回调");

            try {
                // The share reports "success" whatever resultCode the share screen returned.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "success");

                JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5ShareResult", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 删除分享时生成的临时文件
            if (ShareUtils.shareFilePath != null && ShareUtils.shareFilePath.exists()) {
                if (ShareUtils.shareFilePath.delete()) {
                    Log.e(TAG, "File Deleted :" + ShareUtils.shareFilePath);
                } else {
                    Log.e(TAG, "File not Deleted :" + ShareUtils.shareFilePath);
                }
            }
        }


        // A camera or photo screen that ends with RESULT_OK forwards its image to the script. The
        // image is read from the PhotoData.INSTANCE singleton, not from the returned Intent.
        if(requestCode == TAKE_PHOTO_RESULT && resultCode == RESULT_OK) {
            String str = PhotoData.INSTANCE.getImageBase64();
            JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5CameraResult", str);
        }

        if(requestCode == SELECT_PHOTO_RESULT && resultCode == RESULT_OK) {
            String str = PhotoData.INSTANCE.getImageBase64();
            JsbBridgeWrapper.getInstance().dispatchEventToScript("SendH5SelectPhotoResult", str);
        }


    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // super is not called; the bottom UI is hidden again on each focus change, gained or lost.
        PublicUtils.hideBottomUIMenu(getWindow());
    }

    @Override
    public ClassLoader getClassLoader() {
        // WMSDK receives the normal class loader and returns the one this activity uses.
        return WMSDK.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public Resources getResources() {
        // Every getResources call on this activity returns what WMSDK builds from the normal
        // resources.
        return WMSDK.getInstance().getResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        // Asset reads through this activity, such as the font fallback in getTTFile, use the
        // manager returned here.
        return WMSDK.getInstance().getAssets(super.getAssets());
    }

    @Override
    public void startActivity(Intent intent) {
        // WMSDK sees the intent before the normal launch, which still always runs.
        WMSDK.getInstance().startActivity(this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Camera and photo launches pass through here, so WMSDK sees them before they start.
        WMSDK.getInstance().startActivity(this, intent);
        super.startActivityForResult(intent, requestCode);
    }




}
