// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

public class VideoCodecInfo {
    public final String name;
    public final java.util.Map<String, String> params;
    public int payload;

    public VideoCodecInfo(String name, java.util.Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoCodecInfo)) {
            return false;
        }
        VideoCodecInfo other = (VideoCodecInfo) o;
        return name.equalsIgnoreCase(other.name) && params.equals(other.params);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase(java.util.Locale.ROOT).hashCode() * 31 + params.hashCode();
    }
}
