/*
 * Lists attendees, one row each, with a coloured HeadCircle holding the start of the nickname and
 * a text view holding the full nickname. The background repeats every four positions. The list is
 * held by reference, and the item count is always its current size.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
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
import com.zalmevik.videoconference.model.Attendee;
import com.zalmevik.videoconference.util.ScreenUtils;
import com.zalmevik.videoconference.view.HeadCircle;

import java.util.List;

public class SimpleParticipantAdapter
        extends RecyclerView.Adapter<SimpleParticipantAdapter.ItemViewHolder> {

    private List<Attendee> mDataList;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private static final String TAG = SimpleParticipantAdapter.class.getSimpleName();


    public SimpleParticipantAdapter(Context mContext, List<Attendee> dataList2) {
        this.mContext = mContext;
        mDataList = dataList2;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Ids equal positions, so an item's id changes when it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public HeadCircle mImage;

        public TextView mTvNick;


        public ItemViewHolder(View view) {
            super(view);
            mImage = (HeadCircle) view.findViewById(R.id.head);
            mTvNick = (TextView) view.findViewById(R.id.tv_nick);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = mLayoutInflater.inflate(R.layout.item_simple_participant, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {


        // The colour is set before the empty-name check, so even a blank row gets one; for
        // example, position 6 uses index 2.
        holder.mImage
                .setBackground(ScreenUtils.getIconColorBckgroundByIndex(holder.mImage.getContext(),
                        position % 4));
        String nickName = mDataList.get(position).nickName;
        LogUtil.d(TAG, "onBindViewHolder-->nick:" + nickName);
        // A null or empty name clears both texts and stops here.
        if (TextUtils.isEmpty(nickName)) {
            holder.mImage.setText("");
            holder.mTvNick.setText("");
            return;
        }

        // Example: "Ann" gives "A". When StringUtils.containsEmoji reports the first unit, two
        // UTF-16 units are taken instead. The length check keeps a one-character name from
        // reaching substring(0, 2), which would throw StringIndexOutOfBoundsException.
        if (!StringUtils.containsEmoji(nickName.substring(0, 1)) || nickName.length() == 1) {
            holder.mImage.setText(nickName.substring(0, 1));
        } else {
            holder.mImage.setText(nickName.substring(0, 2));
        }
        LogUtil.d(TAG, "nick.substring(0, 1):" + nickName.substring(0, 1));

        // The row text always shows the whole nickname, unlike the shortened text in the circle.
        holder.mTvNick.setText(nickName);
    }

    @Override
    public int getItemCount() {
        LogUtil.d(TAG, "mDataList length" + mDataList.size());
        return mDataList.size();
    }

}
