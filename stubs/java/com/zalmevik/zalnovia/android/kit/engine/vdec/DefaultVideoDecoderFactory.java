// Stand-in for the kit's WebRTC codec glue (engine.vdec), which wraps native and MediaCodec codecs.
// Frames pass between peer connections in-process here, so no codec runs: these only name codecs.
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import org.webrtc.EglBase;
import org.webrtc.VideoDecoderFactory;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final boolean enableHardware;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, boolean enableHardware) {
        this.enableHardware = enableHardware;
    }
}
