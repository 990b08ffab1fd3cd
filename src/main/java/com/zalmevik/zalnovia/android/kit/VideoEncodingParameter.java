package com.zalmevik.zalnovia.android.kit;

/**
 * One encoding layer: its size and rate, and its bitrate range in bps.
 */
public class VideoEncodingParameter {
    public VideoSpatialParameter videoParameter;
    public int minBitrate;
    public int maxBitrate;

    public static VideoEncodingParameter builder() {
        VideoEncodingParameter parameter = new VideoEncodingParameter();
        parameter.videoParameter = new VideoSpatialParameter();
        return parameter;
    }
}
