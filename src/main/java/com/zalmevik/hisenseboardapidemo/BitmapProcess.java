/*
 * Keeps one shared drawing bitmap and eraser icon for the demo. The first getInstance call builds
 * the instance, which creates a blank ARGB_8888 bitmap of the given width and height and decodes
 * the eraser drawable. Later calls return that same instance and ignore their arguments.
 */
package com.zalmevik.hisenseboardapidemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapProcess {

    private static BitmapProcess mBitmapProcess = null;
    private static Bitmap mDrawBitmap = null;
    private static Bitmap mEraserBitmapM = null;
    private static int bitmap_w = 0 , bitmap_h = 0;

    /**
     * Synchronized so that two threads cannot both see null and each build an instance.
     */
    public static synchronized BitmapProcess getInstance(int w,int h, Context context){
        if(mBitmapProcess == null){
            mBitmapProcess = new BitmapProcess(w,h, context);
        }
        return mBitmapProcess;
    }

    private BitmapProcess(int w,int h, Context context){

        bitmap_w = w;
        bitmap_h = h;

        if(mDrawBitmap == null){
            mDrawBitmap = Bitmap.createBitmap(bitmap_w, bitmap_h, Bitmap.Config.ARGB_8888);
        }

        if(mEraserBitmapM == null){
            mEraserBitmapM = BitmapFactory.decodeResource(context.getResources(), R.drawable.eraser_hand_icon_m);
        }
    }

    public Bitmap getDrawBitmap(){
        return mDrawBitmap;
    }

    public Bitmap getEraserBitmap(){
        return mEraserBitmapM;
    }
}
