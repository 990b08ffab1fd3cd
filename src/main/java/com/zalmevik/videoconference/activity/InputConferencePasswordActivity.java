/*
 * Screen where the user types a conference password. Each edit that leaves four or more characters
 * calls joinMeeting with the conference, appointment, user id and name read from the launching
 * intent. enterMeeting saves the nickname, starts PhoneVideoConferenceActivity and closes this
 * screen. passwordRequire and error event 8 both clear the field so the user can try again. Every
 * destroy posts a ResetToPasswordEvent on the EventBus.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.model.ResetToPasswordEvent;
import com.zalmevik.videoconference.view.PasswordEditText;

import org.greenrobot.eventbus.EventBus;

public class InputConferencePasswordActivity extends JoiningActivity {
    private final String TAG = "InputPasswordActivity";
    private ImageView mIvBack;
    private PasswordEditText mPassword;
    private String mUserName;
    private String mConferenceId;
    private int mAppointId;
    private String mUserId;
    private boolean mCameraOn = false;
    private boolean mMicOn = true;
    private boolean mSponsor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The intent defaults are camera on and mic off, the reverse of the field initializers,
        // and they replace those initializers whenever the extra is absent.
        mCameraOn = intent.getBooleanExtra(ActivityParameters.VC_CAMERA_ON, true);
        mMicOn = intent.getBooleanExtra(ActivityParameters.VC_MIC_ON, false);
        mSponsor = intent.getBooleanExtra(ActivityParameters.VC_IS_SPONSOR, false);
        mConferenceId = intent.getStringExtra(ActivityParameters.VC_CONFERENCE_ID);
        // When no appointment id is passed, 0 is used.
        mAppointId = intent.getIntExtra(ActivityParameters.VC_APPOINT_ID, 0);
        LogUtil.d(TAG, "onCreate mConferenceId:", mConferenceId);
        mUserId = intent.getStringExtra(ActivityParameters.VC_USER_ID);
        mUserName = intent.getStringExtra(ActivityParameters.VC_USER_NAME);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mPassword = (PasswordEditText) findViewById(R.id.iv_password);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves at least four characters sends a join request. For
                // example, typing "1234" sends one request, and a fifth character sends another.
                // clearText brings the length below four, so clearing the field sends none.
                if (s.length() >= 4) {
                    String securityCode = mPassword.getText().toString();
                    LogUtil.d(TAG, "afterTextChanged mConferenceId:", mConferenceId);
                    joinMeeting(mAppointId, mUserId, mConferenceId, securityCode, mUserName);
                }
            }
        });
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_password;
    }

    @Override
    public void enterMeeting() {
        LogUtil.d(TAG, "enterMeeting:", "mUserName:", mUserName, ",mCameraOn:", mCameraOn, ",mMicOn:", mMicOn,
                ",mConferenceId:", mConferenceId, ",mSponsor:", mSponsor);
        // The nickname is stored only when it differs from the localized phone_user string, so
        // that placeholder never overwrites a saved nickname.
        if (!getString(R.string.phone_user).equals(mUserName)) {
            StoreUtil.getInstance(this).setNickName(mUserName);
        }
        // Only the camera, mic, conference id and sponsor flag are passed on; the user id, name
        // and appointment id are not.
        Intent intent = new Intent(InputConferencePasswordActivity.this, PhoneVideoConferenceActivity.class);
        intent.putExtra(ActivityParameters.VC_CAMERA_ON, mCameraOn);
        intent.putExtra(ActivityParameters.VC_MIC_ON, mMicOn);
        intent.putExtra(ActivityParameters.VC_CONFERENCE_ID, mConferenceId);
        intent.putExtra(ActivityParameters.VC_IS_SPONSOR, mSponsor);
        startActivity(intent);
        // Finishing here means pressing back in the conference does not return to the password
        // screen.
        finish();
    }


    @Override
    public void passwordRequire() {
        mPassword.clearText();
    }

    @Override
    public void onConferenceErrorEvent(ConferenceErrorEvent errorEvent) {
        super.onConferenceErrorEvent(errorEvent);
        // 8: wrong password
        if (errorEvent.errorEvent == 8) {
            // super handles the event first. Clearing the field drops the length below four, so no
            // new join is sent until four new characters are typed. Focus returns to the field for
            // retyping.
            mPassword.clearText();
            mPassword.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // The event is posted before super.onDestroy on every destroy, whether the screen closed
        // by back or after entering the meeting.
        EventBus.getDefault().post(new ResetToPasswordEvent());
        super.onDestroy();
    }

    @Override
    protected String hasTitle() {
        return "";
    }

    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {

    }
}
