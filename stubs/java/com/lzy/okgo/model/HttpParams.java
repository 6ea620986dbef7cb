// Stand-in for OkGo's HttpParams (com.lzy.okgo.model); no registry serves it.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** put replaces an earlier value of the same key. */
public class HttpParams {

    public LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<String, List<String>>();

    public void put(String key, String value) {
        List<String> values = new ArrayList<String>();
        values.add(value);
        urlParamsMap.put(key, values);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }
}
