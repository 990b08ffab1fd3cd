/*
 * A LinearLayout that keeps touch input away from its children while they still lay out and draw
 * as usual.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class BlockLinearLayout extends LinearLayout {

  public BlockLinearLayout(Context context) {
    this(context, null);
  }

  public BlockLinearLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BlockLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Returning true for every event intercepts each gesture from its start, so no child ever
    // receives it.
    return true;
  }
}
