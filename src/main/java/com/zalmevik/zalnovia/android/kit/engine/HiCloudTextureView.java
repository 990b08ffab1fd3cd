/*
 * Shows WebRTC video in a TextureView by handing every frame and most settings to a
 * TextureEglRender, which is also registered for the surface texture callbacks. The constructor
 * reads the optional bkColor attribute and clears the surface to that colour. The caller then
 * calls init on the main thread with an EGL context and an optional event listener. Renderer
 * events that reach this view are forwarded to that listener when one was set.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.R;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class HiCloudTextureView extends TextureView implements VideoSink, RendererCommon.RendererEvents {
    private static final String TAG = "SurfaceViewRenderer";

    /**
     * Computed in a field initializer, after the View constructor has run; an id with no resource
     * entry throws NotFoundException, which getResourceName turns into an empty string.
     */
    private final String resourceName = this.getResourceName();
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();
    private final TextureEglRender eglRenderer;
    private RendererCommon.RendererEvents rendererEvents;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private boolean enableFixedSize;
    private int surfaceWidth;
    private int surfaceHeight;

    private int bkColor;

    public HiCloudTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The renderer is created before the listener is registered and before the clearImage call
        // below, since both use it.
        this.eglRenderer = new TextureEglRender(this.resourceName);
        setSurfaceTextureListener(this.eglRenderer);

        TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.HiCloudTextureView);
        // Defaults to 0x00000000, fully transparent black.
        bkColor = attr.getColor(R.styleable.HiCloudTextureView_bkColor,0x00000000);
        attr.recycle();
        // Colour components are 0-255 ints scaled to 0-1 floats; for example, 0xFF336699 clears to
        // r=0.2, g=0.4, b=0.6, a=1.0.
        clearImage(Color.red(bkColor) / 255f,
                Color.green(bkColor) / 255f,
                Color.blue(bkColor) / 255f,
                Color.alpha(bkColor) / 255f);

        HiCloudLog.d(TAG, "HiCloudTextureView "+this+" "+this.eglRenderer);
    }

    public HiCloudTextureView(Context context) {
        this(context, null);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // Uses the plain EGL config and a rectangle drawer as defaults.
        this.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        // ThreadUtils.checkIsOnMainThread throws when called off the main thread; the same guard
        // protects both setScalingType variants.
        ThreadUtils.checkIsOnMainThread();
        this.rendererEvents = rendererEvents;
        this.rotatedFrameWidth = 0;
        this.rotatedFrameHeight = 0;
        // This view is passed to the renderer as well, and its onFirstFrameRendered and
        // onFrameResolutionChanged forward to rendererEvents only when it is non-null.
        this.eglRenderer.init(sharedContext, this, configAttributes, drawer);
    }

    public void setFpsReduction(float fps) {
        this.eglRenderer.setFpsReduction(fps);
    }
    public void disableFpsReduction() {
        this.eglRenderer.disableFpsReduction();
    }
    public void pauseVideo() {
        this.eglRenderer.pauseVideo();
    }
    private String getResourceName() {
        try {
            return this.getResources().getResourceEntryName(this.getId()) + "";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
    @Override
    public void onFrame(VideoFrame videoFrame) {
        this.eglRenderer.onFrame(videoFrame);
    }
    @Override
    public void onFirstFrameRendered() {
        if (this.rendererEvents != null) {
            this.rendererEvents.onFirstFrameRendered();
        }
    }
    public void setMirror(boolean mirror) {
        this.eglRenderer.setMirror(mirror);
    }
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.setScalingType(scalingType);
        this.requestLayout();
        // Unlike the two-argument variant below, which changes only videoLayoutMeasure, this one
        // also passes the scaling type to the renderer.
        if (eglRenderer != null) {
            this.eglRenderer.setScalingType(scalingType);
        }
    }
    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation, RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        ThreadUtils.checkIsOnMainThread();
        this.videoLayoutMeasure.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        this.requestLayout();
    }
    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (this.rendererEvents != null) {
            this.rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }
    public void clearImage() {
        this.eglRenderer.clearImage();
    }
    public void clearImage(float r, float g, float b, float a) {
        this.eglRenderer.clearImage(r,g,b,a);
    }
    public void release() {
        this.eglRenderer.release();
    }
}
