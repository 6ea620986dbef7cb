/*
 * Detects whether the screen has a notch. On Android 9 (API 28) and above it checks the root
 * window insets for a DisplayCutout. Below that it picks one of five vendor-specific probes by
 * manufacturer name, compared case-insensitively. Each probe returns false when its vendor class,
 * method, field or feature is missing. hasNotchInScreen catches every exception, including those
 * the OPPO probe lets through, and then returns false.
 */
package com.example.wmframwork.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * 判断是否包含刘海屏机型，该方法不可用于判断是否开启刘海屏适配
     */
    public static boolean hasNotchInScreen(Activity activity) {
        boolean ret = false;
        try {
            // getRootWindowInsets returns null while the view is detached, and the resulting
            // exception is caught below and gives false, so call this only after the window is
            // attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9.0 刘海屏API
                android.view.DisplayCutout dc =
                        activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                ret = dc != null;
            } else {
                // 非Android 9.0以上官方API，为了能判断而做的其他方式判断
                String manufacturer = Build.MANUFACTURER;
                // An empty manufacturer, or one not listed below, leaves ret false.
                if (!TextUtils.isEmpty(manufacturer)) {
                    if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                        ret = hasNotchHw(activity);
                    } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                        ret = hasNotchXiaoMi(activity);
                    } else if (manufacturer.equalsIgnoreCase("oppo")) {
                        ret = hasNotchOPPO(activity);
                    } else if (manufacturer.equalsIgnoreCase("vivo")) {
                        ret = hasNotchVIVO(activity);
                    } else if (manufacturer.equalsIgnoreCase("meizu")) {
                        ret = hasNotchMeizu(activity);
                    } else {
                        ret = false;
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged; ret stays false because no assignment finished before
            // the throw.
            ALog.d(e.getMessage());
        }
        return ret;
    }


    /**
     * 判断vivo是否有刘海屏
     */
    private static boolean hasNotchVIVO(Activity activity) {
        boolean ret = false;
        try {
            // The static method is called by reflection; for a static method the receiver argument
            // is ignored, so passing the Class object works.
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(FtFeature, 0x00000020);    //0x00000020:是否有凹槽
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断oppo是否有刘海屏
     */

    private static boolean hasNotchOPPO(Activity activity) {
        // Not wrapped in a try; if this call throws, the exception reaches hasNotchInScreen's
        // catch, which returns false.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断xiaomi是否有刘海屏
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the system property with a default of 0, and only a value of exactly 1 counts
            // as a notch.
            ret = (Integer) method.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断huawei是否有刘海屏
     */
    private static boolean hasNotchHw(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            // Loaded through the activity's class loader instead of Class.forName; any failure is
            // swallowed silently and false is returned.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) method.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 判断meizu是否有刘海屏
     */

    private static boolean hasNotchMeizu(Activity activity) {
        boolean ret = false;
        try {
            Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
            Field IS_FRINGE_DEVICE = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            // Field.get on a static field ignores its argument, so this reads the flag's value
            // directly.
            ret = (boolean) IS_FRINGE_DEVICE.get(FlymeFeature);
        } catch (Exception e) {
        }
        return ret;
    }


}
