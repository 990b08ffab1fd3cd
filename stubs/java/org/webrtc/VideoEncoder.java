// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** Encoders do no work here: frames pass between peer connections in-process. */
public interface VideoEncoder {
    default String getImplementationName() {
        return "unknown";
    }
}
