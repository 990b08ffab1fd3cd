/*
 * Snapshot of one pointer's position and contact shape, read from a MotionEvent or built from
 * plain coordinates with default shape values.
 */
package com.zalmevik.boardapi.paint;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

public final class TouchPoint {
    public int pointerId;
    public float x;
    public float y;
    public float size;// 触点大小
    public float touchMajor;// 触点的长轴直径
    public float touchMinor;// 触点的短轴直径
    public float lastTouchMajor;// 上一触点的长轴直径
    public float orientation;// 较长轴的方向
    public int actionId;
    public float pressure;

    /**
     * Builds a synthetic point with size and pressure 1, both axes 2 and orientation 0; actionId
     * copies pointerId.
     */
    public TouchPoint(int pointerId, int x, int y) {
        this.pointerId = pointerId;
        this.x = x;
        this.y = y;
        this.size = 1;
        this.touchMajor = 2;
        this.touchMinor = 2;
        this.lastTouchMajor = touchMajor;
        this.orientation = 0;
        this.actionId = pointerId;
        this.pressure = 1;
    }

    @SuppressLint("NewApi")
    public TouchPoint(MotionEvent event, int p) {
        this.pointerId = event.getPointerId(p);
        this.x = event.getX(p);
        this.y = event.getY(p);
        this.size = event.getSize(p);
        this.touchMajor = event.getTouchMajor(p);
        this.touchMinor = event.getTouchMinor(p);
        // In both constructors lastTouchMajor starts equal to the current major axis.
        this.lastTouchMajor = touchMajor;
        this.orientation = event.getOrientation(p);
        this.actionId = event.getPointerId(p);
        this.pressure = event.getPressure(p);
    }
}
