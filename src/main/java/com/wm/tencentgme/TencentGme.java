/*
 * Wraps the ITMGContext voice-message (PTT) calls behind one process-wide instance. Callers first
 * run prepareInit, which registers a single delegate that turns record, play, upload, download and
 * speech-to-text completion events into JSON strings for the stored callback. Next comes initGme,
 * which initializes the context, keeps the encryption key and applies an auth buffer.
 * StopRecording, the listener form of PlayRecordedFile, upload, download and speech-to-text all
 * write their listener into one shared field, so whichever of them ran last receives the next
 * completion event. A non-empty key makes upload encrypt a copy, makes playback decrypt first, and
 * turns speech-to-text off.
 */
package com.wm.tencentgme;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.gme.TMG.ITMGContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentGme {
    /**
     * Volatile so that a thread skipping the synchronized block in getInstance never sees a partly
     * constructed instance.
     */
    private static volatile TencentGme instance;
    private final String TAG = "TencentGme";
    /**
     * Single listener slot, replaced by each call that takes a listener and read by the delegate;
     * while it is null the delegate drops every completion event.
     */
    private TencentGmeCallBack gmeCallBack;
    /**
     * Empty means no encryption; initGme replaces it, and every later upload, play and
     * speech-to-text call branches on whether it is empty.
     */
    private String secretKey = "";

    private TencentGme() {

    }

    /**
     * Double-checked locking: the outer null test avoids locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static TencentGme getInstance() {
        if (instance == null) {
            synchronized (TencentGme.class) {
                if (instance == null) {
                    instance = new TencentGme();
                }
            }
        }
        return instance;
    }

    public void prepareInit(Context context) {
        // The thread check only chooses a log message; both paths continue identically.
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMainThread) {
            Log.d(TAG, "prepareInit: 当前线程是主线程");
        } else {
            Log.d(TAG, "prepareInit: 当前线程不是主线程");
        }
        itmgDelegate = new ITMGContext.ITMGDelegate() {
            @Override
            public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
                // A missing "result" extra reads as -1, so such an event takes the failure branch.
                int errorCode = data.getIntExtra("result", -1);
                Log.d(TAG, "OnEvent: " + eventType + "---" + errorCode);
                // On success the listener gets callBack(0, {"code":0,"data":{"file_path":path}});
                // on failure, e.g. result 5, it gets callBack(-1, {"code":-1,"nErrCode":5}).
                if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE) {
                    if (null != gmeCallBack) {
                        if (errorCode == 0) {
                            String path = data.getStringExtra("file_path");
                            JSONObject dataObject = new JSONObject();
                            try {
                                dataObject.put("file_path", path);

                                JSONObject resultObject = new JSONObject();
                                resultObject.put("code", 0);
                                resultObject.put("data", dataObject);

                                gmeCallBack.callBack(0, resultObject.toString());
                            } catch (JSONException e) {
                                // A JSONException is only printed, and the listener is not called
                                // for that event.
                                e.printStackTrace();
                            }
                        } else {
                            JSONObject resultObject = new JSONObject();
                            try {
                                resultObject.put("code", -1);
                                resultObject.put("nErrCode", errorCode);
                                gmeCallBack.callBack(-1, resultObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE) {
                    if (null == gmeCallBack) {
                        // Returning ends OnEvent, so no other branch runs for this event.
                        return;
                    }
                    if (errorCode == 0) {
                        String path = data.getStringExtra("file_path");
                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("file_path", path);

                            JSONObject resultObject = new JSONObject();
                            resultObject.put("code", 0);
                            resultObject.put("data", dataObject);

                            gmeCallBack.callBack(0, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("code", -1);
                            resultObject.put("nErrCode", errorCode);
                            gmeCallBack.callBack(-1, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE) {
                    if (null == gmeCallBack) {
                        return;
                    }
                    if (errorCode == 0) {
                        String path = data.getStringExtra("file_path");
                        // Upload results add the server-side "file_id" next to the local path;
                        // that id is what DownloadRecordedFile and SpeechToText take.
                        String fileID = data.getStringExtra("file_id");

                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("file_path", path);
                            dataObject.put("file_id", fileID);

                            JSONObject resultObject = new JSONObject();
                            resultObject.put("code", 0);
                            resultObject.put("data", dataObject);

                            gmeCallBack.callBack(0, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("code", -1);
                            resultObject.put("nErrCode", errorCode);
                            gmeCallBack.callBack(-1, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE) {
                    if (null == gmeCallBack) {
                        return;
                    }
                    if (errorCode == 0) {
                        String path = data.getStringExtra("file_path");
                        String fileID = data.getStringExtra("file_id");

                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("file_path", path);
                            dataObject.put("file_id", fileID);

                            JSONObject resultObject = new JSONObject();
                            resultObject.put("code", 0);
                            resultObject.put("data", dataObject);

                            gmeCallBack.callBack(0, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("code", -1);
                            resultObject.put("nErrCode", errorCode);
                            gmeCallBack.callBack(-1, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (eventType == ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE) {
                    if (null == gmeCallBack) {
                        return;
                    }
                    if (errorCode == 0) {
                        // Speech-to-text results carry "text" instead of "file_path"; event types
                        // outside these five branches are only logged.
                        String text = data.getStringExtra("text");
                        String fileID = data.getStringExtra("file_id");

                        JSONObject dataObject = new JSONObject();
                        try {
                            dataObject.put("text", text);
                            dataObject.put("file_id", fileID);

                            JSONObject resultObject = new JSONObject();
                            resultObject.put("code", 0);
                            resultObject.put("data", dataObject);

                            gmeCallBack.callBack(0, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("code", -1);
                            resultObject.put("nErrCode", errorCode);
                            gmeCallBack.callBack(-1, resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        };
        // The delegate must be registered before any recording, playback or transfer starts, or
        // their completion events never reach gmeCallBack.
        ITMGContext.GetInstance(context).SetTMGDelegate(itmgDelegate);
        EnginePollHelper.createEnginePollHelper();
    }

    public void initGme(Activity context, String sdkAppID, String userID, String sdkKey,
                        String key, TencentGmeCallBack listener) {
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMainThread) {
            Log.d(TAG, "initGme: 当前线程是主线程");
        } else {
            Log.d(TAG, "initGme: 当前线程不是主线程");
        }
        // The key is stored before Init runs, so it takes effect even when initialization fails.
        secretKey = key;
        // 0 and 1003 both report callBack(0, "{}"); any other code is passed through with the
        // plain non-JSON string "Init error".
        int nRet = ITMGContext.GetInstance(context).Init(sdkAppID, userID);
        if (nRet == 0) {
            listener.callBack(0, "{}");
        } else if (nRet == 1003) {
            // already initialized, treated as success
            listener.callBack(0, "{}");
            Log.d(TAG, "Init success");
        } else {
            listener.callBack(nRet, "Init error");
            Log.d(TAG, "Init error errorCode:" + nRet);
        }
        // The auth buffer is built and applied whatever Init returned, and only after the listener
        // has already been told the result.
        GMEAuthBufferHelper.getInstance().setGMEParams(sdkAppID, sdkKey, userID);
        byte[] authBuffer = GMEAuthBufferHelper.getInstance().createAuthBuffer("");
        ITMGContext.GetInstance(context).GetPTT().ApplyPTTAuthbuffer(authBuffer);

    }

    public void unInitGme(Context context) {
        // Only the SDK context is released; secretKey and gmeCallBack keep their values.
        ITMGContext.GetInstance(context).Uninit();
    }

    public void SetMaxMessageLength(Context context, int messageLength) {
        ITMGContext.GetInstance(context).GetPTT().SetMaxMessageLength(messageLength);
    }

    public void StartRecording(Activity context, String filePath) {
        // On API 23 and later a missing microphone grant triggers an asynchronous request with
        // code 101, but recording is started right away without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

            for (int i = 0; i < permissions.length; i++) {
                int permission = context.checkSelfPermission(permissions[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(permissions, 101);
                }
            }
        }

        Log.d(TAG, "---StartRecording---" + filePath);

        // The return code is only logged; the recorded file's path arrives later through the
        // record-complete event after StopRecording.
        int nRet = ITMGContext
                .GetInstance(context)
                .GetPTT()
                .StartRecording(filePath
                );
        Log.d(TAG, "StartRecording: " + nRet);
    }

    public void StopRecording(Context context, TencentGmeCallBack listener) {
        Log.d(TAG, "---StopRecording---");
        // Stored before stopping so the record-complete event fired by StopRecording reaches this
        // listener.
        gmeCallBack = listener;
        int nRet = ITMGContext.GetInstance(context).GetPTT().StopRecording();
        Log.d(TAG, "StopRecording: " + nRet);
    }

    public void PauseRecording(Context context) {
        Log.d(TAG, "---PauseRecording---");
        ITMGContext.GetInstance(context).GetPTT().PauseRecording();
    }

    public void ResumeRecording(Context context) {
        Log.d(TAG, "---ResumeRecording---");
        ITMGContext.GetInstance(context).GetPTT().ResumeRecording();
    }

    public void CancelRecording(Context context) {
        Log.d(TAG, "---CancelRecording---");
        ITMGContext.GetInstance(context).GetPTT().CancelRecording();
    }

    /**
     * The level and volume getters and setters below pass values straight to the PTT object
     * without range checks or events.
     */
    public int GetMicLevel(Context context) {
        Log.d(TAG, "---GetMicLevel---");
        return ITMGContext.GetInstance(context).GetPTT().GetMicLevel();
    }

    public void SetMicVolume(Context context, int volume) {
        Log.d(TAG, "---SetMicVolume---");
        ITMGContext.GetInstance(context).GetPTT().SetMicVolume(volume);
    }

    public int GetMicVolume(Context context) {
        Log.d(TAG, "---GetMicVolume---");
        return ITMGContext.GetInstance(context).GetPTT().GetMicVolume();
    }

    public int GetSpeakerLevel(Context context) {
        Log.d(TAG, "---GetSpeakerLevel---");
        return ITMGContext.GetInstance(context).GetPTT().GetSpeakerLevel();
    }

    public void SetSpeakerVolume(Context context, int volume) {
        Log.d(TAG, "---SetSpeakerVolume---");
        ITMGContext.GetInstance(context).GetPTT().SetSpeakerVolume(volume);
    }

    public int GetSpeakerVolume(Context context) {
        Log.d(TAG, "---GetSpeakerVolume---");
        return ITMGContext.GetInstance(context).GetPTT().GetSpeakerVolume();
    }


    public void PlayRecordedFile(Context context, String filePath, TencentGmeCallBack listener) {
        Log.d(TAG, "---PlayRecordedFile---");
        gmeCallBack = listener;
        // With no key the file plays as is; with a key, decryptFile receives only filePath and the
        // same path is then played.
        if (secretKey.isEmpty()) {
            ITMGContext.GetInstance(context).GetPTT().PlayRecordedFile(filePath);
        } else {
            EncryUtill.decryptFile(filePath, secretKey);
            ITMGContext.GetInstance(context).GetPTT().PlayRecordedFile(filePath);
        }
    }

    /**
     * This overload neither replaces gmeCallBack nor decrypts, so its play-complete event goes to
     * whichever listener was stored last.
     */
    public void PlayRecordedFile(Context context, String filePath, int voiceType) {
        ITMGContext.GetInstance(context).GetPTT().PlayRecordedFile(filePath, voiceType);
    }

    public void StopPlayFile(Context context) {
        Log.d(TAG, "StopPlayFile: ");
        ITMGContext.GetInstance(context).GetPTT().StopPlayFile();
    }

    public int GetFileSize(Context context, String filePath) {
        Log.d(TAG, "GetFileSize: ");
        return ITMGContext.GetInstance(context).GetPTT().GetFileSize(filePath);
    }

    public int GetVoiceFileDuration(Context context, String filePath) {
        Log.d(TAG, "GetVoiceFileDuration: ");
        return ITMGContext.GetInstance(context).GetPTT().GetVoiceFileDuration(filePath);
    }

    public void UploadRecordedFile(Context context, String filePath, TencentGmeCallBack listener) {
        Log.d(TAG, "UploadRecordedFile: " + filePath);
        gmeCallBack = listener;
        if (secretKey.isEmpty()) {
            int nRet = ITMGContext.GetInstance(context).GetPTT().UploadRecordedFile(filePath);
            Log.d(TAG, "UploadRecordedFile: " + nRet);
        } else {
            // encrypt into "<name>_encry.<ext>", drop the plain file and upload the encrypted one
            int lastIndex = filePath.lastIndexOf('.');
            String extension = filePath.substring(lastIndex + 1);
            String dstFilePath = filePath.substring(0, lastIndex) + "_encry." + extension;

            EncryUtill.encryptFile(filePath, dstFilePath, secretKey);
            File file = new File(filePath);
            // The plain recording is deleted after encryption, whether or not the delete succeeds,
            // so only the encrypted copy remains locally.
            file.delete();

            // The encrypted path, not the original one, is uploaded, so the upload-complete event
            // refers to the encrypted file.
            int nRet = ITMGContext.GetInstance(context).GetPTT().UploadRecordedFile(dstFilePath);
            Log.d(TAG, "UploadRecordedFile: " + nRet);
        }
    }

    public void DownloadRecordedFile(Context context, String fileId, String filePath, TencentGmeCallBack listener) {
        Log.d(TAG, "DownloadRecordedFile: ");
        gmeCallBack = listener;
        // Downloads are stored without decryption; with a key set, decryption happens only when
        // PlayRecordedFile plays the file.
        ITMGContext.GetInstance(context).GetPTT().DownloadRecordedFile(fileId, filePath);
    }

    public void SpeechToText(Context context, String fileId, TencentGmeCallBack listener) {
        Log.d(TAG, "SpeechToText: ");
        // With a key set this returns before storing the listener, so that caller's listener is
        // never invoked and no conversion starts.
        if (!secretKey.isEmpty()) {
            return;
        }
        gmeCallBack = listener;
        ITMGContext.GetInstance(context).GetPTT().SpeechToText(fileId);
    }

    /**
     * Assigned by prepareInit and kept here so the registered delegate stays referenced. It is null
     * until then.
     */
    private ITMGContext.ITMGDelegate itmgDelegate = null;
}
