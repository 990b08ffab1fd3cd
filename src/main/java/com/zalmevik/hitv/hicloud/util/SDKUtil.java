package com.zalmevik.hitv.hicloud.util;

/** Logging for the hicloud services; shares the cloud SDK's logger. */
public class SDKUtil {

    public static void log(String tag, String msg) {
        com.bradalor.cloud.sdk.utils.SDKUtil.LogD(tag, msg);
    }
}
