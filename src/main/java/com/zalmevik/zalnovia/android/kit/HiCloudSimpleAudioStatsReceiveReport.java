/*
 * Holds the receive-side audio level from a track stats entry, 0.0 when absent.
 */
package com.zalmevik.zalnovia.android.kit;

public class HiCloudSimpleAudioStatsReceiveReport {
    public double audioLevel;
}
