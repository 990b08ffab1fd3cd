/*
 * Serializable record of one freehand stroke: its pen color, its nib value and its points in
 * order. The list is stored and returned by reference, so changes made through
 * getSerializablePointFs show up in the cache.
 */
package com.zalmevik.boardapi.page;

import android.graphics.Color;

import com.zalmevik.boardapi.paint.SerializablePointF;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomPathCache implements Serializable {
    private static final long serialVersionUID = -7819030057227855429L;
    /**
     * The white color and the -1 nib are always overwritten, because the only constructor sets all
     * three fields.
     */
    private int mPenColor = Color.WHITE;
    private float mPenNib = -1;
    private ArrayList<SerializablePointF> mSerializablePointFs = new ArrayList<SerializablePointF>();

    public CustomPathCache(int penColor, float penNib, ArrayList<SerializablePointF> serializablePointFs) {
        mPenColor = penColor;
        mPenNib = penNib;
        mSerializablePointFs = serializablePointFs;
    }

    public int getPenColor() {
        return mPenColor;
    }
    public float getPenNib() {
        return mPenNib;
    }

    public ArrayList<SerializablePointF> getSerializablePointFs() {
        return mSerializablePointFs;
    }

    public void setPenColor(int mPenColor) {
        this.mPenColor = mPenColor;
    }

    public void setPenNib(float mPenNib) {
        this.mPenNib = mPenNib;
    }

    public void setSerializablePointFs(ArrayList<SerializablePointF> serializablePointFs) {
        this.mSerializablePointFs = serializablePointFs;
    }
}
