/*
 * Mutable static state shared by the update classes: UpdateTipsDialog writes language and ttfFile,
 * both dialogs read them, and the download worker reads fileVersion and updateFileSize and writes
 * downloadFileSize.
 */
package com.wm.sdk.update;

import android.graphics.Typeface;

public class Constant {
    public static String resourceCdn = "";
    public static String hotFileUrl = "";
    public static String hotFileSavePath = "";
    public static long updateFileSize = 0;//更新总的文件大小
    public static String language = "";
    public static long downloadFileSize = 0;
    public static long remainingUpdateFileSize = 0;
    public static boolean autoUpdate = false;
    public static String PRELOAD_PATH = "";
    public static Typeface ttfFile = null;
    public static String fileVersion = "";
}
