/*
 * Reports a risky device when a listed su binary exists, a listed package is installed, or the
 * bootloader is unlocked. The checks run in that order and stop at the first hit, returning true.
 */
package com.dratelix.slgxm.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

/**
 * 风险环境检测：root（su）、脚本/外挂工具、bootloader 已解锁
 */
public class checkScriptUtil {

    private static final String TAG = "ShanXun_SDK";

    /**
     * Common su binary locations; the file merely existing is enough to flag the device.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su"
    };

    /**
     * Packages whose presence alone counts as a risk; names are matched exactly.
     */
    private static final String[] SCRIPT_PACKAGES = {
            "de.robv.android.xposed.installer", "com.saurik.substrate", "com.topjohnwu.magisk",
            "com.cyjh.gundam", "com.touchsprite.android", "org.sbtools.gamehack",
            "com.huluxia.gametools", "cn.mm.gk", "com.xxAssistant"
    };

    /**
     * @return true 表示设备存在风险环境
     */
    public static boolean check(Activity activity, String language) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                Log.e(TAG, "检测到su文件：" + path);
                return true;
            }
        }
        PackageManager pm = activity.getPackageManager();
        // getPackageInfo throws NameNotFoundException for a missing package, so returning normally
        // means it is installed.
        for (String pkg : SCRIPT_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                Log.e(TAG, "检测到脚本工具：" + pkg);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        if (DeviceUtil.getInstance().isBootloaderUnlocked()) {
            Log.e(TAG, "检测到bootloader已解锁");
            return true;
        }
        return false;
    }
}
