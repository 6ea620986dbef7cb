/*
 * Declares the callbacks a host activity forwards: lifecycle events, new intents, activity
 * results, configuration changes, permission results, back presses, URL opening and activity
 * starts.
 */
package com.example.wmframwork;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

public interface ActivityCycle {
    public void onCreate(Bundle savedInstanceState, Activity activity);
    public void onStart(Activity activity);
    public void onRestart(Activity activity);
    public void onResume(Activity activity);
    public void onPause(Activity activity);
    public void onStop(Activity activity);
    public void onDestroy(Activity activity);
    public void onNewIntent(Intent intent);
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onConfigurationChanged(Configuration newConfig);
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    public void onBackPressed(Activity activity);
    public void openUrl(Activity activity, String url);
    /**
     * The three getters receive the host's own object and return the one to use, so an
     * implementation with nothing to change can return its argument as is.
     */
    public ClassLoader getClassLoader(ClassLoader cl);
    public Resources getResources(Resources resources);
    public AssetManager getAssets(AssetManager assetManager);
    public void startActivity(Activity activity, Intent intent);
}
