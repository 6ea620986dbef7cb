// Stand-in for the Cocos engine's JS bridge (com.cocos.lib.JsbBridgeWrapper); no registry serves it.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native side: addScriptEventListener and dispatchEventToScript. Script side (the start and the
 * tests play it): dispatchEventToNative and setScriptReceiver.
 */
public class JsbBridgeWrapper {

    private static final String TAG = "JsbBridgeWrapper";

    private static volatile JsbBridgeWrapper instance;

    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<String, List<OnScriptEventListener>>();
    private ScriptReceiver scriptReceiver;

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    public interface ScriptReceiver {
        void onEvent(String event, String arg);
    }

    private JsbBridgeWrapper() {
    }

    public static JsbBridgeWrapper getInstance() {
        if (instance == null) {
            synchronized (JsbBridgeWrapper.class) {
                if (instance == null) {
                    instance = new JsbBridgeWrapper();
                }
            }
        }
        return instance;
    }

    public void addScriptEventListener(String event, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<OnScriptEventListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /** Native to script: hands the event to the script receiver, if one is set. */
    public void dispatchEventToScript(String event, String arg) {
        Log.e(TAG, "dispatchEventToScript: " + event + " " + arg);
        if (scriptReceiver != null) {
            scriptReceiver.onEvent(event, arg);
        }
    }

    /** Script to native: runs the listeners of the event on the caller's thread. */
    public void dispatchEventToNative(String event, String arg) {
        List<OnScriptEventListener> list = listeners.get(event);
        if (list == null) {
            Log.e(TAG, "dispatchEventToNative: no listener for " + event);
            return;
        }
        // a copy, so a listener may register listeners while it runs
        for (OnScriptEventListener listener : new ArrayList<OnScriptEventListener>(list)) {
            listener.onScriptEvent(arg);
        }
    }

    public void setScriptReceiver(ScriptReceiver receiver) {
        scriptReceiver = receiver;
    }
}
