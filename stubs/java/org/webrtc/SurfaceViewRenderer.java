// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A SurfaceView that takes video frames. Without GL nothing is drawn: a frame counts as
 * rendered when it is taken (not paused, not dropped by the fps limit), and the renderer
 * reports the first one and every change of the frame size.
 */
public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoSink, RendererCommon.RendererEvents {
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();
    private final List<Object[]> frameListeners = new CopyOnWriteArrayList<>();
    private RendererCommon.RendererEvents rendererEvents;
    private volatile boolean initialized;
    private volatile boolean firstFrameRendered;
    private volatile boolean paused;
    private volatile long minRenderPeriodNs;
    private long nextRenderTimeNs;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private boolean mirror;
    private boolean enableFixedSize;
    private float clearR, clearG, clearB, clearA;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The config attributes and drawer are ignored in this stub, since nothing is drawn; the
     * library builds its EGL renderer from them.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        ThreadUtils.checkIsOnMainThread();
        this.rendererEvents = rendererEvents;
        synchronized (this) {
            rotatedFrameWidth = 0;
            rotatedFrameHeight = 0;
            firstFrameRendered = false;
            paused = false;
        }
        initialized = true;
    }

    public void release() {
        initialized = false;
        frameListeners.clear();
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawerParam) {
        frameListeners.add(new Object[]{listener, scale});
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        addFrameListener(listener, scale, null);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        for (Object[] entry : frameListeners) {
            if (entry[0] == listener) {
                frameListeners.remove(entry);
            }
        }
    }

    /**
     * Only stored in this stub; the library also sets the surface holder's fixed size to the frame
     * size when this is on.
     */
    public void setEnableHardwareScaler(boolean enabled) {
        enableFixedSize = enabled;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        videoLayoutMeasure.setScalingType(scalingType);
        requestLayout();
    }

    public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation, RendererCommon.ScalingType scalingTypeMismatchOrientation) {
        videoLayoutMeasure.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
        requestLayout();
    }

    public void setFpsReduction(float fps) {
        synchronized (this) {
            paused = fps == 0f;
            minRenderPeriodNs = fps <= 0f || fps == Float.POSITIVE_INFINITY ? 0 : (long) (1_000_000_000L / fps);
            nextRenderTimeNs = System.nanoTime();
        }
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    public void pauseVideo() {
        setFpsReduction(0f);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        boolean first;
        boolean sizeChanged;
        synchronized (this) {
            if (!initialized || paused) {
                return;
            }
            long now = System.nanoTime();
            if (minRenderPeriodNs > 0) {
                if (now < nextRenderTimeNs) {
                    return;
                }
                nextRenderTimeNs += minRenderPeriodNs;
                if (nextRenderTimeNs < now) {
                    nextRenderTimeNs = now;
                }
            }
            first = !firstFrameRendered;
            firstFrameRendered = true;
            sizeChanged = rotatedFrameWidth != frame.getRotatedWidth() || rotatedFrameHeight != frame.getRotatedHeight();
            rotatedFrameWidth = frame.getRotatedWidth();
            rotatedFrameHeight = frame.getRotatedHeight();
        }
        // In this stub listeners get a grey luma image on the thread that called onFrame, whereas
        // the library renders the frame in colour and calls them from its render thread.
        for (Object[] entry : frameListeners) {
            frameListeners.remove(entry);
            ((EglRenderer.FrameListener) entry[0]).onFrame(toBitmap(frame, (Float) entry[1]));
        }
        if (first) {
            onFirstFrameRendered();
        }
        // The library also stores the new rotated size and requests a layout on the UI thread
        // here; this stub only forwards the event, so onMeasure picks up the size on the next
        // layout pass that something else requests.
        if (sizeChanged) {
            onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
    }

    /** The frame's luma as a grey bitmap, scaled. */
    private static Bitmap toBitmap(VideoFrame frame, float scale) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int w = Math.max(1, (int) (i420.getWidth() * scale));
        int h = Math.max(1, (int) (i420.getHeight() * scale));
        int[] pixels = new int[w * h];
        ByteBuffer y = i420.getDataY();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int v = y.get((int) (row / scale) * i420.getStrideY() + (int) (col / scale)) & 0xff;
                pixels[row * w + col] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        i420.release();
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public void clearImage() {
        clearImage(0, 0, 0, 0);
    }

    public void clearImage(float r, float g, float b, float a) {
        clearR = r;
        clearG = g;
        clearB = b;
        clearA = a;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        android.graphics.Point size;
        synchronized (this) {
            size = videoLayoutMeasure.measure(widthSpec, heightSpec, rotatedFrameWidth, rotatedFrameHeight);
        }
        setMeasuredDimension(size.x, size.y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onFirstFrameRendered() {
        if (rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }
}
