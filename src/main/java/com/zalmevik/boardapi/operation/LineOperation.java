/*
 * Records a freehand stroke in two paths, its own and the one inside its drawable element. A move
 * of 3 px or more adds a quadratic segment, and a smaller move over 1 px adds a straight one. It
 * also notes when the stroke leaves a 20 px zone around its start, reporting that through update's
 * return value and isEraser. finish rebuilds the region from the path.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.RectF;
import android.graphics.Region;

import com.zalmevik.boardapi.paint.HSPath;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

public final class LineOperation extends EmptyOperation {

    private Constant.OpertationType type = Constant.OpertationType.LERA;
    private int id = -1;
    private HSPath path;
    private Region region;
    float lastX, lastY;
    private float startX, startY;
    /**
     * Set once the stroke strays more than 20 px from the start on either axis; cleared by finish.
     */
    private boolean moved = false;

    private PaintElement image = null;


    public LineOperation(TouchPoint event, int id) {
        path = new HSPath(event);
        region = new Region();
        this.lastX = event.x;
        this.lastY = event.y;
        startX = event.x;
        startY = event.y;
        this.id = id;
        image = new PaintElement(event);
    }

    @Override
    public Constant.OpertationType getType() {
        return this.type;
    }

    /**
     * Region.setPath fills the region with the area the path encloses, clipped to the path's
     * bounding box truncated to ints.
     */
    @Override
    public void finish(final TouchPoint event) {
        moved = false;
        if (path != null) {
            RectF rf = new RectF();
            path.computeBounds(rf, true);
            region.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
        }
    }

    @Override public void release() {
        image = null;
    }

    /**
     * Returns true only on the call where moved first turns on. From start (100,100), an event at
     * (125,105) has dx 25 > 20, so that call returns true and later calls return false.
     */
    @Override public boolean update(final TouchPoint event) {
        boolean changed = false;
        if (!moved) {
            float x = event.x - startX;
            float y = event.y - startY;
            if (Math.abs(x) > 20 || Math.abs(y) > 20) {
                moved = true;
                changed = true;
            }
        }
        if (this.path != null) {
            SerializablePointF last = this.path.getPointF(path.getPointFs().size() - 1);
            float x1 = last.x;
            float y1 = last.y;
            float dx = Math.abs(event.x - x1);
            float dy = Math.abs(event.y - y1);
            // From last (100,100) to (125,105) this adds a curve controlled by (100,100) ending at
            // (112.5,102.5), then records (125,105); moves of 1 px or less on both axes are
            // dropped.
            if (dx >= 3 || dy >= 3) {
                float cx = (event.x + x1) / 2;
                float cy = (event.y + y1) / 2;
                path.quadTo(x1, y1, cx, cy);
                path.addPointF(event.x, event.y);

            } else {
                if (dx > 1 || dy > 1) {
                    path.lineTo(event.x, event.y);
                    path.addPointF(event.x, event.y);
                }
            }

            if (image != null && image.path != null) {

                SerializablePointF last1 = image.path.getPointF(image.path.getPointFs().size() - 1);
                float x2 = last1.x;
                float y2 = last1.y;
                float dx1 = Math.abs(event.x - x2);
                float dy1 = Math.abs(event.y - y2);
                if (dx1 >= 3 || dy1 >= 3) {
                    float cx1 = (event.x + x2) / 2;
                    float cy1 = (event.y + y2) / 2;
                    image.path.quadTo(x2, y2, cx1, cy1);
                }else {
                    // A move of 1 px or less returns early, so image.path skips the point just as
                    // path did.
                    if (!(dx1 > 1 || dy1 > 1)) {
                        return changed;
                    }
                    image.path.lineTo(event.x, event.y);
                }
                image.path.addPointF(event.x, event.y);
            }
        }
        return changed;
    }

    @Override
    public Region getRegion() {
        return this.region;
    }


    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean isEraser() {
        return moved;
    }

    @Override
    public PaintElement getImage() {
        return this.image;
    }

}
