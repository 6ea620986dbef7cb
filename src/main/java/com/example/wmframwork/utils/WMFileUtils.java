/*
 * Loads the SDK's plugin list and channel settings from the wmsdk_config.json asset into the
 * static fields of WMApp. WMApp.application must be set before this runs; otherwise the asset
 * lookup fails and the failure is only logged.
 */
package com.example.wmframwork.utils;

import android.util.Log;

import com.example.wmframwork.WMApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WMFileUtils {
    private static final String TAG = "WMFileUtils";
    private static final String CONFIG_ASSET = "wmsdk_config.json";

    /**
     * Reads the plugin names, channelName and childGameId from the config asset into WMApp.
     */
    public static void readPluginConfig() {
        try {
            InputStream in = WMApp.application.getAssets().open(CONFIG_ASSET);
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                reader.close();
            }
            JSONObject config = new JSONObject(sb.toString());
            JSONArray plugins = config.getJSONArray("plugins");
            // The list is cleared before it is refilled, so a second call does not duplicate
            // names. An error before this point leaves the old list, channelName and childGameId
            // untouched.
            WMApp.WMPluginList.clear();
            for (int i = 0; i < plugins.length(); i++) {
                WMApp.WMPluginList.add(plugins.getString(i));
            }
            WMApp.channelName = config.getString("channelName");
            WMApp.childGameId = config.getString("childGameId");
        } catch (Exception e) {
            Log.e(TAG, "读取" + CONFIG_ASSET + "失败: " + e.getMessage());
        }
    }
}
