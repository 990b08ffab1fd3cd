/*
 * Runs the screen where a user enters or picks a meeting ID and a nickname, sets the camera and
 * microphone toggles, and joins a meeting. Typing in the ID field looks up matching past meeting
 * IDs in MeetingRecorder and lists them in a dropdown under the field. The spinner button opens a
 * dialog with a wheel of distinct past records. The join button checks the ID and the network,
 * strips spaces from the nickname, and then either joins at once or, when the "where" extra is
 * present, signs in anonymously first. The overridden hooks enterMeeting and passwordRequire then
 * open the conference or password screen, passing the current state as intent extras.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.model.MeetingIdRecord;
import com.zalmevik.videoconference.model.ResetToPasswordEvent;
import com.zalmevik.videoconference.model.UserCloseMeetingEvent;
import com.zalmevik.videoconference.util.ScreenUtils;
import com.zalmevik.videoconference.util.UIUtils;
import com.zalmevik.videoconference.view.ClearEditText;
import com.zalmevik.videoconference.view.MaxLengthEditText;
import com.zalmevik.videoconference.wheel.WheelAdapter;
import com.zalmevik.videoconference.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inherits the join flow, the hint flag and loading handling from JoiningActivity. This class adds
 * input handling, history pickers and navigation.
 */
public class AddConferenceActivity extends JoiningActivity implements View.OnClickListener {
    private final String TAG = "AddConferenceActivity";
    private ConferenceManager mConferenceManager;
    private ImageView mIvConnectVoice;
    /**
     * Starts as false, but onCreate overwrites it with the stored microphone preference before any
     * icon is drawn.
     */
    private boolean mOpenMicroPhone = false;
    private TextView mAdderConference;
    private Context mContext;
    private ClearEditText mConferenceNum;
    private String mConferenceId;
    private ImageView mIvOpenCamera;
    private boolean mOpenCamera = true;
    private AccountService mAccountService;
    /**
     * Holds the "where" intent extra. A non-empty value routes the join button through noNameLogin
     * before joinMeeting.
     */
    private String mWhere;
    private MaxLengthEditText mAdder;
    private String mNickName;
    private String mUserId;
    private StoreUtil mSPInstance;
    /**
     * One-shot flag. It is set on the first window focus gain and reset in onDestroy.
     */
    private boolean mNoFirst = false;
    private MeetingRecorder mMeetingRecorder;
    /**
     * Records loaded by showRecordDialog. doWithRecords maps them in the same order, so wheel
     * positions index into this list. onDestroy clears and nulls it.
     */
    private List<MeetingRecord> mMeetingRecords = new ArrayList<>();
    private Dialog mDialog;
    private WheelView mWheelView;

    /**
     * Meeting ID most recently chosen from the dropdown or the wheel. The ID text watcher returns
     * early when the text equals it, so filling the field from a selection does not reopen the
     * dropdown.
     */
    private String mOnSelect;

    private View mDialogNoHistory;
    private static final int MSG_WHAT_CLEAR_ALL = 0x01;
    /**
     * Built on the main thread in the field initializer, so its messages run there. The background
     * history-clear task posts MSG_WHAT_CLEAR_ALL to it so the dialog views can switch to the
     * empty state safely.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_WHAT_CLEAR_ALL) {
                mDialogNoHistory.setVisibility(View.VISIBLE);
                mWheelView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Dropdown of history IDs that match the typed text. A new one is built whenever the set of
     * matches changes.
     */
    private ListPopupWindow mPopupWindow;
    /**
     * Last list shown in the dropdown, compared by its toString text to skip rebuilding. It is
     * cleared when the dropdown is dismissed, so the same matches can appear again later.
     */
    private List<String> mOldList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWhere = getIntent().getStringExtra("where");
        mContext = this;
        mSPInstance = StoreUtil.getInstance(this);
        // Without a refresh token, saved anonymous user info is loaded first, so the nickname read
        // next can come from it.
        String token = mSPInstance.getRefreshToken();
        if (TextUtils.isEmpty(token)) {
            mSPInstance.loadAnonymousUserInfoIfSaved();
        }
        mNickName = mSPInstance.getNickName();
        mConferenceNum = findViewById(R.id.input_conference_num);
        mAdder = findViewById(R.id.conference_adder);
        // The space-stripping watcher is installed before initNickName sets the saved name, so a
        // stored name with spaces is cleaned when it is shown.
        initListener();
        initNickName();
        LogUtil.d(TAG, "meetingNickName:", mAdder.getText().toString() + ",where:", mWhere);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mIvConnectVoice = findViewById(R.id.connect_voice);
        mIvConnectVoice.setOnClickListener(this);
        mIvOpenCamera = findViewById(R.id.open_camera);
        mIvOpenCamera.setOnClickListener(this);
        mAdderConference = findViewById(R.id.add_conference_btn);
        mAdderConference.setOnClickListener(this);
        findViewById(R.id.iv_spinner).setOnClickListener(this);

        // Toggles are restored from storage before initMediaStatus draws their icons.
        mOpenCamera = mSPInstance.getCameraOn();
        mOpenMicroPhone = mSPInstance.getMicOn();
        mAccountService = AccountService.getInstance();
        mConferenceManager = ConferenceManager.sharedInstance(getApplicationContext());
        mMeetingRecorder = MeetingRecorder.sharedInstance(getApplicationContext());
        initMediaStatus();
        initAutoCompleteSpinner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts with the inherited mIsStartActvity flag set, it goes
        // straight to the conference screen using the current fields.
        if (mIsStartActvity) {
            moveTo(PhoneVideoConferenceActivity.class);
        }
    }

    private void initAutoCompleteSpinner() {
        mConferenceNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only reacts while this page is in front and not finishing or destroyed, so no
                // popup is anchored to a dying window.
                if (isAtFrontPage() && !isFinishing() && !isDestroyed()) {
                    // Clearing the field closes the dropdown and drops it, so the next match
                    // builds a new one.
                    if (TextUtils.isEmpty(s.toString()) && mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    String on = s.toString();
                    // Empty text and text equal to the last selection skip the lookup. For
                    // example, choosing "123456" sets the text to "123456", which matches
                    // mOnSelect and returns.
                    if (TextUtils.isEmpty(on) || on.equals(mOnSelect)) {
                        return;
                    }
                    doRelatedMeetingIdUI(on);
                }
            }
        });
    }

    private void doRelatedMeetingIdUI(String on) {
        // Matches past records against the typed text and turns each meeting ID into a string for
        // the list adapter.
        List<MeetingRecord> meetingRecordsDistinct = mMeetingRecorder.selectLikeMeetingRecord(on);
        LogUtil.d(TAG, "afterTextChanged meetingRecordsDistinct", meetingRecordsDistinct);
        List<String> list = new ArrayList<>();
        for (MeetingRecord record : meetingRecordsDistinct) {
            list.add(String.valueOf(record.getMeetingId()));
        }
        // With no matches, the dropdown is closed but the field is kept, so the next match creates
        // a new dropdown.
        if (list.size() == 0) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mOldList.clear();
            }
            return;
        }
        // An unchanged match set keeps the current dropdown. For example, two lookups that both
        // give "[1234, 12345]" compare equal, so nothing is rebuilt.
        if (mOldList != null && mOldList.toString().equals(list.toString())) {
            return;
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mOldList = list;
        LogUtil.d(TAG, "afterTextChanged list", list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, list);
        mPopupWindow = new ListPopupWindow(this);
        mPopupWindow.setAdapter(adapter);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Clearing mOldList on dismiss means the same matches typed again do not hit the equality
        // check and are shown again.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOldList != null) {
                    mOldList.clear();
                }
            }
        });
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mOnSelect is stored before setText, so the watcher that setText triggers sees
                // equal text and does not run another lookup.
                mOnSelect = list.get(position);
                LogUtil.d(TAG, "mOnSelect", mOnSelect);
                mConferenceNum.setText(mOnSelect);
                mConferenceNum.setSelection(mOnSelect.length());
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });
        // The anchor must be set before show(), which places the list under the ID field.
        mPopupWindow.setAnchorView(mConferenceNum);
        mPopupWindow.show();
        // ListPopupWindow creates its ListView only inside show(), so the list is configured after
        // showing and a null result is checked.
        if (mPopupWindow.getListView() != null) {
            mPopupWindow.getListView().setSelector(R.color.white);
            mPopupWindow.getListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    LogUtil.d(TAG, "mPopupWindow:onTouch");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mConferenceNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            });
        }
    }

    /**
     * 音视频初始化
     */
    private void initMediaStatus() {
        if (mOpenCamera) {
            mIvOpenCamera.setImageResource(R.drawable.on);
        } else {
            mIvOpenCamera.setImageResource(R.drawable.off);
        }
        if (mOpenMicroPhone) {
            mIvConnectVoice.setImageResource(R.drawable.on);
        } else {
            mIvConnectVoice.setImageResource(R.drawable.off);
        }
    }

    private void initListener() {
        // Both input fields report typing past their maximum length with a toast that fits each
        // field.
        mConferenceNum.setMaxLengthNotifier(new MaxLengthEditText.MaxLengthNotifier() {
            @Override
            public void overMaxLengthNotify() {
                ToastUtil.toast(getApplicationContext(),
                        getString(R.string.please_input_correct_meeting_id), false);
            }
        });
        mAdder.setMaxLengthNotifier(new MaxLengthEditText.MaxLengthNotifier() {
            @Override
            public void overMaxLengthNotify() {
                ToastUtil.toast(getApplicationContext(),
                        getString(R.string.meeting_nickname_long), false);
            }
        });
        mAdder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "s.toString:", s.toString(), ",s.toString().contains:", s.toString().contains(" "), "-->", mAdder.getText().toString() + "END");
                // Removes every space and puts the cursor at the end. For example, "a b" becomes
                // "ab" with the cursor at 2. The setText call runs this watcher again, but that
                // pass finds no space and stops.
                if (s.length() > 0 && s.toString().contains(" ")) {
                    String newCode = s.toString().replace(" ", "");
                    mAdder.setText(newCode);
                    mAdder.setSelection(newCode.length());
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after creation sets the flag. Later focus changes return at
        // once.
        if (!hasFocus || mNoFirst) {
            return;
        }
        mNoFirst = true;
    }

    private void initNickName() {
        if (!TextUtils.isEmpty(mNickName)) {
            mAdder.setText(mNickName);
        }
    }

    private void joinMeeting(String passWord) {
        LogUtil.d(TAG, "the conferenceId is" + mConferenceId);
        // The customer ID is read at join time, after any anonymous sign-in in noNameLogin has
        // stored it, rather than being cached in onCreate.
        mUserId = mSPInstance.getCustomerId();
        joinMeeting(0, mUserId, mConferenceId, passWord, mNickName);
        LogUtil.d(TAG, "userId+deviceId+conferenceId+mNickname", mUserId + "->" + mConferenceId + "->" + mNickName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.open_camera:
                if (mOpenCamera) {
                    mOpenCamera = false;
                    mIvOpenCamera.setImageResource(R.drawable.off);
                } else {
                    mOpenCamera = true;
                    mIvOpenCamera.setImageResource(R.drawable.on);
                }
                mSPInstance.setCameraOn(mOpenCamera);
                break;
            case R.id.connect_voice:
                if (mOpenMicroPhone) {
                    mOpenMicroPhone = false;
                    mIvConnectVoice.setImageResource(R.drawable.off);
                } else {
                    mOpenMicroPhone = true;
                    mIvConnectVoice.setImageResource(R.drawable.on);
                }
                mSPInstance.setMicOn(mOpenMicroPhone);
                break;
            case R.id.add_conference_btn:
                // Checks run in this order: empty ID, more than 12 characters, then network. For
                // example, a 13-digit ID fails the length check and the network is never queried.
                mConferenceId = mConferenceNum.getText().toString();
                if (TextUtils.isEmpty(mConferenceId)) {
                    ToastUtil.toast(mContext, mContext.getResources().getString(R.string.conferencenum_not_null), false);
                    return;
                }
                if (mConferenceId.length() > 12) {
                    ToastUtil.toast(getApplicationContext(),
                            getString(R.string.please_input_correct_meeting_id), false);
                    return;
                }
                if (!NetworkUtil.isNetWorkAvailable(getApplicationContext())) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.net_error),
                            false);
                    return;
                }
                // The nickname is stripped of spaces again at submit, so the value that is joined
                // and later saved has none.
                mNickName = mAdder.getText().toString().replace(" ", "");
                LogUtil.d(TAG, "nickName", mNickName);
                // An empty "where" extra joins directly with an empty password. Otherwise an
                // anonymous sign-in runs first and joins on success.
                if (TextUtils.isEmpty(mWhere)) {
                    joinMeeting("");
                } else {
                    noNameLogin();
                }
                break;
            case R.id.iv_spinner:
                // The keyboard is hidden before the dialog opens, so it does not cover the wheel.
                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(mConferenceNum.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showRecordDialog();
                break;
            default:
                break;
        }
    }

    private void showRecordDialog() {
        // The dialog is built once and reused while it stays open. Its dismiss listener nulls it,
        // so the next open builds a new one with fresh views.
        if (mDialog == null) {
            mDialog = buildDialog(R.layout.dialog_show_record,
                    ScreenUtils.getScreenWidth(getApplicationContext()),
                    (int) getResources().getDimension(R.dimen.webdemen_321), true);
        }
        // The views are looked up again on every open because the dialog object may be new.
        mWheelView = mDialog.getWindow().findViewById(R.id.rlWheelView);
        mDialogNoHistory = mDialog.getWindow().findViewById(R.id.tv_no_history);

        mMeetingRecords = mMeetingRecorder.getMeetingRecordsDistinct(15, 0);
        LogUtil.d(TAG, "mMeetingRecords:", mMeetingRecords);
        // No history shows the "no history" view instead of the wheel.
        if (mMeetingRecords == null || mMeetingRecords.size() == 0) {
            mDialogNoHistory.setVisibility(View.VISIBLE);
            mWheelView.setVisibility(View.GONE);
        }
        // The first record's ID is preselected, so confirming without scrolling fills in the top
        // entry.
        if (mMeetingRecords != null && mMeetingRecords.size() > 0) {
            mOnSelect = String.valueOf(mMeetingRecords.get(0).getMeetingId());
        } else {
            mOnSelect = null;
        }
        final WheelAdapter adapter = new WheelAdapter(this, doWithRecords());
        mWheelView.setAdapter(adapter);
        doWithRecordDialogListener(mWheelView);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
    }

    private void doWithRecordDialogListener(WheelView rlWheelView) {
        rlWheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The mapped list is rebuilt from mMeetingRecords in the same order as the
                // adapter, so the wheel position picks the matching ID.
                mOnSelect = doWithRecords().get(position).getMeetingId();
            }
        });
        LogUtil.d(TAG, "showRecordDialog mMeetingRecord:", mMeetingRecords);
        mDialog.getWindow().findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records are cleared on a background task. The UI change goes through the
                // handler, and mHandler is copied to a local first because onDestroy may null the
                // field meanwhile.
                TaskService.getInstance().doBackTask(() -> {
                    mMeetingRecorder.clearMeetingRecords();
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_WHAT_CLEAR_ALL);
                    }
                });
                // The selection is cleared at once, so a confirm after clearing leaves the ID
                // field as it is.
                mOnSelect = null;
            }
        });
        mDialog.getWindow().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick mOnSelect:", mOnSelect);
                // setText runs while mOnSelect still holds the same text, so the ID watcher
                // returns without a lookup. Only then is the selection cleared.
                if (!TextUtils.isEmpty(mOnSelect)) {
                    mConferenceNum.setText(mOnSelect);
                    mConferenceNum.setSelection(mOnSelect.length());
                    mOnSelect = null;
                }
                mDialog.dismiss();
            }
        });

        mDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Maps each stored record to a theme and a string meeting ID for the wheel, keeping the
     * original order.
     */
    private List<MeetingIdRecord> doWithRecords() {
        List<MeetingIdRecord> meetingIdRecords = new ArrayList<>();
        for (MeetingRecord meetingRecord : mMeetingRecords) {
            MeetingIdRecord meetingIdRecord = new MeetingIdRecord();
            meetingIdRecord.setTheme(meetingRecord.getMeetingTheme());
            meetingIdRecord.setMeetingId(String.valueOf(meetingRecord.getMeetingId()));
            meetingIdRecords.add(meetingIdRecord);
        }
        return meetingIdRecords;
    }

    private void noNameLogin() {
        // Success saves the current toggles and joins with an empty password. The error and
        // exception callbacks wrap their toast and hideLoading(false) in runOnUiThread, so that UI
        // work runs on the main thread.
        mAccountService.signInWithAnoymous(new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                mSPInstance.setCameraOn(mOpenCamera);
                mSPInstance.setMicOn(mOpenMicroPhone);
                LogUtil.d(TAG, "addactivity_signReplyInfo", signReplyInfo);
                joinMeeting("");
            }

            @Override
            public void onErrorResult(ReplyInfo replyResult) {
                runOnUiThread(() -> {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.operation_fail),
                            false);
                    hideLoading(false);
                });
            }

            @Override
            public void onExceptionResult() {
                runOnUiThread(() -> {
                    hideLoading(false);
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.operation_exception),
                            false);
                });
            }
        });
    }

    private void moveTo(Class<?> activityClass) {
        // Builds one intent with camera, microphone, conference ID, user ID and nickname extras,
        // with VC_IS_SPONSOR always false. Both the conference screen and the password screen read
        // from it.
        LogUtil.d(TAG, "cls:", activityClass.getClass().getSimpleName(), ",fun:moveTo,field: mOpenCamera:", mOpenCamera,
                ",mOpenMicroPhone:", mOpenMicroPhone,
                ",mConferenceId:", mConferenceId,
                ",mUserId:", mUserId,
                ",mNickName:", mNickName);
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(ActivityParameters.VC_CAMERA_ON, mOpenCamera);
        intent.putExtra(ActivityParameters.VC_MIC_ON, mOpenMicroPhone);
        intent.putExtra(ActivityParameters.VC_CONFERENCE_ID, mConferenceId);
        intent.putExtra(ActivityParameters.VC_IS_SPONSOR, false);
        intent.putExtra(ActivityParameters.VC_USER_ID, mUserId);
        intent.putExtra(ActivityParameters.VC_USER_NAME, mNickName);
        startActivity(intent);
    }

    @Override
    public void enterMeeting() {
        // When the inherited hint flag is off, for example after passwordRequire, entering the
        // meeting is ignored.
        if (!isCanShowHint()) {
            return;
        }
        LogUtil.d(TAG, "enterMeeting");
        // The nickname is saved only once entry goes ahead, so failed joins do not overwrite the
        // stored name.
        mSPInstance.setNickName(mNickName);
        moveTo(PhoneVideoConferenceActivity.class);
    }

    @Override
    public void passwordRequire() {
        LogUtil.d(TAG, "passwordRequire");
        // After opening the password screen, the hint flag is turned off, which blocks
        // enterMeeting until ResetToPasswordEvent or onDestroy turns it back on.
        moveTo(InputConferencePasswordActivity.class);
        setCanShowHint(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_conference;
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
    protected void onDestroy() {
        //防止弹窗未消失退出页面
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // An open record dialog is dismissed so its window does not outlive the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mHandler != null) {
            // Pending messages are dropped and the field is nulled, so a history-clear task that
            // finishes later finds no handler and posts nothing.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mNoFirst = false;
        if (mMeetingRecords != null) {
            mMeetingRecords.clear();
            mMeetingRecords = null;
        }
        // The hint flag is turned back on as the screen goes away, undoing any passwordRequire
        // that turned it off.
        setCanShowHint(true);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetToPasswordEvent(ResetToPasswordEvent event) {
        LogUtil.d(TAG, "v");
        // Turns the hint flag back on after a reset-to-password event, so a following enterMeeting
        // can open the conference.
        setCanShowHint(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCloseMeeting(UserCloseMeetingEvent event) {
        LogUtil.d(TAG, "onConferenceErrorEvent UserCloseMeetingEvent:", event.showNetDialog);
        // When showNetDialog is set, a confirm dialog shows the error_33 string and the screen
        // stays open. Otherwise the screen closes.
        if (event.showNetDialog) {
            showConfirmDialog(getString(R.string.error_33), this);
        } else {
            finish();
        }
    }
}
