/*
 * Lets the user pick one of three default mute modes, with one checkable item per mode. When the
 * launching intent does not mark the screen as in-meeting, the current mode comes from StoreUtil,
 * and checking an item switches the marks and saves the mode there. In a meeting, the current
 * value comes from the conference info's getJoinMute, and a tap only sends a manageMeetingRight
 * request when checkUserRight(14) passes. The marks then change only when the conference info
 * reports tag 0 to onChanged, which applies them on the UI thread. The monitor is registered in
 * onCreate and unregistered in onDestroy, and both happen only in a meeting.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.view.CustomItemView;

/**
 * <p>
 *      设置默认的静音模式
 *      1.入会静音
 *      2.六方以上入会自动静音
 *      3.不自动静音
 */
public class MuteModeActivity extends BaseMeetingActivity implements View.OnClickListener, CustomItemView.RightCheckedListener, ChangeCallback {
    private static final String TAG = "MuteModeActivity";
    /**
     * Intent extra key read in onCreate; when the extra is absent the screen runs in the
     * stored-setting mode.
     */
    public static final String ISINMEETING = "isInMeeting";
    public static final int MORE_THAN_MUTE = 6;
    /**
     * Set once in onCreate and never changed, so every branch below takes the same side for the
     * whole life of the screen.
     */
    private boolean mIsInMeeting = false;
    private ConferenceManager mConferenceManager;

    /**
     * The three values stored by StoreUtil, returned by getJoinMute, and matched by
     * switchToMuteModeUI.
     */
    @IntDef(value = {MuteMode.NOMUTE, MuteMode.MUTEALL, MuteMode.OVERSIXMUTE}, flag = true)
    public @interface MuteMode {
        int NOMUTE = 0;
        int MUTEALL = 1;
        int OVERSIXMUTE = 2;
    }

    private CustomItemView mCustomItemViewMuteWhenIn;
    private CustomItemView mCustomItemViewMuteOverSix;
    private CustomItemView mCustomItemViewMuteNo;
    private LinearLayout mRootView;

    @Override
    protected String hasTitle() {
        return getString(R.string.mute_mode);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mIsInMeeting = intent.getBooleanExtra(ISINMEETING, false);

        // Registration happens only in a meeting, matching the guarded unregister in onDestroy.
        mConferenceManager = ConferenceManager.sharedInstance(getApplicationContext());
        if (mIsInMeeting) {
            mConferenceManager.getConferenceInfo().registerMonitor(this);
        }

        // initView must run first, because initData calls switchToMuteModeUI, which uses the item
        // views looked up here.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mute_mode;
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mCustomItemViewMuteWhenIn = (CustomItemView) findViewById(R.id.custom_mute_when_in);
        mCustomItemViewMuteOverSix = (CustomItemView) findViewById(R.id.custom_mute_over_six);
        mCustomItemViewMuteNo = (CustomItemView) findViewById(R.id.custom_mute_no);
        mRootView = (LinearLayout) findViewById(R.id.root_view);

        // Applied only in a meeting, where the doWith handlers never call switchToMuteModeUI
        // themselves and the marks are set later from onChanged.
        if (mIsInMeeting) {
            mCustomItemViewMuteWhenIn.setCheckedChangeRightNow(false);
            mCustomItemViewMuteOverSix.setCheckedChangeRightNow(false);
            mCustomItemViewMuteNo.setCheckedChangeRightNow(false);
        }
        mCustomItemViewMuteWhenIn.setOnRightCheckedListener(this);
        mCustomItemViewMuteOverSix.setOnRightCheckedListener(this);
        mCustomItemViewMuteNo.setOnRightCheckedListener(this);
    }

    private void initData() {
        int mMuteMode;
        // The in-meeting value comes from the live conference, and the other value comes from
        // local storage.
        if (mIsInMeeting) {
            mMuteMode = mConferenceManager.getConferenceInfo().getJoinMute();
        } else {
            StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
            mMuteMode = storeUtil.getMuteMode();
        }
        // A value outside the three modes leaves every item in its layout state.
        switchToMuteModeUI(mMuteMode);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChecked(View view, boolean isChecked) {
        // Routes by the id of the item whose right-hand check changed.
        switch (view.getId()) {
            case R.id.custom_mute_when_in:
                doWithMuteWhenIn(isChecked);
                break;
            case R.id.custom_mute_over_six:
                doMuteOverSix(isChecked);
                break;
            case R.id.custom_mute_no:
                doWithMuteNo(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * 不静音
     * @param isChecked
     */
    private void doWithMuteNo(boolean isChecked) {
        // Outside a meeting an uncheck is ignored and only a check switches the marks and saves.
        // In a meeting isChecked is ignored and the request goes out for either direction, but
        // only with right 14; without it nothing happens.
        if (!mIsInMeeting) {
            if (isChecked) {
                switchToMuteModeUI(MuteMode.NOMUTE);
                StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
                storeUtil.setMuteMode(MuteMode.NOMUTE);
            }
        } else {
            if (mConferenceManager.checkUserRight(14)) {
                // Request code 4 with a null target and an empty parameter; the resulting change
                // returns through onChanged.
                mConferenceManager.manageMeetingRight(4, null, "");
            }
        }
    }

    /**
     * 六方以上静音
     *
     * @param isChecked
     */
    private void doMuteOverSix(boolean isChecked) {
        if (!mIsInMeeting) {
            if (isChecked) {
                switchToMuteModeUI(MuteMode.OVERSIXMUTE);
                StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
                storeUtil.setMuteMode(MuteMode.OVERSIXMUTE);
            }
        } else {
            if (mConferenceManager.checkUserRight(14)) {
                // Same flow as doWithMuteNo, but with request code 15.
                mConferenceManager.manageMeetingRight(15, null, "");
            }
        }
    }

    /**
     * 会议中默认静音
     *
     * @param isChecked
     */
    private void doWithMuteWhenIn(boolean isChecked) {
        if (!mIsInMeeting) {
            if (isChecked) {
                switchToMuteModeUI(MuteMode.MUTEALL);
                StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
                storeUtil.setMuteMode(MuteMode.MUTEALL);
            }
        } else {
            if (mConferenceManager.checkUserRight(14)) {
                // Same flow as doWithMuteNo, but with request code 5.
                mConferenceManager.manageMeetingRight(5, null, "");
            }
        }
    }

    /**
     * 切换当前的的mode的ui
     */
    private void switchToMuteModeUI(@MuteMode int mode) {
        // Leaves exactly one item checked for a known mode. For example, mode 2 checks the
        // over-six item and clears the other two.
        if (mode == MuteMode.NOMUTE) {
            mCustomItemViewMuteNo.setRightChecked(true);
            mCustomItemViewMuteOverSix.setRightChecked(false);
            mCustomItemViewMuteWhenIn.setRightChecked(false);
        } else if (mode == MuteMode.MUTEALL) {
            mCustomItemViewMuteWhenIn.setRightChecked(true);
            mCustomItemViewMuteOverSix.setRightChecked(false);
            mCustomItemViewMuteNo.setRightChecked(false);
        } else if (mode == MuteMode.OVERSIXMUTE) {
            mCustomItemViewMuteOverSix.setRightChecked(true);
            mCustomItemViewMuteWhenIn.setRightChecked(false);
            mCustomItemViewMuteNo.setRightChecked(false);

        }
    }


    @Override
    public void onChanged(final ConferenceModelBase model, final int tag) {
        super.onChanged(model, tag);
        if (model instanceof MeetingInformation) {
            MeetingInformation meetingInformation = (MeetingInformation) model;
            // 监听会议中默认静音状态的改变
            LogUtil.d(TAG, "MeetingInformation", "change");
            // Only tag 0 is handled, and any other tag from MeetingInformation is ignored.
            switch (tag) {
                case 0:
                    // Read on the calling thread and captured as final, so the Runnable can apply
                    // it to the views on the UI thread.
                    final int joinMute = meetingInformation.getJoinMute();
                    LogUtil.d(TAG, "isJoinMute child thread", joinMute);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "isJoinMute main thread：", joinMute);
                            switchToMuteModeUI(joinMute);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the in-meeting registration from onCreate.
        if (mIsInMeeting) {
            mConferenceManager.getConferenceInfo().unregisterMonitor(this);
        }
    }
}
