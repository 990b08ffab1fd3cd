/*
 * Wraps a vertical RecyclerView with a LinearSnapHelper in a FrameLayout. Scroll callbacks fade
 * the rows by their distance from the middle. When scrolling comes to rest, the snapped row's
 * position becomes the selection and goes to the listener if it changed. A layout-change listener
 * pads the list so its ends can reach the middle, and setAdapter wraps a WheelAdapter in a
 * RecyclerView.Adapter.
 */
package com.zalmevik.videoconference.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical wheel: the rows of a {@link WheelAdapter} scroll through the middle of the view and
 * snap there; the row resting in the middle is the selected one. Rows away from the middle fade.
 */
public class WheelView extends FrameLayout {

    /**
     * Supplies the wheel's rows.
     */
    public abstract static class WheelAdapter<VH extends RecyclerView.ViewHolder> {
        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(LayoutInflater inflater, int type);

        public abstract void onBindViewHolder(VH holder, int pos);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private OnItemSelectedListener mListener;
    /**
     * -1 means no adapter has been set yet; centerEnds treats it as position 0.
     */
    private int mSelected = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The snap helper settles each fling or drag with a row centred in the list.
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snap = mSnapHelper.findSnapView(mLayoutManager);
                    if (snap != null) {
                        // getChildAdapterPosition can give NO_POSITION for a view being removed;
                        // select drops that value.
                        select(recyclerView.getChildAdapterPosition(snap));
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                fadeRows();
            }
        });
        mRecyclerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> centerEnds());
    }

    /**
     * Pads both ends by half the free height, so the first and the last row can rest in the
     * middle.
     */
    private void centerEnds() {
        if (mRecyclerView.getChildCount() == 0) {
            return;
        }
        // The first visible child's height stands for the height of every row.
        int rowHeight = mRecyclerView.getChildAt(0).getHeight();
        // With a 300-pixel list and 60-pixel rows the pad is 120, so a row at the top of the
        // padded content sits exactly in the middle.
        int pad = Math.max(0, (mRecyclerView.getHeight() - rowHeight) / 2);
        // Padding is reset only when it differs, because setPadding triggers another layout and so
        // another call here.
        if (mRecyclerView.getPaddingTop() != pad) {
            mRecyclerView.setPadding(0, pad, 0, pad);
            // Posted so the scroll runs after the re-layout caused by the new padding; offset 0
            // from the padded top puts the selected row in the middle.
            mRecyclerView.post(() -> mLayoutManager.scrollToPositionWithOffset(Math.max(mSelected, 0), 0));
        }
        fadeRows();
    }

    private void fadeRows() {
        float middle = mRecyclerView.getHeight() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            float distance = Math.abs(child.getTop() + child.getHeight() / 2f - middle);
            // Alpha is 1 at the middle and drops linearly to a floor of 0.3: with a middle of 150,
            // a row centred 75 pixels away gets 0.5.
            child.setAlpha(Math.max(0.3f, 1f - distance / Math.max(middle, 1f)));
        }
    }

    private void select(int position) {
        // Equal positions are ignored, so after setAdapter sets 0, a wheel resting on the first
        // row reports nothing.
        if (position == RecyclerView.NO_POSITION || position == mSelected) {
            return;
        }
        mSelected = position;
        if (mListener != null) {
            mListener.onItemSelected(position);
        }
    }

    /**
     * Shows the adapter's rows with the first one selected.
     */
    public <VH extends RecyclerView.ViewHolder> void setAdapter(final WheelAdapter<VH> adapter) {
        mSelected = 0;
        mRecyclerView.setAdapter(new RecyclerView.Adapter<VH>() {
            @NonNull
            @Override
            public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                VH holder = adapter.onCreateViewHolder(LayoutInflater.from(parent.getContext()), viewType);
                // Each row is forced to full width and to its own height, whatever the inflated
                // view asked for.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull VH holder, int position) {
                adapter.onBindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
