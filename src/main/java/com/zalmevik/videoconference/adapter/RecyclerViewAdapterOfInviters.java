/*
 * Shows one tile per string in the list, with a background colour chosen by position and the first
 * character of the name as its text. When display is true, the last position is drawn as an add
 * button instead of a name, and tapping it calls the listener set through setOnLastClickListener.
 * The list is held by reference, so a caller that changes it must notify the adapter itself.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.util.ScreenUtils;

import java.util.List;

public class RecyclerViewAdapterOfInviters
        extends RecyclerView.Adapter<RecyclerViewAdapterOfInviters.ItemViewHolder> {

    /**
     * Held as passed in and not copied; its size is the item count, and that count includes the
     * slot used by the add button.
     */
    private List<String> mDataList;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private static final String TAG = RecyclerViewAdapterOfInviters.class.getSimpleName();

    private static final int NORMAL_ITEM = 0;
    private static final int GROUP_ITEM = 1;

    /**
     * When true, the list's last entry is never shown as text, because its position becomes the
     * add button.
     */
    private boolean mDisplay;


    public RecyclerViewAdapterOfInviters(Context mContext,
            List<String> dataList2, boolean display) {
        this.mContext = mContext;
        mDataList = dataList2;
        mDisplay = display;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvNick;

        public ItemViewHolder(View view) {
            super(view);
            mTvNick = (TextView) view.findViewById(R.id.tv_nick);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = mLayoutInflater.inflate(R.layout.item_add_inviter, null);
        return new ItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {

        // Example: five entries with display true give initials at positions 0 to 3 and the add
        // button at position 4.
        if (position == mDataList.size() - 1 && mDisplay) {
            holder.mTvNick.setBackground(holder.mTvNick.getContext().getResources()
                    .getDrawable(R.drawable.add));
            holder.mTvNick.setText("");
            // The listener field is read at tap time, so it may be set after the item is bound.
            holder.mTvNick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLastClickListener != null) {
                        mOnLastClickListener.onLastClick();
                    }
                }
            });
        } else {
            // Holders are recycled, so a view that once showed the add button would still call
            // onLastClick if this listener were not cleared.
            holder.mTvNick.setOnClickListener(null);
            LogUtil.d(TAG, "position % 4 = ", position % 4);
            // position % 4 cycles through four backgrounds: positions 0, 4 and 8 share one, and
            // positions 1, 5 and 9 share the next.
            Drawable drawable = ScreenUtils
                    .getIconColorBckgroundByIndex(holder.mTvNick.getContext(),
                            position % 4);
            // A null drawable leaves whatever background the recycled view already had.
            if (drawable != null) {
                holder.mTvNick.setBackground(drawable);
            }
            String nickName = mDataList.get(position);
            LogUtil.d(TAG, "onBindViewHolder-->nick:" + nickName);
            // A null or empty name gets blank text, but the colour set above still applies.
            if (TextUtils.isEmpty(nickName)) {
                holder.mTvNick.setText("");
                return;
            }
            // Only the text that StringUtils.getFirtChar returns for the name is shown, not the
            // full name.
            holder.mTvNick.setText(StringUtils.getFirtChar(nickName));
        }
    }


    @Override
    public int getItemCount() {
        LogUtil.d(TAG, "mDataList length" + mDataList.size());
        return mDataList.size();
    }

    //last  item
    private OnLastItemClickListener mOnLastClickListener;

    public void setOnLastClickListener(OnLastItemClickListener onLastClickListener) {
        mOnLastClickListener = onLastClickListener;
    }

    public interface OnLastItemClickListener {

        void onLastClick();
    }

}
