/*
 * Application subclass that keeps a static reference to itself once created and forwards
 * attachBaseContext and onCreate to WMSDKApplication, each time after the superclass call has run.
 */
package com.dratelix.slgxm;

import android.app.Application;
import android.content.Context;

import com.example.wmframwork.WMSDKApplication;
import com.game.usdk.GameUSDKApplication;

public class GameApplication extends GameUSDKApplication {

    /**
     * Stays null until onCreate runs.
     */
    public static Application application = null;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        WMSDKApplication.onCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        WMSDKApplication.attachBaseContext(this, base);
    }
}
