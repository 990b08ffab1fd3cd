/*
 * Converts strings to and from Base64 through a chosen charset, defaulting to UTF-8 when the
 * charset is null or empty. Both methods return "" if the charset is unsupported.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 提供了Base64的编码和解码处理方法。
 */
public class Base64Util {

    public static String base64Encode(String str, String charsetName) {
        String encodedStr = "";
        String charset = charsetName;
        if (TextUtils.isEmpty(charsetName)) {
            charset = "UTF-8";
        }
        try {
            // Base64.DEFAULT wraps long output and ends with a newline, so the encoded text can
            // contain line breaks.
            encodedStr = Base64.encodeToString(str.getBytes(charset), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedStr;
    }

    public static String base64Decode(String str, String charsetName) {
        String decodeStr = "";
        String charset = charsetName;
        if (TextUtils.isEmpty(charsetName)) {
            charset = "UTF-8";
        }
        // Errors from Base64.decode reach the caller; only the charset conversion falls back to
        // "".
        byte[] decodeBytes = Base64.decode(str, Base64.DEFAULT);
        try {
            decodeStr = new String(decodeBytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeStr;
    }
}
