/*
 * Holds one remote user's stream flags and video layer, keyed by the immutable rtc id given at
 * construction. The flags start false and the layer 0 until set. The setters only store values and
 * notify nobody, so whoever changes them must update dependent views itself.
 */
package com.zalmevik.conference.engine.model;

/**
 * Stream state of one remote RTC user as the engine reports it, kept by rtc id.
 */
public class RtcUser {
    private final String rtcId;
    private boolean videoStatus;
    /**
     * Stored as given; no range is checked.
     */
    private int videoLayer;
    private boolean audioStatus;
    private boolean subStreamStatus;

    public RtcUser(String rtcId) {
        this.rtcId = rtcId;
    }

    public String getRtcId() {
        return rtcId;
    }

    public boolean getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getVideoLayer() {
        return videoLayer;
    }

    public void setVideoLayer(int videoLayer) {
        this.videoLayer = videoLayer;
    }

    public boolean getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.audioStatus = audioStatus;
    }

    public boolean getSubStreamStatus() {
        return subStreamStatus;
    }

    public void setSubStreamStatus(boolean subStreamStatus) {
        this.subStreamStatus = subStreamStatus;
    }
}
