/*
 * Shows and edits the settings of the meeting in progress: three rights switches, a password
 * on/off toggle with a 4-character field, and an entry to the mute-mode screen. onCreate registers
 * this activity as a monitor on the ConferenceManager's MeetingInformation and
 * ConferenceDeparture, and onDestroy unregisters both, so the two must stay paired. User actions
 * are checked with checkUserRight and sent with manageMeetingRight. The switches are filled from
 * MeetingInformation in initData and set again in onChanged when that model reports a change. A
 * departure notice closes the whiteboard and finishes the screen.
 */
package com.zalmevik.videoconference.activity;

import com.zalnovia.himtgsig.Parameter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.view.CustomItemView;
import com.zalmevik.videoconference.view.MaxLengthEditText;

public class SetConferenceActivity extends BaseMeetingActivity implements ChangeCallback, View.OnClickListener,
        CustomItemView.RightCheckedListener {

    private static final String TAG = "SetConferenceActivity";

    private CustomItemView mCustomItemViewMuteRemoveBy;

    private CustomItemView mCustomItemViewNoticeInOut;

    private CustomItemView mCustomItemViewShareAll;

    private CustomItemView mCustomItemViewMuteModeTo;

    private CustomItemView mCustomItemViewMuteSaveChat;

    private LinearLayout mRootView;

    private ImageView mIvPasswordOnOff;

    private MaxLengthEditText mMaxLengthEditText;

    // whether the conference has password
    private boolean mHasPassword = false;

    /**
     * Shared manager obtained once in onCreate through sharedInstance(this); initView's listeners,
     * initData, every handler and onDestroy all read this field.
     */
    private ConferenceManager mConferenceManager;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the registration below and before initView and initData, which
        // both call into it.
        mConferenceManager = ConferenceManager.sharedInstance(this);

        MeetingInformation meetingInformation = mConferenceManager.getConferenceInfo();
        // The conference info can be null at this point, so the monitor is registered only when it
        // exists; onDestroy repeats the same null check before unregistering.
        if (meetingInformation != null) {
            meetingInformation.registerMonitor(this);
        }
        // The departure model is used without a null check, both here and in onDestroy.
        ConferenceDeparture mConferenceDeparture = mConferenceManager.getConferenceDeparture();
        mConferenceDeparture.registerMonitor(this);
        // initView must run first: it looks up the views that initData writes and attaches the
        // password text watcher. So when initData sets a stored 4-character password into the
        // field, that watcher already sees it and sends code 1 with it.
        initView();
        initData();
    }

    /**
     * Looks up the views and routes clicks to onClick and switch toggles to onChecked, both
     * implemented by this activity.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mCustomItemViewMuteRemoveBy = (CustomItemView) findViewById(R.id.custom_mute_remove_by);
        mCustomItemViewNoticeInOut = (CustomItemView) findViewById(R.id.custom_notice_in_out);
        mCustomItemViewShareAll = (CustomItemView) findViewById(R.id.custom_share_all);
        mCustomItemViewMuteModeTo = (CustomItemView) findViewById(R.id.custom_mute_mode_to);
        mCustomItemViewMuteSaveChat = (CustomItemView) findViewById(R.id.custom_mute_save_chat);
        mRootView = (LinearLayout) findViewById(R.id.root_view);
        mMaxLengthEditText = (MaxLengthEditText) findViewById(R.id.conference_password);
        mIvPasswordOnOff = (ImageView) findViewById(R.id.iv_password_onoff);
        initEditTextListener();
        mIvPasswordOnOff.setOnClickListener(this);
        mCustomItemViewMuteModeTo.setOnClickListener(this);
        // Each of the three rights switches gets setCheckedChangeRightNow(false) before its
        // onChecked listener is attached.
        mCustomItemViewMuteRemoveBy.setCheckedChangeRightNow(false);
        mCustomItemViewMuteRemoveBy.setOnRightCheckedListener(this);
        mCustomItemViewNoticeInOut.setCheckedChangeRightNow(false);
        mCustomItemViewNoticeInOut.setOnRightCheckedListener(this);
        mCustomItemViewShareAll.setCheckedChangeRightNow(false);
        mCustomItemViewShareAll.setOnRightCheckedListener(this);
        mCustomItemViewMuteSaveChat.setOnRightCheckedListener(this);
    }

    /**
     * Copies the current meeting state into the views. With no MeetingInformation it returns at
     * once, leaving the switches and the password field as the layout defines them.
     */
    private void initData() {
        MeetingInformation meetingInformation = mConferenceManager.getConferenceInfo();
        if (meetingInformation == null) {
            return;
        }
        mCustomItemViewNoticeInOut.setRightChecked(meetingInformation.isEventRemind());
        mCustomItemViewMuteRemoveBy.setRightChecked(meetingInformation.isAudioSwitchEnable());
        mCustomItemViewShareAll.setRightChecked(meetingInformation.isShareScreenDirectly());

        // A null or empty password shows the off icon and hides the field; otherwise the field is
        // shown holding the password. mHasPassword mirrors this choice so that doWithPassword
        // flips from the state the user actually sees.
        String password = mConferenceManager.getMeetingPassword();
        if (TextUtils.isEmpty(password)) {
            mIvPasswordOnOff.setImageResource(R.drawable.off);
            mMaxLengthEditText.setVisibility(View.GONE);
            mHasPassword = false;
        }
        else {
            mIvPasswordOnOff.setImageResource(R.drawable.on);
            mMaxLengthEditText.setVisibility(View.VISIBLE);
            mMaxLengthEditText.setText(password);
            mHasPassword = true;
        }
        // The role and creator checks only decide the visibility of the save-chat item, and only
        // run when a local user exists; the three log lines help trace that decision.
        ConferenceUser localUser = mConferenceManager.getLocalUser();
        if (localUser != null) {
            LogUtil.d(TAG, "localUser role:", localUser.getRole());
            LogUtil.d(TAG, "localUser rtcId:", localUser.getRtcUserId());
            LogUtil.d(TAG, "conferenceInfo getCreatorRtcId:", meetingInformation.getCreatorRtcId());
            if ((localUser.getRole() == Parameter.Role.UserRoleHost || localUser.getRole() == Parameter.Role.UserRoleAdmin)
                    && UserUtil.equals(meetingInformation.getCreatorRtcId(), localUser)) {
                mCustomItemViewMuteSaveChat.setVisibility(View.GONE);
            }
            else {
                mCustomItemViewMuteSaveChat.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onChanged(final ConferenceModelBase conferenceModel, final int what) {
        super.onChanged(conferenceModel, what);
        if (conferenceModel instanceof ConferenceDeparture) {
            Log.d("SetConferenceActivity", "ConferenceDeparture");
            // A fresh WhiteBoardProxy is created only to call closeBoard before the screen
            // finishes.
            WhiteBoardProxy WhiteBoardProxy = new WhiteBoardProxy();
            WhiteBoardProxy.closeBoard();
            finish();
        }
        else if (conferenceModel instanceof MeetingInformation) {
            MeetingInformation meetingInformation = (MeetingInformation) conferenceModel;
            LogUtil.d(TAG, "MeetingInformation", "change");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Each known code refreshes exactly one switch from the model's current value;
                    // any other code leaves the views unchanged.
                    switch (what) {

                        // event remind changed
                        case 1:

                            LogUtil.d(TAG, "isEventRemind", meetingInformation.isEventRemind());
                            mCustomItemViewNoticeInOut.setRightChecked(meetingInformation.isEventRemind());
                            break;

                        // audio switch changed
                        case 3:

                            LogUtil.d(TAG, "isAudioSwitchEnable", meetingInformation.isAudioSwitchEnable());
                            mCustomItemViewMuteRemoveBy.setRightChecked(meetingInformation.isAudioSwitchEnable());
                            break;

                        // share screen changed
                        case 2:

                            LogUtil.d(TAG, "isShareScreenDirectly", meetingInformation.isShareScreenDirectly());
                            mCustomItemViewShareAll.setRightChecked(meetingInformation.isShareScreenDirectly());
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow, the password toggle and the mute-mode item are routed here; the
        // back arrow finishes without sending anything to the meeting.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_password_onoff:
                doWithPassword();
                break;

            case R.id.custom_mute_mode_to:
                toMuteMode();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the mute-mode screen with isInMeeting set to true.
     */
    private void toMuteMode() {

        Intent intent = new Intent(this, MuteModeActivity.class);
        intent.putExtra("isInMeeting", true);
        startActivity(intent);
    }

    @Override
    public void onChecked(View buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.custom_mute_remove_by:
                LogUtil.d(TAG, "custom_mute_remove_by checked", !isChecked);
                doWithMuteRemoveByMe(!isChecked);
                break;

            case R.id.custom_notice_in_out:
                LogUtil.d(TAG, "custom_notice_in_out checked", !isChecked);
                doWithNoticeInOut(!isChecked);
                break;

            case R.id.custom_share_all:
                LogUtil.d(TAG, "custom_share_all checked", !isChecked);
                doWithShareAll(!isChecked);
                break;

            default:
                break;
        }
    }

    /**
     * Flips mHasPassword and updates the views. Turning it off empties the field first, which runs
     * afterTextChanged with length 0 and sends nothing, then sends code 2 with an empty string.
     * Turning it on only shows the field; nothing reaches the meeting until 4 characters are
     * typed.
     */
    private void doWithPassword() {
        mHasPassword = !mHasPassword;
        if (!mHasPassword) {
            mMaxLengthEditText.setText("");
            mMaxLengthEditText.setVisibility(View.GONE);
            mIvPasswordOnOff.setImageResource(R.drawable.off);
            // clear the meeting password
            mConferenceManager.manageMeetingRight(2,
                    null, "");
        }
        else {
            mMaxLengthEditText.setVisibility(View.VISIBLE);
            mIvPasswordOnOff.setImageResource(R.drawable.on);
        }
    }

    /**
     * Does nothing unless checkUserRight(17) grants the right; then checked sends 9 and unchecked
     * sends 8. This method does not touch the switch; its state is set from the model in initData
     * and onChanged.
     */
    private void doWithShareAll(boolean checked) {
        boolean canShareScreen = mConferenceManager.checkUserRight(
                17);
        if (canShareScreen) {
            if (checked) {
                mConferenceManager.manageMeetingRight(9,
                        null, "");
            }
            else {
                mConferenceManager.manageMeetingRight(8,
                        null, "");
            }
        }
    }

    /**
     * Same pattern as doWithShareAll with right 15: 7 when checked, 6 when not.
     */
    private void doWithNoticeInOut(boolean checked) {
        boolean canChangeEventRemind = mConferenceManager.checkUserRight(
                15);
        if (canChangeEventRemind) {
            if (checked) {
                mConferenceManager.manageMeetingRight(7,
                        null, "");
            }
            else {
                mConferenceManager.manageMeetingRight(6,
                        null, "");
            }
        }
    }

    /**
     * Same pattern with right 18: 11 when checked, 10 when not.
     */
    private void doWithMuteRemoveByMe(boolean checked) {
        boolean canChangeAudioSwitch = mConferenceManager.checkUserRight(
                18);
        if (canChangeAudioSwitch) {
            if (checked) {
                mConferenceManager.manageMeetingRight(11,
                        null, "");
            }
            else {
                mConferenceManager.manageMeetingRight(10,
                        null, "");
            }
        }
    }

    @Override
    protected String hasTitle() {
        // Title shown by the base activity for this screen.
        return getString(R.string.conference_room_setting);
    }

    /**
     * MaxLengthEditText calls overMaxLengthNotify when input goes past its limit, shown here as a
     * toast; the text watcher then decides when a password is sent.
     */
    private void initEditTextListener() {
        mMaxLengthEditText.setMaxLengthNotifier(new MaxLengthEditText.MaxLengthNotifier() {

            @Override
            public void overMaxLengthNotify() {

                ToastUtil.toast(getApplicationContext(), getString(R.string.set_4_password), false);
            }
        });
        LogUtil.d(TAG, "addTextChangedListener", "");
        mMaxLengthEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText from initData and doWithPassword. Typing
                // 1, 2, 3 sends nothing; the fourth character sends code 1 with "1234". Deleting
                // back to three characters sends nothing, so the meeting keeps the last
                // 4-character value.
                LogUtil.d(TAG, "afterTextChanged", "");
                // a complete 4-character password is sent to the meeting
                if (s.toString().length() == 4) {
                    mConferenceManager.manageMeetingRight(1, null, s.toString());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the same two models registered in onCreate, so onChanged is
        // no longer called for a destroyed screen.
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        MeetingInformation meetingInformation = mConferenceManager.getConferenceInfo();
        if (meetingInformation != null) {
            meetingInformation.unregisterMonitor(this);
        }
        mConferenceManager.getConferenceDeparture().unregisterMonitor(this);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_conference_set;
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }
}
