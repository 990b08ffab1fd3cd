// Stands in for the native (Skia) side of android.graphics.Region, which Robolectric's legacy
// graphics leave empty: a region is kept as a union of rectangles. Only the calls the whiteboard's
// eraser makes are answered: set, copy, union/intersect/replace, contains, quickReject, isEmpty,
// getBounds.
package com.zalmevik.boardapi.shadows;

import android.graphics.Rect;
import android.graphics.Region;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(Region.class)
public class ShadowRegion {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, List<Rect>> REGIONS = new ConcurrentHashMap<>();

    @RealObject
    private Region realRegion;

    private static List<Rect> rects(long handle) {
        List<Rect> rects = REGIONS.get(handle);
        return rects != null ? rects : new ArrayList<Rect>();
    }

    private List<Rect> own() {
        return rects(realRegion.mNativeRegion);
    }

    private static List<Rect> copy(List<Rect> rects) {
        List<Rect> out = new ArrayList<>();
        for (Rect r : rects) {
            out.add(new Rect(r));
        }
        return out;
    }

    private static Rect bounds(List<Rect> rects) {
        Rect bounds = new Rect();
        for (Rect r : rects) {
            bounds.union(r);
        }
        return bounds;
    }

    private static List<Rect> combine(List<Rect> a, List<Rect> b, int op) {
        List<Rect> out = new ArrayList<>();
        // Union here keeps overlapping rectangles side by side instead of merging them into
        // disjoint bands as Skia does; isEmpty, contains, quickReject and getBounds give the same
        // answers either way.
        if (op == Region.Op.UNION.ordinal()) {
            out.addAll(copy(a));
            out.addAll(copy(b));
        } else if (op == Region.Op.INTERSECT.ordinal()) {
            for (Rect ra : a) {
                for (Rect rb : b) {
                    Rect r = new Rect(ra);
                    if (r.intersect(rb)) {
                        out.add(r);
                    }
                }
            }
        } else if (op == Region.Op.REPLACE.ordinal()) {
            out.addAll(copy(b));
        } else {
            throw new UnsupportedOperationException("Region op " + op);
        }
        return out;
    }

    @Implementation
    protected static long nativeConstructor() {
        long handle = NEXT.getAndIncrement();
        REGIONS.put(handle, new ArrayList<Rect>());
        return handle;
    }

    @Implementation
    protected static void nativeDestructor(long handle) {
        REGIONS.remove(handle);
    }

    @Implementation
    protected static void nativeSetRegion(long dst, long src) {
        REGIONS.put(dst, copy(rects(src)));
    }

    @Implementation
    protected static boolean nativeSetRect(long dst, int left, int top, int right, int bottom) {
        List<Rect> rects = new ArrayList<>();
        if (left < right && top < bottom) {
            rects.add(new Rect(left, top, right, bottom));
        }
        REGIONS.put(dst, rects);
        return !rects.isEmpty();
    }

    @Implementation
    protected static boolean nativeGetBounds(long handle, Rect out) {
        out.set(bounds(rects(handle)));
        return !out.isEmpty();
    }

    @Implementation
    protected static boolean nativeOp(long dst, int left, int top, int right, int bottom, int op) {
        List<Rect> rect = new ArrayList<>();
        if (left < right && top < bottom) {
            rect.add(new Rect(left, top, right, bottom));
        }
        List<Rect> out = combine(rects(dst), rect, op);
        REGIONS.put(dst, out);
        return !out.isEmpty();
    }

    @Implementation
    protected static boolean nativeOp(long dst, Rect rect, long region, int op) {
        List<Rect> first = new ArrayList<>();
        if (!rect.isEmpty()) {
            first.add(new Rect(rect));
        }
        List<Rect> out = combine(first, rects(region), op);
        REGIONS.put(dst, out);
        return !out.isEmpty();
    }

    @Implementation
    protected static boolean nativeOp(long dst, long region1, long region2, int op) {
        List<Rect> out = combine(rects(region1), rects(region2), op);
        REGIONS.put(dst, out);
        return !out.isEmpty();
    }

    @Implementation
    protected boolean isEmpty() {
        return own().isEmpty();
    }

    @Implementation
    protected boolean contains(int x, int y) {
        for (Rect r : own()) {
            if (r.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected boolean quickReject(int left, int top, int right, int bottom) {
        List<Rect> rects = own();
        return rects.isEmpty() || left >= right || top >= bottom
                || !Rect.intersects(bounds(rects), new Rect(left, top, right, bottom));
    }
}
