/*
 * Measures the screen for a web layer. initNotchParams posts its work to the decor view so that
 * window insets exist, then on API 28 and up stores pixel density and top and bottom safe margins
 * in dp as strings, which the getters return. The top margin comes from the display cutout's safe
 * inset, or from the status bar height when there is no cutout. The bottom margin comes from
 * getNavBarHeight, which is the real display height minus the app's usable height. Two further
 * checks read system properties by running getprop.
 */
package com.dratelix.slgxm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Singleton holding pixel density and safe-area margins in dp, kept as strings and filled by
 * initNotchParams.
 */
public class DeviceUtil {


    private final String TAG = "ShanXun_SDK";
    /**
     * volatile, so the double-checked getInstance below always publishes a fully built object.
     */
    private static volatile DeviceUtil instance;
    /**
     * These stay null until initNotchParams has run, and are never set below API 28.
     */
    private String marginTop;
    private String marginBottom;
    private String dpr;

    private DeviceUtil() {

    }

    public static DeviceUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceUtil.class) {
                if (instance == null) {
                    instance = new DeviceUtil();
                }
            }
        }
        return instance;
    }


    public String getMarginTop() {
        return marginTop;
    }

    public String getMarginBottom() {
        return marginBottom;
    }

    public String getDpr() {
        return dpr;
    }

    /**
     * 获取手机刘海的顶部位置和导航栏高度
     *
     * @param activity
     */
    public void initNotchParams(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting defers the work until the view is attached, when getRootWindowInsets returns
        // real insets; the fields are filled later, not by the time this method returns.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // Below API 28 nothing runs, since DisplayCutout only exists from that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    /* DPR 像素密度 */
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    // density is pixels per dp, for example 2.75; every pixel value below is
                    // divided by it to get dp.
                    float density = dm.density;
                    Log.e(TAG, "像素密度:" + density);
                    dpr = String.valueOf(density);

                    WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();

                    //有刘海
                    if (null != displayCutout) {
                        //安全区域距离屏幕左边的距离 SafeInsetLeft
                        int safeInsetLeft = displayCutout.getSafeInsetLeft();
                        Log.e(TAG, "安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
                        //安全区域距离屏幕右部的距离 SafeInsetRight
                        int safeInsetRight = displayCutout.getSafeInsetRight();
                        Log.e(TAG, "安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
                        //安全区域距离屏幕顶部的距离 SafeInsetTop
                        int safeInsetTop = displayCutout.getSafeInsetTop();
                        Log.e(TAG, "安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop / density);
                        //安全区域距离屏幕底部的距离 SafeInsetBottom
                        int safeInsetBottom = displayCutout.getSafeInsetBottom();
                        Log.e(TAG, "安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);


                        // The bounding rects are only logged and do not affect the margins.
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (null == rects || rects.size() == 0) {
                            Log.e(TAG, "不是刘海屏");
                        } else {
                            Log.e(TAG, "刘海屏数量:" + rects.size());
                            for (Rect rect : rects) {
                                Log.e(TAG, "刘海屏区域：" + rect);
                            }
                        }

                        //把float截断成int类型
                        // Pixels divided by density, with the fraction dropped. 132 px at 2.75
                        // gives "48", and 100 px gives "36".
                        marginTop = String.valueOf((int) (safeInsetTop / density));

                    } else {
                        // Here the float quotient is not truncated, so 66 px at 2.75 yields "24.0"
                        // rather than "24".
                        marginTop = String.valueOf(getStatusBarHeight(activity) / density);

                    }
                    // 获取屏幕的宽度和高度
                    float width = dm.widthPixels / density;
                    float height = dm.heightPixels / density;
                    Log.e(TAG, "屏幕宽度:" + width);
                    Log.e(TAG, "屏幕内容高度:" + height);
                    Log.e(TAG, "状态栏的高度:" + getStatusBarHeight(activity)/density);
                    Log.e(TAG, "导航栏高度:" + getNavBarHeight(activity) / density);

                    // 导航栏高度作为底部边距
                    // The bottom margin is the real-minus-usable height, truncated to whole dp. It
                    // is "0" when the two heights match.
                    marginBottom = String.valueOf((int) (getNavBarHeight(activity) / density));


                }

            }
        });

    }

    /**
     * 获取状态栏高度
     *
     * @param activity
     * @return
     */
    public int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and 0 px is returned.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;

        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }


    /**
     * 是否显示虚拟按键（真实尺寸大于内容尺寸）
     *
     * @param windowManager
     * @return
     */
    public boolean isNavigationBarShow(WindowManager windowManager) {
        // Compares the full display with the app area: a real height of 2400 against 2280 returns
        // true, and equal sizes on both axes return false.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realSize = new DisplayMetrics();
        display.getRealMetrics(realSize);
        DisplayMetrics appSize = new DisplayMetrics();
        display.getMetrics(appSize);
        return realSize.heightPixels - appSize.heightPixels > 0 || realSize.widthPixels - appSize.widthPixels > 0;
    }

    /**
     * Returns real minus app height in px, for example 2400 - 2280 = 120, which at density 3.0
     * makes marginBottom "40". A width difference, as in landscape, is not counted.
     */
    public int getNavBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realSize = new DisplayMetrics();
        display.getRealMetrics(realSize);
        int realHeight = realSize.heightPixels;
        Log.e(TAG, "屏幕高度:" + realHeight);
        DisplayMetrics appSize = new DisplayMetrics();
        display.getMetrics(appSize);
        int appHeight = appSize.heightPixels;
        Log.e(TAG, "屏幕内容高度:" + appHeight);
        return realHeight - appHeight;
    }


    /* 读取 ro.boot.bootloader_status 判断 bootloader 是否已解锁 */

    public boolean isBootloaderUnlocked() {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            // Only the first output line is read. Any line other than "locked" counts as unlocked;
            // an empty line (property unset), no line or an IOException gives false.
            process = runtime.exec("getprop ro.boot.bootloader_status");
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            if (null != line) {
                String status = line.trim();
                return !status.isEmpty() && !"locked".equals(status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block destroys the getprop process on every path, including the early
            // return.
            if (process != null) {
                process.destroy();
            }
        }

        return false;

    }


    public boolean getDebuggable() {
        try {
            // Returns true only when the first output line is exactly "1", with no trimming; an
            // IOException gives false.
            Process process = Runtime.getRuntime().exec("getprop ro.debuggable");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            return line.equals("1");
        } catch (IOException e) {
            return false;
        }

    }
}
