package com.zalmevik.zalnovia.android.kit.engine;

import android.graphics.Bitmap;

/**
 * A watermark bitmap and where it goes on a frame: x, y, width and height, each a fraction of
 * the frame.
 */
public class WaterMark {
    private Bitmap waterMark;
    private final float[] position = new float[4];

    public void setWaterMark(Bitmap bitmap, float relativeX, float relativeY, float scaleWidth, float scaleHeight) {
        waterMark = bitmap;
        position[0] = relativeX;
        position[1] = relativeY;
        position[2] = scaleWidth;
        position[3] = scaleHeight;
    }

    public Bitmap getWaterMark() {
        return waterMark;
    }

    public float[] getWaterMarkPosition() {
        return position;
    }
}
