package com.zalmevik.zalnovia.android.kit;

/**
 * The size and rotation of the frames a stream renders.
 */
public class StreamInfo {
    public final int videoWidth;
    public final int videoHeigt;
    public final int videoRotation;

    public StreamInfo(int videoWidth, int videoHeight, int videoRotation) {
        this.videoWidth = videoWidth;
        this.videoHeigt = videoHeight;
        this.videoRotation = videoRotation;
    }
}
