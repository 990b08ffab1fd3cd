/*
 * Lets the signed-in user start a meeting in the room stored in StoreUtil, with a password of up
 * to four characters and a nickname that may not contain spaces. onCreate reads the room id,
 * customer id and nickname, fills the screen and wires the listeners. When no room id is stored,
 * the start button asks ConferenceManager for the user info and shows a toast. Otherwise it calls
 * createMeeting, which passes the field values to the inherited createMeeting and marks the user
 * as sponsor. enterMeeting saves the nickname and moveTo opens PhoneVideoConferenceActivity. Error
 * and close events arrive over EventBus on the main thread.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.model.UserCloseMeetingEvent;
import com.zalmevik.videoconference.util.UIUtils;
import com.zalmevik.videoconference.view.CustomPressTextView;
import com.zalmevik.videoconference.view.MaxLengthEditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * The conference created by the user contains the process of entering the
 * meeting password and inputting other parameters
 * </p>
 */
public class StartConferenceActivity extends JoiningActivity {
    private static final String TAG = "StartConferenceActivity";
    private CustomPressTextView mStartConference;
    private ImageView mIvBack;
    private TextView mConferenceId;
    private EditText mConferencePassword;
    private MaxLengthEditText mStarter;
    private String mRoomId;
    private String mUserId;
    private String mMeetingName;
    private StoreUtil storeUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        LogUtil.d(TAG, "onCreate");
        // The room id, customer id and nickname read here are read again from StoreUtil in
        // createMeeting, so that values stored after onCreate are the ones sent.
        storeUtil = StoreUtil.getInstance(this);
        mRoomId = storeUtil.getMeetingId();
        mUserId = storeUtil.getCustomerId();
        mMeetingName = storeUtil.getNickName();
        mConferenceId = findViewById(R.id.conference_num);
        // The room id is read here to label the screen. It is read again in createMeeting,
        // and that value is sent as VC_CONFERENCE_ID in moveTo.
        String conferenceStr = "(" + UIUtils.getString(getApplicationContext(), R.string.conference_num) + mRoomId + ")";
        mConferenceId.setText(conferenceStr);

        mConferencePassword = findViewById(R.id.input_conference_password);
        mStarter =  findViewById(R.id.starter);
        mStartConference =  findViewById(R.id.start_conference_btn);
        mIvBack = findViewById(R.id.iv_back);
        initMaxLengthListener();
        initListener();
        // The nickname field is prefilled only when a nickname is stored, and otherwise keeps the
        // layout's initial text.
        if(!TextUtils.isEmpty(mMeetingName)) {
            mStarter.setText(mMeetingName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mIsStartActvity is inherited, and while it is set, each return to the started state
        // opens the conference screen again with the extras built in moveTo.
        if(mIsStartActvity) {
            moveTo(PhoneVideoConferenceActivity.class);
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mStartConference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored room id is checked at click time, not the one read in onCreate. An
                // empty id requests the user info and shows the toast instead of creating a
                // meeting.
                if(TextUtils.isEmpty(storeUtil.getMeetingId())) {
                    ConferenceManager manager = ConferenceManager.sharedInstance(getApplicationContext());
                    int customerId = 0;
                    try {
                        // parseInt throws for a null or non-numeric customer id, and the catch
                        // then skips the request, but the toast below is still shown.
                        customerId = Integer.parseInt(storeUtil.getCustomerId());
                        LogUtil.e(TAG, "customerId:"+customerId);
                        manager.getUserInfo(customerId, true);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "invalid customer id");
                    }
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.no_start_conference), false);
                } else {
                    createMeeting();
                }
            }
        });

        mConferencePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mConferencePassword.getText();
                int length = editable.length();
                // Caps the password at 4 characters. For example, typing a fifth character into
                // "1234" gives "12345", which is cut back to "1234". The setText call fires this
                // watcher again, but the length is then 4, so the branch is not taken a second
                // time.
                if(length > 4) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0,4);
                    mConferencePassword.setText(newStr);
                    editable = mConferencePassword.getText();
                    int newLength = editable.length();
                    // The cursor end saved before setText can be past the shortened text, so 5 is
                    // clamped to the new length 4 to keep setSelection in range.
                    if(selEndIndex > newLength)
                    {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initMaxLengthListener() {
        // The toast appears whenever MaxLengthEditText reports that its own length limit was
        // passed.
        mStarter.setMaxLengthNotifier(new MaxLengthEditText.MaxLengthNotifier() {
            @Override
            public void overMaxLengthNotify() {
                ToastUtil.toast(getApplicationContext(), getString(R.string.meeting_nickname_long), false);
            }
        });
        mStarter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "s.toString:", s.toString(), ",s.toString().contains:", s.toString().contains(" "), "-->", mStarter.getText().toString() + "END");
                // Every space is removed wherever it appears, so "Ann Lee" becomes "AnnLee" and
                // the cursor moves to the end. The setText call fires this watcher again, but the
                // new text has no space, so the loop stops there.
                if(s.length() > 0 && s.toString().contains(" ")){
                    String str = s.toString().replace(" ","");
                    mStarter.setText(str);
                    mStarter.setSelection(str.length());
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_conference;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected String hasTitle() {
        return "";
    }

    @Override
    public void passwordRequire() {

    }

    @Override
    public void enterMeeting() {
        // An empty nickname field is not saved, so the nickname already in StoreUtil stays.
        if (!TextUtils.isEmpty(mMeetingName)) {
            storeUtil.setNickName(mMeetingName);
        }
        moveTo(PhoneVideoConferenceActivity.class);
    }

    private void moveTo(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(ActivityParameters.VC_CAMERA_ON, true);
        intent.putExtra(ActivityParameters.VC_MIC_ON, true);
        intent.putExtra(ActivityParameters.VC_CONFERENCE_ID, mRoomId);
        // mIsSponsor becomes true in createMeeting once the inherited createMeeting call has
        // returned.
        intent.putExtra(ActivityParameters.VC_IS_SPONSOR, mIsSponsor);
        startActivity(intent);
    }

    private void createMeeting() {
        // The nickname is taken from the field as the user left it, and enterMeeting later stores
        // it.
        mMeetingName = mStarter.getText().toString();
        mRoomId = storeUtil.getMeetingId();
        mUserId = storeUtil.getCustomerId();
        String roomPassword = mConferencePassword.getText().toString();
        Log.d(TAG, "the roomPassword.length() is" + roomPassword.length());

            // The password is passed as typed and may be empty or shorter than 4 characters.
            createMeeting(0, mUserId, mRoomId, roomPassword, mMeetingName);
            mIsSponsor = true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConferenceErrorEvent(final ConferenceErrorEvent event) {
        Log.d(TAG, "onConferenceErrorEvent");
        // Error code 2 is handled here by showing the again-to-meeting dialog with the current
        // nickname and the stored mute mode. Every other code goes to the base class handler.
        if (event.errorEvent == 2) {
            showAgainToMeetingDialog(mMeetingName,0, storeUtil.getMuteMode());
        } else {
            super.onConferenceErrorEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCloseMeeting(final UserCloseMeetingEvent event) {
        LogUtil.d(TAG, "onConferenceErrorEvent UserCloseMeetingEvent:", event.showNetDialog);
        // When showNetDialog is true, a confirm dialog with the error_33 text is shown with this
        // activity passed along. Otherwise the activity just finishes.
        if (event.showNetDialog) {
            showConfirmDialog(getString(R.string.error_33), this);
        } else {
            finish();
        }
    }

    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {

    }
}
