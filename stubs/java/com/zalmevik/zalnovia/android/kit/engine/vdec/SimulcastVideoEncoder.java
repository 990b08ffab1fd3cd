// Stand-in for the kit's WebRTC codec glue (engine.vdec), which wraps native and MediaCodec codecs.
// Frames pass between peer connections in-process here, so no codec runs: these only name codecs.
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import org.webrtc.VideoEncoder;

import java.util.ArrayList;
import java.util.List;

/** One encoder per simulcast layer, hardware ones first. */
public class SimulcastVideoEncoder implements VideoEncoder {
    private final List<VideoEncoder> encoders = new ArrayList<>();

    public SimulcastVideoEncoder(List<VideoEncoder> hardwareEncoders, List<VideoEncoder> softwareEncoders) {
        encoders.addAll(hardwareEncoders);
        encoders.addAll(softwareEncoders);
    }

    @Override
    public String getImplementationName() {
        return encoders.isEmpty() ? "none" : "simulcast " + encoders.get(0).getImplementationName();
    }
}
