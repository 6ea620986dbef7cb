package com.wm.sdk.update.utils;

import android.util.Log;
import android.view.View;
import android.view.Window;

import com.wm.sdk.update.ManifestFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 热更新公共方法
 */
public class PublicUtils {

    private static final String TAG = "PublicUtils";

    /**
     * 隐藏虚拟按键，并且全屏
     */
    public static void hideBottomUIMenu(Window window) {
        if (window == null) {
            return;
        }
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 拼接路径，中间只保留一个分隔符
     */
    public static String getPath(String folder, String name) {
        while (folder.endsWith(File.separator) || folder.endsWith("/")) {
            folder = folder.substring(0, folder.length() - 1);
        }
        while (name.startsWith(File.separator) || name.startsWith("/")) {
            name = name.substring(1);
        }
        return folder + File.separator + name;
    }

    /**
     * 目录不存在则创建
     */
    public static void ensureDirectoryExists(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除文件或目录（递归）
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete()) {
            Log.e(TAG, "delete failed: " + file.getAbsolutePath());
        }
    }

    /**
     * 读取清单文件，每行：name,size,hash,version
     */
    public static List<ManifestFile> readFile(InputStream inputStream) throws IOException {
        List<ManifestFile> list = new ArrayList<ManifestFile>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                String[] parts = line.split(",");
                String name = parts[0].trim();
                int size = Integer.parseInt(parts[1].trim());
                String hash = parts[2].trim();
                int version = Integer.parseInt(parts[3].trim());
                list.add(new ManifestFile(name, size, hash, version));
            }
        } finally {
            reader.close();
        }
        return list;
    }

    /**
     * 字节转成M，保留两位小数
     */
    public static double getFileSizeString(long size) {
        return new BigDecimal(size).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
