package com.zalmevik.zalnovia.android.kit;

/**
 * One layer of a published stream as signaled: index, size and rate, and target bitrate.
 */
public class VideoLayerInfo {
    public int layerIndex;
    public VideoSpatialParameter videoParameter;
    public int targetBitrate;

    public static VideoLayerInfo builder() {
        VideoLayerInfo info = new VideoLayerInfo();
        info.videoParameter = new VideoSpatialParameter();
        return info;
    }
}
