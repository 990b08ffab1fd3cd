// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** Receives the frames a video source or track hands out. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
