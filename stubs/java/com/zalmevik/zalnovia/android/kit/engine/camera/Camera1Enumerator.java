// Stand-in for the kit's fork of the WebRTC Java camera code, which drives a camera device; there is
// no camera on this host, so the capturer is a plain stand-in camera that hands frames to its observer.
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.hardware.Camera;

/**
 * Lists the cameras android.hardware.Camera reports. When it reports none (as on this host), the
 * stand-in device has one back and one front camera.
 */
public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return new String[]{"Camera 0, Facing back, Orientation 90", "Camera 1, Facing front, Orientation 270"};
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = "Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing back");
    }

    @Override
    public CameraCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName, eventsHandler, this);
    }
}
