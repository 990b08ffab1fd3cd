/*
 * Capture source lifecycle: hand its capturer to an injector, later release it.
 */
package com.zalmevik.zalnovia.android.kit;

public interface HiCloudCapture {
    void initCapture(CaptureInjector injector);
    void releaseCapture();
}
