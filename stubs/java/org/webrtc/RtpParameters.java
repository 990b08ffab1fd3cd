// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries only a transaction id and encodings; the library's parameters also hold codecs, header
 * extensions and RTCP settings.
 */
public class RtpParameters {
    public static class Encoding {
        public String rid;
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
        public Integer numTemporalLayers;
        public Double scaleResolutionDownBy;
        public Long ssrc;

        Encoding(Long ssrc) {
            this.ssrc = ssrc;
        }

        Encoding copy() {
            Encoding e = new Encoding(ssrc);
            e.rid = rid;
            e.active = active;
            e.maxBitrateBps = maxBitrateBps;
            e.minBitrateBps = minBitrateBps;
            e.maxFramerate = maxFramerate;
            e.numTemporalLayers = numTemporalLayers;
            e.scaleResolutionDownBy = scaleResolutionDownBy;
            return e;
        }
    }

    public final String transactionId;
    public final List<Encoding> encodings;

    RtpParameters(String transactionId, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.encodings = encodings;
    }

    RtpParameters copy() {
        List<Encoding> list = new ArrayList<>();
        for (Encoding e : encodings) {
            list.add(e.copy());
        }
        return new RtpParameters(transactionId, list);
    }
}
