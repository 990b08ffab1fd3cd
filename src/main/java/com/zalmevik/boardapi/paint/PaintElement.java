/*
 * Holds one drawable item: type 0 for a bitmap drawn at x, y, or type 1 for a path started from a
 * touch point.
 */
package com.zalmevik.boardapi.paint;

import android.graphics.Bitmap;

public final class PaintElement {

    public Bitmap bitmap;
    public float x;
    public float y;
    public HSPath path;
    public int type;

    public PaintElement(Bitmap b, float x, float y) {
        this.bitmap = b;
        this.x = x;
        this.y = y;
        this.type = 0;
    }

    public PaintElement(TouchPoint event) {
        this.path = new HSPath(event);
        this.type = 1;
    }
}
