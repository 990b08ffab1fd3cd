// Stand-in for the vendor logging class com.ju.lib.utils.log.LogUtil (library not served):
// the members the app calls, written from its callers, logging through android.util.Log.
package com.ju.lib.utils.log;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class LogUtil {

    public static void d(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void i(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    /** Debug line meant for the log file; here it goes to the same log, marked as such. */
    public static void f_d(String tag, Object... msg) {
        Log.d(tag, "[f] " + join(msg));
    }

    /** Name of the running process, or null when it cannot be told. */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    private static String join(Object... msg) {
        if (msg == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (o instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) o));
            } else {
                sb.append(o);
            }
        }
        return sb.toString();
    }
}
