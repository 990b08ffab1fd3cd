/*
 * Reusable touch input buffer: x and y arrays with fixed room for 32 points, a point count and one
 * PointerCoords.
 */
package com.zalmevik.boardapi.paint;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

public final class PointBuffer {
    /* 输入坐标 */
    public float[] xs;

    /* 输入坐标 */
    public float[] ys;

    /* 输入坐标数目 */
    public int pointCount;

    @SuppressLint("NewApi")
    public MotionEvent.PointerCoords coords;

    public PointBuffer() {
        xs = new float[32];
        ys = new float[32];
        coords = new MotionEvent.PointerCoords();
    }
}
