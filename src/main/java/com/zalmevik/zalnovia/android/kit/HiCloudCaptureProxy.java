/*
 * Wraps at most one video source, chosen by the constructor used: a camera capturer, a screen
 * capturer or a custom frame feeder. initCapture passes whichever source is set to the injector.
 * releaseCapture stops, disposes and clears every source, after which isAvailable returns false
 * and initCapture injects nothing. Camera switching and custom frame pushing are forwarded only
 * when the matching source is present; otherwise a warning is logged.
 */
package com.zalmevik.zalnovia.android.kit;

import android.annotation.TargetApi;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.CustomVideoCapture;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraCapturer;

import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;

public class HiCloudCaptureProxy implements HiCloudCapture {
    private final String TAG = "HiCloudCaptureProxy";

    private CustomVideoCapture capture = null;
    private CameraCapturer cameraCapturer = null;
    @TargetApi(21)
    private ScreenCapturerAndroid screenCapture = null;

    /**
     * Leaves all three sources null, so isAvailable is false and initCapture injects nothing.
     */
    public HiCloudCaptureProxy(){

    }

    public HiCloudCaptureProxy(@NonNull CustomVideoCapture customCapture){
        capture = customCapture;
        cameraCapturer = null;
        screenCapture = null;
    }

    public HiCloudCaptureProxy(@NonNull CameraCapturer cameraCapture){
        capture = null;
        cameraCapturer = cameraCapture;
        screenCapture = null;
    }

    public HiCloudCaptureProxy(@NonNull ScreenCapturerAndroid screen){
        capture = null;
        cameraCapturer = null;
        screenCapture = screen;
    }

    public boolean isCameraCapture(){
        return cameraCapturer != null;
    }

    /**
     * Frames go straight into the custom capturer's putPacket. With a camera or screen source, or
     * after releaseCapture, they are dropped with only a warning.
     */
    public void sendCustomVideoData(HiCloudRTCBase.HiCloudRTCVideoFrame videoFrame) {
        if (capture != null) {
            capture.putPacket(videoFrame);
        } else {
            HiCloudLog.w(TAG, "customer capture not prepared, please checking calling procedure");
        }
    }

    public boolean isAvailable(){
        if (cameraCapturer != null){
            return true;
        }

        if (screenCapture != null){
            return true;
        }

        if (capture != null){
            return true;
        }

        return false;
    }

    @Override
    public void initCapture(CaptureInjector injector) {
        // Holding the lock on this keeps injection from overlapping releaseCapture or
        // switchCamera, which use the same fields under the same monitor.
        synchronized (this) {
            if (injector != null) {
                VideoCapturer mVideoCapturer = null;
                // Checks camera, then screen, then custom; each constructor sets only one of them.
                if (cameraCapturer != null) {
                    mVideoCapturer = cameraCapturer;
                } else {
                    if (screenCapture != null){
                        mVideoCapturer = screenCapture;
                    } else {
                        if (capture != null) {
                            mVideoCapturer = capture;
                        }
                    }
                }
                HiCloudLog.d(TAG, "cameraCapturer:" + cameraCapturer + ",capture:" + capture + ",screenCapture:" + screenCapture);
                if (mVideoCapturer != null) {
                    injector.inject(mVideoCapturer);
                }
            }
        }
    }

    @Override
    public void releaseCapture() {
        synchronized (this) {
            // Each source is stopped before it is disposed and then nulled, so a second call does
            // nothing and isAvailable turns false.
            if (cameraCapturer != null) {
                cameraCapturer.stopCapture();
                cameraCapturer.dispose();
                cameraCapturer = null;
            }
            if (capture != null) {
                try {
                    // Only the custom capturer's stopCapture declares InterruptedException; it is
                    // logged and disposal goes ahead anyway.
                    capture.stopCapture();
                } catch (InterruptedException e) {
                    HiCloudLog.e(TAG, "mVideoCapturer.stopCapture error:" + e);
                }
                capture.dispose();
                capture = null;
            }
            if (screenCapture != null) {
                HiCloudLog.d(TAG, "stop screen capture");
                screenCapture.stopCapture();
                screenCapture.dispose();
                screenCapture = null;
            }
        }
    }

    public void switchCamera(int cameraId, boolean isFront) {
        synchronized (this) {
            if (cameraCapturer != null) {
                // A null handler is passed, so this method reports nothing about whether the
                // switch succeeded.
                cameraCapturer.switchCamera(cameraId, isFront, null);
            } else {
                HiCloudLog.w(TAG, "switchCamera failed: not a cameraCapturer");
            }
        }
    }
}
