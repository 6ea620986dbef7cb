/*
 * Parses an OkGo response body as JSON into the class given to the constructor. A missing or empty
 * body throws IllegalStateException instead of yielding a null object, so OkGo treats it as a
 * failure.
 */
package com.example.wmframwork.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.ResponseBody;

/**
 * OkGo callback that turns the JSON body into T with Gson.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private Class<T> clazz;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        String json = body == null ? "" : body.string();
        if (json.length() == 0) {
            throw new IllegalStateException("返回数据为空");
        }
        return new Gson().fromJson(json, clazz);
    }
}
