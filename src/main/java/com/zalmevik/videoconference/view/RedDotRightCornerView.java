/*
 * A RelativeLayout that inflates a text label and a small dot, taking initial text, dot size and
 * dot visibility from XML attributes in the constructor. initView applies these once;
 * setDotVisibility and setText change them later, and both paths map the DotVisibility codes to
 * View visibility constants.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.videoconference.R;

public class RedDotRightCornerView extends RelativeLayout {

    /**
     * Plain int codes shared by the XML attribute and setDotVisibility; they differ from
     * View.VISIBLE, INVISIBLE and GONE.
     */
    public @interface DotVisibility {
        int visible = 0;
        int invisible = 1;
        int gone = 2;
    }

    private View mDotView;
    private TextView mTvContent;
    /**
     * Size in pixels; zero keeps the dot size from the inflated layout.
     */
    private float mDotSize = 0;

    private int mDotVisibility;
    private String mText;


    public RedDotRightCornerView(Context context) {
        this(context, null);
    }

    public RedDotRightCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotRightCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedDotRightCornerView);

        // Attributes are read by index; a missing size falls back to webdemen_6 and a missing
        // visibility to gone, so the dot starts hidden by default.
        mDotSize = typedArray.getDimension(0, getContext().getResources().getDimension(R.dimen.webdemen_6));
        mText = typedArray.getString(2);
        mDotVisibility = typedArray.getInt(1, DotVisibility.gone);
        typedArray.recycle();
        // Must follow the attribute reads, since it applies the stored text, size and visibility.
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.layout_red_dot_right_corner, this);
        mTvContent = view.findViewById(R.id.tv_content);
        mDotView = view.findViewById(R.id.view_dot);

        if (!TextUtils.isEmpty(mText)) {
            mTvContent.setText(mText);
        }
        // Any code other than gone or visible, including out-of-range values, ends up INVISIBLE.
        if (mDotVisibility == DotVisibility.gone) {
            mDotView.setVisibility(View.GONE);
        } else if (mDotVisibility == DotVisibility.visible) {
            mDotView.setVisibility(View.VISIBLE);
            // The size applies only when the dot is visible at construction; the cast truncates,
            // so 6.7 px gives a 6 px square.
            if (mDotSize != 0) {
                ViewGroup.LayoutParams layoutParams = mDotView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) mDotSize;
                    layoutParams.width = (int) mDotSize;
                    mDotView.setLayoutParams(layoutParams);
                }
            }
        } else {
            mDotView.setVisibility(View.INVISIBLE);
        }
    }

    public void setDotVisibility(int dotVisibility) {
        // Values outside 0 to 2 are ignored and the stored state stays unchanged.
        if (!checkVisibility(dotVisibility)) {
            return;
        }
        this.mDotVisibility = dotVisibility;
        // DotVisibility values are not View visibility flags, so map them
        if (dotVisibility == DotVisibility.gone) {
            mDotView.setVisibility(View.GONE);
        } else if (dotVisibility == DotVisibility.visible) {
            mDotView.setVisibility(View.VISIBLE);
        } else {
            mDotView.setVisibility(View.INVISIBLE);
        }
    }

    public void setText(String text) {
        // Null or empty text keeps the current label, so this method cannot clear it.
        if (!TextUtils.isEmpty(text)) {
            mTvContent.setText(text);
        }
    }

    private boolean checkVisibility(int visibility) {
        return visibility == DotVisibility.gone || visibility == DotVisibility.invisible || visibility == DotVisibility.visible;
    }

}
