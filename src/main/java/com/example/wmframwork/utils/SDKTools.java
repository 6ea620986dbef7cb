/*
 * Gathers device facts as strings: locale, SIM operator, OS version, network type, model and
 * brand, RAM, CPU load, name, frequency and core count, plus an emulator check. Most methods catch
 * their own exceptions, log them and fall back to a default. The CPU helpers read /proc and /sys
 * through readFirstLine and readCpuStat. getCPUMaxFreqKHz relies on getNumberOfCPUCores to know
 * how many cpuN folders to probe.
 */
package com.example.wmframwork.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Device facts for GetDevInfo. Every method answers "" (or false) when the value cannot be read.
 */
public class SDKTools {
    private static final String TAG = "SDKTools";

    /** Language and country of the current locale, e.g. "zh_CN". */
    public static String getDevLanguage(Context context) {
        // Starts from the JVM default so that a failing resource lookup still yields a value; the
        // configuration locale wins whenever it can be read.
        Locale locale = Locale.getDefault();
        try {
            locale = context.getResources().getConfiguration().locale;
        } catch (Exception e) {
            Log.e(TAG, "getDevLanguage: " + e.getMessage());
        }
        // An empty country leaves a trailing underscore, e.g. language "en" with no country gives
        // "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /** The SIM's operator (中国移动/中国联通/中国电信, else the MCC+MNC code), "" without a SIM. */
    public static String getCellularOperatorType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm.getSimOperator();
            if (op == null) {
                return "";
            }
            // Codes are compared exactly, so a code not listed is passed through unchanged rather
            // than mapped.
            if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
                return "中国移动";
            }
            if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
                return "中国联通";
            }
            if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
                return "中国电信";
            }
            return op;
        } catch (Exception e) {
            Log.e(TAG, "getCellularOperatorType: " + e.getMessage());
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "WIFI", "MOBILE", another type name, or "NONE" when not connected. */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null NetworkInfo means there is no default network; a network that exists but is
            // still connecting also reports NONE.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
            return info.getTypeName();
        } catch (Exception e) {
            Log.e(TAG, "getNetworkState: " + e.getMessage());
            return "";
        }
    }

    /** True when the Build fields look like a known emulator image. */
    public static boolean checkEmulator() {
        // Concatenating with "" turns a null Build field into "null", so the string tests below
        // never throw.
        String fingerprint = "" + Build.FINGERPRINT;
        String model = "" + Build.MODEL;
        String hardware = "" + Build.HARDWARE;
        String product = "" + Build.PRODUCT;
        // A single match among these fingerprint, model, manufacturer, hardware and product
        // patterns is enough to answer true.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("vbox")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || ("" + Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.equals("vbox86")
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator");
    }

    public static String GetSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** Total RAM, formatted like "3.71 GB". */
    public static String getTotalMemory(Context context) {
        try {
            return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
        } catch (Exception e) {
            Log.e(TAG, "getTotalMemory: " + e.getMessage());
            return "";
        }
    }

    /** RAM in use (total minus available), formatted like getTotalMemory. */
    public static String getusedMemory(Context context) {
        try {
            ActivityManager.MemoryInfo mi = memoryInfo(context);
            // Used memory is derived, e.g. totalMem of 4 GB and availMem of 1.5 GB give 2.5 GB.
            return Formatter.formatFileSize(context, mi.totalMem - mi.availMem);
        } catch (Exception e) {
            Log.e(TAG, "getusedMemory: " + e.getMessage());
            return "";
        }
    }

    /** CPU usage of all cores over 100 ms from /proc/stat, e.g. "12.50%". */
    public static String getCPURateDesc_All() {
        try {
            long[] first = readCpuStat();
            // /proc/stat counters are cumulative since boot, so two reads 100 ms apart are
            // compared to get the recent load; this blocks the calling thread for that time.
            Thread.sleep(100);
            long[] second = readCpuStat();
            // Example: total grows by 400 and idle by 350, so (400 - 350) * 100 / 400 gives
            // 12.50%.
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            // Avoids dividing by zero when the counters did not advance between the two reads.
            if (total <= 0) {
                return "0.00%";
            }
            // Locale.US keeps the decimal separator a dot whatever the device language.
            return String.format(Locale.US, "%.2f%%", (total - idle) * 100f / total);
        } catch (Exception e) {
            Log.e(TAG, "getCPURateDesc_All: " + e.getMessage());
            return "";
        }
    }

    /** The "Hardware" (or "model name"/"Processor") line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCPUName() {
        String name = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    // A Hardware line wins at once and ends the scan. A model name or Processor
                    // line only fills name while nothing has been found yet, so the first such
                    // line is kept.
                    if (key.equals("Hardware")) {
                        name = value;
                        break;
                    }
                    if (name.length() == 0 && (key.equals("model name") || key.equals("Processor"))) {
                        name = value;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCPUName: " + e.getMessage());
        }
        // Falls back to Build.HARDWARE when the file had no matching line or could not be read.
        return name.length() > 0 ? name : "" + Build.HARDWARE;
    }

    /** Highest cpuinfo_max_freq among the cores, in kHz. */
    public static String getCPUMaxFreqKHz() {
        long max = -1;
        // Cores are probed as cpu0 up to cpuN-1, with N taken from getNumberOfCPUCores.
        int cores = Integer.parseInt(getNumberOfCPUCores());
        for (int i = 0; i < cores; i++) {
            try {
                String value = readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
                // A core that is offline or lacks the file throws here and is skipped, leaving max
                // unchanged.
                max = Math.max(max, Long.parseLong(value.trim()));
            } catch (Exception e) {
                // this core has no cpufreq entry
            }
        }
        // max stays -1 only when no core could be read, which gives "".
        return max < 0 ? "" : String.valueOf(max);
    }

    /** Number of cpuN folders under /sys/devices/system/cpu, else the processors the VM sees. */
    public static String getNumberOfCPUCores() {
        String[] names = new File("/sys/devices/system/cpu/").list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                // Only names like cpu0 or cpu12 count; siblings such as cpufreq or cpuidle fail
                // the pattern.
                if (name.matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        if (count == 0) {
            // Used when the folder cannot be listed or holds no cpuN entries.
            count = Runtime.getRuntime().availableProcessors();
        }
        return String.valueOf(count);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /** {total, idle} jiffies from the "cpu" line of /proc/stat. */
    private static long[] readCpuStat() throws Exception {
        // The first line is the aggregate cpu line: a label, then user, nice, system, idle, iowait
        // and more, so parts[4] is idle and parts[5] is iowait.
        String[] parts = readFirstLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            total += Long.parseLong(parts[i]);
        }
        // Idle counts idle plus iowait, e.g. "cpu 100 20 30 400 50" gives a total of 600 and an
        // idle of 450.
        long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
        return new long[]{total, idle};
    }

    private static String readFirstLine(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line = reader.readLine();
            // An empty file yields "" rather than null, so callers can trim the result without a
            // null check.
            return line == null ? "" : line;
        } finally {
            reader.close();
        }
    }
}
