/*
 * Shows the user's past meetings in a pull-to-refresh list that loads further pages on demand.
 * Each request goes through ConferenceManager.getMeetingHistory with a start row. The reply
 * reaches InnerAppointmentMeetingMessageCallback, which moves to the main thread, ends the
 * spinners, stores the next start row and passes converted MeetingRecord objects to bindData.
 * bindData replaces the adapter data on a refresh and appends it on load-more, choosing by
 * isRefresh. Each request also starts a five-second timer that finishes any running spinner as
 * failed unless a reply cancels it first.
 */
package com.zalmevik.videoconference.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.CustomTimeCount;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.PendingMeetingDetailActivity;
import com.zalmevik.videoconference.adapter.MeetingRecordAdapter;
import com.zalmevik.videoconference.model.Attendee;
import com.zalmevik.videoconference.model.MeetingRecord;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HistoryMeetingRecordFragment extends BaseFragment {

    private static final String TAG = HistoryMeetingRecordFragment.class.getSimpleName();

    private static final long S_INTERVAL = 120000L;

    private static final long FIRST_INTERVAL = 0L;

    RecyclerView mRvHistoryRecord;
    LinearLayout mLlNone;
    SmartRefreshLayout mRefreshLayoutHistory;

    private MeetingRecordAdapter mAdapter;

    private Context mContext;
    /**
     * The start row from the last reply, sent on load-more; it stays null until a reply with
     * records arrives.
     */
    private String mStartRow;

    /**
     * Mode of the most recent request; the reply handler reads it when the reply arrives, not when
     * the request was sent.
     */
    private boolean isRefresh = true;
    private CustomTimeCount mCustomTimeCount;
    private InnerAppointmentMeetingMessageCallback innerAppointmentMeetingMessageCallback;
    /**
     * Cleared when an item opens the detail screen, so the next onResume skips one reload and then
     * sets this back to true.
     */
    private boolean canRefresh=true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the refresh layout found in initView exists; requestData
        // sends nothing until the callback object created here exists.
        initRefreshListener();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Used to build the adapter and for the reply handler's ConferenceManager lookup.
        mContext = getContext();
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG,"onResume");
        super.onResume();
        if (canRefresh) {
            // The first resume loads page one here, and so does each later resume that is not a
            // return from the detail screen.
            doWithRefrshOrLoad(false);
        }else{
            canRefresh=true;
        }
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG,"onPause");
        super.onPause();
    }

    private void initRefreshListener() {
        innerAppointmentMeetingMessageCallback = new InnerAppointmentMeetingMessageCallback(this);

        mRefreshLayoutHistory.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (mAdapter != null && mAdapter.getDataList() != null) {
                    // The rows are emptied at once, so old meetings disappear while the new first
                    // page loads.
                    mAdapter.getDataList().clear();
                    mAdapter.notifyDataSetChanged();
                }
                doWithRefrshOrLoad(false);
            }
        });

        mRefreshLayoutHistory.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                doWithRefrshOrLoad(true);
            }
        });
    }

    private void doWithRefrshOrLoad(boolean loadMore) {
        // Example: a load-more before any reply sends "0", the same row a refresh sends, but
        // because isRefresh is false the result is appended.
        isRefresh = !loadMore;
        String customerId =
                loadMore ? (mStartRow == null ? "0" : mStartRow) : "0";
        requestData(customerId);
    }

    private void resetTimeCount() {
        // Cancels the pending timeout; this is called before a new timer starts, when a reply
        // arrives and when the view is destroyed.
        if (null != mCustomTimeCount) {
            mCustomTimeCount.cancel();
            mCustomTimeCount = null;
        }
    }

    protected void requestData(String startRow) {
        // An empty start row returns before any timer is started.
        if (TextUtils.isEmpty(startRow)) {
            return;
        }

        resetTimeCount();
        mCustomTimeCount = new CustomTimeCount(5000L, 5000L,
                new CustomTimeCount.OnDoListener() {
                    @Override
                    public void onFinish() {
                        // Only a spinner that is still running is finished, with success false; if
                        // none is running, nothing happens.
                        if (mRefreshLayoutHistory.getState() == RefreshState.Refreshing) {
                            mRefreshLayoutHistory.finishRefresh(false);
                        } else if (mRefreshLayoutHistory.getState() == RefreshState.Loading) {
                            mRefreshLayoutHistory.finishLoadMore(false);
                        }
                    }
                });
        mCustomTimeCount.start();

        // With a customer id of -1 no request goes out, and only the timer ends the spinner.
        if(getLocalCustomerId()!=-1&&innerAppointmentMeetingMessageCallback!=null) {
            ConferenceManager.sharedInstance(getContext().
                    getApplicationContext()).
                    getMeetingHistory(getLocalCustomerId(), startRow,0,
                            innerAppointmentMeetingMessageCallback);
        }
    }

    private void setCanLoadMore(boolean enable) {
        mRefreshLayoutHistory.setEnableLoadMore(enable);
    }

    private void bindData(List<MeetingRecord> meetingRecords) {
        if (null == meetingRecords) {
            meetingRecords = new ArrayList<>();
        }
        // The empty view is updated in every case except an empty load-more page below rows
        // already shown, so appending nothing keeps the list visible.
        if (isRefresh || meetingRecords.size() > 0 || mAdapter == null || mAdapter.getItemCount() == 0) {
            loadView(meetingRecords, mLlNone);
        }
        // An empty page turns load-more off; any page with records turns it back on.
        setCanLoadMore(meetingRecords.size() == 0 ? false : true);
        // The first bind creates the adapter and a vertical layout manager; later binds reuse that
        // adapter.
        if (null == mAdapter) {
            mAdapter = new MeetingRecordAdapter(mContext, meetingRecords,
                    MeetingRecordType.HISTORY);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
                    getContext()
                    , LinearLayoutManager.VERTICAL,
                    false);
            mRvHistoryRecord.setLayoutManager(mLinearLayoutManager);
            mRvHistoryRecord.setAdapter(mAdapter);
        } else {
            if(this.isRefresh) {
                mAdapter.update(meetingRecords);
            } else {
                mAdapter.appendData(meetingRecords);
            }
        }
        // Set again on every bind, replacing the previous listener.
        mAdapter.setOnItemClickListener(new MeetingRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, MeetingRecord data) {
                Intent intent = new Intent(getActivity(), PendingMeetingDetailActivity.class);
                // The value 1 marks the detail screen as opened from history; the record itself
                // travels under "data".
                intent.putExtra("fromHistoryOrPending", 1);
                intent.putExtra("data", data);
                LogUtil.d(TAG,"src data:",data);
                startActivity(intent);
                // Returning from the detail screen then keeps the current rows instead of
                // reloading page one.
                canRefresh=false;
            }
        });
    }

    @Override
    protected View initView() {
        // Runs once per instance, because BaseFragment caches the root view.
        View view = LayoutInflater.from(getContext()).
                inflate(R.layout.fragment_history_record, null);
        mRvHistoryRecord = view.findViewById(R.id.rv_history_record);
        mLlNone = view.findViewById(R.id.ll_none);
        mRefreshLayoutHistory = view.findViewById(R.id.refresh_layout_history);
        return view;
    }

    /**
     * Copies each history item and its members field by field into app models, keeping the same
     * order and count.
     */
    private List<MeetingRecord> getMeetingRecords(List<Parameter.MeetingHistoryItem> items){
        List<MeetingRecord> meetingRecords = new ArrayList<>();
        for(Parameter.MeetingHistoryItem item : items) {
            MeetingRecord record = new MeetingRecord();
            record.id = item.historyId;
            record.customerId = item.customerId;
            record.launchNickName = item.launchNickName;
            record.startTime = item.startTime;
            record.endTime = item.endTime;
            record.theme = item.theme;
            record.meetingType = item.meetingType;
            record.numMember = item.numMember;
            // Date(long) reads startTime as epoch milliseconds, which is then formatted as
            // year-month-day for startDate.
            Date startDate = new Date(item.startTime);
            record.startDate = TimeUtil.
                    getSimpleDate(startDate, "yyyy-MM-dd");

            Attendee[] members = new Attendee[item.members.length];
            for(int i=0;i<item.members.length;i++) {
                Attendee attendee = new Attendee();

                Parameter.Attendee crAttendee = item.members[i];
                attendee.customerId = crAttendee.customerId;
                attendee.nickName = crAttendee.nickName;
                attendee.phoneNumber = crAttendee.phoneNumber;
                attendee.type = crAttendee.type;
                attendee.identity = crAttendee.identity;

                members[i] = attendee;
            }

            record.members = members;
            meetingRecords.add(record);

        }
        return meetingRecords;
    }

    /**
     * Static, and holding only a WeakReference, so a request still in flight does not keep the
     * fragment alive; if the fragment has been collected, the reply is dropped.
     */
    static class InnerAppointmentMeetingMessageCallback
            implements ConferenceManager.HisetoryMeetingMessageCallback
            {
        private WeakReference<HistoryMeetingRecordFragment>mWeakReference;

        public InnerAppointmentMeetingMessageCallback(HistoryMeetingRecordFragment fragment)
        {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onGetMeetingHistory (Parameter.MeetingHistoryInfo historyInfo){
            LogUtil.d(TAG,"onGetMeetingHistory");
            HistoryMeetingRecordFragment fragment = mWeakReference.get();
            if (null != fragment)
            {
                // The view work runs in tasks posted to the main thread rather than on the thread
                // that delivers the reply.
                TaskService.getInstance().postTaskInMain(new Runnable() {
                    @Override
                    public void run() {
                        TaskService.getInstance().postTaskInMain(()->{
                            // A reply has arrived, so the timer is cancelled before it can mark
                            // the spinner as failed.
                            fragment.resetTimeCount();
                            if(fragment.mRefreshLayoutHistory!=null&&fragment.mRefreshLayoutHistory.getState()==RefreshState.Refreshing){
                                fragment.mRefreshLayoutHistory.finishRefresh();
                            }
                            // an empty first page only shows the empty view
                            if(fragment.isRefresh&&(historyInfo==null||historyInfo.historys==null||historyInfo.historys.length<=0))
                            {
                                // bindData(null) turns the null into an empty list, shows the
                                // empty view and turns load-more off; this branch skips
                                // releaseMemory.
                                fragment.bindData(null);
                            }
                            else
                                {
                                // Reached on load-more, or on a refresh that has records; a
                                // running load-more spinner is finished here.
                                if(fragment.mRefreshLayoutHistory!=null&&fragment.mRefreshLayoutHistory.getState()==RefreshState.Loading){
                                    fragment.mRefreshLayoutHistory.finishLoadMore();
                                }
                                if(historyInfo!=null&&null!=historyInfo.historys){
                                    LogUtil.d(TAG,"  onGetMeetingHistory historyInfo.startRow:",historyInfo.startRow);
                                    // Stored before binding, so the next load-more continues after
                                    // this page.
                                    fragment.mStartRow = historyInfo.startRow;
                                    List<MeetingRecord> meetingRecords = fragment.getMeetingRecords(Arrays.asList(historyInfo.historys));
                                    LogUtil.d(TAG, "meetingRecords",meetingRecords);
                                    fragment.bindData(meetingRecords);
                                } else {
                                    // Reached only on load-more with no record array; load-more is
                                    // turned off and the rows stay as they are.
                                    fragment.setCanLoadMore(false);
                                }
                                // Runs on every path through this branch, whether or not records
                                // arrived.
                                ConferenceManager.sharedInstance(fragment.mContext.getApplicationContext()).releaseMemory(3);
                            }

                        });
                    }
                });

            }
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first, so its onFinish cannot act on the refresh layout after the
        // view is gone.
        resetTimeCount();
        super.onDestroyView();
    }
}
