// Stand-in for the kit's WebRTC codec glue (engine.vdec), which wraps native and MediaCodec codecs.
// Frames pass between peer connections in-process here, so no codec runs: these only name codecs.
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoder;
import org.webrtc.VideoEncoderFactory;

import java.util.HashMap;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    private static final String[] CODECS = {"VP8", "VP9", "H264"};

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        for (String name : CODECS) {
            if (name.equalsIgnoreCase(info.name)) {
                String implementation = "libvpx " + name;
                if ("H264".equals(name)) {
                    implementation = H264Utils.isRtcUseX264() ? "x264" : "OpenH264";
                }
                final String implementationName = implementation;
                return new VideoEncoder() {
                    @Override
                    public String getImplementationName() {
                        return implementationName;
                    }
                };
            }
        }
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        VideoCodecInfo[] infos = new VideoCodecInfo[CODECS.length];
        for (int i = 0; i < CODECS.length; i++) {
            infos[i] = new VideoCodecInfo(CODECS[i], new HashMap<>());
        }
        return infos;
    }
}
