// Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback); no registry serves it.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

/** All three methods are called by the request; onSuccess and onError on the main thread. */
public abstract class AbsCallback<T> {

    private static final String TAG = "OkGo";

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.e(TAG, "onError: code=" + response.code() + " message=" + response.message());
    }
}
