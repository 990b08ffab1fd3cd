package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast with an optional offset from the bottom centre; offsets of 0 keep the system position.
 */
public class CustomToast {

    public static Toast makeText(Context context, CharSequence text, int duration, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, duration);
        if (xOffset != 0 || yOffset != 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        }
        return toast;
    }
}
