/*
 * Resolves a device identifier, preferring the OAID, then the IMEI, then ANDROID_ID, and stores
 * the choice in WMApp.DEVICE_ID. The OAID is set only by initMsa, which starts the MSA SDK and
 * blocks for up to two seconds waiting for its answer. Until then oaid is empty, so getDeviceId
 * should run after initMsa or it moves on to the IMEI path. The IMEI path needs READ_PHONE_STATE.
 * ANDROID_ID falls back to a value generated once per process.
 */
package com.example.wmframwork.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.example.wmframwork.WMApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {

    private static DeviceUtils instance;

    /**
     * Creates the single instance lazily; synchronized so that two concurrent first calls cannot
     * create two instances.
     */
    public static synchronized DeviceUtils getInstance() {

        if (instance == null) {
            instance = new DeviceUtils();
        }

        return instance;
    }


    /**
     * 获取手机设备ID   优先OAID -> imei -> ANDROID_ID
     *
     * @return Device  Id
     */

    public static String getDeviceId(Context context) {
        // The IMEI and ANDROID_ID getters each run twice, once for the check and once for the
        // assignment. getAndroidId never returns an empty string, so one of the three branches
        // always assigns.
        if (!oaid.equals("")) WMApp.DEVICE_ID = oaid;
        else if (!getCurrentImei(context).equals(""))
            WMApp.DEVICE_ID = getCurrentImei(context);
        else if (!getAndroidId(context).equals("")) WMApp.DEVICE_ID = getAndroidId(context);
        return WMApp.DEVICE_ID;
    }

    /**
     * 获取设备的ANDROID_ID
     */

    private static String fallbackId = "";

    /**
     * Returns the system ANDROID_ID when it is non-empty; otherwise returns a generated id, the
     * Base64 encoding of a seed built from build time, fingerprint and nanoTime.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) return androidId;
        else {
            // This fallback includes nanoTime, so it is made once and kept for the process, in one
            // line.
            if (TextUtils.isEmpty(fallbackId)) {
                // nanoTime makes the seed differ on each process start, so the fallback id changes
                // after every restart.
                String seed = Build.TIME + Build.FINGERPRINT + System.nanoTime();
                fallbackId = Base64.encodeToString(seed.getBytes(), Base64.NO_WRAP);
            }
            return fallbackId;
        }
    }

    //IMEI
    public static String getCurrentImei(Context context) {
        // Stays empty when the permission is missing, when the manager reports no id, or when the
        // call throws.
        String imei = "";
        //判断是否有 READ_PHONE_STATE权限
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Any exception here, including a null manager, is caught and printed, and imei
                // stays empty.
                String deviceId = tm.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    imei = deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }


    /**
     * OAID相关
     */
    private static String oaid = "";

    /**
     * Starts the MSA identifier SDK and waits on a latch until its OnSupport callback fires or two
     * seconds pass. After a timeout oaid may still be empty, but a callback that arrives later can
     * still set it.
     */
    public static void initMsa(Application application) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                // A null supplier means there is no OAID; the latch is released at once so the
                // caller stops waiting.
                if (idSupplier == null) {
                    countDownLatch.countDown();
                    ALog.e("当前设备不支持oaid");
                    return;
                }
                // When the supplier reports no support, oaid keeps its previous value.
                if (idSupplier.isSupported()) {
                    oaid = idSupplier.getOAID();
                    ALog.e("oaid===" + oaid);
                }
                countDownLatch.countDown();
            }
        });
        try {
            // The boolean result of await is ignored, so a timeout and a completed callback look
            // the same to the caller.
            countDownLatch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only printed.
            e.printStackTrace();
        }
    }

}
