// Stand-in for OkGo's StringCallback (com.lzy.okgo.callback); no registry serves it.
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
