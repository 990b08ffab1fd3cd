// Stand-in for the kit's WebRTC codec glue (engine.vdec), which wraps native and MediaCodec codecs.
// Frames pass between peer connections in-process here, so no codec runs: these only name codecs.
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoder;
import org.webrtc.VideoEncoderFactory;

/** There is no MediaCodec here, so no hardware codec is offered. */
public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                       boolean enableH264HighProfile, int flags) {
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
