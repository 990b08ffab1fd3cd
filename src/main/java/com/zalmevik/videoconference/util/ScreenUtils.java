/*
 * Display helpers: window and physical screen sizes in pixels, dp/px conversion through the
 * display density, and choice of one of four member icon background drawables, either at random or
 * by index with a fallback to the first.
 */
package com.zalmevik.videoconference.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalmevik.videoconference.R;

import java.util.Random;

public class ScreenUtils {

    private static final String TAG = ScreenUtils.class.getSimpleName();

    /**
     * Width from getMetrics on the default display; this may be smaller than the physical size
     * from getRealSize, since system decoration areas can be left out.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Full display height including system bars, through getRealSize, unlike getScreenHeight.
     */
    public static int getAbsoluteHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point.y;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest int: 10dp at density
        // 2.75 is 27.5, plus 0.5 is 28.0, giving 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 100px at density 3.0 is 33.33, plus 0.5 is 33.83, giving 33dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Both icon getters below index into this array of four drawables.
     */
    public static final int[] array = {
            R.drawable.member_icon_one,
            R.drawable.member_icon_two,
            R.drawable.member_icon_three,
            R.drawable.member_icon_four,
    };

    /**
     * Picks a fresh random entry on every call, so repeated calls for the same member can return
     * different drawables; returns null when context is null.
     */
    public static Drawable getIconColorBackground(Context context) {
        Drawable drawable = null;
        if (context != null) {
            Random random = new Random();
            // nextInt(array.length) yields any valid index, so every drawable can be picked.
            int index = random.nextInt(array.length);
            drawable = context.getResources().getDrawable(array[index]);
        }
        return drawable;
    }

    /**
     * An index outside 0 to 3, such as -1 or 4, falls back to array[0]; returns null when context
     * is null.
     */
    public static Drawable getIconColorBckgroundByIndex(Context context, int index) {
        Drawable drawable = null;
        if (context != null) {
            if (index < array.length && index >= 0) {
                drawable = context.getResources().getDrawable(array[index]);
            } else { // 默认值是0 数组溢出检测默认颜色
                drawable = context.getResources().getDrawable(array[0]);
            }
        }
        return drawable;
    }
}
