/*
 * Keeps a selected index and a pixel offset for the current drag, and onDraw places each entry by
 * its row distance from the selected index plus that offset. During a drag, shiftWhole turns each
 * half row of offset into a one-step change of index, so the offset stays within half a row. On
 * release, settle animates or resets the remaining offset to zero and reports the selected entry.
 * Looping wraps indices with a modulo; without it the wheel stops at either end.
 */
package com.zalmevik.videoconference.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical text wheel for the date picker: the selected entry is drawn large in the middle with
 * two entries either side, paler. Dragging moves the entries; on release the nearest one snaps
 * into the middle and is reported through {@link OnSelectListener#onSelect(View, String)}.
 */
public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(View view, String selected);
    }

    private static final int SHOWN_EACH_SIDE = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private List<String> mDataList = new ArrayList<>();
    private int mSelectedIndex;
    private float mOffset;
    private float mLastY;
    private boolean mCanScroll = true;
    private boolean mCanScrollLoop = true;
    private boolean mCanShowAnim = true;
    private OnSelectListener mListener;
    private ValueAnimator mAnimator;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is 18sp in pixels and rows are twice that, so at scaledDensity 2 a row is 72
        // pixels.
        mTextSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void setDataList(List<String> list) {
        mDataList = list == null ? new ArrayList<>() : list;
        mSelectedIndex = 0;
        mOffset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (index < 0 || index >= mDataList.size()) {
            return;
        }
        mSelectedIndex = index;
        mOffset = 0;
        invalidate();
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setCanScrollLoop(boolean canScrollLoop) {
        mCanScrollLoop = canScrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    public void onDestroy() {
        mListener = null;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private float rowHeight() {
        return mTextSize * 2;
    }

    /**
     * The entry i rows away from the selected one, or null past an end when not looping.
     */
    private String entryAt(int i) {
        int size = mDataList.size();
        int index = mSelectedIndex + i;
        if (mCanScrollLoop) {
            // The double modulo keeps negative indices in range: with 5 entries, index -1 becomes
            // ((-1 % 5) + 5) % 5 = 4.
            index = ((index % size) + size) % size;
        } else if (index < 0 || index >= size) {
            return null;
        }
        return mDataList.get(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for five rows: the selected one and two either side.
        int height = (int) (rowHeight() * (SHOWN_EACH_SIDE * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This check also keeps entryAt from taking a modulo by a zero size.
        if (mDataList.isEmpty()) {
            return;
        }
        float middle = getHeight() / 2f;
        // One extra row is drawn past each side so that an entry sliding in during a drag is
        // already visible.
        for (int i = -SHOWN_EACH_SIDE - 1; i <= SHOWN_EACH_SIDE + 1; i++) {
            String text = entryAt(i);
            if (text == null) {
                continue;
            }
            float y = middle + i * rowHeight() + mOffset;
            // Scale falls from 1 in the middle to 0 three rows away. With a 72-pixel row, text 108
            // pixels off centre gets 0.5, which gives 0.8 of full size and alpha 167.
            float scale = Math.max(0f, 1f - Math.abs(y - middle) / (rowHeight() * (SHOWN_EACH_SIDE + 1)));
            mPaint.setTextSize(mTextSize * (0.6f + 0.4f * scale));
            mPaint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Since ascent is negative, subtracting the average of ascent and descent puts the
            // vertical centre of the glyphs on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanScroll || mDataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running snap animation and leaves the offset where it was, so
                // the drag continues from there.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                shiftWhole();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the selection by whole rows the offset has passed; without looping it stops at the
     * ends.
     */
    private void shiftWhole() {
        float row = rowHeight();
        while (mOffset > row / 2) {
            // Without looping, the offset is clamped to half a row at the first entry so the wheel
            // can't be dragged past it; the last entry is handled the same way below.
            if (!mCanScrollLoop && mSelectedIndex == 0) {
                mOffset = Math.min(mOffset, row / 2);
                break;
            }
            // A downward drag moves to the previous entry: with a 72-pixel row, an offset of 40
            // becomes index - 1 and offset -32.
            mSelectedIndex = (mSelectedIndex - 1 + mDataList.size()) % mDataList.size();
            mOffset -= row;
        }
        while (mOffset < -row / 2) {
            if (!mCanScrollLoop && mSelectedIndex == mDataList.size() - 1) {
                mOffset = Math.max(mOffset, -row / 2);
                break;
            }
            mSelectedIndex = (mSelectedIndex + 1) % mDataList.size();
            mOffset += row;
        }
    }

    private void settle() {
        if (mCanShowAnim && mOffset != 0) {
            mAnimator = ValueAnimator.ofFloat(mOffset, 0);
            mAnimator.setDuration(150);
            mAnimator.addUpdateListener(a -> {
                mOffset = (float) a.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mOffset = 0;
            invalidate();
        }
        // The listener is called at once with the new entry, before any snap animation has
        // finished.
        if (mListener != null) {
            mListener.onSelect(this, mDataList.get(mSelectedIndex));
        }
    }
}
