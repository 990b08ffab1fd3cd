// Stand-in for the vendor HTTP library's logger (com.ju.lib, not served).
package com.ju.lib.datacommunication.network.http.utils;

import android.util.Log;

public class HttpLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
