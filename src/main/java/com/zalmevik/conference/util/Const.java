/*
 * Shared string constants plus numeric codes for network types.
 */
package com.zalmevik.conference.util;

public class Const {
    // 注册APPKEY
    public static final String APP_KEY = "YOUR_APP_KEY";
    // 注册APPSecret
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    // 电视注册APPKEY
    public static final String TV_APP_KEY = "YOUR_TV_APP_KEY";
    // 电视注册APPSecret
    public static final String TV_APP_SECRET = "YOUR_TV_APP_SECRET";
    // 忘记密码TITLE
    public static final String FORGET_PWD_TITLE = "forgetPwdTile";
    // 从哪里进入界面
    public static final String WHERE = "where";

    /**
     * Values match BaseUtil.getNetworkType: -1 not connected, 0 Ethernet, 1 Wi-Fi, 2 any other
     * connected type.
     */
    public class NetworkType {
        public static final int DISCONNECT = -1;
        public static final int ETHERNET = 0;
        public static final int WIFI = 1;
        public static final int OTHER = 2;
    }
}
