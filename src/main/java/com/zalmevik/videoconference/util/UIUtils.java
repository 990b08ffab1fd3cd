package com.zalmevik.videoconference.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.videoconference.R;

/**
 * Small UI helpers: resources, sizes, text fitting and bitmap corners.
 */
public class UIUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * True when the last line of the laid-out text is cut with an ellipsis.
     */
    public static boolean isEllipase(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    /**
     * Drops characters from the end of text until text + ellipse + suffix fits maxWidth (the
     * view's padding excluded), and returns that joined string.
     */
    public static String recursiveAdjustNick(Context context, TextView textView, String text, int maxWidth, String suffix) {
        String result = StringUtils.jointString(text, context.getString(R.string.ellipse), suffix);
        int room = maxWidth - textView.getPaddingLeft() - textView.getPaddingRight();
        if (TextUtils.isEmpty(text) || textView.getPaint().measureText(result) <= room) {
            return result;
        }
        return recursiveAdjustNick(context, textView, text.substring(0, text.length() - 1), maxWidth, suffix);
    }

    /**
     * A copy of the bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
