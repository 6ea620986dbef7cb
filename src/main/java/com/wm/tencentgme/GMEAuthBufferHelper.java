package com.wm.tencentgme;

import com.gme.TMG.AuthBuffer;

/**
 * Keeps the GME app id, key and open id, and builds the PTT auth buffer from them through the
 * SDK's generator.
 */
public class GMEAuthBufferHelper {
    private static volatile GMEAuthBufferHelper instance;
    private String appId = "";
    private String key = "";
    private String openId = "";

    private GMEAuthBufferHelper() {
    }

    public static GMEAuthBufferHelper getInstance() {
        if (instance == null) {
            synchronized (GMEAuthBufferHelper.class) {
                if (instance == null) {
                    instance = new GMEAuthBufferHelper();
                }
            }
        }
        return instance;
    }

    public void setGMEParams(String appId, String key, String openId) {
        this.appId = appId;
        this.key = key;
        this.openId = openId;
    }

    public byte[] createAuthBuffer(String roomId) {
        return AuthBuffer.genAuthBuffer(appId, roomId, openId, key);
    }
}
