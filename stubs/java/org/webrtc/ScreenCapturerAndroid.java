// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Screen capturer. There is no screen to read on the JVM, so it hands out blank I420 frames of
 * the requested size at the requested rate, as a screen that does not change would.
 */
public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private volatile boolean capturing;
    private int width;
    private int height;
    private int intervalMs;
    private boolean disposed;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        checkNotDisposed();
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        }
        this.capturerObserver = capturerObserver;
        if (surfaceTextureHelper == null) {
            throw new RuntimeException("surfaceTextureHelper not set.");
        }
        this.surfaceTextureHelper = surfaceTextureHelper;
    }

    @Override
    public synchronized void startCapture(int width, int height, int fps) {
        checkNotDisposed();
        this.width = width;
        this.height = height;
        // Paces the blank frames by the requested rate, so 30 fps gives a frame every 33 ms and 0
        // fps counts as 1; the library ignores the rate here and in changeCaptureFormat,
        // delivering frames as the screen changes.
        this.intervalMs = 1000 / Math.max(1, fps);
        capturing = true;
        capturerObserver.onCapturerStarted(true);
        surfaceTextureHelper.getHandler().post(this::deliverFrame);
    }

    private void deliverFrame() {
        if (!capturing) {
            return;
        }
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        VideoFrame frame = new VideoFrame(buffer, 0, TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        capturerObserver.onFrameCaptured(frame);
        frame.release();
        Handler handler = surfaceTextureHelper.getHandler();
        handler.postDelayed(this::deliverFrame, intervalMs);
    }

    @Override
    public synchronized void stopCapture() {
        checkNotDisposed();
        if (capturing) {
            capturing = false;
            capturerObserver.onCapturerStopped();
            if (mediaProjectionCallback != null) {
                mediaProjectionCallback.onStop();
            }
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int fps) {
        checkNotDisposed();
        this.width = width;
        this.height = height;
        this.intervalMs = 1000 / Math.max(1, fps);
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
