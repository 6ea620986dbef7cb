/*
 * Runs a resource hot-update inside a non-cancelable dialog. checkUpdate stores the URLs and paths
 * in the static Constant fields, then posts a message that makes a background thread download the
 * manifest file. The manifest entries are compared by MD5 against copies in the preload directory
 * or in the APK assets, and the differing ones are collected into updateItems with their total
 * size. Two handlers, bound to the looper of the thread that builds the dialog, carry results
 * back: _updateHandler reacts to progress, completion, failure and the confirm-update step, and
 * mProgressHandler refreshes the views and starts the manifest download. Changed files are fetched
 * by UpdateLoaderWorker, which is given _updateHandler.
 */
package com.wm.sdk.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.wm.sdk.permissions.OnPermission;
import com.wm.sdk.permissions.Permission;
import com.wm.sdk.permissions.XXPermissions;
import com.wm.sdk.update.utils.GetResUtils;
import com.wm.sdk.update.utils.MD5Util;
import com.wm.sdk.update.utils.PublicUtils;
import com.wm.sdk.update.utils.URLUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件更新下载
 */
public class UpdateDialog extends Dialog {

    private final float mDesignWidth = 720.0f;  // 设计ui的尺寸宽，根据你的设计尺寸填写
    /**
     * Reference screen height in pixels; setSeekBarWHdp divides the real screen height by it to
     * scale the progress bar height.
     */
    private final float mDesignHeight = 1280.0f; // 设计ui的尺寸高,根据你的设计尺寸填写


    private RangeSeekBar mSeekBar;
    private LinearLayout downloadLayout;
    private TextView progressNumText;
    private TextView textCurrentUpdateSize;
    private TextView textAllUpdateSize;
    private TextView textUpdateSpeed;
    private TextView textUpdateTitle;
    private LinearLayout downloadProgressLayout;
    /**
     * Set by checkUpdate. onSuccess fires on PROGRESS_COMPLETE; onFail fires when the manifest
     * download throws or PROGRESS_EXCEPTION arrives.
     */
    public OnUpdateListener mOnUpdateListener;


    /**
     * Message codes for _updateHandler; the five values must stay distinct because one switch
     * dispatches on them.
     */
    public static final int PROGRESS_UPDATE = 0;
    public static final int PROGRESS_COMPLETE = 1;
    public static final int PROGRESS_EXCEPTION = 2;
    public static final int DOWNLOAD_FILES_FAIL = 4;
    public static final int UPDATE_DIALOG = 3;
    public static final String LOG_TAG = "WM------Android------>";
    /**
     * Applied by createConnectionToURL to both connect and read, 30 seconds each.
     */
    private static final int CONNECTION_TIMEOUT = 30000; /* milliseconds */
    private static final int READ_TIMEOUT = 30000;
    /**
     * Overwritten by every constructor call, so getInstance returns the most recently built
     * dialog, or null before any is built.
     */
    public static UpdateDialog mInstance;
    public Activity mActivity;
    /**
     * Fields mirrored into the views when mProgressHandler handles HANDLER_MSG_PROGRESS; sizes are
     * in the unit PublicUtils.getFileSizeString returns, labelled "M".
     */
    private int mProgressNum = 0;
    private float mCurrentUpdateSize = 0;
    private float mAllUpdateSize = 0;
    private float mUpdateSpeed = 0;
    private String mTitle = "";
    /**
     * Filled by setSeekBarWHdp during onCreate; initView uses mSeekBarHdp as the bar height in
     * pixels.
     */
    private float mSeekBarWdp = 0, mSeekBarHdp = 0;
    /**
     * Codes for mProgressHandler, kept apart from the _updateHandler codes above.
     */
    private static final int DOWNLOAD_HOT_FILE = 1000;
    private static final int HANDLER_MSG_PROGRESS = 15;

    public UpdateDialog(final Activity context, String language) {
        super(context, R.style.dialogAct);
        // Language must be stored before getTTFile, because the font path is built from it.
        Constant.language = language;
        mActivity = context;
        UpdateDialog.mInstance = this;
        Constant.ttfFile = getTTFile();
    }

    /**
     * Looks first in the app files directory under assets/res/<language>/font/font.ttf, then in
     * the APK assets at res/<language>/font/font.ttf; with neither present it returns null and
     * initView falls back to bold default. Example: language "en" checks
     * files/assets/res/en/font/font.ttf first.
     */
    private Typeface getTTFile() {
        // 1. 先读取私有目录下的外置字体资源
        String path = mActivity.getFilesDir().getAbsolutePath() + File.separator + "assets" + File.separator + "res/" + Constant.language + "/font/font.ttf";
        File file = new File(path);
        if (file.exists()) { // 外置存在
            return Typeface.createFromFile(file);
        } else { // 再读取内置资源
            String strAssetsPath = "res/" + Constant.language + "/font/font.ttf";
            if (isAssetsFileExists(mActivity, strAssetsPath)) {
                AssetManager am = mActivity.getAssets();
                return Typeface.createFromAsset(am, strAssetsPath);
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent background plus zero decor padding and a full-width window let the layout
        // fill the screen width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
        PublicUtils.hideBottomUIMenu(getWindow());  // 隐藏虚拟按键
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Back key and outside taps cannot dismiss the dialog while an update is pending.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.wmhd_download_dialog);
        // Must run before initView, which reads mSeekBarHdp to size the bar.
        setSeekBarWHdp(683f, 32f);
        initView();
    }

    public static UpdateDialog getInstance() {
        return UpdateDialog.mInstance;
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        Typeface mTypeface = Typeface.DEFAULT_BOLD;
        if (Constant.ttfFile != null) { // 自定义字体资源
            mTypeface = Constant.ttfFile;
        }

        mSeekBar = findViewById(R.id.update_seekBar);
        mSeekBar.setProgress(mProgressNum);

        mSeekBar.setProgressHeight((int) mSeekBarHdp);
        // Returning true swallows every touch, so the user cannot drag the bar; progress changes
        // only through setProgress calls in code.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        progressNumText = findViewById(R.id.progress_num);
        progressNumText.setText("0%");
        textCurrentUpdateSize = findViewById(R.id.current_update_size_text);
        textCurrentUpdateSize.setText(mCurrentUpdateSize + "M");
        textAllUpdateSize = findViewById(R.id.all_update_size_text);
        textAllUpdateSize.setText("/" + mAllUpdateSize + "M");
        textUpdateSpeed = findViewById(R.id.update_speed_text);
        textUpdateSpeed.setText(mUpdateSpeed + "kb/s");

        textUpdateTitle = findViewById(R.id.update_download_text);
        textUpdateTitle.setTypeface(mTypeface);
        textUpdateTitle.setText(mTitle);

        downloadProgressLayout = findViewById(R.id.download_progress_layout);
        downloadLayout = findViewById(R.id.wmhd_update_layout);
        // Hidden until UPDATE_DIALOG decides to download; both of its branches make it visible.
        downloadLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 下载进度
     */
    public void setProgressBar(final float cus, final float aus, final float us, final String title, final boolean isShowProgress, final int num) {
        textCurrentUpdateSize.setText(cus + "M");
        textAllUpdateSize.setText("/" + aus + "M");
        textUpdateSpeed.setText(us + "M/s");
        textUpdateTitle.setText(title);
        if (isShowProgress) {
            downloadProgressLayout.setVisibility(View.VISIBLE);
        } else {
            downloadProgressLayout.setVisibility(View.GONE);
        }
        mSeekBar.setProgress(num);
        progressNumText.setText(num + "%");
    }

    /**
     * 计算宽高dp
     *
     * @param wdp 宽度(dp)
     * @param hdp 高度(dp)
     */
    private void setSeekBarWHdp(float wdp, float hdp) {
        // Worked example: 1080x1920 px at density 3 gives 360 dp width, so mSeekBarWdp is 310;
        // HScale is 1920/1280 = 1.5, so hdp 32 becomes 48 px, px2dip gives 16, and mSeekBarHdp is
        // 16 × 3 = 48 px.
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm); // 高度去除了底部的虚拟按键栏
        float screen_width = dm.widthPixels;
        float screen_height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        int screenWidth = (int) (screen_width / density);// 屏幕宽度(dp)
        int screenHeight = (int) (screen_height / density);// 屏幕高度(dp)
        Log.d("UpdateDialog", "屏幕宽度(dp)：" + screenWidth);
        Log.d("UpdateDialog", "屏幕高度(dp)：" + screenHeight);


        float HScale = (screen_height / mDesignHeight);//参数是你的设计图的考虑原图的尺寸
        Log.d("UpdateDialog", "HScale=" + HScale);

        mSeekBarWdp = screenWidth - 50;
        float mSeekBarWPX = dip2px(mActivity, mSeekBarWdp); // 转成像素值，参数为dp
        // The round trip through px2dip truncates to whole dp, so the height is a whole-dp
        // multiple of density.
        mSeekBarHdp = (float) px2dip(mActivity, HScale * hdp) * density; // 乘以屏幕比率之后转成dp，再转成px
        Log.d("UpdateDialog", "mSeekBarWPX=" + mSeekBarWPX + ";mSeekBarHdp=" + mSeekBarHdp);
    }

    /**
     * 四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 四舍五入
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Download files.
     *
     * @param remoteUrl
     */
    private void _downloadFilesText(final String remoteUrl) {
        final File file = new File(Constant.hotFileSavePath);
        PublicUtils.delete(file);
        PublicUtils.ensureDirectoryExists(file.getParentFile());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isDownLoadOK = false;
                BufferedInputStream reader = null;
                OutputStream writer = null;
                try {
                    Log.d(LOG_TAG, "download project manifest:" + remoteUrl);
                    URLConnection conn = createConnectionToURL(remoteUrl);
                    reader = new BufferedInputStream(conn.getInputStream());
                    writer = new BufferedOutputStream(new FileOutputStream(file, false));
                    int read;
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((read = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, read);
                    }
                    writer.flush();
                    isDownLoadOK = true; //下载成功
                } catch (Exception e) {
                    Log.e(LOG_TAG, "download files failed:project.manifest");
                    e.printStackTrace();
                    // Called on the download thread, not the main thread; the dialog itself is
                    // posted to the UI thread just below.
                    mOnUpdateListener.onFail();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new UpdateFailDialog(mActivity).setOnClickListener(new UpdateFailDialog.OnClickListener() {
                                @Override
                                public void onAgreeClick() {
                                    // Finishes the activity, launches the app's launch intent
                                    // again, then ends the process.
                                    mActivity.finish();
                                    Intent restartIntent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
                                    mActivity.startActivity(restartIntent);
                                    System.exit(0);
                                }
                            }).show();
                        }
                    });
                } finally {
                    try {
                        if (writer != null)
                            writer.close();
                        if (reader != null)
                            reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A close failure returns here, so neither the comparison nor the
                        // DOWNLOAD_FILES_FAIL message happens.
                        return;
                    }
                }
                if (isDownLoadOK) {
                    try {
                        // Parse or comparison errors, including a bad resume offset inside
                        // _compareManifest, all end up as PROGRESS_EXCEPTION and then onFail.
                        _newManifestFile = PublicUtils.readFile(new FileInputStream(file));
                        _compareManifest(_newManifestFile);
                    } catch (Exception e) {
                        Message failMsg = new Message();
                        failMsg.what = PROGRESS_EXCEPTION;
                        failMsg.obj = "readDownloadProjectManifest";
                        _updateHandler.sendMessage(failMsg);
                        Log.e(LOG_TAG, "read res from remote url failed:project.manifest");
                        e.printStackTrace();
                    }
                } else { // 下载失败
                    // Download project.manifest failed, stop download files.
                    Message failMsg = new Message();
                    // Switches the title to the failure text, in addition to the restart prompt
                    // shown above.
                    failMsg.what = DOWNLOAD_FILES_FAIL;
                    _updateHandler.sendMessage(failMsg);
                }
            }
        };
        new Thread(runnable).start();
    }

    // 判断assets目录下文件是否存在
    private boolean isAssetsFileExists(Context context, String assetsPath) {
        InputStream input = null;
        try {
            // A successful open means the asset exists; an IOException means it does not.
            input = context.getAssets().open(assetsPath);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return input != null;
    }

    /**
     * Simple class name, used as log tag.
     */
    public String TAG = getClass().getSimpleName();

    //将assets目录下的文件读取到缓存目录
    //然后就可以再次读取到输入流InputStream is
    private File InputStream2File(InputStream is, String fileName) throws IOException {
        // No separator is added between tempPath and fileName, so the copy lands in the cache
        // directory as "tmp" plus the name, e.g. tmpa.json.
        String tempPath = mActivity.getCacheDir().getAbsolutePath() + File.separator + "tmp";
        try {
            copyAssetToFile(is, tempPath, fileName);
        } catch (IOException e) {
            Log.e(TAG, "IOException=" + e.getMessage());
            e.printStackTrace();
        }
        return new File(tempPath + fileName);
    }

    /**
     * Creates savepath if needed, deletes an existing target, and copies in 1 KB chunks; it closes
     * the input stream too, so callers cannot reuse it.
     */
    public void copyAssetToFile(InputStream inputStream, String savepath, String savename) throws IOException {
        File dir = new File(savepath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(savepath + savename);
        if (file.exists()) {// 文件存在则删除
            file.delete();
        }
        String path = savepath + savename;
        OutputStream outputStream = new FileOutputStream(path);
        byte[] byteArray = new byte[1024];
        int i = 0;
        while ((i = inputStream.read(byteArray)) > 0) {
            outputStream.write(byteArray, 0, i);
        }
        outputStream.flush();
        inputStream.close();
        outputStream.close();
    }

    /**
     * Runs on the download thread. Each entry is renamed with its version, screened for ".."
     * segments, and marked for update when no matching MD5 copy exists. Sizes of marked entries
     * are summed and any resume offset is read. It ends by posting UPDATE_DIALOG or
     * PROGRESS_COMPLETE.
     */
    private void _compareManifest(List<ManifestFile> newManifestFile) {
        if (newManifestFile == null) {
            Message failMsg = new Message();
            failMsg.what = PROGRESS_EXCEPTION;
            failMsg.obj = "compareManifest: null";
            _updateHandler.sendMessage(failMsg);
            return;
        }
        // Replaced here on the download thread and later read on the main thread by the
        // UPDATE_DIALOG handling.
        updateItems = new ArrayList<ManifestFile>();
        // 每次判断需要更新的文件都获取私有目录下的拷贝的资源目录
        String preloadPath = Constant.PRELOAD_PATH;
        String locations = "";
        long updateFileSize = 0;

        for (ManifestFile entry : newManifestFile) {
            // Non-zero versions rename the entry in place: "tdb_config.202005282.2.json" with
            // version 3 becomes "tdb_config.202005282.2_3.json". A name without a dot, like "abc",
            // becomes "_3.abc" because the prefix loop never runs.
            if (entry.version != 0) {
                String[] nameParts = entry.name.split("\\.");
                String suffix = nameParts[nameParts.length - 1]; // 后缀名
                // 前缀名：tdb_config.202005282.2.json => 前缀名：tdb_config.202005282.2
                String prefix = "";
                int len = nameParts.length;
                for (int j = 0; j < len - 1; j++) {
                    if (j == len - 2) {
                        prefix = prefix + nameParts[j];
                    } else {
                        prefix = prefix + nameParts[j] + ".";
                    }
                }

                prefix = prefix + "_" + entry.version;
                entry.name = prefix + "." + suffix;
            }

            // Names containing a ".." path segment are dropped before any file lookup.
            if (!staysInsideDirectory(entry.name)) {
                Log.e(TAG, "manifest entry outside preload directory: " + entry.name);
                continue;
            }

            File versionFile = new File(preloadPath + File.separator + entry.name);
            boolean needUpdate;
            // Lookup order: preload directory first, then APK assets under the same relative name;
            // if neither exists, the entry needs updating.
            if (!versionFile.exists()) { // 私有目录下不存在，则判断项目对应的资源目录中是否存在
                if (isAssetsFileExists(mActivity, entry.name)) {
                    try {
                        AssetManager am = mActivity.getApplication().getAssets();
                        String fileName = entry.name.substring(entry.name.lastIndexOf("/") + 1);
                        InputStream is = am.open(entry.name);
                        // InputStream to File
                        File inputstreamfile = InputStream2File(is, fileName);
                        // MD5比较
                        if (entry.hash.equals(MD5Util.getFileMD5(inputstreamfile))) {
                            needUpdate = false; // 项目对应资源目录下面的文件与新的清单文件hash值一致，不存入更新列表中
                        } else { // hash值不一致，则加入更新列表
                            Log.e(TAG, "project---dir--MD5差异文件===" + entry.name + "； FileMD5===" + MD5Util.getFileMD5(inputstreamfile) + ";  newManifestFile-MD5=" + entry.hash);
                            needUpdate = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable bundled asset is treated as not needing an update.
                        needUpdate = false;
                    }
                } else { // 私有目录和资源目录都不存在，则加入更新列表
                    needUpdate = true;
                }
            } else { // 私有路径已经存在同名文件时，MD5比较，不一样，则加入更新列表
                if (!entry.hash.equals(MD5Util.getFileMD5(versionFile))) {
                    Log.e(TAG, "沙盒---MD5差异文件===" + entry.name + "; FileMD5===" + MD5Util.getFileMD5(versionFile) + ";  newManifestFile-MD5=" + entry.hash);
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }

            if (needUpdate) {
                Log.e(TAG, "需要更新的文件===: " + entry.name);
                updateItems.add(new ManifestFile(entry.name, entry.size, entry.hash, entry.version));
                // Manifest sizes are treated as KB; size 250 adds 256000 bytes.
                updateFileSize += entry.size * 1024;
                // Reads the first line of "<target>.txt" as bytes already downloaded; locations
                // keeps only the value from the last such file found, not a sum.
                try { // 获取同文件夹下的txt文件，检查已经下载的字节大小
                    String filename = PublicUtils.getPath(Constant.PRELOAD_PATH, entry.name);
                    File locationsFile = new File(filename + ".txt");
                    if (locationsFile.exists() && locationsFile.length() > 0) {
                        FileInputStream fis = new FileInputStream(locationsFile);
                        BufferedReader bf = new BufferedReader(new InputStreamReader(fis));
                        locations = bf.readLine();
                        Log.d(TAG, "locations===" + locations);
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Constant.updateFileSize = updateFileSize;
        Log.e(TAG, "需要更新的文件的总大小===: " + Constant.updateFileSize + "字节 ;需要更新的文件个数：" + updateItems.size());
        Constant.remainingUpdateFileSize = Constant.updateFileSize;

        if (!locations.isEmpty()) {
            // Example: total 256000 with "56000" on record leaves 200000; a non-numeric line
            // throws and becomes PROGRESS_EXCEPTION through the caller.
            Constant.remainingUpdateFileSize = Constant.updateFileSize - Long.parseLong(locations);
            Log.e(TAG, "剩余更新的文件的大小===: " + Constant.remainingUpdateFileSize + "字节");
        }

        // More than 1 byte left starts the confirm or download step; otherwise, including when
        // nothing differs, the update completes at once.
        if (Constant.remainingUpdateFileSize > 1) {
            Message updateDialogMsg = new Message();
            updateDialogMsg.what = UPDATE_DIALOG;
            _updateHandler.sendMessage(updateDialogMsg);
        } else {
            Message msg = Message.obtain(_updateHandler, PROGRESS_COMPLETE, "msg");
            msg.sendToTarget();
        }
    }

    /**
     * Splits on slash or backslash and rejects null or any segment exactly "..": "res/../x" is
     * rejected, while "a..b" is kept.
     */
    private static boolean staysInsideDirectory(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the preload directory, then hands the list, CDN base and _updateHandler to
     * UpdateLoaderWorker on a new thread; a null or empty list is only logged.
     */
    private void _installUpdate(List<ManifestFile> updateItems) {
        String preloadPath = Constant.PRELOAD_PATH;
        File preloadDirs = new File(preloadPath);
        if (!preloadDirs.exists()) { // 创建私有目录
            preloadDirs.mkdirs();
        }
        if (updateItems != null && updateItems.size() > 0) {
            String resourceCdn = Constant.resourceCdn;
            UpdateLoaderWorker updateWorker = new UpdateLoaderWorker(mActivity, preloadPath, resourceCdn, updateItems, _updateHandler);
            new Thread(updateWorker).start();
        } else {
            Log.i(LOG_TAG, "_installUpdate: no files to download");
        }
    }

    List<ManifestFile> updateItems;
    /**
     * Last parsed manifest, written on the download thread.
     */
    private List<ManifestFile> _newManifestFile = null;

    /**
     * Bound to the looper of the thread that constructs the dialog, so its view updates run there;
     * returning false lets Handler's own handleMessage run as well.
     */
    @SuppressLint("HandlerLeak")
    private Handler mProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_PROGRESS:
                    // Refreshes every progress view from the fields, letting a resumed download
                    // show its existing bytes before the worker reports.
                    mSeekBar.setProgress(mProgressNum);
                    progressNumText.setText(mProgressNum + "%");
                    textCurrentUpdateSize.setText(mCurrentUpdateSize + "M");
                    textAllUpdateSize.setText("/" + mAllUpdateSize + "M");
                    textUpdateSpeed.setText(mUpdateSpeed + "M/s");
                    textUpdateTitle.setText(mTitle);
                    break;
                case DOWNLOAD_HOT_FILE:
                    // Reads Constant.hotFileUrl when handled, so checkUpdate must have stored it
                    // first.
                    _downloadFilesText(Constant.hotFileUrl);
                    break;
            }
            return false;
        }
    });

    /**
     * Update Handler.
     */
    private Handler _updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_UPDATE:
                    // arg1 carries the percent; both sizes are re-read from Constant on each
                    // message.
                    mProgressNum = msg.arg1;
                    mCurrentUpdateSize = (float) PublicUtils.getFileSizeString(Constant.downloadFileSize);
                    mAllUpdateSize = (float) PublicUtils.getFileSizeString(Constant.updateFileSize);
                    // Text is looked up by resource name with the language suffix, e.g.
                    // updating_text_en.
                    mTitle = mActivity.getString(GetResUtils.getStringId(mActivity, "updating_text_" + Constant.language));
                    setProgressBar(mCurrentUpdateSize, mAllUpdateSize, mUpdateSpeed, mTitle, true, mProgressNum);
                    break;
                case PROGRESS_COMPLETE:
                    mProgressNum = 100;
                    mTitle = mActivity.getString(GetResUtils.getStringId(mActivity, "update_complete_text_" + Constant.language));
                    // Snaps the current size to the total so the labels match at 100%.
                    mCurrentUpdateSize = mAllUpdateSize;
                    setProgressBar(mCurrentUpdateSize, mAllUpdateSize, mUpdateSpeed, mTitle, false, mProgressNum);
                    // Also fires when nothing needed updating, since _compareManifest then posts
                    // PROGRESS_COMPLETE directly.
                    mOnUpdateListener.onSuccess();
                    break;
                case PROGRESS_EXCEPTION:
                    mOnUpdateListener.onFail();

                    break;
                case DOWNLOAD_FILES_FAIL:
                    mTitle = mActivity.getString(GetResUtils.getStringId(mActivity, "update_download_files_fail_text_" + Constant.language));
                    setProgressBar(mCurrentUpdateSize, mAllUpdateSize, mUpdateSpeed, mTitle, false, mProgressNum);
                    break;
                case UPDATE_DIALOG:
                    // Without auto-update the user sees the remaining size and chooses; agreeing
                    // takes the same steps as the auto branch, and cancelling ends the process.
                    if (!Constant.autoUpdate) {
                        double updateFileSize = PublicUtils.getFileSizeString(Constant.remainingUpdateFileSize);
                        String tipsFormat = mActivity.getString(GetResUtils.getStringId(mActivity, "update_tips_text_" + Constant.language));
                        // The size is passed as a String, so the format's first placeholder must
                        // accept text.
                        String updateTipsText = String.format(tipsFormat, "" + updateFileSize);
                        final UpdateTipsDialog dialog = new UpdateTipsDialog(mActivity, Constant.language, updateTipsText, true);
                        dialog.setOnClickListener(new UpdateTipsDialog.OnClickListener() {
                            @Override
                            public void onAgreeClick() {
                                dialog.dismiss();
                                dialog.cancel();
                                downloadLayout.setVisibility(View.VISIBLE);
                                double updateFileSize = PublicUtils.getFileSizeString(Constant.updateFileSize);
                                double downloadFileSize = PublicUtils.getFileSizeString(Constant.downloadFileSize);
                                mAllUpdateSize = (float) updateFileSize;
                                mCurrentUpdateSize = (float) downloadFileSize;
                                Message msg = Message.obtain();
                                msg.what = HANDLER_MSG_PROGRESS;
                                // Queued rather than called directly, so the refresh runs on a
                                // later pass of the looper.
                                mProgressHandler.sendMessage(msg); // 同步更新数值进度
                                _installUpdate(updateItems);

                            }

                            @Override
                            public void onCancelClick() {
                                dialog.dismiss();
                                dialog.cancel();
                                // Ends the whole process; no listener callback is made.
                                System.exit(0); // 表示应用正常退出
                            }
                        }).show();
                    } else {
                        downloadLayout.setVisibility(View.VISIBLE);
                        double updateFileSize = PublicUtils.getFileSizeString(Constant.updateFileSize);
                        double downloadFileSize = PublicUtils.getFileSizeString(Constant.downloadFileSize);
                        mAllUpdateSize = (float) updateFileSize;
                        mCurrentUpdateSize = (float) downloadFileSize;
                        Message progressMsg = Message.obtain();
                        progressMsg.what = HANDLER_MSG_PROGRESS;
                        mProgressHandler.sendMessage(progressMsg); // 同步更新数值进度
                        _installUpdate(updateItems);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Create url connection.
     *
     * @param url
     * @return
     * @throws IOException
     */
    public static URLConnection createConnectionToURL(String url)
            throws IOException {
        URL connURL = URLUtility.stringToUrl(url);
        if (connURL == null) {
            throw new IOException("Invalid url format: " + url);
        }
        URLConnection conn = connURL.openConnection();
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("Connection", "Keep-Alive");
        return conn;
    }

    /**
     * 下载回调
     */
    public interface OnUpdateListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Entry point. show runs first so onCreate builds the views before any handler touches them;
     * the arguments are stored in static Constant fields that every later step reads; the download
     * starts when the queued DOWNLOAD_HOT_FILE is handled.
     */
    public void checkUpdate(String hotFileUrl,
                            String hotFileSavePath,
                            String resourceCdn,
                            String preloadPath,
                            String fileVersion,
                            boolean isAutoUpdate,
                            OnUpdateListener onUpdateListener) {
        this.show();
        Constant.hotFileUrl = hotFileUrl;
        Constant.hotFileSavePath = hotFileSavePath;
        Constant.resourceCdn = resourceCdn;
        Constant.PRELOAD_PATH = preloadPath;
        Constant.fileVersion = fileVersion;
        Constant.autoUpdate = isAutoUpdate;
        this.mOnUpdateListener = onUpdateListener;

        Message msg = Message.obtain();
        msg.what = DOWNLOAD_HOT_FILE;
        mProgressHandler.sendMessage(msg);
    }

    /**
     * Asks for the storage group. Any grant, full or partial, posts DOWNLOAD_HOT_FILE and starts
     * the manifest download; a denial is only logged, with no download and no listener call.
     */
    public void requestPermission(final Activity activity) {
        XXPermissions.with(activity)
                .constantRequest()
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            Log.d(TAG, "获取权限成功");
                        } else {
                            Log.e(TAG, "获取权限成功，" + granted.toString() + "权限未正常授予");
                        }
                        Message msg = Message.obtain();
                        msg.what = DOWNLOAD_HOT_FILE;
                        mProgressHandler.sendMessage(msg);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            Log.e(TAG, "被永久拒绝授权，请手动授予权限" + denied.toString());
                        } else {
                            Log.e(TAG, "获取权限失败");
                        }
                    }
                });
    }
}
