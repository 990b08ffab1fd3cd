// Stand-in for the kit's fork of the WebRTC Java camera code, which drives a camera device; there is
// no camera on this host, so the capturer is a plain stand-in camera that hands frames to its observer.
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Opens the named camera and, while capturing, hands an I420 frame of the asked size to the
 * observer at the asked rate on the capture thread. Each frame's first column differs from the
 * last frame's.
 */
public class CameraCapturer implements CameraVideoCapturer {
    /** Frames captured by all cameras since start; the statistics read it for the capture rate. */
    public static long captureFrameCount;

    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private Handler cameraThreadHandler;
    private volatile boolean capturing;
    private boolean firstFrame;
    private int width;
    private int height;
    private int framerate;
    private int tick;

    public CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
        this.cameraThreadHandler = surfaceTextureHelper.getHandler();
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturerObserver == null) {
            throw new IllegalStateException("startCapture before initialize");
        }
        this.width = width;
        this.height = height;
        this.framerate = Math.max(1, framerate);
        if (capturing) {
            return;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        capturing = true;
        firstFrame = true;
        capturerObserver.onCapturerStarted(true);
        cameraThreadHandler.post(this::captureFrame);
    }

    private void captureFrame() {
        JavaI420Buffer buffer;
        synchronized (this) {
            if (!capturing) {
                return;
            }
            buffer = JavaI420Buffer.allocate(width, height);
            ByteBuffer y = buffer.getDataY();
            for (int row = 0; row < height; row++) {
                y.put(row * buffer.getStrideY(), (byte) (row + tick));
            }
            tick++;
            captureFrameCount++;
        }
        VideoFrame frame = new VideoFrame(buffer, 0, TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        capturerObserver.onFrameCaptured(frame);
        frame.release();
        if (eventsHandler != null) {
            if (firstFrame) {
                firstFrame = false;
                eventsHandler.onFirstFrameAvailable();
            }
            eventsHandler.onFrame();
        }
        cameraThreadHandler.postDelayed(this::captureFrame, 1000 / framerate);
    }

    @Override
    public void stopCapture() {
        synchronized (this) {
            if (!capturing) {
                return;
            }
            capturing = false;
        }
        capturerObserver.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = Math.max(1, framerate);
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /** Moves capture to the camera at index; the frames keep coming from the same thread. */
    public void switchCamera(int index, boolean isFront, CameraSwitchHandler switchHandler) {
        String[] names = enumerator.getDeviceNames();
        if (index < 0 || index >= names.length) {
            if (switchHandler != null) {
                switchHandler.onCameraSwitchError("No camera at index " + index);
            }
            return;
        }
        synchronized (this) {
            cameraName = names[index];
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(names[index]);
        }
        if (switchHandler != null) {
            switchHandler.onCameraSwitchDone(enumerator.isFrontFacing(names[index]));
        }
    }

    public synchronized String getCameraName() {
        return cameraName;
    }
}
