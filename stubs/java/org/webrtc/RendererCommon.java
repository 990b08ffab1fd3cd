// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import android.graphics.Point;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public interface GlDrawer {
        void release();
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    private static final float BALANCED_VISIBLE_FRACTION = 0.5625f;

    /** Works out a view size from the frame aspect ratio and the scaling type. */
    public static class VideoLayoutMeasure {
        private ScalingType scalingTypeMatchOrientation = ScalingType.SCALE_ASPECT_BALANCED;
        private ScalingType scalingTypeMismatchOrientation = ScalingType.SCALE_ASPECT_BALANCED;

        public void setScalingType(ScalingType scalingType) {
            setScalingType(scalingType, scalingType);
        }

        public void setScalingType(ScalingType match, ScalingType mismatch) {
            scalingTypeMatchOrientation = match;
            scalingTypeMismatchOrientation = mismatch;
        }

        public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
            int maxWidth = android.view.View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
            int maxHeight = android.view.View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
            if (frameWidth == 0 || frameHeight == 0 || maxWidth == 0 || maxHeight == 0) {
                return new Point(maxWidth, maxHeight);
            }
            float frameAspect = frameWidth / (float) frameHeight;
            float displayAspect = maxWidth / (float) maxHeight;
            ScalingType type = (frameAspect > 1f) == (displayAspect > 1f) ? scalingTypeMatchOrientation
                    : scalingTypeMismatchOrientation;
            float minVisible = type == ScalingType.SCALE_ASPECT_FIT ? 1f
                    : type == ScalingType.SCALE_ASPECT_FILL ? 0f : BALANCED_VISIBLE_FRACTION;
            if (minVisible == 0f) {
                return new Point(maxWidth, maxHeight);
            }
            int w = Math.min(maxWidth, Math.round(maxHeight / minVisible * frameAspect));
            int h = Math.min(maxHeight, Math.round(maxWidth / minVisible / frameAspect));
            // Unlike the library, a dimension whose measure spec is EXACTLY is not reset to its
            // full maximum here, so the result can be smaller than an exact spec.
            return new Point(w, h);
        }
    }
}
