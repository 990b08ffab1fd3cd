/*
 * Shows meeting records in a RecyclerView, grouped by start date so that each date gets one header
 * row above its meetings. Incoming lists go through doWithData, which buckets records by startDate
 * in order of first appearance and writes them back into mDataList. getItemViewType then marks a
 * row as a header whenever its startDate differs from the row above. Binding fills the time range,
 * theme and launcher, shows start or join depending on whether the stored customer id matches the
 * launcher, and forwards taps to two optional listeners.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.MeetingRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingRecordAdapter extends RecyclerView.Adapter<MeetingRecordAdapter.GroupItemHolder> {
    private static final String TAG = MeetingRecordAdapter.class.getSimpleName();

    /**
     * Kept by reference: the constructor and update reorder the caller's list in place, and
     * appendData adds to it. Null until a list is supplied or getDataList creates one.
     */
    private List<MeetingRecord> mDataList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private JoinOrStartClickListener mJoinOrStartListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * 0 hides the start/join button on every row; any other value shows it.
     */
    private int mMeetingRecordType; // 会议类型


    /**
     * Both view types use the same layout and differ only in whether the date header is visible.
     */
    private static final int NORMAL_ITEM = 0;
    private static final int GROUP_ITEM = 1;

    public MeetingRecordAdapter(Context context, List<MeetingRecord> mDataList, int meetingRecordType) {
        this.mContext = context;
        mMeetingRecordType = meetingRecordType;
        mLayoutInflater = LayoutInflater.from(context);
        // With a null list mDataList stays null, so getItemCount reports 0 until update or
        // appendData supplies data.
        if (mDataList == null) {
            return;
        }

        this.mDataList = mDataList;

        doWithData(mDataList, false);
    }

    /**
     * The map holds its own child lists, so clearing mDataList before refilling is safe even when
     * dataList is that same list, as in the constructor and update.
     */
    private void doWithData(List<MeetingRecord> dataList, boolean isAppend) {

        LogUtil.d(TAG, "before sort：", dataList);
        LinkedHashMap<String, List<MeetingRecord>> map = doGroupByStartDate(dataList);

        rebuildDataList(isAppend, map);
        LogUtil.d(TAG, "after sort：", dataList);
    }

    /**
     * A LinkedHashSet collapses duplicates and keeps dates in the order each first appears; a null
     * startDate counts as one more key.
     */
    private Set getAllDifferentStartDate(List<MeetingRecord> dataList) {


        Set set = new LinkedHashSet();

        for (MeetingRecord meetingRecord : dataList) {
            set.add(meetingRecord.startDate);
        }

        LogUtil.d(TAG, "set size:", set.size());

        return set;
    }

    /**
     * For each distinct date the whole list is scanned and matches keep their original order.
     * Example: dates A, B, A, C, B give A: [1st, 3rd], B: [2nd, 5th], C: [4th], flattened to A, A,
     * B, B, C. TextUtils.equals treats two nulls as equal.
     */
    private LinkedHashMap<String, List<MeetingRecord>> doGroupByStartDate(List<MeetingRecord> dataList) {
        Set<String> date = getAllDifferentStartDate(dataList);
        // 按时间分类
        LinkedHashMap<String, List<MeetingRecord>> map = new LinkedHashMap<>();
        for (String key : date) {
            List<MeetingRecord> childList = new ArrayList<>();
            // 通过keyID进行分类
            for (MeetingRecord meetingRecord : dataList) {
                if (TextUtils.equals(key, meetingRecord.startDate)) {
                    childList.add(meetingRecord);
                }
            }
            map.put(key, childList);
        }
        return map;
    }

    /**
     * Flattens the map in insertion order onto the end of mDataList. With isAppend true only the
     * new batch is grouped, so a date shown earlier forms a second group with its own header
     * unless it directly follows rows of the same date.
     */
    private void rebuildDataList(boolean isAppend, LinkedHashMap<String, List<MeetingRecord>> map) {
        if (!isAppend) {
            mDataList.clear();
        }
        Set<Map.Entry<String, List<MeetingRecord>>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, List<MeetingRecord>>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, List<MeetingRecord>> entry = iterator.next();
            List<MeetingRecord> value = entry.getValue();
            for (MeetingRecord m : value) {
                mDataList.add(m);
            }
        }
    }

    @NonNull
    @Override
    public GroupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used here; bindGroupItem toggles the date header instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conference_record_group, parent,false);
        return new GroupItemHolder(view);



    }

    @Override
    public void onBindViewHolder(@NonNull GroupItemHolder holder, int position) {
        MeetingRecord entity = mDataList.get(position);
        Log.d(TAG, "onBindViewHolder-->entity:" + entity);
        if (entity == null) {
            return;
        }
        boolean groupItem = getItemViewType(position) == GROUP_ITEM;
        bindGroupItem(entity, holder, groupItem);


    }

    @Override
    public int getItemCount() {
        if (mDataList == null) {
            return 0;
        }
        Log.d(TAG, "mDataList 的长度：" + mDataList.size());
        return mDataList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Row 0 always starts a group; any other row starts one when its startDate differs from the
     * row above. Example: dates A, A, B give GROUP, NORMAL, GROUP.
     */
    @Override
    public int getItemViewType(int position) {
            int result;
        if (position == 0) {
            result = GROUP_ITEM;
        } else {
            String cu =mDataList.get(position).startDate;
            int pre_p=position-1;
            String pre=mDataList.get(pre_p).startDate;
            boolean b = !TextUtils.equals(pre, cu);
            LogUtil.d(TAG, "cu-->pre:"+cu+"-->"+pre);
            result = b ? GROUP_ITEM : NORMAL_ITEM;
        }
        return result;

    }

    void bindGroupItem(final MeetingRecord entity, GroupItemHolder holder, boolean groupItem) {

        if (groupItem) {
            holder.mTvDate.setVisibility(View.VISIBLE);
            // The header is formatted from startTime with the date_format resource, not taken from
            // the startDate string used for grouping.
            holder.mTvDate.setText(TimeUtil.getSimpleDate(new Date(entity.startTime), mContext.getResources().getString(R.string.date_format)));
        } else {
            holder.mTvDate.setVisibility(View.GONE);
        }

        String startTime = TimeUtil.getSimpleDate(new Date(entity.startTime), "HH:mm");
        String endTime = TimeUtil.getSimpleDate(new Date(entity.endTime), "HH:mm");
        // Start and end are shown as hours and minutes joined by "-", e.g. 09:30-10:15.
        holder.mTvTime.setText(StringUtils.jointString(startTime, "-", endTime));
        holder.mTvMeetingName.setText(entity.theme);
        String customerId = StoreUtil.getInstance(holder.mTvStartOrJoin.getContext()).getCustomerId();
        String nickName;
        // The record's customerId goes through String.valueOf and is compared with the id held by
        // StoreUtil; a match adds the me label in braces here and, below, offers start instead of
        // join.
        if (String.valueOf(entity.customerId).equals(customerId)) {
            nickName = StringUtils.jointString(
                    holder.mTvStarter.getContext().getResources().getString(R.string.by),
                    entity.launchNickName,
                    holder.mTvStarter.getContext().getResources().getString(R.string.open_brace),
                    holder.mTvStarter.getContext().getResources().getString(R.string.me),
                    holder.mTvStarter.getContext().getResources().getString(R.string.close_brace),
                    holder.mTvStarter.getContext().getResources().getString(R.string.launch));
        } else {
            nickName = StringUtils.jointString(
                    holder.mTvStarter.getContext().getResources().getString(R.string.by),
                    entity.launchNickName,
                    holder.mTvStarter.getContext().getResources().getString(R.string.launch));
        }
        holder.mTvStarter.setText(nickName);

        if (mMeetingRecordType == 0) {
            holder.mTvStartOrJoin.setVisibility(View.GONE);
        } else {
            holder.mTvStartOrJoin.setVisibility(View.VISIBLE);
            if (String.valueOf(entity.customerId).equals(customerId)) { // 主持人
                holder.mTvStartOrJoin.setText(holder.mTvStartOrJoin.getContext().getResources().getText(R.string.start));
            } else {
                holder.mTvStartOrJoin.setText(holder.mTvStartOrJoin.getContext().getResources().getText(R.string.join));
            }

            // Holders are recycled, so listeners are reassigned on every bind with this row's
            // entity captured; the listener fields are read at click time, so they may be set
            // after binding.
            holder.mTvStartOrJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mJoinOrStartListener != null) {
                        mJoinOrStartListener.onClick(view, entity);
                    }
                }
            });
        }

        holder.mItemClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, entity);
                }
            }
        });
    }


    public void setClickListener(JoinOrStartClickListener onItemClick) {
        mJoinOrStartListener = onItemClick;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface JoinOrStartClickListener {
        void onClick(View view, MeetingRecord record);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, MeetingRecord record);
    }


    /**
     * A null list is ignored and the current rows stay. The previous list is cleared before being
     * dropped, which also empties it for anyone else holding it.
     */
    public void     update(List<MeetingRecord> list) {
        if (list == null) {
            return;
        }

        // 清除旧数据
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
        this.mDataList = list;
        doWithData(list, false);
        notifyDataSetChanged();
    }

    /**
     * Groups only dataList and appends it behind the existing rows; getDataList runs first so
     * mDataList exists even if the constructor received null.
     */
    public void appendData(List<MeetingRecord> dataList) {
        if (dataList == null) {
            return;
        }

        getDataList();
        doWithData(dataList, true);
        notifyDataSetChanged();
    }

    class GroupItemHolder extends RecyclerView.ViewHolder {
        public View mItemView;
        public TextView mTvDate;
        public TextView mTvTime;
        public TextView mTvMeetingName;
        public TextView mTvStarter;
        public TextView mTvStartOrJoin;
        public View mItemClickView;

        public GroupItemHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mTvDate = itemView.findViewById(R.id.tv_date);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mTvMeetingName = itemView.findViewById(R.id.tv_meeting_name);
            mTvStarter = itemView.findViewById(R.id.tv_starter);
            mTvStartOrJoin = itemView.findViewById(R.id.tv_start_or_join);
            mItemClickView = itemView.findViewById(R.id.rl_container_item);
        }
    }

    /**
     * Creates an empty list on first call when none was given, so callers and appendData always
     * get a non-null list that the adapter then fills.
     */
    public List<MeetingRecord> getDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList();
        }
        return mDataList;
    }


}
