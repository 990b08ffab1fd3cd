// Stand-in for the kit's fork of the WebRTC Java camera code, which drives a camera device; there is
// no camera on this host, so the capturer is a plain stand-in camera that hands frames to its observer.
package com.zalmevik.zalnovia.android.kit.engine.camera;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
