package com.example.wmframwork;

import android.app.Application;
import android.content.Context;

/**
 * Called from the game's Application: keeps the application and loads the plugins.
 */
public class WMSDKApplication {

    public static void attachBaseContext(Application app, Context base) {
        WMApp.application = app;
    }

    public static void onCreate(Application app) {
        WMApp.application = app;
        WMParameter.initData();
    }
}
