/*
 * Base screen for the in-meeting activities. In onCreate it finishes at once if the conference
 * manager reports that this user has already left the meeting. Between onResume and onPause it
 * registers itself as a monitor on the conference NotifyEvent, and onChanged turns field ids 0 to
 * 5 into UI work on the UI thread: camera and microphone requests, a host-transfer notice, a
 * recording request, closing that request, and reconnect-banner visibility. Each dialog comes from
 * getAndShowMediaRequestMenu, which routes button presses and dismissal to a
 * MediaOperationResponseListener. For recording dialogs, the shared mFromRecordOperation flag
 * tells a button press apart from any other dismissal.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.videoconference.R;

/**
 * @Description 会中基类
 */
public abstract class BaseMeetingActivity extends BaseShareActivity implements ChangeCallback {
    private final static String TAG = BaseMeetingActivity.class.getSimpleName();
    ConferenceManager mConferenceManager;
    /**
     * Holds the open recording-request dialog so that a later close event can dismiss it from
     * outside the dialog's own buttons.
     */
    private Dialog mRequestRecordDialog;
    /**
     * Reset to false when a recording dialog is built and set to true when either of its buttons
     * is pressed. The dismiss listener reads it to decide whether it still has to report a
     * refusal.
     */
    private volatile boolean mFromRecordOperation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the departure check, so the field is set even when the activity finishes
        // right away.
        mConferenceManager = ConferenceManager.sharedInstance(this);
        ConferenceDeparture departure = mConferenceManager
                .getConferenceDeparture();
        // When the meeting was already left, it logs the departure event and finishes, so the
        // screen is not kept for a meeting the user is no longer in.
        if (departure.isDeparted()) {
            LogUtil.d(TAG, "already leave meeting for reason ",
                    departure.getDeparture().getEvent());
            finish();
            return;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        NotifyEvent event = mConferenceManager.getConferenceEvent();
        // Monitoring runs only while the activity is in the foreground; it is undone in onPause.
        event.registerMonitor(this);
        int status = event.getReconnectStatus();
        LogUtil.d(TAG, "reConnect status:", status);
        // Applies the current reconnect status right away, because a change made while paused was
        // not delivered here.
        refreshReconnectControl(event.getReconnectStatus());
    }


    @Override
    protected void onPause() {
        super.onPause();
        NotifyEvent event = mConferenceManager.getConferenceEvent();
        event.unregisterMonitor(this);
    }


    @Override
    protected void onDestroy() {
        mFromRecordOperation = false;
        super.onDestroy();
    }

    /**
     * Looks up floating_view in the window of AppExitManager's current activity, which need not be
     * this one. SHOW makes it visible and brings it to the front. NONE, HIDE, FINISH and any other
     * value hide it with GONE. Nothing happens if the view is not found.
     */
    private void refreshReconnectControl(@FloatingViewStatus int status) {
        // reconnect status view
        View floatingView = AppExitManager.getInstance().currentActivity().getWindow().findViewById(R.id.floating_view);
        if (null != floatingView) {
            if (status == FloatingViewStatus.SHOW) {
                floatingView.setVisibility(View.VISIBLE);
                floatingView.bringToFront();
            } else
                floatingView.setVisibility(View.GONE);
        }
    }


    //显示申请开启麦克风和摄像头弹框
    protected void showMediaRequestMenu(String request, MediaOperationResponseListener clickRunnable) {

        getAndShowMediaRequestMenu(R.layout.open_media_conference_notice,
                request, clickRunnable, false);
    }

    //显示申请（关闭/打开）录制弹框
    protected void showRecordRequestMenu(String request, MediaOperationResponseListener clickRunnable) {

        // Kept in mRequestRecordDialog so that closeRecordRequestMenu can dismiss it later.
        mRequestRecordDialog = getAndShowMediaRequestMenu(R.layout.open_media_conference_notice,
                request, clickRunnable, true);
    }

    //申请（关闭/打开）录制弹框消失
    public void closeRecordRequestMenu(Context context,String hint) {
        // The hint toast appears only if the recording dialog is still showing. Setting the field
        // to null stops a second close from dismissing it again.
        if (mRequestRecordDialog != null && mRequestRecordDialog.isShowing()) {
            mRequestRecordDialog.dismiss();
            mRequestRecordDialog = null;
            ToastUtil.toast(context, hint, false);
        }
    }

    //显示通用dialog
    protected void showCommonDialog(String content, MediaOperationResponseListener clickRunnable) {

        getAndShowMediaRequestMenu(R.layout.dialog_common,
                content, clickRunnable, false);
    }


    /**
     * 获取并展示对应的dialog
     *
     * @param layoutId      布局
     * @param content       用于显示的文本
     * @param clickRunnable dialog显示时的按钮点击事件
     */
    public Dialog getAndShowMediaRequestMenu(int layoutId, String content,
                                             MediaOperationResponseListener clickRunnable, boolean fromRecord) {

        final Dialog dialog = buildDialog(layoutId,
                (int) getResources().getDimension(R.dimen.webdemen_280),
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Turns off window animations for the dialog.
        dialog.getWindow().setWindowAnimations(R.style.no_anim_dialog);
        View layoutRoot = dialog.getWindow().getDecorView();

        // tv_content is used without a null check, so the layout must contain it. tv_ok and tv_no
        // are optional and are checked below.
        TextView txRequest = layoutRoot.findViewById(R.id.tv_content);
        txRequest.setText(content);
        TextView yesView = layoutRoot.findViewById(R.id.tv_ok);
        TextView cancelView = layoutRoot.findViewById(R.id.tv_no);


        //first not from record operation
        if (fromRecord) {
            // Each new recording dialog starts with the flag cleared, so a button press on an
            // earlier dialog cannot stop this dialog's refusal from being reported.
            mFromRecordOperation = false;
        }


        if (yesView != null)
            yesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromRecord) {
                        // The flag is set before dismiss() because dismissing runs the dismiss
                        // listener, which reads the flag. In the other order, OK would also report
                        // a refusal.
                        mFromRecordOperation = true;
                    }
                    dialog.dismiss();

                    if (null != clickRunnable) {
                        clickRunnable.onAllow(true);
                    }
                }
            });
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromRecord) {
                        mFromRecordOperation = true;
                    }
                    dialog.dismiss();
                    if (null != clickRunnable) {
                        clickRunnable.onAllow(false);
                    }

                }
            });

        }


        // Runs on every dismissal. Example: pressing cancel on a recording dialog calls
        // onAllow(false) once from the click; the flag is then true, so this listener skips it. A
        // dismissal through closeRecordRequestMenu leaves the flag false, so onAllow(false) is
        // called here. onClearContent is called in both cases.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "mFromRecordOperation:", mFromRecordOperation);

                if (fromRecord) {
                    if (!mFromRecordOperation && null != clickRunnable) {
                        clickRunnable.onAllow(false);
                    }
                }


                if (null != clickRunnable) {
                    clickRunnable.onClearContent();
                }

            }
        });

        return dialog;
    }


    /**
     * Searches only this activity's views, unlike refreshReconnectControl.
     */
    protected View getFloatingView() {
        return findViewById(R.id.floating_view);
    }

    @Override
    public void onChanged(ConferenceModelBase object, int fieldId) {

        // Only NotifyEvent changes are handled; other model objects are ignored.
        if (!(object instanceof NotifyEvent)) {
            return;
        }

        LogUtil.d(TAG, "NotifyEvent:" + fieldId);

        NotifyEvent event = (NotifyEvent) object;

        // Every branch touches views or dialogs, so the whole dispatch runs on the UI thread.
        runOnUiThread(() -> {
            //申请打开摄像头
            if (fieldId == 0) {
                // Field 0 is a camera request. Allowing it unmutes local video, and any dismissal
                // clears the pending video request.
                showMediaRequestMenu(event.getCameraHint(), new MediaOperationResponseListener() {
                    @Override
                    public void onClearContent() {
                        mConferenceManager.clearOpenVideoRequest();
                    }

                    @Override
                    public void onAllow(boolean allow) {
                        if (allow) {
                            mConferenceManager.muteLocalVideo(false);
                        }
                    }
                });

            } else if (fieldId == 1) {
                //申请打开麦克风
                showMediaRequestMenu(event.getMicHint(), new MediaOperationResponseListener() {
                    @Override
                    public void onClearContent() {
                        mConferenceManager.clearOpenAudioRequest();
                    }

                    @Override
                    public void onAllow(boolean allow) {
                        if (allow) {
                            mConferenceManager.muteLocalAudio(false);
                        }
                    }
                });


            } else if (fieldId == 2) {
                //主持人转移
                showCommonDialog(event.getSetHostByServerHint(), new MediaOperationResponseListener() {
                    // Field 2 is an information-only notice: onAllow does nothing, and dismissal
                    // clears the host hint.
                    @Override
                    public void onClearContent() {
                        mConferenceManager.clearSetHostHint();
                    }

                    @Override
                    public void onAllow(boolean allow) {

                    }
                });

            } else if (fieldId == 3) {



                //打开录制
                String hint = event.getRecordHint();

                // The hint is split on single whitespace characters and must give exactly two
                // parts, the user id and the text. For "u1 text" the parts are "u1" and "text".
                // "u1 please record" gives three parts, so no dialog appears and the record hint
                // is not cleared.
                String[] split = hint.split("\\s");
                //0是peer里的userid,1是对应的txt,注意空格

                if (split.length == 2) {

                    LogUtil.d(TAG, "split[0]", split[0]);
                    LogUtil.d(TAG, "split[1]", split[1]);

                    // The user's choice goes back to the requesting user id in split[0].
                    showRecordRequestMenu(split[1], new MediaOperationResponseListener() {
                        @Override
                        public void onClearContent() {
                            mConferenceManager.clearRecordHint();
                        }

                        @Override
                        public void onAllow(boolean allow) {
                            // 300: 录制申请的请求类型
                            mConferenceManager.responseOthersRight(300,
                                    split[0], allow);

                        }
                    });
                }


            } else if (fieldId == 4) {


                //关闭录制
                LogUtil.i(TAG, "closeRecordRequest");
                // `this` is the activity because this is a lambda. The hint is cleared even when
                // no dialog was open.
                closeRecordRequestMenu(this, event.getCloseRecordRequestHint());

                mConferenceManager.clearCloseRecordHint();

            } else if (fieldId == 5) {
                int status = event.getReconnectStatus();
                // Already on the UI thread here, so runOnUiThread runs the refresh at once.
                runOnUiThread(() -> refreshReconnectControl(status));
            }
        });


    }


    /**
     * Only SHOW makes the reconnect view visible; every other value hides it.
     */
    @IntDef({FloatingViewStatus.NONE, FloatingViewStatus.SHOW, FloatingViewStatus.HIDE, FloatingViewStatus.FINISH})
    public @interface FloatingViewStatus {
        int NONE = 0x00, SHOW = 0x01, HIDE = 0x02, FINISH = 0x04;
    }


    /**
     * onAllow receives the user's choice. onClearContent runs on every dismissal, after any
     * onAllow that the dismissal caused.
     */
    public interface MediaOperationResponseListener {
        /**
         * 允许执行操作
         *
         * @param open 打开/不打开
         */
        void onAllow(boolean open);

        void onClearContent();
    }
}
