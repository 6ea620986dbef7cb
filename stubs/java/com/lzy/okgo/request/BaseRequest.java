// Stand-in for OkGo's shared request base (com.lzy.okgo.request), doing the HTTP with OkHttp; no registry serves it.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * Collects params and a tag; execute() enqueues the call and answers on the main thread.
 * Null param values are left out (a form body cannot carry them).
 */
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {

    protected final String url;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        if (httpParams != null) {
            for (Map.Entry<String, List<String>> entry : httpParams.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    addParam(entry.getKey(), value);
                }
            }
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    private void addParam(String key, String value) {
        if (value == null) {
            return;
        }
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(key, values);
        }
        values.add(value);
    }

    /** GET puts the params in the query, POST in a form body. */
    protected abstract Request buildRequest();

    public void execute(final AbsCallback<T> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, false, new Response<T>(null, -1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        post(callback, false, new Response<T>(null, response.code(), response.message()));
                        return;
                    }
                    T body = callback.convertResponse(response);
                    post(callback, true, new Response<T>(body, response.code(), response.message()));
                } catch (Throwable t) {
                    post(callback, false, new Response<T>(null, response.code(), t.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void post(final AbsCallback<T> callback, final boolean success, final Response<T> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
