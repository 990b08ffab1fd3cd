// Stand-in for the kit's WebRTC codec glue (engine.vdec), which wraps native and MediaCodec codecs.
// Frames pass between peer connections in-process here, so no codec runs: these only name codecs.
package com.zalmevik.zalnovia.android.kit.engine.vdec;

public class H264Utils {
    private static volatile boolean useX264;

    /** Chooses the x264 software encoder for H264. */
    public static void enableRtcUseX264(boolean enable) {
        useX264 = enable;
    }

    public static boolean isRtcUseX264() {
        return useX264;
    }
}
