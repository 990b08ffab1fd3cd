/*
 * A text view that swaps its background to a press drawable from the layout while pressed and
 * ignores clicks that come too soon after the last accepted one. The three-argument constructor
 * reads the drawable and builds the state list once. performClick and onDetachedFromWindow share
 * the last-click time.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;

public class CustomPressTextView extends AppCompatTextView {

    private final static String TAG = CustomPressTextView.class.getSimpleName();

    /**
     * Smallest allowed gap between accepted clicks, measured as a difference of
     * TimeUtil.getTimeStamp() values.
     */
    private final static long SHORT_CLICK_MAX = 500;

    private Drawable mPressDrawable;

    private long mLastClick = 0;

    public CustomPressTextView(Context context) {
        super(context);
    }

    /**
     * Only this constructor and the two-argument one that delegates here read the styled
     * attribute, so a view built in code from just a Context keeps its plain background.
     */
    public CustomPressTextView(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomPressTextView);
        mPressDrawable = attributes.getDrawable(0);
        LogUtil.d(TAG,"CustomPressTextView");
        attributes.recycle();

        if (mPressDrawable != null) {
            setCustomBackground();
        }
    }

    public CustomPressTextView(Context context,AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * The logic of realizing the custom pressed background
     */
    private void setCustomBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // The current background, which may be null, becomes the not-pressed state, so the
        // layout's own background still shows while the view is not pressed.
        Drawable stateNormal = getBackground();
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, stateNormal);

        if (mPressDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mPressDrawable);
        } else {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, stateNormal);
        }

        setBackground(stateListDrawable);
    }

    @Override
    public boolean performClick() {
        // For example, with the last accepted click at 1000, a click at 1300 gives 300, under 500,
        // and is dropped without touching mLastClick, while one at 1600 passes. Returning true
        // reports the click as handled, and super.performClick is not called.
        if (TimeUtil.getTimeStamp() - mLastClick < SHORT_CLICK_MAX) {
            return true;
        }
        mLastClick = TimeUtil.getTimeStamp() ;
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the time lets a re-attached view accept its first click at once.
        mLastClick = 0;
        super.onDetachedFromWindow();
    }
}
