/*
 * Helpers that read text from the app's assets, test whether an asset exists, derive the platform
 * base address from Constant.WMInitUrl, read the package's version and write UTF-8 text to a file.
 * Each helper catches its own failure and answers with a fallback ("", false or 0) instead of
 * throwing. Both write methods go through the private write, which overwrites the target file.
 */
package com.dratelix.slgxm.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dratelix.slgxm.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 文件、资源与包信息工具类
 */
public class WMWEBWMFileUtils {

    private static final String TAG = "ShanXun_SDK";

    /**
     * 读取assets中的文本文件，去掉首尾空白；失败时返回空串
     */
    public static String readAssetsTxt(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Trimming drops surrounding whitespace and line breaks, e.g. "abc\n" becomes "abc".
            return new String(out.toByteArray(), "UTF-8").trim();
        } catch (IOException e) {
            Log.e(TAG, "readAssetsTxt: " + fileName + " " + e.getMessage());
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * assets中是否存在该文件
     */
    public static boolean isAssetsFileExists(Context context, String path) {
        // Opening the stream and closing it at once is the existence test; any IOException, such
        // as a missing file, counts as absent.
        try {
            InputStream is = context.getAssets().open(path);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 平台地址：Constant.WMInitUrl 的 scheme://host[:port]
     */
    public static String getPlatformUrl(Activity activity) {
        try {
            URL url = new URL(Constant.WMInitUrl);
            String base = url.getProtocol() + "://" + url.getHost();
            if (url.getPort() != -1) {
                base = base + ":" + url.getPort();
            }
            return base;
        } catch (Exception e) {
            Log.e(TAG, "getPlatformUrl: " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns 0 if the app's own PackageInfo cannot be looked up.
     */
    public static int getPackageVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns "" if the app's own PackageInfo cannot be looked up.
     */
    public static String getPackageVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 写文本到绝对路径（UTF-8）
     */
    public static boolean writeFileToDir(Context context, String absolutePath, String text) {
        // The path is used exactly as given; its parent directory must already exist, otherwise
        // opening the stream fails and false is returned.
        return write(new File(absolutePath), text);
    }

    /**
     * 写文本到 files 目录下的文件（UTF-8）
     */
    public static boolean writeFile(Context context, String fileName, String text) {
        return write(new File(context.getFilesDir(), fileName), text);
    }

    /**
     * Replaces any earlier content, because FileOutputStream opens without append. It returns true
     * only after both write and flush succeed, and it closes the stream on every path.
     */
    private static boolean write(File file, String text) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file + ": " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
