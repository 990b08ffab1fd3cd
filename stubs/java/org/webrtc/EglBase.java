// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** No EGL on the JVM: a context handle only, shared by the renderers. */
public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    int[] CONFIG_PLAIN = {};
    int[] CONFIG_RGBA = {};

    static EglBase create() {
        return new EglBase() {
            private final Context context = () -> 0L;

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
