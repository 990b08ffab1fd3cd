/*
 * A CirclePageIndicator that still runs the library's own touch handling but reports every touch
 * event as unhandled.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.CirclePageIndicator;

public class CustomCirclePageIndicator extends CirclePageIndicator {


    public CustomCirclePageIndicator(Context context) {
        super(context);
    }

    public CustomCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCirclePageIndicator(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    //拦截onTouchEvent事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Returning false, including for ACTION_DOWN, passes the touch on to the parent; this view
        // then normally gets no later events of that gesture.
        return false;
    }
}
