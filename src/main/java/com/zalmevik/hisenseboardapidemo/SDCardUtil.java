/*
 * True only for the MEDIA_MOUNTED state; read-only mounts give false.
 */
package com.zalmevik.hisenseboardapidemo;

import android.os.Environment;

public class SDCardUtil {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
