/*
 * Mutable holder for one stream's settings: enabled and muted flags for audio and video, main or
 * auxiliary stream, label, publish and subscribe ids, video layers and stream info. Each member is
 * a plain getter and setter pair, with no validation or copying. The mute actions and the
 * subscribed layer are boxed and stay null until set, so a caller can tell "never set" from false
 * or 0.
 */
package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HiCloudStreamParameters {

    private boolean mVideoEnable;
    private boolean mAudioEnable;
    private boolean mVideoMute;
    private boolean mAudioMute;
    private boolean mMainStream = true; // 主流：true, 辅流：false;
    private String mLabel;

    private String subscribeId;

    private String mPublishId;

    /**
     * Starts as an empty list, but setVideoLayers stores whatever reference it is given, including
     * null or a list the caller keeps changing.
     */
    private List<VideoLayerInfo> videoLayers = new ArrayList<>();

    private StreamInfo streamInfo;

    /**
     * Both stay null until their setter is called, which is why their getters are marked Nullable.
     */
    private Boolean muteVideoAction;
    private Boolean muteAudioAction;

    /**
     * Null until setSubscribedLayer is called; that setter takes a primitive int, so once set this
     * can never return to null.
     */
    private Integer subscribedLayerIndex;

    public boolean isVideoEnable() {
        return mVideoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.mVideoEnable = videoEnable;
    }

    public boolean isAudioEnable() {
        return mAudioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.mAudioEnable = audioEnable;
    }

    public boolean isVideoMute() {
        return mVideoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.mVideoMute = videoMute;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    public void setAudioMute(boolean audioMute) { this.mAudioMute = audioMute; }

    public boolean isMainStream() {
        return mMainStream;
    }

    public void setMainStream(boolean mainStream) {
        this.mMainStream = mainStream;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getPublishId() {
        return mPublishId;
    }

    public void setPublishId(String publishId) {
        this.mPublishId = publishId;
    }

    public void setSubscribeId(String subscribeId) {
        this.subscribeId = subscribeId;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen here as well.
     */
    public void setVideoLayers(List<VideoLayerInfo> videoLayers) {
        this.videoLayers = videoLayers;
    }

    public List<VideoLayerInfo> getVideoLayers() {
        return videoLayers;
    }

    public void setStreamInfo(final StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setMuteVideoAction(final Boolean mute) {
        this.muteVideoAction = mute;
    }

    @Nullable
    public Boolean getMuteVideoAction() {
        return muteVideoAction;
    }

    public void setMuteAudioAction(final Boolean mute) {
        this.muteAudioAction = mute;
    }

    @Nullable
    public Boolean getMuteAudioAction() {
        return muteAudioAction;
    }

    /**
     * The int is autoboxed into subscribedLayerIndex.
     */
    public void setSubscribedLayer(final int index) {
        subscribedLayerIndex = index;
    }

    @Nullable
    public Integer getSubscribedLayer() {
        return subscribedLayerIndex;
    }

}
