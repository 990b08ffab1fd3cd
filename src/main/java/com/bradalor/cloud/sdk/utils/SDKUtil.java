package com.bradalor.cloud.sdk.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class SDKUtil {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The text as it reads once written out in UTF-8: characters UTF-8 cannot carry (lone
     * surrogates) become '?'.
     */
    public static String toUTF_8(String text) {
        if (text == null) {
            return null;
        }
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
