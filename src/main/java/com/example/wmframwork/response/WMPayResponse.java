/*
 * Payment response that extends WenMaiResponse with an OtherInfoBean of notify URLs and a
 * signature, plus the extension kept as a raw string.
 */
package com.example.wmframwork.response;

public class WMPayResponse extends WenMaiResponse {

    public OtherInfoBean otherInfo;
    public String extension;

    public static class OtherInfoBean {

        public String payNotifyUrl;
        public String sign;
        public String notifyUrl;
    }

    /**
     * Describes the fields of an order's extension details; the response stores extension as a
     * String, so nothing in this response fills this type.
     */
    public static class ExtensionBean {

        public String ext;
        public String game_id;
        public int gamecoin;
        public String money;
        public String sign;
        public String order_no;
        public String time;
        public String sid;
        public String subject;
        public String user_id;
        public String product_id;
        public String actor_id;
    }
}
