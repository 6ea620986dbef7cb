// Stand-in for the Tencent GME SDK's auth-buffer generator; no registry serves it.
// The bytes are an HMAC-SHA256 of appId, roomId and openId under the given key.
package com.gme.TMG;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthBuffer {
    private static final String TAG = "AuthBuffer";

    /** An empty key gives an empty buffer (HMAC needs a key). */
    public static byte[] genAuthBuffer(String appId, String roomId, String openId, String key) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(utf8), "HmacSHA256"));
            String message = appId + "\n" + roomId + "\n" + openId;
            return mac.doFinal(message.getBytes(utf8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "genAuthBuffer: " + e);
            return new byte[0];
        }
    }
}
