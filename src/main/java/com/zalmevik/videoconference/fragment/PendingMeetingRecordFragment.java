/*
 * Shows the signed-in customer's pending meeting appointments in a pull-to-refresh list, with
 * paged loading and a repeating background refresh. A refresh or load-more goes through
 * doWithRefrshOrLoad, which records the mode in isRefresh and calls requestData. requestData
 * starts a watchdog and asks ConferenceManager for appointments.
 * InnerAppointmentMeetingMessageCallback hands the reply to the main thread, converts it with
 * getMeetingRecords and binds it. The timer runs only between onResume and onPause, and each run
 * triggers a refresh unless a load-more is still running.
 */
package com.zalmevik.videoconference.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.task.CustomTimeCount;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.ConferenceMainActivity;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects its host activity to be a ConferenceMainActivity, because the join and start paths cast
 * getActivity() to it.
 */
public class PendingMeetingRecordFragment extends BaseFragment {
    private static final String TAG = PendingMeetingRecordFragment.class.getSimpleName();
    RecyclerView mRvPendingRecord;
    LinearLayout mLlNone;
    SmartRefreshLayout mRvRefresh;
    private MeetingRecordAdapter mAdapter;
    private Context mContext;
    /**
     * Holds the mode of the latest request: true replaces the list, false appends. The reply
     * callback and bindData read it, so only the most recent request's mode applies.
     */
    private boolean isRefresh = true;
    private static final long FIRST_INTERVAL = 0;
    /**
     * 1000 * 60 * 2 = 120000 ms, so the list refreshes every two minutes.
     */
    private static final long S_INTERVAL = 1000 * 60 * 2;

    private Timer mTimer;
    private TimerTask mTask;
    private CustomTimeCount mCustomTimeCount;

    /**
     * Builds a new Timer and TimerTask when cancelTimer has cleared them, since a cancelled
     * java.util.Timer or TimerTask cannot be scheduled again. The first run starts at once
     * (FIRST_INTERVAL is 0).
     */
    private void initTimerTask() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "run in task");
                    // Timer runs on its own thread, so the work is posted to the main thread
                    // before it touches views.
                    TaskService.getInstance().postTaskInMain(new Runnable() {
                        @Override
                        public void run() {
                            // Skips this tick while a load-more is in progress, so a refresh does
                            // not overwrite isRefresh and replace a page that is still arriving.
                            if (mRvRefresh.getState() == RefreshState.Loading) {
                                return;
                            }
                            doWithRefrshOrLoad(false);
                        }
                    });
                }
            };
        }
        mTimer.schedule(mTask, FIRST_INTERVAL, S_INTERVAL);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRefreshListener();
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
        // Pairs with cancelTimer in onPause, so polling happens only while the fragment is
        // resumed.
        initTimerTask();
    }

    /**
     * A refresh always requests from timestamp 0. A load-more passes the startTime of the last
     * shown record as the cursor, for example 5000 when the last row's startTime is 5000. If the
     * list is empty it falls back to 0.
     */
    private void doWithRefrshOrLoad(boolean isLoadMore) {
        isRefresh = !isLoadMore;
        long startTime = 0;
        if (isLoadMore) {
            if (mAdapter != null) {
                List<MeetingRecord> list = mAdapter.getDataList();
                if (list != null && list.size() > 0) {
                    MeetingRecord last = list.get(list.size() - 1);
                    startTime = last.startTime;
                }
            }
        }
        requestData(startTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        // Also nulls both objects, so the next onResume builds new ones.
        cancelTimer();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private void resetTimeCount() {
        if (mCustomTimeCount != null) {
            mCustomTimeCount.cancel();
            mCustomTimeCount = null;
        }

    }

    /**
     * Cancels any earlier watchdog first, so only one is live at a time. The request is sent only
     * when getLocalCustomerId() is not -1; otherwise only the watchdog runs.
     */
    protected void requestData(long timestamp) {
        LogUtil.d(TAG, "requestData:startTime", timestamp);
        resetTimeCount();
        // When it finishes before a reply arrives, it ends whichever refresh or load-more
        // animation is still running and marks it as failed. The reply callback calls
        // resetTimeCount, which cancels it.
        mCustomTimeCount = new CustomTimeCount(5000, 5000, new CustomTimeCount.OnDoListener() {
            @Override
            public void onFinish() {
                if (mRvRefresh.getState() == RefreshState.Refreshing) {
                    mRvRefresh.finishRefresh(false);
                } else if (mRvRefresh.getState() == RefreshState.Loading) {
                    mRvRefresh.finishLoadMore(false);
                }
            }
        });
        mCustomTimeCount.start();
        if (getLocalCustomerId() != -1) {
            LogUtil.d(TAG, "customerId:", getLocalCustomerId());
            // The callback holds the fragment only weakly, so a pending request does not keep a
            // destroyed fragment alive.
            ConferenceManager.sharedInstance(mContext).getMeetingAppointments(getLocalCustomerId(), timestamp, new InnerAppointmentMeetingMessageCallback(this));
        }
    }

    private void setCanLoadMore(boolean enable) {
        mRvRefresh.setEnableLoadMore(enable);
    }

    /**
     * A null list is treated as an empty page.
     */
    private void bindData(List<MeetingRecord> meetingRecords) {
        if (meetingRecords == null) {
            meetingRecords = new ArrayList<>();
        }
        // loadView is skipped only for an empty load-more page while the adapter already holds
        // rows, so an end-of-data reply leaves the shown rows in the view.
        if (isRefresh || meetingRecords.size() > 0 || mAdapter == null || mAdapter.getItemCount() == 0) {
            loadView(meetingRecords, mLlNone);
        }
        LogUtil.d(TAG, "bindData isRefresh:", isRefresh);
        // An empty page turns off load-more, because there is nothing after it. Any non-empty page
        // turns it back on.
        if (meetingRecords.size() == 0) {
            setCanLoadMore(false);
        } else {
            setCanLoadMore(true);
        }
        // The first reply creates the adapter and its listeners. Later replies either replace the
        // data (refresh) or append to it (load-more).
        if (mAdapter == null) {
            mAdapter = new MeetingRecordAdapter(mContext, meetingRecords, 1);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            mRvPendingRecord.setLayoutManager(mLayoutManager);
            mRvPendingRecord.setAdapter(mAdapter);
            // Join/start button: stores the record on the host activity, then picks start or join
            // through doWithJoinOrStart.
            mAdapter.setClickListener((view, record)
                    -> TaskService.getInstance().doBackTask(()
                    -> {
                ((ConferenceMainActivity) Objects.requireNonNull(this.getActivity()))
                        .setMeetingRecord(record);
                this.doWithJoinOrStart(record);
            }));

            // 设置详情监听
            mAdapter.setOnItemClickListener(new MeetingRecordAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, MeetingRecord data) {
                    Intent loginIntent = new Intent(PendingMeetingRecordFragment.this.getActivity(), PendingMeetingDetailActivity.class);
                    // The viewer is treated as the initiator when the stored customer id equals
                    // the record's customerId rendered as a string.
                    boolean start = StoreUtil.getInstance(getContext()).getCustomerId().equals(String.valueOf(data.customerId));
                    loginIntent.putExtra("start", start);
                    loginIntent.putExtra("data", data);
                    LogUtil.d(TAG, "src start:", start);
                    LogUtil.d(TAG, "src theme:", data.theme);
                    LogUtil.d(TAG, "src data:", data);
                    // Launched from the activity rather than the fragment, so the result goes to
                    // the activity's onActivityResult.
                    PendingMeetingRecordFragment.this.getActivity().startActivityForResult(loginIntent, 0);
                }
            });
        } else {
            LogUtil.d(TAG, "mAdapter.getDataList().containsAll", mAdapter.getDataList().toString().contains(meetingRecords.toString()));
            LogUtil.d(TAG, "mAdapter.getDataList()", mAdapter.getDataList().toString());
            LogUtil.d(TAG, "meetingRecords", meetingRecords.toString());
            if (isRefresh) {
                mAdapter.update(meetingRecords);
            } else {
                mAdapter.appendData(meetingRecords);
            }
        }
    }

    private void doWithJoinOrStart(MeetingRecord data) {
        LogUtil.d(TAG, "doWithJoinOrStart: data customerId", data.customerId);
        LogUtil.d(TAG, "doWithJoinOrStart: local customerId", StoreUtil.getInstance(getContext()).getCustomerId());
        // Same ownership test as the detail screen: the owner starts the meeting, and anyone else
        // goes through doWithByOthers.
        if (StoreUtil.getInstance(getContext()).getCustomerId().equals(String.valueOf(data.customerId))) {
            ((ConferenceMainActivity) getActivity()).doStartMeeting(data);
        } else {
            ((ConferenceMainActivity) getActivity()).doWithByOthers(data);
        }
    }

    @Override
    protected View initView() {
        // Inflated without a parent, so the layout params of the root view are not resolved
        // against a container.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_pending_record, null);
        mRvPendingRecord = rootView.findViewById(R.id.rv_pending_record);
        mLlNone = rootView.findViewById(R.id.ll_none);
        mRvRefresh = rootView.findViewById(R.id.refreshLayout);
        return rootView;
    }

    /**
     * Needs mRvRefresh to be set already, which is why it runs from onActivityCreated.
     */
    private void initRefreshListener() {
        mRvRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the rows before requesting, so the list is empty while the refresh is
                // under way.
                if (mAdapter != null && mAdapter.getDataList() != null) {
                    mAdapter.getDataList().clear();
                    mAdapter.notifyDataSetChanged();
                }
                doWithRefrshOrLoad(false);
            }
        });

        mRvRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                doWithRefrshOrLoad(true);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getContext();

    }

    /**
     * Copies each appointment into a MeetingRecord, in reply order. Expects attends and each
     * members array to be non-null. startTime is read as epoch milliseconds and formatted as
     * yyyy-MM-dd for startDate.
     */
    private List<MeetingRecord> getMeetingRecords(Parameter.AppointmentsInfo appointmentsInfo) {
        List<MeetingRecord> rePackageList = new ArrayList<>();
        for (Parameter.AppointmentAttend item : appointmentsInfo.attends) {
            MeetingRecord meetingRecord = new MeetingRecord();
            meetingRecord.id = item.appointmentId;
            meetingRecord.customerId = item.customerId;
            meetingRecord.startTime = item.startTime;
            meetingRecord.endTime = item.endTime;
            meetingRecord.launchNickName = item.launchNickName;
            meetingRecord.theme = item.theme;
            meetingRecord.meetingType = item.meetingType;
            meetingRecord.numMember = item.numMember;
            meetingRecord.startDate = TimeUtil.getSimpleDate(new Date(item.startTime), "yyyy-MM-dd");
            // Converts the attendees one for one, at the same index.
            Attendee[] members = new Attendee[item.members.length];
            for (int i = 0; i < item.members.length; i++) {
                Attendee temp = new Attendee();
                Parameter.Attendee srcTemp = item.members[i];
                temp.customerId = srcTemp.customerId;
                temp.nickName = srcTemp.nickName;
                temp.phoneNumber = srcTemp.phoneNumber;
                temp.type = srcTemp.type;
                temp.identity = srcTemp.identity;

                members[i] = temp;
            }
            meetingRecord.members = members;
            meetingRecord.joinMute = item.isMute;
            LogUtil.d(TAG, "item.isMute:", item.isMute);
            meetingRecord.meetingId = item.meetingId;
            meetingRecord.meetingPassword = item.meetingPassword;
            meetingRecord.isSendSMS = item.isSendSMS;
            rePackageList.add(meetingRecord);
        }
        return rePackageList;
    }

    @Override
    public void onDestroyView() {
        // Stops the watchdog so its onFinish cannot reach mRvRefresh after the view is gone.
        resetTimeCount();
        super.onDestroyView();
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The weak reference drops replies
     * that arrive after the fragment has been collected.
     */
    static class InnerAppointmentMeetingMessageCallback implements ConferenceManager.AppointmentMeetingMessageCallback {
        private WeakReference<PendingMeetingRecordFragment> mWeakReference;
        public InnerAppointmentMeetingMessageCallback(PendingMeetingRecordFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }
        @Override
        public void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo) {
            LogUtil.d(TAG, "onGetMeetingAppointment:", appointmentsInfo);
            final PendingMeetingRecordFragment fragment = mWeakReference.get();
            if (fragment != null) {
                TaskService.getInstance().postTaskInMain(new Runnable() {
                    @Override
                    public void run() {
                        // A reply arrived, so the watchdog's failure handling is no longer needed.
                        fragment.resetTimeCount();
                        if (fragment.mRvRefresh != null && fragment.mRvRefresh.getState() == RefreshState.Refreshing) {
                            fragment.mRvRefresh.finishRefresh();
                        }
                        LogUtil.d(TAG, "isRefresh:", fragment.isRefresh);
                        if (fragment.isRefresh) {
                            // An empty refresh binds an empty list, which disables load-more, and
                            // returns early. A load-more reply with no data reaches the branch
                            // below that only disables load-more.
                            if (appointmentsInfo == null || appointmentsInfo.attends == null || appointmentsInfo.attends.length <= 0) {
                                fragment.bindData(null);
                                return;
                            }
                        }
                        if (fragment.mRvRefresh != null && fragment.mRvRefresh.getState() == RefreshState.Loading) {
                            fragment.mRvRefresh.finishLoadMore();
                        }
                        if (appointmentsInfo != null && appointmentsInfo.attends != null) {
                            LogUtil.d(TAG, "appointmentsInfo.length:", appointmentsInfo.attends.length, "----appoint length:", appointmentsInfo.attends.length);
                            List<MeetingRecord> rePackageList = fragment.getMeetingRecords(appointmentsInfo);
                            LogUtil.d(TAG, "rePackageList size", rePackageList.size());
                            fragment.bindData(rePackageList);
                        } else {
                            fragment.setCanLoadMore(false);
                        }
                        ConferenceManager.sharedInstance(fragment.mContext).releaseMemory(2);
                    }
                });
            }
        }
    }
}
