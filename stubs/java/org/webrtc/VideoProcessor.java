// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** Sits between a capturer and the source; the source hands it the sink to pass frames on to. */
public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
