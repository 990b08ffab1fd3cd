/*
 * Supplies rows of meeting records to a WheelView, each showing a record's theme and meeting ID.
 * Views are inflated per holder and filled on each bind. When a theme contains the launch_meeting
 * text, binding adds a one-shot layout listener that, once the TextView is measured and
 * UIUtils.isEllipase reports it, rebuilds the text so the launch_meeting suffix follows the
 * shortened theme. A per-bind token on the holder lets that listener skip its work if the holder
 * was rebound before layout ran.
 */
package com.zalmevik.videoconference.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.MeetingIdRecord;
import com.zalmevik.videoconference.util.UIUtils;

import java.util.List;

public class WheelAdapter extends WheelView.WheelAdapter<WheelAdapter.ItemViewHolder>{

    private static final String TAG = WheelAdapter.class.getSimpleName();

    /**
     * The caller's list is kept by reference and read on every count and bind, so later changes to
     * it show up here.
     */
    private List<MeetingIdRecord> mDataList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public WheelAdapter(Context context, List<MeetingIdRecord> mData) {
        this.mContext = context;
        this.mDataList = mData;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "mDataList length" + mDataList.size());
        return mDataList.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(LayoutInflater inflater, int type) {
        View view = mLayoutInflater.inflate(R.layout.item_wheel, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int pos) {
        // A new object per bind; the listener compares it with the holder's current token, so a
        // listener left from an earlier bind of a recycled holder changes nothing.
        final Object bindToken = new Object();
        holder.mBindToken = bindToken;
        holder.mTvTheme.setText(mDataList.get(pos).getTheme());
        holder.mTvMeetingId.setText(mDataList.get(pos).getMeetingId());
        if (mDataList.get(pos).getTheme().contains(mContext.getString(R.string.launch_meeting))) {
            holder.mTvTheme.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Measured width exists only after layout, hence this work runs in a global
                    // layout listener instead of directly in bind.
                    if (holder.mBindToken == bindToken && UIUtils.isEllipase(holder.mTvTheme)) {
                        String theme = mDataList.get(pos).getTheme().replace(mContext.getString(R.string.launch_meeting), "");
                        String ellipase = StringUtils.jointString(theme, mContext.getString(R.string.ellipse),
                                mContext.getString(R.string.launch_meeting));
                        String result = UIUtils.recursiveAdjustNick(mContext, holder.mTvTheme, theme,
                                holder.mTvTheme.getMeasuredWidth(), mContext.getString(R.string.launch_meeting));
                        if (TextUtils.equals(ellipase, result)) {
                            holder.mTvTheme.setText(ellipase);
                        } else {
                            holder.mTvTheme.setText(result);
                        }
                    }
                    // Removed after its first call whether or not the text changed, so each bind
                    // adjusts the theme at most once.
                    holder.mTvTheme.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvTheme;
        public TextView mTvMeetingId;
        /**
         * Set only by onBindViewHolder; marks the latest bind for any pending layout listener.
         */
        Object mBindToken;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvTheme = itemView.findViewById(R.id.tv_theme);
            mTvMeetingId = itemView.findViewById(R.id.tv_meeting_id);
        }
    }
}
