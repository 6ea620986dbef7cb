/*
 * Holds mutable static settings and state shared by the SDK: the request endpoint and paths,
 * platform and login type, the host Application, the user preferences, the device id and the
 * plugin name list.
 */
package com.example.wmframwork;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class WMApp {
    public static String PLAT = "wmhd";
    public static int LOGIN_TYPE = 2;
    public static String WMHTTPURL = "https://app.game-sdk.example/";
    public static final String WMLOGIN = "/Mg/login";
    public static final String WMPAY = "/Recharge/GetOrderId";
    public static final int CODE_PAY = 1001;
    public static final int CODE_LOGIN = 1001;
    public static SharedPreferences wm_user;
    /**
     * Must be assigned by the host before WMSDK.onCreate, which otherwise stops early.
     */
    public static Application application;
    public static String DEVICE_ID = "";
    public static List<String> WMPluginList = new ArrayList<>();
    public static String channelName = "";
    public static String childGameId = "";
    public static String dept = "dept";
    public static List<String> APPlicationList = new ArrayList<>();
}
