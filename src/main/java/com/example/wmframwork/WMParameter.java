/*
 * Loads the configured plugins into the WMSDK singleton before use.
 */
package com.example.wmframwork;

/**
 * wm sdk启动前先调用此方法。
 **/
public class WMParameter {
    public static void initData() {
        WMSDK.getInstance().loadWMPlugins();
    }
}
