/*
 * Base activity for screens that start or join a conference. joinMeeting and createMeeting pass
 * the request to MeetingUtil, and when that call returns false they show the shared loading
 * dialog, unless a subclass has taken over loading through setNeedDoLoadingByChild. Results arrive
 * as EventBus events; the activity registers in onCreate and unregisters in onDestroy. A signaling
 * join hides the loading and calls the subclass's enterMeeting, a password event calls
 * passwordRequire, and a conference error shows a hint and then hides the loading.
 * mNeedCancelJoinMeeting links hideLoading to the loading-finish callback, so the meeting status
 * is reset only when the wait is abandoned.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.RtcRoomEvent;
import com.zalmevik.conference.engine.event.SigPasswordEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.EventWithHint;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.util.MeetingUtil;
import com.zalmevik.videoconference.view.BottomDialog;
import com.zalmevik.videoconference.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class JoiningActivity extends BaseCheckUpdateActivity implements ChangeCallback {
    private static final String TAG = "JoiningActivity";
    protected boolean mIsSponsor = false;
    /**
     * Static, so it is shared by every instance. onCreate and onDestroy clear it, and it is set
     * true only after enterMeeting has run for a signaling join.
     */
    public static boolean mIsStartActvity;
    /**
     * True between onResume and onPause. onConferenceErrorEvent shows a hint only while this is
     * true.
     */
    private boolean isFrontPage = false;
    private BottomDialog mAgainToDialog;
    private Dialog mDialog;
    /**
     * Second gate for error hints, alongside isFrontPage. Subclasses flip it with setCanShowHint.
     */
    private boolean canShowHint = true;
    /**
     * When true, joinMeeting and createMeeting skip doWithLoading and onDestroy skips hideLoading,
     * leaving the dialog to the subclass. onDestroy clears it again.
     */
    private boolean mNeedDoLoadingByChild = false;
    /**
     * Read by the loadingFinish callback installed in joinMeeting. True means that finishing the
     * loading resets the meeting status. hideLoading(false) sets it false for one pass, and the
     * callback sets it back to true.
     */
    private boolean mNeedCancelJoinMeeting = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsStartActvity = false;
        // The isRegistered check stops the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Intentionally empty, so a new-version result causes no action in these screens.
     */
    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {

    }

    public boolean isCanShowHint() {
        return canShowHint;
    }

    public void setCanShowHint(boolean canShowHint) {
        this.canShowHint = canShowHint;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFrontPage = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFrontPage = false;
    }

    /**
     * 当前页面是否在最前台显示.
     */

    public boolean isAtFrontPage() {
        if (isFrontPage) {
            return true;
        }
        return false;
    }

    /**
     * Posts to the UI thread. The flag is recorded and the dialog dismissed only if the loading
     * dialog is currently showing; otherwise mNeedCancelJoinMeeting keeps its previous value.
     */
    protected void hideLoading(boolean needCancelJoinMeeting) {
        runOnUiThread(() -> {
            if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
                mNeedCancelJoinMeeting = needCancelJoinMeeting;
                super.hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Dismisses the leave notice so it does not outlive the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Unless a subclass owns the loading, leaving the screen hides the loading with
        // needCancelJoinMeeting true. That counts as an abandoned join for the finish callback.
        if (!getNeedDoLoadingByChild()) {
            hideLoading(true);
        }
        setNeedDoLoadingByChild(false);
        mIsSponsor = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mIsStartActvity = false;
        super.onDestroy();
    }

    /**
     * Uses the mute mode saved in StoreUtil.
     */
    protected boolean joinMeeting(int appointId, String userId, String conferenceId, String conferencePassword, String userName) {
        return joinMeeting(appointId, userId, conferenceId, conferencePassword, userName, StoreUtil.getInstance(this).getMuteMode());
    }

    /**
     * The log replaces a non-empty password with "***". Returns true only when
     * MeetingUtil.joinMeeting returned false, and only in that case is loading set up.
     */
    protected boolean joinMeeting(int appointId, String userId, String conferenceId, String conferencePassword, String userName, int joinMute) {
        LogUtil.d(TAG, "joinMeeting:", "appointId ", appointId, "\uff0cuserId,", userId + ",conferenceId:" + conferenceId + ",password:" + (TextUtils.isEmpty(conferencePassword) ? "" : "***") + ",userName:" + userName);
        // The third argument is 0 when appointId is 0 and 1 for any other value. For example,
        // appointId 42 gives 1.
        if (!MeetingUtil.joinMeeting(getApplicationContext(), 0, appointId == 0 ? 0 : 1, 0, appointId, false, userId, conferenceId, conferencePassword, userName, joinMute)) {
            if (!getNeedDoLoadingByChild()) {
                // loadingFinish resets the meeting status when mNeedCancelJoinMeeting is true.
                // When it is false, it only re-arms the flag for the next loading. loadingOverTime
                // does nothing.
                setLoadingFinishCallback(new LoadingDialog.LoadingFinishCallback() {
                    @Override
                    public void loadingFinish() {
                        LogUtil.d(TAG, "fun loadingFinish,-->field mNeedCancelJoinMeeting:", mNeedCancelJoinMeeting);
                        if (mNeedCancelJoinMeeting) {
                            ConferenceManager.sharedInstance(getApplicationContext()).resetMeetingStatus();
                        } else {
                            mNeedCancelJoinMeeting = true;
                        }
                    }

                    @Override
                    public void loadingOverTime() {

                    }
                });
                doWithLoading();
            }
            return true;
        }
        return false;
    }

    protected boolean createMeeting(int appointId, String userId, String conferenceId, String conferencePassword, String userName) {
        return createMeeting(appointId, userId, conferenceId, conferencePassword, userName, StoreUtil.getInstance(this).getMuteMode());
    }

    /**
     * Follows the same path as joinMeeting but installs no loading-finish callback before
     * doWithLoading.
     */
    protected boolean createMeeting(int appointId, String userId, String conferenceId, String conferencePassword, String userName, int joinMute) {
        LogUtil.d(TAG, "createMeeting:", "appointId ", appointId, "\uff0cuserId,", userId + ",conferenceId:" + conferenceId + ",password:" + (TextUtils.isEmpty(conferencePassword) ? "" : "***") + ",userName:" + userName);
        if (!MeetingUtil.createMeeting(getApplicationContext(), 0, appointId == 0 ? 0 : 1, 0, appointId, false, userId, conferenceId, conferencePassword, userName, joinMute)) {
            if (!getNeedDoLoadingByChild()) {
                doWithLoading();
            }
            return true;
        }
        return false;
    }

    protected boolean getNeedDoLoadingByChild() {
        return mNeedDoLoadingByChild;
    }

    protected void setNeedDoLoadingByChild(boolean mNeedDoLoadingByChild) {
        this.mNeedDoLoadingByChild = mNeedDoLoadingByChild;
    }

    /**
     * Delivered on the main thread. Hints appear only when the screen is in front and canShowHint
     * is true. Either way, the handler ends with hideLoading(false), so the finish callback keeps
     * the meeting status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConferenceErrorEvent(ConferenceErrorEvent conferenceErrorEvent) {
        LogUtil.d(TAG, "onConferenceErrorEvent");
        if (isFrontPage && isCanShowHint()) {
            // A deep-link launch gets a confirm dialog, while a normal launch gets a toast. Codes
            // 5 and 6 share one message, 8 has its own, and 22 and 23 share another.
            if (fromH5()) {
                if (conferenceErrorEvent.errorEvent == 5 ||
                        conferenceErrorEvent.errorEvent == 6) {
                    showConfirmDialog(getString(R.string.join_meeting_fail_confirm));
                } else if (conferenceErrorEvent.errorEvent == 8) {
                    showConfirmDialog(getString(R.string.join_pwd_error_confirm));
                } else if (conferenceErrorEvent.errorEvent == 22 ||
                        conferenceErrorEvent.errorEvent == 23) {
                    showConfirmDialog(getString(R.string.over_meeting_max_room));
                } else if (conferenceErrorEvent.errorMessage.equals("already joined a meeting")) {
                    showConfirmDialog(getString(R.string.exist_in_meeting));
                }
            } else {
                if (conferenceErrorEvent.errorEvent == 5 ||
                        conferenceErrorEvent.errorEvent == 6) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.error_5), false);
                } else if (conferenceErrorEvent.errorEvent == 8) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.error_8), false);
                } else if (conferenceErrorEvent.errorEvent == 22 ||
                        conferenceErrorEvent.errorEvent == 23) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.error_32), false);
                }
            }
        }
        hideLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignalingRoomEvent(SignalingRoomEvent signalingRoomEvent) {
        LogUtil.d(TAG, "onSignalingRoomEvent:" + (signalingRoomEvent.join ? "join room" : "exit room") + ", result:" + signalingRoomEvent.result + ",detail:" + signalingRoomEvent.detail);
        // Exit events are only logged. On join, the loading is hidden without a reset before the
        // subclass enters the meeting, and the static flag is set last.
        if (signalingRoomEvent.join) {
            hideLoading(false);
            enterMeeting();
            mIsStartActvity = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSigPasswordEvent(SigPasswordEvent sigPasswordEvent) {
        LogUtil.d(TAG, "onSigPasswordEvent");
        // Hides the loading without a reset, because the join continues once the subclass collects
        // the password.
        hideLoading(false);
        passwordRequire();
    }

    /**
     * POSTING runs on whichever thread posted the event. This handler only logs.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRtcRoomEvent(RtcRoomEvent rtcRoomEvent) {
        LogUtil.d(TAG, "onRtcRoomEvent:" + (rtcRoomEvent.join ? "join" : "exit"));
    }

    /**
     * Called on the main thread once the signaling room join succeeds.
     */
    public abstract void enterMeeting();

    public abstract void passwordRequire();

    /**
     * True only for an intent data URI that carries a non-empty meetingId query parameter. For
     * example, "?meetingId=123" gives true, while a URI without that parameter gives false.
     */
    protected boolean fromH5() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }
        String conferenceId = uri.getQueryParameter("meetingId");
        if (TextUtils.isEmpty(conferenceId)) {
            return false;
        }
        return true;
    }

    /**
     * Hides the loading without a reset. Reuses the dialog while it is still alive, otherwise
     * creates it on AppExitManager's current activity. Click listeners are rebound on every show.
     */
    protected void showAgainToMeetingDialog(String nickname, int appointId, int joinMute){
        hideLoading(false);
        if (null == mAgainToDialog) {
            LogUtil.d(TAG, "new Dialog");
            mAgainToDialog = new BottomDialog(AppExitManager.getInstance().currentActivity(), R.layout.dialog_again_to_meeting);
        }
        mAgainToDialog.show();
        TextView mJoinNewMeeting = (TextView) (mAgainToDialog.getWindow().findViewById(R.id.tv_again_join));
        TextView mCancel = (TextView) (mAgainToDialog.getWindow().findViewById(R.id.tv_cancel));
        View mStartNewMeeting = mAgainToDialog.getWindow().findViewById(R.id.ll_start_new_meeting);
        mJoinNewMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The join-again choice clears mIsSponsor and the start-new choice sets it, before
                // the request is sent.
                mIsSponsor = false;
                doAgainJoinOrStart(false,nickname, appointId, joinMute);
                mAgainToDialog.dismiss();
            }
        });
        mStartNewMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsSponsor  = true;
                doAgainJoinOrStart(true, nickname, appointId, joinMute);
                mAgainToDialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgainToDialog.cancel();
            }
        });
        // Nulling the field on dismiss means the next call builds a fresh dialog. This runs for
        // both dismiss and cancel.
        mAgainToDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "onDismiss");
                mAgainToDialog = null;
            }
        });
    }

    /**
     * Nickname falls back first to the stored nickname and then to the phone_user string. A null
     * password becomes "". If the stored customer id or meeting id is empty, nothing is sent.
     * isStart picks makeNewMeeting or backToMeeting.
     */
    private void doAgainJoinOrStart(boolean isStart, String nickname, int appointId, int joinMute){
        StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
        ConferenceManager cm = ConferenceManager.sharedInstance(getApplicationContext());
        String customerId = storeUtil.getCustomerId();
        String meetingId = storeUtil.getMeetingId();
        String meetingPwd =cm.getMeetingPassword();
        if (TextUtils.isEmpty(nickname)){
            nickname = storeUtil.getNickName();
            if (TextUtils.isEmpty(nickname)) {
                nickname = getString(R.string.phone_user);
            }
        }
        if (null == meetingPwd){
            meetingPwd = "";
        }
        if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(meetingId)) {
            if (isStart) {
                MeetingUtil.makeNewMeeting(getApplicationContext(), 0, appointId == 0 ? 0 : 1, 0, appointId, false,
                        customerId, meetingId, meetingPwd, nickname, joinMute);
            } else {
                MeetingUtil.backToMeeting(getApplicationContext(), 0, appointId == 0 ? 0 : 1, 0, appointId, false,
                        customerId, meetingId, meetingPwd, nickname, joinMute);
            }
        }
    }

    /**
     * Reacts only to ConferenceDeparture changes. It switches to the UI thread before touching
     * views, and the dialog appears only for a non-empty hint when needShowLeaveDialog returns
     * true.
     */
    @Override
    public void onChanged(ConferenceModelBase conferenceModelBase, int changeType) {
        if (conferenceModelBase instanceof ConferenceDeparture) {
            EventWithHint eventWithHint = ((ConferenceDeparture) conferenceModelBase).getDeparture();
            final String hint = eventWithHint.getHint();
            LogUtil.d(TAG, "ConferenceDeparture:", eventWithHint.getEvent(), ",hint:", hint);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(hint) && needShowLeaveDialog()) {
                        showLeaveDialog(hint);
                    }
                }
            });
        }
    }

    private void showLeaveDialog(String hint) {
        if (hint == null) {
            return;
        }
        // Builds a new dialog on every call and replaces mDialog, which onDestroy dismisses if it
        // is still showing. The width comes from a dimension resource and the height wraps its
        // content.
        mDialog = buildDialog(this, R.layout.dissolution_conference_notice, (int) getResources().getDimension(R.dimen.webdemen_300),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        TextView mContentTV = mDialog.getWindow().findViewById(R.id.content_tv);
        mContentTV.setText(hint);
        TextView mOkTV = mDialog.getWindow().findViewById(R.id.tv_ok);
        mOkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Defaults to false, so departure hints are ignored unless a subclass overrides this.
     */
    protected boolean needShowLeaveDialog() {
        return false;
    }
}
