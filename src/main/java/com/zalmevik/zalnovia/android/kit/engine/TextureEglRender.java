/*
 * Keeps the renderer state under one lock. init arms it with an events callback and zeroes the
 * last frame size, release disarms it, and setFpsReduction sets a minimum period between accepted
 * frames. onFrame reads and updates that state inside the lock, then calls the events outside it.
 * The TextureView surface callbacks only hold or drop the SurfaceTexture, and the mirror, scaling
 * and clear-colour setters only store their values.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * Renderer behind HiCloudTextureView. It takes the frames given to onFrame while it is
 * initialised and not paused, drops frames beyond the fps limit, and reports a new frame size
 * before the first frame.
 */
public class TextureEglRender implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureEglRender";
    private final String name;
    private final Object lock = new Object();
    private RendererCommon.RendererEvents events;
    private boolean initialized;
    private boolean firstFrameRendered;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    /**
     * 0 takes every frame, Long.MAX_VALUE means paused, and any other value is the period in
     * nanoseconds.
     */
    private long minRenderPeriodNs;
    private long nextRenderTimeNs;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private final float[] clearColor = new float[4];
    private SurfaceTexture surfaceTexture;

    public TextureEglRender(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            this.events = events;
            initialized = true;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            // Zeroing the last size makes the first frame after init count as a size change, so
            // onFrameResolutionChanged fires for it.
            frameRotation = 0;
        }
        HiCloudLog.d(TAG, name + " init");
    }

    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents e;
        boolean sizeChanged;
        boolean first;
        synchronized (lock) {
            if (!initialized || minRenderPeriodNs == Long.MAX_VALUE) {
                return;
            }
            long now = System.nanoTime();
            if (minRenderPeriodNs > 0) {
                if (now < nextRenderTimeNs) {
                    return;
                }
                // Adding the period to the previous due time keeps a steady cadence, and after a
                // long gap the max with now keeps frames from bunching up. At a 50 ms period, a
                // frame at 120 ms with 100 ms due sets the next due time to 150 ms, and a frame at
                // 130 ms is then dropped.
                nextRenderTimeNs = Math.max(now, nextRenderTimeNs + minRenderPeriodNs);
            }
            int width = frame.getBuffer().getWidth();
            int height = frame.getBuffer().getHeight();
            sizeChanged = width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation;
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            first = !firstFrameRendered;
            firstFrameRendered = true;
            // The callback is copied here so it is called outside the lock, and a concurrent
            // release can't null it halfway through.
            e = events;
        }
        if (e != null) {
            if (sizeChanged) {
                e.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
            if (first) {
                e.onFirstFrameRendered();
            }
        }
    }

    public void setMirror(boolean mirror) {
        synchronized (lock) {
            this.mirror = mirror;
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        synchronized (lock) {
            this.scalingType = scalingType;
        }
    }

    /** fps 0 pauses; an infinite fps takes every frame. */
    public void setFpsReduction(float fps) {
        synchronized (lock) {
            // Negative values pause as well as 0.
            if (fps <= 0) {
                minRenderPeriodNs = Long.MAX_VALUE;
            } else if (fps == Float.POSITIVE_INFINITY) {
                minRenderPeriodNs = 0;
            } else {
                // At 15 fps the period is 1,000,000,000 / 15 = 66,666,666 ns after truncation.
                minRenderPeriodNs = (long) (1_000_000_000L / fps);
            }
            // Resetting the due time makes the next frame eligible at once under the new rate.
            nextRenderTimeNs = System.nanoTime();
        }
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    public void pauseVideo() {
        setFpsReduction(0);
    }

    public void clearImage() {
        clearImage(0, 0, 0, 0);
    }

    public void clearImage(float r, float g, float b, float a) {
        synchronized (lock) {
            clearColor[0] = r;
            clearColor[1] = g;
            clearColor[2] = b;
            clearColor[3] = a;
        }
    }

    public void release() {
        synchronized (lock) {
            initialized = false;
            // Callbacks resume only after a later init supplies the events again.
            events = null;
        }
        HiCloudLog.d(TAG, name + " release");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceTexture = surface;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
