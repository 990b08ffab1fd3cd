/*
 * Main screen that shows the stored nickname and its first character, a two-tab pager of pending
 * and history meeting records, and buttons that open the start, join, order and user-info screens.
 * Other screens hand a meeting back by posting a JoinOrStartEvent. The activity stores that
 * record, marks mFromOtherActivity, and then either creates the meeting or joins it once the start
 * is at most 15 minutes away. The enterMeeting, passwordRequire and onConferenceErrorEvent
 * callbacks end the loading state, and moveTo builds the next screen's intent extras. EventBus
 * registration is added in onResume and dropped before the start and join screens open.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.fragment.BaseFragment;
import com.zalmevik.videoconference.fragment.HistoryMeetingRecordFragment;
import com.zalmevik.videoconference.fragment.PendingMeetingRecordFragment;
import com.zalmevik.videoconference.model.JoinOrStartEvent;
import com.zalmevik.videoconference.model.LoadingEvent;
import com.zalmevik.videoconference.model.MeetingRecord;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceMainActivity extends JoiningActivity implements View.OnClickListener {
    private final String TAG = ConferenceMainActivity.class.getSimpleName();
    private AccountService mAccountService;

    /**
     * Index order must match mTitles: position 0 is the pending list and 1 the history list, both
     * added by initFragment before the adapter is attached.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();
    private ViewPager mVpMeetingRecord;
    private TabPageIndicator mIndicatorMeeetingRecord;
    private Context mContext;

    private ConferenceManager mConferenceManager;

    private TextView mTvNick;
    private TextView mStartConference;
    private TextView mJointConference;
    private TextView mOrderConference;

    private TextView nameIcon;
    private StoreUtil mStoreUtil;
    private String mCustomerNickName;
    private String mCurrentUserId;
    private Dialog mDialogUpdate;
    private String[] mTitles;
    /**
     * The meeting being started or joined, set by setMeetingRecord or onJoinOrStartEvent. While it
     * is null, enterMeeting, passwordRequire and onConferenceErrorEvent return early, and moveTo
     * omits the appoint and conference ids.
     */
    private MeetingRecord mMeetingRecord;
    private boolean mIsMicOn = false;
    private boolean mIsCameraOn = false;
    /**
     * True while a start or join request came from a JoinOrStartEvent. It sends loading feedback
     * out as LoadingEvent posts instead of through this activity's own loading view, and it is
     * cleared on enter, on error and in onDestroy.
     */
    private boolean mFromOtherActivity = false;

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected record page reaches the resumed
     * state and the other stays started, so work a page does in onResume runs only for the visible
     * tab.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        @NonNull
        @Override
        public Fragment getItem(int i) {
            LogUtil.d(TAG, "getItem");
            // Returns the prebuilt instance instead of creating one, so each page is backed by the
            // fragment made in initFragment.
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // mTitles is filled in initViewPager before setAdapter, so the indicator reads a
            // populated array when it asks for titles.
            return mTitles[position];
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");

        // The shared engine instance is kept so the departure monitor can be registered here and
        // unregistered in onDestroy.
        mConferenceManager = ConferenceManager.sharedInstance(this);
        mContext = this;
        mStoreUtil = StoreUtil.getInstance(this);
        mCurrentUserId = mStoreUtil.getCustomerId();
        LogUtil.d(TAG, "mSpUtil.getCustomerId() is" + mCurrentUserId);

        mTvNick = findViewById(R.id.tv_nick);
        mStartConference = findViewById(R.id.tv_start_conference);
        mStartConference.setOnClickListener(this);
        mJointConference = findViewById(R.id.tv_join_conference);
        mOrderConference = findViewById(R.id.tv_order_conference);
        mVpMeetingRecord = findViewById(R.id.vp_meeting_record);
        mIndicatorMeeetingRecord = findViewById(R.id.indicator_meeting_record);
        mJointConference.setOnClickListener(this);
        mOrderConference.setOnClickListener(this);
        nameIcon = findViewById(R.id.name_icon);
        nameIcon.setOnClickListener(this);
        // initView needs nameIcon and mTvNick found first. initFragment must run before
        // initViewPager because setAdapter reads getCount from mFragments.
        initView();
        changeStatusBarTextImgColor(false);
        immerStatusbar();
        initFragment();
        initViewPager();

        // Paired with unregisterMonitor in onDestroy; the two calls must stay balanced over the
        // activity's life.
        mConferenceManager.getConferenceDeparture().registerMonitor(this);
        mAccountService = AccountService.getInstance();
        doWithLogin();
    }

    private void doWithLogin() {
        // A missing extra counts as true, so a plain launch checks for updates and only an
        // explicit false skips it. getUserInfo runs either way.
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", true);
        LogUtil.d(TAG, "autoLogin:", autoLogin);
        if (autoLogin) {
            checkUpdateInfo(true);
        }
        getUserInfo();
    }

    private void initView() {
        // Runs from onCreate and again from every onResume, so a nickname changed on another
        // screen shows on return. An empty stored nickname leaves both views as they were.
        mCustomerNickName = mStoreUtil.getCustomerNickName();
        LogUtil.d(TAG, "mCustomerNickName", mCustomerNickName);
        if (!TextUtils.isEmpty(mCustomerNickName)) {
            nameIcon.setText(StringUtils.getFirtChar(mCustomerNickName));
            mTvNick.setText(mCustomerNickName);
        }
    }

    private void initViewPager() {
        mTitles = new String[2];
        // Titles come in the same order as mFragments, so title 0 labels the pending page and
        // title 1 the history page.
        mTitles[0] = getApplicationContext().getString(R.string.pending_record_title);
        mTitles[1] = getApplicationContext().getString(R.string.history_record_title);
        mVpMeetingRecord.setOffscreenPageLimit(0);
        mVpMeetingRecord.setAdapter(mAdapter);
        mIndicatorMeeetingRecord.setViewPager(mVpMeetingRecord);
        mVpMeetingRecord.setCurrentItem(0);
    }

    private void initFragment() {
        mFragments.add(new PendingMeetingRecordFragment());
        mFragments.add(new HistoryMeetingRecordFragment());
    }

    private void getUserInfo() {
        LogUtil.d(TAG, "getUserInfo");
        ConferenceManager conferenceManager = ConferenceManager.sharedInstance(this);
        try {
            // The stored customer id is a string. A null or non-numeric value makes parseInt
            // throw, the catch below logs it, and no request is sent. For "1024" the call becomes
            // getUserInfo(1024, true).
            int customerId = Integer.parseInt(mStoreUtil.getCustomerId());
            LogUtil.d(TAG, "customerId:" + customerId);
            conferenceManager.getUserInfo(customerId, true);
        } catch (Exception e) {
            LogUtil.d(TAG, "invalid customer id");
        }

    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected String hasTitle() {
        return null;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_main;
    }

    @Override
    protected boolean needShowLeaveDialog() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard is needed because EventBus throws when a subscriber registers twice. onResume
        // runs on every return, while only the start and join clicks unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            LogUtil.d(TAG, "onResume EventBus isRegistered:", EventBus.getDefault().isRegistered(this));
        }
        boolean leaveBySystem = getIntent().getBooleanExtra("recycleBySystem", false);
        // Shown once only: both the stored in-meeting flag and the intent extra are cleared before
        // the dialog, so later resumes skip it.
        if (leaveBySystem && mStoreUtil.getInMeeting()) {
            mStoreUtil.setInMeeting(false);
            getIntent().putExtra("recycleBySystem", false);
            showConfirmDialog(getString(R.string.leave_meeting_system_recycle));
        }
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_icon:
                Intent intent = new Intent(ConferenceMainActivity.this, UserInfoActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.tv_join_conference:
                // While the join screen is in front, no EventBus events reach this activity;
                // onResume registers it again on return.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                intent = new Intent(ConferenceMainActivity.this, AddConferenceActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.tv_start_conference:
                // Same pause as the join branch; events resume when onResume re-registers.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                    LogUtil.d(TAG, "start EventBus isRegistered:", EventBus.getDefault().isRegistered(this));
                }
                intent = new Intent(ConferenceMainActivity.this, StartConferenceActivity.class);
                mContext.startActivity(intent);
                break;
            // Unlike the start and join branches, this one and the user-info branch keep the
            // EventBus registration.
            case R.id.tv_order_conference:
                intent = new Intent(ConferenceMainActivity.this, ConferenceOrderActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
            mDialogUpdate.dismiss();
            mDialogUpdate = null;
        }
        mConferenceManager.getConferenceDeparture().unregisterMonitor(this);
        mFromOtherActivity = false;
    }

    public void doWithByOthers(MeetingRecord meetingRecord) {
        // joining is allowed from 15 minutes before the start time
        long dValue = meetingRecord.startTime - TimeUtil.getTimeStamp() - 900000L;
        // With startTime 20 minutes ahead, dValue = 1,200,000 − 900,000 = 300,000 > 0, so only the
        // not-started toast appears. At 10 minutes ahead, dValue = 600,000 − 900,000 < 0, so the
        // join goes ahead. Timestamps are in milliseconds, as the 15-minute constant implies.
        if (dValue > 0) {
            ToastUtil.toast(getApplicationContext(), getString(R.string.meeting_no_start), false);
        } else {
            joinMeeting(meetingRecord);
        }
    }

    @Override
    public void enterMeeting() {
        // When no record is set the callback does nothing. If the request came from another
        // screen, a LoadingEvent with status 2 goes to that screen and the flag is reset;
        // otherwise this activity hides its own loading. Either way the conference screen then
        // opens.
        if (mMeetingRecord != null) {
            if (mFromOtherActivity) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.loadingStatus = 2;
                EventBus.getDefault().post(loadingEvent);
                mFromOtherActivity = false;
            } else {
                hideLoading();
            }
            moveTo(PhoneVideoConferenceActivity.class);
        }
    }

    public void joinMeeting(MeetingRecord meetingRecord) {
        LogUtil.d(TAG, "joinMeeting");
        String customerId = StoreUtil.getInstance(getApplicationContext()).getCustomerId();
        String nickName = StoreUtil.getInstance(getApplicationContext()).getNickName();
        String displayName;
        // With no stored nickname, the phone_user string is used as the display name.
        // doStartMeeting and moveTo apply the same rule.
        if (TextUtils.isEmpty(nickName)) {
            displayName = getString(R.string.phone_user);
        } else {
            displayName = nickName;
        }
        LogUtil.d(TAG, "joinMeeting customerId:", customerId);
        LogUtil.d(TAG, "joinMeeting nickName:", displayName);
        LogUtil.d(TAG, "data meetingId:", meetingRecord.meetingId);
        // After a successful request, status 1 is posted to the sending screen when
        // mFromOtherActivity is set; otherwise doWithLoading runs here.
        setNeedDoLoadingByChild(true);
        boolean success = joinMeeting(meetingRecord.id, customerId, meetingRecord.meetingId, meetingRecord.meetingPassword, displayName, meetingRecord.joinMute);
        if (success) {
            if (mFromOtherActivity) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.loadingStatus = 1;
                EventBus.getDefault().post(loadingEvent);
            } else {
                doWithLoading();
            }
        }
        // These flags are set whether or not the request succeeded, and moveTo reads them later: a
        // joiner's extras ask for camera on, mic off and no sponsor role.
        mIsCameraOn = true;
        mIsMicOn = false;
        mIsSponsor = false;
    }


    public void doStartMeeting(MeetingRecord meetingRecord) {
        LogUtil.d(TAG, "doStartMeeting");
        // Set before createMeeting, so moveTo and the error handler treat this user as sponsor
        // with mic and camera on.
        mIsSponsor = true;
        mIsMicOn = true;
        mIsCameraOn = true;
        LogUtil.d(TAG, "start customerId:", String.valueOf(meetingRecord.customerId));
        LogUtil.d(TAG, "start nickName:", meetingRecord.launchNickName);
        LogUtil.d(TAG, "start meetingId:", meetingRecord.meetingId);
        String nickName = StoreUtil.getInstance(getApplicationContext()).getNickName();
        String displayName;
        if (TextUtils.isEmpty(nickName)) {
            displayName = getString(R.string.phone_user);
        } else {
            displayName = nickName;
        }
        setNeedDoLoadingByChild(true);
        // Unlike joinMeeting, the customer id comes from the record rather than from StoreUtil.
        boolean success = createMeeting(meetingRecord.id, String.valueOf(meetingRecord.customerId), meetingRecord.meetingId, meetingRecord.meetingPassword, displayName, meetingRecord.joinMute);
        if (success) {
            if (mFromOtherActivity) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.loadingStatus = 1;
                EventBus.getDefault().post(loadingEvent);
            } else {
                doWithLoading();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMeetingDataApiEvent(MeetingDataApiEvent meetingDataApiEvent) {
        LogUtil.d(TAG, "onMeetingDataApiEvent");
        int event = meetingDataApiEvent.event;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConferenceErrorEvent(ConferenceErrorEvent errorEvent) {
        // Errors that arrive while no meeting record is set are dropped before any loading state
        // changes.
        if (mMeetingRecord == null) {
            return;
        }
        // Loading ends the same way as in enterMeeting: status 2 goes to the sending screen, or
        // this activity's loading is hidden.
        if (mFromOtherActivity) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.loadingStatus = 2;
            EventBus.getDefault().post(loadingEvent);
            mFromOtherActivity = false;
        } else {
            hideLoading();
        }
        LogUtil.d(TAG, "onConferenceErrorEvent:ConferenceMainAcitivity");
        // Codes 5 and 6 share one toast and 8 has its own. Code 2 opens the retry dialog only when
        // this user is the sponsor. Other codes only end the loading state.
        if (errorEvent.errorEvent == 5 || errorEvent.errorEvent == 6) {
            LogUtil.d(TAG, "mMeetingRecord", mMeetingRecord);
            ToastUtil.toast(getApplicationContext(), getString(R.string.error_5), false);
        } else if (errorEvent.errorEvent == 8) {
            ToastUtil.toast(getApplicationContext(), getString(R.string.error_8), false);
        } else if (errorEvent.errorEvent == 2 && mIsSponsor) {
            showAgainToMeetingDialog("", mMeetingRecord.id, mMeetingRecord.joinMute);
        }
    }

    public void setMeetingRecord(MeetingRecord mMeetingRecord) {
        this.mMeetingRecord = mMeetingRecord;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJoinOrStartEvent(JoinOrStartEvent joinOrStartEvent) {
        // In BACKGROUND mode EventBus delivers off the main thread when the event was posted from
        // it, otherwise on the posting thread. The record and flag are set first so the later
        // callbacks report to the sending screen. mIsStart chooses creating the meeting over the
        // time-checked join.
        mMeetingRecord = joinOrStartEvent.mMeetingRecord;
        mFromOtherActivity = true;
        if (joinOrStartEvent.mIsStart) {
            doStartMeeting(joinOrStartEvent.mMeetingRecord);
        } else {
            doWithByOthers(joinOrStartEvent.mMeetingRecord);
        }
    }

    /**
     * Appoint and conference ids are added only when a meeting record exists. The sponsor extra
     * reads JoiningActivity's mIsSponsor, which doStartMeeting and the again-to-meeting dialog set.
     */
    public void moveTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(ActivityParameters.VC_MIC_ON, mIsMicOn);
        intent.putExtra(ActivityParameters.VC_CAMERA_ON, mIsCameraOn);
        LogUtil.d(TAG, "mMeetingRecord:", mMeetingRecord);
        if (mMeetingRecord != null) {
            intent.putExtra(ActivityParameters.VC_APPOINT_ID, mMeetingRecord.id);
            intent.putExtra(ActivityParameters.VC_CONFERENCE_ID, mMeetingRecord.meetingId);
        }
        intent.putExtra(ActivityParameters.VC_IS_SPONSOR, super.mIsSponsor);
        String customerId = StoreUtil.getInstance(getApplicationContext()).getCustomerId();
        LogUtil.d(TAG, "customerId", customerId);
        intent.putExtra(ActivityParameters.VC_USER_ID, StoreUtil.getInstance(getApplicationContext()).getCustomerId());
        String nickName = StoreUtil.getInstance(getApplicationContext()).getNickName();
        String displayName;
        if (TextUtils.isEmpty(nickName)) {
            displayName = getString(R.string.phone_user);
        } else {
            displayName = nickName;
        }
        intent.putExtra(ActivityParameters.VC_USER_NAME, displayName);
        startActivity(intent);
    }

    @Override
    public void passwordRequire() {
        if (mMeetingRecord == null) {
            return;
        }
        // The detail screen is closed through AppExitManager before the password screen opens. The
        // password screen gets the same extras moveTo builds for the conference screen.
        AppExitManager.getInstance().finishActivity(PendingMeetingDetailActivity.class);
        moveTo(InputConferencePasswordActivity.class);
    }
}
