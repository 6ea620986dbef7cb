// Stand-in for the Tencent GME SDK's ITMGContext (com.gme.TMG); no registry serves it.
// Written from TencentGme's calls. No device and no voice server stand behind it: the PTT object
// works on local files, and completion events wait in a queue until Poll() hands them to the delegate.
package com.gme.TMG;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ITMGContext {

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE
    }

    public abstract static class ITMGDelegate {
        public abstract void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    /** Returned by Init when the context is already initialised. */
    public static final int ERR_ALREADY_INITIALIZED = 1003;

    private static ITMGContext instance;

    private Context appContext;
    private boolean initialized;
    private ITMGDelegate delegate;
    private final ITMGPTT ptt = new ITMGPTT(this);
    private final List<Object[]> pendingEvents = new ArrayList<Object[]>();

    private ITMGContext() {
    }

    /** One instance per process; the context given is kept (as application context) for file access. */
    public static synchronized ITMGContext GetInstance(Context context) {
        if (instance == null) {
            instance = new ITMGContext();
        }
        if (context != null) {
            instance.appContext = context.getApplicationContext();
        }
        return instance;
    }

    public synchronized int Init(String appId, String openId) {
        if (initialized) {
            return ERR_ALREADY_INITIALIZED;
        }
        initialized = true;
        return 0;
    }

    /** Shuts down; completion events not yet polled are dropped. The delegate stays registered. */
    public synchronized int Uninit() {
        initialized = false;
        pendingEvents.clear();
        return 0;
    }

    public synchronized void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    /** Hands every queued completion event to the delegate, on the calling thread. */
    public void Poll() {
        List<Object[]> events;
        ITMGDelegate target;
        synchronized (this) {
            events = new ArrayList<Object[]>(pendingEvents);
            pendingEvents.clear();
            target = delegate;
        }
        if (target == null) {
            return;
        }
        for (Object[] event : events) {
            target.OnEvent((ITMG_MAIN_EVENT_TYPE) event[0], (Intent) event[1]);
        }
    }

    public ITMGPTT GetPTT() {
        return ptt;
    }

    synchronized Context getContext() {
        return appContext;
    }

    synchronized void queueEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        pendingEvents.add(new Object[]{type, data});
    }
}
