// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** Draws nothing: there is no GL here. */
public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
