// Stand-in for OkGo's Response model (com.lzy.okgo.model); no registry serves it.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final int code;
    private final String message;

    public Response(T body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    public T body() {
        return body;
    }

    /** HTTP status code, or -1 when the request got no reply. */
    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
