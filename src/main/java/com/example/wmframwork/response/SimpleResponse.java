/*
 * Serializable response that holds a code and a string payload, and can be turned into a
 * WenMaiResponse.
 */
package com.example.wmframwork.response;

import java.io.Serializable;

public class SimpleResponse implements Serializable {

    public int code;
    public String data;

    /**
     * Builds a new WenMaiResponse and copies only code and data into it.
     */
    public WenMaiResponse toWenMaiResponse() {
        WenMaiResponse wenMaiResponse = new WenMaiResponse();
        wenMaiResponse.code = code;
        wenMaiResponse.data = data;
        return wenMaiResponse;
    }
}
