/*
 * Performs a blocking HTTP GET and returns the body as UTF-8 text. httpGet builds a query from the
 * map and appends it to the URL, then reads the whole response into memory. It returns "" on any
 * exception and disconnects in finally either way.
 */
package com.dratelix.slgxm.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的GET请求（需在子线程调用）
 */
public class WMWEBHRLHttpUtils {

    private static final String TAG = "ShanXun_SDK";

    /**
     * 参数以UTF-8编码拼在query中，返回应答正文；失败时返回空串
     */
    public static String httpGet(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Puts '&' between pairs but not before the first, in the map's iteration
                    // order; a null value is sent as empty, e.g. a=1 and b=null give a=1&b=.
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            String fullUrl = url;
            if (query.length() > 0) {
                fullUrl = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getInputStream throws for an error status, so a 4xx or 5xx reply also ends in the
            // catch and yields "".
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "httpGet: " + url + " " + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
