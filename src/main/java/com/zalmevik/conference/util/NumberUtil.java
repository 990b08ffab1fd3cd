/*
 * Converts strings to long, int or float without throwing. Null or empty input and any parse
 * failure all yield zero, and failures are logged, so a bad string and a real "0" give the same
 * result.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

public class NumberUtil {

    private static String TAG = "NumberUtil";

    public static long str2Long(String value) {
        // TextUtils.isEmpty is true for null as well as "", so both return 0 before any parsing is
        // tried.
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            LogUtil.e(TAG, "str2Long error:", value, e);
            return 0L;
        }
    }

    public static int str2Int(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            LogUtil.e(TAG, "str2Int error:", value, e);
            return 0;
        }
    }

    public static float str2Float(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }

        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            LogUtil.e(TAG, "str2Float error:", value, e);
            return 0f;
        }
    }
}
