/*
 * Base for drawable elements built on an android Path, plus a test of a four-cornered shape
 * against an eraser rectangle and a growable point buffer. PointArray stores coordinates
 * interleaved as x, y in one float array, so its size and capacity count floats, not points. Its
 * getPoint and its iterator each hand back one reused PointF, so a caller that keeps a point must
 * copy it before the next call.
 */
package com.zalmevik.boardapi.page;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zalmevik.boardapi.command.DisplayElement;
import com.java.awt.Polygon;

import java.util.Iterator;

public abstract class CustomDisplayPath extends DisplayElement<Path> {

    public enum PointStatus {
        normal, erasered
    }

    public CustomDisplayPath(Path path, Paint paint) {
        super(path, paint);
    }

    /**
     * Builds a polygon from the four vertices and returns true when the polygon intersects the
     * rectangle, passed as left, top, width and height. It also returns true when any single
     * vertex lies inside the rectangle, so a shape lying wholly inside the eraser area still
     * counts as hit.
     */
    private boolean isIntersectSides(RectF erasedRectF, int x0, int x1, int x2, int x3,
                                     int y0, int y1, int y2, int y3) {
        int mXPoints[] = {x0, x1, x2, x3};
        int mYPoints[] = {y0, y1, y2, y3};
        int mNPoints = mXPoints.length;
        Polygon mPolygon = new Polygon(mXPoints, mYPoints, mNPoints);
        return (mPolygon.intersects(erasedRectF.left, erasedRectF.top, erasedRectF.width(),
                erasedRectF.height()) || erasedRectF.contains(mXPoints[0], mYPoints[0])
                || erasedRectF.contains(mXPoints[1], mYPoints[1])
                || erasedRectF.contains(mXPoints[2], mYPoints[2]) || erasedRectF
                    .contains(mXPoints[3], mYPoints[3]));
    }

    public static final class PointArray implements Iterable<PointF> {
        private PointF tempPoint = new PointF();
        public float[] points;
        public int capacity;
        /**
         * Number of floats in use, two per point, so three stored points give a size of 6.
         */
        public int size;

        public PointArray() {
            this(128);
        }

        private PointArray(int capacity) {
            points = new float[capacity];
            this.capacity = capacity;
        }

        public PointArray(PointArray orginal) {
            this(orginal.capacity);
            // Only the first size floats are copied, and the new buffer takes the original's
            // capacity, so later growth follows the same steps.
            System.arraycopy(orginal.points, 0, points, 0, orginal.size);
            size = orginal.size;
        }

        public final PointF getPoint(int index) {
            synchronized (this) {
                // Turns the point index into a float offset: point 3 reads points[6] and points[7]
                // and is only allowed when size is above 6.
                index <<= 1;
                if (index >= size) {
                    throw new ArrayIndexOutOfBoundsException(index);
                }
                tempPoint.x = points[index];
                tempPoint.y = points[index + 1];
                return tempPoint;
            }
        }

        public final void addPoint(float x, float y) {
            // Grows by 128 floats, or 64 points, when the new pair would not fit. At size 128 and
            // capacity 128 the buffer becomes 256 and the 128 used floats are copied over.
            if (size + 2 > capacity) {
                capacity += 128;
                float old_points[] = points;
                points = new float[capacity];
                System.arraycopy(old_points, 0, points, 0, size);
            }
            points[size++] = x;
            points[size++] = y;
        }

        public final void addPoint(PointF point) {
            addPoint(point.x, point.y);
        }

        final class PointIterator implements Iterator {
            private int index;
            private PointF point;

            PointIterator() {
                index = 0;
                point = new PointF();
            }

            @Override
            public final boolean hasNext() {
                return index < size;
            }

            @Override
            public final Object next() {
                point.x = points[index++];
                point.y = points[index++];
                return point;
            }

            @Override
            public final void remove() {
            }
        }

        @Override
        public final Iterator<PointF> iterator() {
            return new PointIterator();
        }
    }
}
