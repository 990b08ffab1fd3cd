/*
 * Renders WebRTC video frames through SurfaceViewRenderer, adding a one-time log of the first
 * frame's rotated size and a deferred first-frame event. Nearly every override only forwards to
 * the superclass. The working part is onFirstFrameRendered, which sets a flag instead of passing
 * the event on. That flag is then released by onFrameResolutionChanged after its own superclass
 * call or, failing that, at the end of onFrame.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class HiCloudSurfaceView extends SurfaceViewRenderer {
    private final String TAG = "HiCloudSurfaceView";
    /**
     * Never set back to true, not even by release, so the size is logged once per view instance
     * rather than once per stream.
     */
    private boolean firstOnFrame = true;

    /**
     * Holds a first-frame event until the frame or resolution handling that follows it has run; it
     * is cleared before the superclass call so that each held event is raised once.
     */
    private boolean reportFirstFrameRendered = false;

    public HiCloudSurfaceView(Context context) {
        super(context);
    }

    public HiCloudSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        super.init(sharedContext, rendererEvents);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        super.init(sharedContext, rendererEvents, configAttributes, drawer);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void addFrameListener(EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawerParam) {
        super.addFrameListener(listener, scale, drawerParam);
    }

    @Override
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        super.addFrameListener(listener, scale);
    }

    @Override
    public void removeFrameListener(EglRenderer.FrameListener listener) {
        super.removeFrameListener(listener);
    }

    @Override
    public void setEnableHardwareScaler(boolean enabled) {
        super.setEnableHardwareScaler(enabled);
    }

    @Override
    public void setMirror(boolean mirror) {
        super.setMirror(mirror);
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        super.setScalingType(scalingType);
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation, RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        super.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
    }

    @Override
    public void setFpsReduction(float fps) {
        super.setFpsReduction(fps);
    }

    @Override
    public void disableFpsReduction() {
        super.disableFpsReduction();
    }

    @Override
    public void pauseVideo() {
        super.pauseVideo();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (firstOnFrame) {
            // The rotated size has the frame rotation applied, so a 640x480 frame rotated 90
            // degrees logs 480x640.
            HiCloudLog.i(TAG, "render one frame " + frame.getRotatedWidth() + "x" + frame.getRotatedHeight());
            firstOnFrame = false;
        }
        // The held-event check comes after this call, so the first-frame event is raised only once
        // this frame has been handed on for rendering.
        super.onFrame(frame);
        // A held first-frame event that no resolution change released for this frame is raised here.
        if (reportFirstFrameRendered) {
            reportFirstFrameRendered = false;
            super.onFirstFrameRendered();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void clearImage() {
        super.clearImage();
    }

    @Override
    public void onFirstFrameRendered() {
        // Does not call the superclass; the event is only recorded here, and the superclass
        // handler runs later from onFrameResolutionChanged or onFrame.
        reportFirstFrameRendered = true;
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        // The superclass resolution handling runs before the held first-frame handling.
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        if (reportFirstFrameRendered) {
            reportFirstFrameRendered = false;
            super.onFirstFrameRendered();
        }
    }
}
