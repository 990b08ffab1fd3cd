/*
 * An android Path that also records its input points, so a stroke can be serialized and redrawn.
 * moveTo records a start point, rewind(x, y) records an end point and addPointF records a plain
 * point, while quadTo only draws. clone, rebuildPath and delPathPoint redraw the recorded points
 * as quadratic segments. Each segment uses the earlier point as control and ends at the midpoint
 * to the next point. The point list is a CopyOnWriteArrayList, so it can be iterated while another
 * thread appends to it.
 */
package com.zalmevik.boardapi.paint;

import android.graphics.Path;

import com.zalmevik.boardapi.util.BoardLog;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPath extends Path implements Serializable {
    private static final long serialVersionUID = -2518368079082766453L;
    private int actionId;
    private int pressureAxis;
    private CopyOnWriteArrayList<SerializablePointF> pointFs = new CopyOnWriteArrayList<SerializablePointF>();
    private boolean mIsGestureEraser = false;

    public HSPath() {
        super();
    }

    public HSPath(TouchPoint event) {
        super();
        this.actionId = event.actionId;
        BoardLog.log("touchsize", "********event.touchMajor=" + event.touchMajor);
        BoardLog.log("touchsize", "********event.touchMinor=" + event.touchMinor);
        // A touch counts as a gesture eraser when touchMajor times touchMinor is over 1000, so 30
        // by 40 gives 1200. It also counts when touchMajor is over 41 and touchMinor is over 10:
        // 45 by 12 gives only 540 but passes this second test. pressureAxis is set only in these
        // two cases.
        if (event.touchMajor * event.touchMinor > 1000) {// 面积超过此值判定为手势擦
            mIsGestureEraser = true;
            this.pressureAxis = (int) event.pressure;
        } else if (event.touchMajor > 41 && event.touchMinor > 10) {
            mIsGestureEraser = true;
            this.pressureAxis = (int) event.pressure;
        }
        // Goes through the overridden moveTo, so the first touch is recorded as a start point.
        moveTo(event.x, event.y);
    }

    public HSPath(HSPath src) {
        super(src);
        this.actionId = src.actionId;
        // Only actionId and the point coordinates carry over, and every copied point gets the
        // default normal type.
        for (SerializablePointF pointF : src.pointFs) {
            SerializablePointF pf = new SerializablePointF(pointF.x, pointF.y);
            pointFs.add(pf);
        }
    }

    public void addPointF(float x, float y) {
        SerializablePointF point = new SerializablePointF(x, y);
        this.pointFs.add(point);
    }

    public void addPointF(TouchPoint event) {
        SerializablePointF point = new SerializablePointF(event.x, event.y);
        this.pointFs.add(point);
    }

    @Override
    public HSPath clone() {
        HSPath newHsPath = new HSPath();
        newHsPath.actionId = actionId;
        BoardLog.log("drawtemppath", "***********pointFs.size()=" + pointFs.size());
        if (pointFs.size() > 0) {
            SerializablePointF pointf = pointFs.get(0);
        	newHsPath.moveTo(pointf.x, pointf.y);
            // For points (0,0) then (10,20) this draws a curve with control (0,0) ending at
            // (5,10), so the curve stops at the last midpoint rather than at the last point.
            for (int i = 1; i < pointFs.size(); i++) {
                SerializablePointF pointf_pre = pointFs.get(i - 1);
                SerializablePointF pointf_cur = pointFs.get(i);
                float mx = (pointf_pre.x + pointf_cur.x) / 2;
                float my = (pointf_pre.y + pointf_cur.y) / 2;
                newHsPath.quadTo(pointf_pre.x, pointf_pre.y, mx, my);
                newHsPath.addPointF(pointf_cur.x, pointf_cur.y);
            }
        }
        return newHsPath;
    }

    public void delPath() {
        this.reset();
        pointFs.clear();
    }

    public void delPathPoint() {
        this.rewind();
        BoardLog.log("testwm", "*********pointFs.size()=" + pointFs.size());
        // rewind above cleared the geometry but kept the recorded points. With four or more points
        // the curve is redrawn from the first point up to the third-last, so five points give two
        // segments and the last two points are left out. With three or fewer points the path stays
        // empty.
        if (pointFs.size() > 3) {
            // A copy, so moving it along the stroke leaves the recorded first point unchanged.
            SerializablePointF pointf = new SerializablePointF(pointFs.get(0).x, pointFs.get(0).y);
            moveTo(pointf.x, pointf.y);
            for (int i = 1; i < pointFs.size() - 2; i++) {
                SerializablePointF pointf_cur = pointFs.get(i);
                float mx = (pointf_cur.x + pointf.x) / 2;
                float my = (pointf_cur.y + pointf.y) / 2;
                this.quadTo(pointf.x, pointf.y, mx, my);
                pointf.x = pointf_cur.x;
                pointf.y = pointf_cur.y;
            }
        }
    }

    public void dispose() {
        actionId = -1;
    }

    public int getActionId() {
        return actionId;
    }

    public boolean getIsGestureEraser() {
        return mIsGestureEraser;
    }

    public SerializablePointF getPointF(int location) {
        return this.pointFs.get(location);
    }

    public CopyOnWriteArrayList<SerializablePointF> getPointFs() {
        return pointFs;
    }

    public int getpressureAxis() {
        return this.pressureAxis;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        this.pointFs.add(new SerializablePointF(x, y, SerializablePointF.PointType.startPoint));
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
    }

    public void rebuildPath() {
        // Keeps the old list, starts a fresh one and replays the old points into it. moveTo and
        // addPointF refill the new list as the curve is drawn, so only the first point keeps a
        // start type.
        List<SerializablePointF> oldpointFs = this.pointFs;
        reset();
        pointFs = new CopyOnWriteArrayList<SerializablePointF>();
        if (oldpointFs.size() > 0) {
            // The old first element is reused as the running previous point and is overwritten as
            // the walk moves on.
            SerializablePointF temp_pointf_pre = oldpointFs.get(0);
            moveTo(temp_pointf_pre.x, temp_pointf_pre.y);
            for (int i = 1; i < oldpointFs.size(); i++) {
                SerializablePointF pointf_cur = oldpointFs.get(i);
                float mx = (pointf_cur.x + temp_pointf_pre.x) / 2;
                float my = (pointf_cur.y + temp_pointf_pre.y) / 2;
                this.quadTo(temp_pointf_pre.x, temp_pointf_pre.y, mx, my);
                temp_pointf_pre.x = pointf_cur.x;
                temp_pointf_pre.y = pointf_cur.y;
                this.addPointF(pointf_cur.x, pointf_cur.y);
            }
        }
    }

    public void rewind(float x, float y) {
        // The end marker is added before the geometry is cleared, and the point list itself is
        // kept.
        pointFs.add(new SerializablePointF(x, y, SerializablePointF.PointType.endPoint));
        rewind();
    }

}
