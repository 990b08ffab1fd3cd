/*
 * Holds one note menu entry: a drawable resource id and an optional bitmap, which NoteMenuAdapter
 * shows instead of the resource when the id is -1.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.graphics.Bitmap;

public class NoteMenuItem {
    private int mItemsIconId;
    private int mItemsId = 0;
    private Bitmap mItemBackBitmap;

    public NoteMenuItem(int itemsIconId) {
        mItemsIconId = itemsIconId;
    }

    public int getItemsIcon() {
        return mItemsIconId;
    }

    public void setItemsIcon(int itemsIconId) {
        mItemsIconId = itemsIconId;
    }

    public Bitmap getItemBitmap() {
        return mItemBackBitmap;
    }

    public void setItemBitmap(Bitmap bitmap) {
        mItemBackBitmap = bitmap;
    }

}
