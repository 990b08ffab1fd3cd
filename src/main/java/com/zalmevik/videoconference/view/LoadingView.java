/*
 * Draws a 270-degree white arc whose start angle a ValueAnimator turns through 360 degrees each
 * second, at a steady rate and without end. startAnimation creates the animator only once.
 * detachView, also called when the view leaves its window, cancels and drops the animator, so a
 * later startAnimation can begin afresh.
 */
package com.zalmevik.videoconference.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc shown by the loading dialog.
 */
public class LoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private float mStartAngle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // A 4dp stroke; at density 2 that is 8 pixels.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts turning the arc; a running animation is left as it is.
     */
    public void startAnimation() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mStartAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /**
     * Stops the animation and lets go of it.
     */
    public void detachView() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        detachView();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke width on every side because a stroke is centred on
        // its path. With an 8-pixel stroke, the arc's outer edge then touches the view's bounds
        // instead of losing 4 pixels to clipping.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, mStartAngle, 270f, false, mPaint);
    }
}
