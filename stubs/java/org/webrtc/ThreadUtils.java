// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

public final class ThreadUtils {
    private ThreadUtils() {}

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != android.os.Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
