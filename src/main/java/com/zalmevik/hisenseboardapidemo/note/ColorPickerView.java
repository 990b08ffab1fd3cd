/*
 * A custom view that maps touches to an HSV colour. The top three quarters of the height pick hue
 * from x and saturation from y at full value, and the bottom quarter sets the value from x. Each
 * touch stores its point and recomputes mColor. Only on finger-up does the listener get the colour
 * and a ColorPickerDefaultData snapshot, which init and initDefaultColor later restore.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: the upper area picks hue (across) and saturation (down), the bar below it picks
 * the brightness of that colour (across). The chosen point of each part and the brightness are
 * what ColorPickerDefaultData keeps, so init restores a saved pick.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color, ColorPickerDefaultData defaultData);
    }

    private OnColorChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor;
    /**
     * The colour at the top pick point at full brightness. mColor is this colour with mSa applied
     * as the HSV value.
     */
    private int mOriginalColor;
    private int mTopX, mTopY, mBottomX, mBottomY;
    /**
     * Brightness in 0..1 taken from the bar's x; 1 leaves the top colour unchanged.
     */
    private float mSa = 1f;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3);
        mMarkPaint.setColor(Color.WHITE);
        // Only the pick points are restored here. Both colours stay 0 until initDefaultColor or a
        // touch sets them.
        init(new ColorPickerDefaultData());
    }

    /** Restores the pick points kept in data. */
    public void init(ColorPickerDefaultData data) {
        mTopX = data.getDefaultTopX();
        mTopY = data.getDefaultTopY();
        mBottomX = data.getDefaultBottomX();
        mBottomY = data.getDefaultBottomY();
        mSa = data.getDefaultSa();
    }

    /** Restores the colours kept in data. */
    public void initDefaultColor(ColorPickerDefaultData data) {
        mColor = data.getDefaultColor();
        mOriginalColor = data.getDefaultOriginalColor();
    }

    public void setOnColorChangedListenner(OnColorChangedListener listener) {
        mListener = listener;
    }

    private int paletteHeight() {
        // For example, a height of 400 gives a palette of rows 0..299 and a bar of rows 300..399.
        return getHeight() * 3 / 4;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private int colorAt(int x, int y) {
        // Math.max(1, ...) avoids dividing by zero before layout. With a width of 600, x = 300
        // gives hue 180. y = 0 gives saturation 1, and y at the palette height gives 0, which is
        // white.
        float hue = 360f * clamp(x, 0, getWidth()) / Math.max(1, getWidth());
        float sat = 1f - (float) clamp(y, 0, paletteHeight()) / Math.max(1, paletteHeight());
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    private int applyBrightness(int color, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Each event picks its area from its own y, so a drag that crosses the border switches
        // from picking the colour to picking brightness mid-gesture.
        if (y < paletteHeight()) {
            mTopX = clamp(x, 0, getWidth());
            mTopY = clamp(y, 0, paletteHeight());
            mOriginalColor = colorAt(mTopX, mTopY);
        } else {
            mBottomX = clamp(x, 0, getWidth());
            // Stored relative to the top of the bar rather than the view.
            mBottomY = clamp(y - paletteHeight(), 0, getHeight() - paletteHeight());
            mSa = (float) mBottomX / Math.max(1, getWidth());
        }
        // Recomputed for either area, so moving the brightness keeps hue and saturation, and
        // picking a new colour keeps the brightness.
        mColor = applyBrightness(mOriginalColor, mSa);
        invalidate();
        // Down and move events only redraw; the listener hears only the final point.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onColorChanged(mColor, new ColorPickerDefaultData(mColor, mOriginalColor,
                    mTopX, mTopY, mBottomX, mBottomY, mSa));
        }
        // Returning true claims the gesture, so the move and up events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int ph = paletteHeight();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Stops at 0, 60, ... 300 and 360 mod 360 = 0 give seven stops from red back to red,
            // matching hue 0 at the left edge and 360 at the right.
            hues[i] = Color.HSVToColor(new float[]{60f * i % 360f, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, ph, mPaint);
        // White fades in downward over the hue band, matching colorAt: fully saturated at the top,
        // white at the bottom.
        mPaint.setShader(new LinearGradient(0, 0, 0, ph, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, ph, mPaint);
        // The bar runs from black to the top colour at full value, so its x reads as brightness.
        mPaint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, mOriginalColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, ph, w, getHeight(), mPaint);
        mPaint.setShader(null);
        canvas.drawCircle(mTopX, mTopY, 10, mMarkPaint);
        // The bar marker is drawn at the bar's vertical centre; mBottomY does not affect drawing.
        canvas.drawCircle(mBottomX, ph + (getHeight() - ph) / 2f, 10, mMarkPaint);
    }
}
