// Stand-in for the kit's fork of the WebRTC Java camera code, which drives a camera device; there is
// no camera on this host, so the capturer is a plain stand-in camera that hands frames to its observer.
package com.zalmevik.zalnovia.android.kit.engine.camera;

import org.webrtc.VideoCapturer;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();

        /** Called for every captured frame. */
        void onFrame();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
