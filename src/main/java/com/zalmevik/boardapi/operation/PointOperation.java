/*
 * Tracks a single touch position: the constructor, update and finish each overwrite one point, and
 * getLastPoint wraps it in a new SerializablePointF on each call. It reports itself as an eraser
 * but supplies no region or image.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.PointF;
import android.graphics.Region;

import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

public final class PointOperation extends EmptyOperation {
    private Constant.OpertationType type = Constant.OpertationType.GERAAU;
    public int id = -1;
    private PointF point = new PointF();
    /**
     * Set by the constructor and public, but not read inside this class.
     */
    public int index = -1;

    /**
     * Never assigned here, so getImage always returns null.
     */
    private PaintElement image = null;

    public PointOperation(TouchPoint event, int id, int index) {

        point = new PointF(event.x, event.y);
        this.id = id;
        this.index = index;
    }

    @Override
    public Constant.OpertationType getType() {
        return this.type;
    }

    @Override
    public void finish(TouchPoint event) {
        point.set(event.x,event.y);
    }

    @Override
    public void release() {

    }

    @Override public boolean update(TouchPoint event) {
        // Reports no change, returning false whatever the position.
        point.set(event.x,event.y);
        return false;
    }

    @Override
    public Region getRegion() {
        return null;
    }


    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public SerializablePointF getLastPoint() {
        return new SerializablePointF(point.x, point.y);
    }

    @Override
    public boolean isEraser() {
        return true;
    }

    @Override
    public PaintElement getImage() {
        return this.image;
    }
}
