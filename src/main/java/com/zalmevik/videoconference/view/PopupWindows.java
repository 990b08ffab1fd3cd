/*
 * Drives the floating in-meeting controls: a bottom bar with mic, camera, chat, more and exit
 * buttons, a "more" menu for screen and board sharing, members and settings, and an exit sheet.
 * The constructor caches the local user and registers as its monitor. showBottomControl builds or
 * reuses the bar, and initView wires its buttons. Clicks either call the ConferenceManager
 * directly or are forwarded to the ExecuteCmdListener set through addCmdCallback. The cameraOn and
 * micOn flags are shared by the click handlers and by the change callbacks, which post icon
 * updates to the UI thread so the bar follows status pushed by the engine.
 */
package com.zalmevik.videoconference.view;

import com.zalnovia.himtgsig.Parameter;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceListBase;
import com.zalmevik.conference.engine.model.ConferenceMessage;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MemberChangeCallback;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.IUpdateBoardStatus;
import com.zalmevik.videoconference.activity.ParticipantActivity;
import com.zalmevik.videoconference.activity.PhoneVideoConferenceActivity;
import com.zalmevik.videoconference.activity.SetConferenceActivity;
import com.zalmevik.videoconference.activity.WXChartActivity;
import com.zalmevik.videoconference.model.UserCloseMeetingEvent;
import com.zalmevik.videoconference.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.QBadgeView;

/**
 * Registered as a monitor in two places: the local user's monitor drives the two-argument
 * onChanged, and the chat message list's monitor drives the three-argument one. updateBoardStatus
 * receives the whiteboard open state from the hosting screen.
 */
public class PopupWindows implements MemberChangeCallback, ChangeCallback, IUpdateBoardStatus {
    private static final String TAG = PopupWindows.class.getSimpleName();

    /**
     * Only one listener is held at a time, and it may be null; every call site checks it before
     * use.
     */
    private ExecuteCmdListener mCmdExecuteListener;
    private PopupWindow mBottomControlPopup;
    /**
     * These flags mirror the camera and mic state shown on the bar icons. The constructor seeds
     * them from the local user and showBottomControl overwrites them. initView turns them off when
     * permission is missing, and the click handlers and updateLocalUserStatus change them
     * afterwards.
     */
    private boolean cameraOn = false, micOn = false;
    /**
     * popup holds the more menu and is replaced by a new window on every showMoreMenuPopup.
     * exitPopup holds the exit sheet and is reset to null when that sheet is dismissed.
     */
    private PopupWindow exitPopup, popup;
    /**
     * Fetched once in the constructor. The user-change callback compares incoming users to this
     * exact instance by reference.
     */
    @NonNull
    private final ConferenceManager conferenceManager;
    @NonNull
    private final ConferenceUser currentUser;
    @NonNull
    private final Context mContext;
    /**
     * Created lazily on the first positive unread count, then reused and rebound to the chat icon
     * on every later update.
     */
    private QBadgeView badge;
    /**
     * Set only by updateBoardStatus. A board counts as open for the menu only when this is true
     * and the conference also reports a board sharer.
     */
    private boolean mOpen = false;
    /**
     * Replaced by the inflated bar's layout height when the bar is first built. It is reported
     * through onBottomMenuChange whenever the bar is shown or hidden.
     */
    private int mBottomMenuHeight = 56;

    public PopupWindows(Context context) {
        this.mContext = context;
        conferenceManager = ConferenceManager.sharedInstance(context);
        currentUser = conferenceManager.getLocalUser();
        // Without a local user, no monitor is registered and both flags stay false.
        if (currentUser != null) {
            currentUser.registerMonitor(this);
            cameraOn = currentUser.getVideoStatus();
            micOn = currentUser.getAudioStatus();
        }
        LogUtil.d(TAG, "cameraOn:"+cameraOn+",micOn:"+micOn);
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public void addCmdCallback(ExecuteCmdListener l) {
        mCmdExecuteListener = l;
    }

    /**
     * The bar is inflated only on the first call. Its view holder is stored as the content view's
     * tag, which initView, the badge update and the status update all read back. Later calls reuse
     * the window and only re-show it if it is hidden.
     */
    public void showBottomControl(ViewGroup parent, boolean isCameraOpen, boolean isAudioOpen) {
        cameraOn = isCameraOpen;
        micOn = isAudioOpen;
        ConferenceMessage chatMessage = conferenceManager.getChatMessage();
        if (mBottomControlPopup == null) {
            // The chat monitor is registered only when the window is created, so repeated calls do
            // not register it twice. release removes it again.
            chatMessage.registerMonitor(this);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_bottom_control, parent, false);
            BottomControlViewHolder vh = new BottomControlViewHolder();
            vh.ivMic = view.findViewById(R.id.iv_mic);
            vh.ivCamera = view.findViewById(R.id.iv_camera);
            vh.ivChat = view.findViewById(R.id.iv_chat);
            vh.ivMore = view.findViewById(R.id.iv_more);
            vh.ivExit = view.findViewById(R.id.iv_exit);
            view.setTag(vh);
            mBottomControlPopup = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomMenuHeight = view.getLayoutParams().height;
            mBottomControlPopup.setAnimationStyle(R.style.pop_anim_style);
            mBottomControlPopup.setOutsideTouchable(false);
        }

        if (!mBottomControlPopup.isShowing()) {
            // The bar sits horizontally centred, raised from the bottom edge by the webdemen_35
            // dimension.
            mBottomControlPopup.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) parent.getResources().getDimension(R.dimen.webdemen_35));
            LogUtil.d(TAG, "showBottomControl");
            // The listener is told the bar appeared only on a hidden-to-shown transition, so
            // repeat calls while it is visible send nothing.
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.onBottomMenuChange(false, mBottomMenuHeight);
            }
        }
        // initView runs on every call, re-applying the icons and rebinding the click handlers to
        // this call's parent. The badge is then refreshed from the chat list's current unread
        // count.
        initView(parent);
        updateNewChatMessageInfo(chatMessage.getNewMessageSize());
    }

    /**
     * Requires the bar window to exist, because it reads the view holder from the content view's
     * tag. Permission checks run against the activity reported by AppExitManager, not against
     * mContext. For example, showBottomControl(parent, true, true) with camera permission denied
     * leaves cameraOn false and shows camera_close next to an open mic icon.
     */
    public void initView(ViewGroup parent) {
        BottomControlViewHolder vh = (BottomControlViewHolder) mBottomControlPopup.getContentView().getTag();
        if (cameraOn && ContextCompat.checkSelfPermission(
                AppExitManager.getInstance().currentActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            cameraOn = false;//没摄像头权限时摄像头是关闭的
        }
        //验证是否有音频权限
        if (micOn && (ContextCompat.checkSelfPermission(
                AppExitManager.getInstance().currentActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)) {
            micOn = false;//没麦克风权限时麦克风是关闭的
        }
        if (micOn) {
            vh.ivMic.setImageResource(R.drawable.open_mic);
        } else {
            vh.ivMic.setImageResource(R.drawable.close_mic);
        }
        if (cameraOn) {
            vh.ivCamera.setImageResource(R.drawable.camera);
        } else {
            vh.ivCamera.setImageResource(R.drawable.camera_close);
        }
        // Closing the mic is always allowed. Opening it needs the host or admin role, or the
        // conference's audio switch to be enabled. muteLocalAudio receives !micOn, so opening
        // passes false and closing passes true.
        vh.ivMic.setOnClickListener(v-> {
            // role 1: host, role 2: admin
            boolean isManage = currentUser.getRole() == Parameter.Role.UserRoleHost || currentUser.getRole() == Parameter.Role.UserRoleAdmin;
            if (!micOn) {
                boolean enable = conferenceManager.getConferenceInfo().isAudioSwitchEnable();
                LogUtil.d(TAG, "enable:", enable);
                if (isManage || enable) {
                    LogUtil.d(TAG, "open mic");
                    if (ContextCompat.checkSelfPermission(
                            AppExitManager.getInstance().currentActivity(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When the mic permission is missing, the listener is asked to request it
                        // and the handler returns before onKeyClick.
                        // updateLocalAudioAfterHasPermission finishes the switch once permission
                        // is granted.
                        if (mCmdExecuteListener != null) {
                            mCmdExecuteListener.requestPermission();
                        }
                        return;
                    }
                    micOn = true;
                    vh.ivMic.setImageResource(R.drawable.open_mic);
                    conferenceManager.muteLocalAudio(!micOn);
                } else {
                    // A refused open leaves micOn false but still falls through to onKeyClick
                    // below.
                    ToastUtil.toast(mContext, parent.getContext().getResources().getString(R.string.mute_by_hole), false);
                }
            } else {
                LogUtil.d(TAG, "close self mic");
                micOn = false;
                vh.ivMic.setImageResource(R.drawable.close_mic);
                conferenceManager.muteLocalAudio(!micOn);
            }
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.onKeyClick();
            }
        });
        // A host gets role code 1, which shows the dismiss-conference option. Everyone else,
        // admins included, gets 3, and showQuitMenuPopup only tells 1 apart from every other
        // value. Nothing happens when there is no local user.
        vh.ivExit.setOnClickListener(v-> {
            if (currentUser != null) {
                boolean isHost = currentUser.getRole() == Parameter.Role.UserRoleHost;
                if (isHost) {
                    showQuitMenuPopup(parent, 1);
                } else {
                    showQuitMenuPopup(parent, 3);
                }
            }
        });
        vh.ivMore.setOnClickListener(v-> {
            showMoreMenuPopup(parent);
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.onKeyClick();
            }
        });
        vh.ivChat.setOnClickListener(v-> {
            Intent intent = new Intent(parent.getContext(), WXChartActivity.class);
            parent.getContext().startActivity(intent);
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.onKeyClick();
            }
        });
        // Switching off only flips the flag and icon, and the actual change is left to
        // localVideoRequest. Switching on is refused for a normal-role user whose video was muted
        // by someone else, meaning the mute-by id is non-empty and differs from their own id. In
        // that case cameraOn stays false and localVideoRequest(false) is still sent.
        vh.ivCamera.setOnClickListener(v-> {
            if (cameraOn) {
                vh.ivCamera.setImageResource(R.drawable.camera_close);
                cameraOn = false;
            } else {
                ConferenceUser user = conferenceManager.getLocalUser();
                if( user.getRole() == Parameter.Role.UserRoleNormal &&
                        !TextUtils.isEmpty(user.getMuteVideoByRtcUserId()) &&
                        !user.getMuteVideoByRtcUserId().equals(user.getRtcUserId())) {
                    String rtcId = user.getMuteVideoByRtcUserId();
                    ConferenceUser muteByUser = null;
                    LogUtil.d(TAG, "mute video by:", rtcId);
                    if(!TextUtils.isEmpty(user.getMuteVideoByRtcUserId())) {
                        muteByUser = conferenceManager.getUsersAll().findUser(user.getMuteVideoByRtcUserId());
                    }
                    String name;
                    // The toast names the muter as host or admin by the muter's role. It falls
                    // back to host when the muter is not found in the user list.
                    if (muteByUser != null) {
                        if (muteByUser.getRole() == Parameter.Role.UserRoleHost) {
                            name = v.getContext().getString(R.string.host);
                        } else {
                            name = v.getContext().getString(R.string.admin);
                        }
                    } else {
                        name = v.getContext().getString(R.string.host);
                    }
                    String text = String.format(v.getContext().getString(R.string.unauthorized_open_camera), name);
                    ToastUtil.toast(v.getContext(), text, false);
                } else {
                    vh.ivCamera.setImageResource(R.drawable.camera);
                    cameraOn = true;
                }
            }
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.localVideoRequest(cameraOn);
                mCmdExecuteListener.onKeyClick();
            }
        });
    }

    /**
     * Does nothing when the more menu was never built or is already closed.
     */
    public void hideMoreMenuPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Does nothing when the exit sheet was never built or is already closed.
     */
    public void hideExitPopup() {
        if (exitPopup != null && exitPopup.isShowing()) {
            exitPopup.dismiss();
        }
    }

    /**
     * Builds a fresh view and PopupWindow on each call and stores it in popup. Entry visibility is
     * derived from the conference info, the local user's role and rights, and the mOpen flag.
     */
    public void showMoreMenuPopup(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more_menu, parent, false);
        popup = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.bottom_control_anim);

        final TextView tvShareScreen = view.findViewById(R.id.tv_share_screen);
        final TextView tvShareBoard = view.findViewById(R.id.tv_share_board);
        final TextView tvRequest = view.findViewById(R.id.tv_request);
        final TextView tvSetView = view.findViewById(R.id.tv_set_view);
        final TextView tvMember = view.findViewById(R.id.tv_member);
        final TextView tvExitView = view.findViewById(R.id.tv_exit_view);

        MeetingInformation info = conferenceManager.getConferenceInfo();
        final ConferenceUser localUser = conferenceManager.getLocalUser();
        // The board label doubles as state: the click handler below compares the label text to
        // choose between opening the shared board and requesting a new board share.
        if (info != null && info.getBoardSharedRtcId() != null && mOpen) {
            tvShareBoard.setText(tvShareBoard.getContext().getResources().getString(R.string.board_open));
        } else {
            tvShareBoard.setText(tvShareBoard.getContext().getResources().getString(R.string.share_board));
        }

        // Hidden by default and shown below only when a right check passes.
        tvShareScreen.setVisibility(View.GONE);
        //如果有屏幕共享或者应用共享，判断是否有结束共享权限
        if (info != null && (info.getScreenSharedRtcId() != null || info.getWindowSharedRtcId() != null)) {
            // Stopping the local user's own screen share is gated by the same right code used to
            // start a share. Any other active share, including a window share, needs right code 8.
            if (UserUtil.equals(localUser.getRtcUserId(), info.getScreenSharedRtcId())) {
                if (conferenceManager.checkUserRight(6)) {
                    tvShareScreen.setText(R.string.cancel_share_screen);
                    tvShareScreen.setVisibility(View.VISIBLE);
                }
            } else {
                if (conferenceManager.checkUserRight(8)) {
                    tvShareScreen.setText(R.string.cancel_share_screen);
                    tvShareScreen.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no share active, the entry appears on API 21 and later when right code 6 is
            // held and either direct sharing is enabled or the user's role is above normal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (conferenceManager.checkUserRight(6)
                        && info != null
                        && (info.isShareScreenDirectly()
                        || (localUser != null && localUser.getRole() != Parameter.Role.UserRoleNormal))) {
                    tvShareScreen.setText(R.string.share_screen);
                    tvShareScreen.setVisibility(View.VISIBLE);
                }
            }
        }

        // The action is chosen by comparing the entry's current text to the share_screen string.
        // The setText calls here change a view that is already being dismissed, and the next
        // showMoreMenuPopup rebuilds the label from the conference info.
        tvShareScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) popup.dismiss();
                if (TextUtils.equals(tvShareScreen.getText(), context.getResources().getString(R.string.share_screen))) {
                    // Starting is refused when direct sharing is off for a normal user, or when
                    // someone else holds a screen or window share. Only when both checks pass does
                    // the listener get startScreenShare(true).
                    if (info != null && !info.isShareScreenDirectly() && localUser.getRole() == Parameter.Role.UserRoleNormal) {
                        ToastUtil.toast(context, context.getString(R.string.share_all_close), false);
                    } else if (info != null && (
                            (info.getScreenSharedRtcId() != null
                                    && (!UserUtil.equals(localUser.getRtcUserId(), info.getScreenSharedRtcId())))
                                    || (info.getWindowSharedRtcId() != null
                                    && !UserUtil.equals(localUser.getRtcUserId(), info.getWindowSharedRtcId())))) {
                        ToastUtil.toast(context, context.getString(R.string.block_share), false);
                    } else {
                        tvShareScreen.setText(R.string.cancel_share_screen);
                        if (mCmdExecuteListener != null) {
                            mCmdExecuteListener.startScreenShare(true);
                        }
                    }
                } else {
                    tvShareScreen.setText(R.string.share_screen);
                    // Stopping the user's own screen share goes through applyChangeUserInfo and
                    // the listener. Another user's share is stopped through manageUserRight, and a
                    // window share is checked before a screen share, so when both exist the window
                    // share is the one stopped.
                    if (UserUtil.equals(localUser.getRtcUserId(), info.getScreenSharedRtcId())) {
                        conferenceManager.applyChangeUserInfo(201, "");
                        if (mCmdExecuteListener != null) {
                            mCmdExecuteListener.startScreenShare(false);
                        }
                    } else if (info.getWindowSharedRtcId() != null) {
                        conferenceManager.manageUserRight(107, info.getWindowSharedRtcId(), "");
                    } else if (info.getScreenSharedRtcId() != null) {
                        conferenceManager.manageUserRight(106, info.getScreenSharedRtcId(), "");
                    }
                }
            }
        });

        // When the label reads board_open, the board sharer is re-read live from the manager
        // rather than from the captured info. If a board is still shared, a local "just_open_self"
        // broadcast is sent; otherwise a board-closed toast is shown. Any other label requests a
        // board share.
        tvShareBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = tvShareBoard.getText().toString();
                LogUtil.d(TAG, "content:", content);
                if (content.equals(v.getContext().getString(R.string.board_open))) {
                    LocalBroadcastManager lbManager;
                    Intent intent;
                    if (ConferenceManager.sharedInstance(context).getConferenceInfo().getBoardSharedRtcId() != null && mOpen) {
                        lbManager = LocalBroadcastManager.getInstance(tvShareBoard.getContext());
                        intent = new Intent("just_open_self");
                        lbManager.sendBroadcast(intent);
                    } else {
                        ToastUtil.toast(mContext, mContext.getString(R.string.white_board_closed), false);
                    }
                } else {
                    conferenceManager.applyChangeUserInfo(206, "");
                }
                if (popup != null) popup.dismiss();
            }
        });
        // These rules run after the right checks above. The board entry is hidden only while a
        // screen is shared without a window share. Share-screen is hidden while a board is shared.
        if (info != null) {
            if (info.getScreenSharedRtcId() != null && info.getWindowSharedRtcId() == null)
                tvShareBoard.setVisibility(View.GONE);
            else
                tvShareBoard.setVisibility(View.VISIBLE);
            //共享白板时不提供共享屏幕
            if (info.getBoardSharedRtcId() != null)
                tvShareScreen.setVisibility(View.GONE);
        }
        // The settings entry is hidden only for normal-role users, so it stays visible when there
        // is no local user.
        if (currentUser != null && currentUser.getRole() == Parameter.Role.UserRoleNormal) {
            tvSetView.setVisibility(View.GONE);
        } else {
            tvSetView.setVisibility(View.VISIBLE);
        }
        tvMember.setOnClickListener((v) -> {
            if (popup != null) {
                popup.dismiss();
            }
            Intent intent = new Intent(context, ParticipantActivity.class);
            context.startActivity(intent);
        });

        // The request entry only closes the menu and forwards to the listener's share().
        tvRequest.setOnClickListener(v-> {
            if (popup != null) {
                popup.dismiss();
            }
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.share();
            }
        });

        tvSetView.setOnClickListener((v) -> {
            if (popup != null) {
                popup.dismiss();
            }
            Intent intent = new Intent(context, SetConferenceActivity.class);
            context.startActivity(intent);
        });
        tvExitView.setOnClickListener((v) -> {
            if (popup != null) {
                popup.dismiss();
            }
        });
        // Unlike the bottom bar, which is not outside-touchable, a tap outside this menu closes
        // it.
        popup.setOutsideTouchable(true);
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The listener is notified with hide set to true before the window is dismissed, and only when
     * the bar is actually showing. The window object is kept, so the next showBottomControl reuses
     * it and its tag.
     */
    public void hideBottomControl() {
        LogUtil.d(TAG, "hideBottomControl");
        if (mBottomControlPopup != null && mBottomControlPopup.isShowing()) {
            if (mCmdExecuteListener != null) {
                mCmdExecuteListener.onBottomMenuChange(true, mBottomMenuHeight);
            }
            mBottomControlPopup.dismiss();
        }
    }

    /**
     * Stored as the bar's content-view tag. Every method that updates the icons casts the tag back
     * to this type.
     */
    private class BottomControlViewHolder {
        ImageView ivMic;
        ImageView ivCamera;
        ImageView ivChat;
        ImageView ivMore;
        ImageView ivExit;
    }

    /**
     * Reacts only when the changed item is a chat message. It then reads the unread count from the
     * list, which is cast to ConferenceMessage.
     */
    @Override
    public void onChanged(ConferenceListBase conferenceListBase, ConferenceModelBase conferenceModelBase, boolean b) {
        if (conferenceModelBase instanceof ConferenceChatMessage) {
            ConferenceMessage chatMessage = (ConferenceMessage) conferenceListBase;
            updateNewChatMessageInfo(chatMessage.getNewMessageSize());
        }
    }

    /**
     * Posts the work to the UI thread through TaskService. Counts that arrive while the bar is
     * missing or hidden are dropped, and showBottomControl re-reads the count when it shows the
     * bar. For example, a count of 3 binds the badge to the chat icon showing 3; a count of 0
     * detaches the badge from its parent, and a later positive count binds it again.
     */
    private void updateNewChatMessageInfo(int count) {
        TaskService.getInstance().runOnUiThread(() -> {
            LogUtil.d(TAG, "updateNewChatMessage:" + count);
            if (mBottomControlPopup != null && mBottomControlPopup.isShowing()) {
                LogUtil.d(TAG, "updateNewChatMessage processing");
                BottomControlViewHolder vh = (BottomControlViewHolder) mBottomControlPopup.getContentView().getTag();
                LogUtil.d(TAG, "vh:" + vh);
                if (count > 0) {
                    if (badge == null) {
                        badge = new QBadgeView(mContext);
                    }
                    badge.bindTarget(vh.ivChat);
                    badge.setBadgeNumber(count);
                    badge.setBadgeTextColor(Color.WHITE);
                    badge.setBadgeBackground(UIUtils.getDrawable(mContext, R.drawable.red_circle));
                } else {
                    if (badge != null && badge.getParent() != null) {
                        ((ViewGroup) badge.getParent()).removeView(badge);
                    }
                }
                LogUtil.d(TAG, "updateNewChatMessage done");
            }
        });
    }

    /**
     * The change code i is passed on to updateLocalUserStatus, which handles only codes 3 and 4.
     * Changes to any other user are ignored.
     */
    @Override
    public void onChanged(ConferenceModelBase conferenceModelBase, int i) {
        ConferenceUser user = (ConferenceUser) conferenceModelBase;
        LogUtil.d(TAG, "user:" + user + ",currentUser:" + currentUser);
        if (user == currentUser) {
            updateLocalUserStatus(i);
        }
    }

    /**
     * A device counts as on only when it is started and not muted. For example, video that is
     * started but muted gives open false, which switches the icon to camera_close only if cameraOn
     * was true. The bar's showing state is not checked, so icons stay current while it is hidden.
     */
    private void updateLocalUserStatus(int i) {
        TaskService.getInstance().runOnUiThread(() -> {
            LogUtil.d(TAG, "updateLocalUserStatus");
            if (mBottomControlPopup != null) {
                BottomControlViewHolder vh = (BottomControlViewHolder) mBottomControlPopup.getContentView().getTag();
                boolean open;
                switch (i) {
                    case 3: { // video status changed
                        if (currentUser.isVideoStart()) {
                            open = !currentUser.isVideoMute();
                        } else {
                            open = false;
                        }
                        LogUtil.d(TAG, "cameraStatus:" + (open ? "on" : "off") + ",cameraOn:" + cameraOn);
                        if (open != cameraOn) {
                            cameraOn = open;
                            if (cameraOn) {
                                vh.ivCamera.setImageResource(R.drawable.camera);
                            } else {
                                vh.ivCamera.setImageResource(R.drawable.camera_close);
                            }
                        }
                        break;
                    }
                    case 4: { // audio status changed
                        if (currentUser.isAudioStart()) {
                            open = !currentUser.isAudioMute();
                        } else {
                            open = false;
                        }
                        LogUtil.d(TAG, "voiceStatus:" + (open ? "on" : "off") + ",micOn:" + micOn);
                        if (open != micOn) {
                            micOn = open;
                            if (micOn) {
                                vh.ivMic.setImageResource(R.drawable.open_mic);
                            } else {
                                vh.ivMic.setImageResource(R.drawable.close_mic);
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Only stores the flag. It takes effect the next time the more menu is built and when the
     * board entry is clicked.
     */
    @Override
    public void updateBoardStatus(boolean open) {
        LogUtil.d(TAG, "updateBoardStatus open:", open);
        mOpen = open;
    }

    /**
     * If the more menu is showing, this call only dismisses it and the exit sheet is not shown.
     * userRole 1 reveals the notice and the dismiss-conference option; any other value hides both.
     */
    public void showQuitMenuPopup(ViewGroup parent, int userRole) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            /*
             * show popup menu
             */
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_exit_menu, parent, false);
            if (exitPopup == null) {
                exitPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            exitPopup.setAnimationStyle(R.style.bottom_control_anim);

            TextView tvNotice = view.findViewById(R.id.notice);
            TextView tvExitConference = view.findViewById(R.id.tv_exit_conference);
            TextView tvDismissConference = view.findViewById(R.id.tv_dismiss_conference);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);

            if (userRole == 1) {
                tvNotice.setVisibility(View.VISIBLE);
                tvDismissConference.setVisibility(View.VISIBLE);
            } else {
                tvNotice.setVisibility(View.GONE);
                tvDismissConference.setVisibility(View.GONE);
            }


            // Leaving posts UserCloseMeetingEvent, finishes the conference activity and then calls
            // leaveMeeting. The sheet is dismissed last.
            tvExitConference.setOnClickListener((l) -> {
                EventBus.getDefault().post(new UserCloseMeetingEvent());
                AppExitManager.getInstance().finishActivity(PhoneVideoConferenceActivity.class);
                conferenceManager.leaveMeeting();
                if (exitPopup != null) {
                    exitPopup.dismiss();
                }
            });

            // Follows the same sequence as leaving, but ends with the meeting-management request
            // instead of leaveMeeting.
            tvDismissConference.setOnClickListener((l) -> {
                EventBus.getDefault().post(new UserCloseMeetingEvent());
                AppExitManager.getInstance().finishActivity(PhoneVideoConferenceActivity.class);
                // 3: end the meeting
                conferenceManager.manageMeetingRight(3, null, "");
                if (exitPopup != null) {
                    exitPopup.dismiss();
                }
            });

            tvCancel.setOnClickListener((l) -> {
                if (exitPopup != null) {
                    exitPopup.dismiss();
                }
            });

            exitPopup.setOutsideTouchable(true);
            exitPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // Clearing exitPopup on dismiss makes the next call build a new window around the
            // freshly inflated view. Otherwise the null check would keep the old window showing
            // its first view, while the listeners above bind to the new one.
            exitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    exitPopup = null;
                }
            });
        }
    }

    /**
     * Completes a mic switch-on that was deferred for permission. It does nothing if the bar was
     * never built. Audio is started when local video has not started; otherwise the local audio is
     * unmuted through muteLocalAudio(false).
     */
    public void updateLocalAudioAfterHasPermission() {
        if (mBottomControlPopup == null) {
            return ;
        }
        BottomControlViewHolder vh = (BottomControlViewHolder) mBottomControlPopup.getContentView().getTag();
        micOn = true;
        vh.ivMic.setImageResource(R.drawable.open_mic);
        ConferenceUser user = ConferenceManager.sharedInstance(mContext).getLocalUser();
        if (user != null) {
            if (!user.isVideoStart())
                conferenceManager.startLocalAudio();
            else
                conferenceManager.muteLocalAudio(!micOn);
        }
    }

    /**
     * Returns 56 until the bar has been built, and the inflated layout height after that.
     */
    public int getBottomMenuHeight() {
        return mBottomMenuHeight;
    }

    public PopupWindow getBottomControlPopup() {
        return mBottomControlPopup;
    }

    /**
     * The listener is cleared first, and the windows are dismissed directly, so no
     * onBottomMenuChange is sent. Each window is set to null only when it was showing.
     * unregisterAllMonitors removes every monitor on the chat list, not just this one.
     */
    public void release() {
        mCmdExecuteListener = null;
        if (mBottomControlPopup != null && mBottomControlPopup.isShowing()) {
            mBottomControlPopup.dismiss();
            mBottomControlPopup = null;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
        if (exitPopup != null && exitPopup.isShowing()) {
            exitPopup.dismiss();
            exitPopup = null;
        }
        conferenceManager.getChatMessage().unregisterAllMonitors();
        if (currentUser != null) {
            currentUser.unregisterMonitor(this);
        }
    }

    /**
     * Callbacks to the hosting screen. localVideoRequest follows every camera click with the
     * resulting flag. onKeyClick follows mic, more, chat and camera clicks but not exit.
     * requestPermission is called when opening the mic lacks the audio permission.
     */
    public interface ExecuteCmdListener {
        void startScreenShare(boolean start);
        void localVideoRequest(boolean open);
        void onBottomMenuChange(boolean hide, float height);
        void requestPermission();
        void share();
        void onKeyClick();
    }

    public interface MediaOperationResponseListener {
        void onClearContent();
        void onAllow(boolean allow);
    }
}
