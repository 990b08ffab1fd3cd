/*
 * Holds the send-side audio level from a media-source entry, 0.0 when absent.
 */
package com.zalmevik.zalnovia.android.kit;

public class HiCloudSimpleAudioStatsSendReport {
    public double audioLevel;
}
