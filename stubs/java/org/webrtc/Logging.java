// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** Routes messages to the injected Loggable when there is one, else to logcat. */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;
    private static Severity minSeverity = Severity.LS_INFO;

    static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        if (severity != null) {
            minSeverity = severity;
        }
    }

    public static void log(Severity severity, String tag, String message) {
        if (severity.compareTo(minSeverity) < 0) {
            return;
        }
        if (loggable != null) {
            loggable.onLogMessage(message, severity, tag);
        } else {
            android.util.Log.println(severity == Severity.LS_ERROR ? android.util.Log.ERROR
                    : severity == Severity.LS_WARNING ? android.util.Log.WARN : android.util.Log.INFO, tag, message);
        }
    }

    public static void d(String tag, String message) {
        log(Severity.LS_INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    public static void e(String tag, String message) {
        log(Severity.LS_ERROR, tag, message);
    }
}
