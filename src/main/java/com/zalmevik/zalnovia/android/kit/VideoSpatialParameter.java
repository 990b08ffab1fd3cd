package com.zalmevik.zalnovia.android.kit;

/**
 * Frame size and rate of a capture or an encoding layer.
 */
public class VideoSpatialParameter {
    public int width;
    public int height;
    public int fps;
}
