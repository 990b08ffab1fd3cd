/*
 * Callback that receives the VideoCapturer picked by a HiCloudCapture implementation.
 */
package com.zalmevik.zalnovia.android.kit;

import org.webrtc.VideoCapturer;

public interface CaptureInjector {
    void inject(VideoCapturer videoCapturer);
}
