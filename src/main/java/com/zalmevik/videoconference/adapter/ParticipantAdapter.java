/*
 * Binds each ConferenceUser in a list to one row that shows the user's nickname, role label,
 * initial, and mic and camera icons. A tap on the mic or camera icon either toggles local media
 * through ConferenceManager or, for another user, sends a management request when the local user
 * holds the needed right. The more button opens a single shared bottom dialog whose entries are
 * shown or hidden from rights codes, the target's role and whether a screen, window or board share
 * is running. Model changes reach a per-row DataBinder, which moves to the UI thread and repaints
 * by change type, and which can also refresh or close the open dialog. When the list is torn down,
 * call unregisterAllDataBinders so no binder stays attached to a user.
 */
package com.zalmevik.videoconference.adapter;

import com.zalnovia.himtgsig.Parameter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.WXChartActivity;
import com.zalmevik.videoconference.util.MeetingNickChecker;
import com.zalmevik.videoconference.util.ScreenUtils;
import com.zalmevik.videoconference.view.BottomDialog;
import com.zalmevik.videoconference.view.HeadCircle;
import com.zalmevik.videoconference.view.MaxLengthEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per ConferenceUser. Each bind registers a DataBinder on the user, so later model
 * changes repaint the row on the UI thread. A rebind of a holder replaces its earlier binder; the
 * rest stay registered until unregisterAllDataBinders runs.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ItemViewHolder> {
    private static final String TAG = "ParticipantAdapter";

    /**
     * Backing list, read by position in onBindViewHolder and sized in getItemCount.
     */
    private List<ConferenceUser> mList;
    /**
     * Dialog from the latest tap on any row's more button; one field serves all rows, so a new
     * dialog replaces the earlier reference. dismissMoreDialog sets it back to null, and
     * DataBinder callbacks null-check it before use.
     */
    private BottomDialog moreDialog;
    private final Activity mActivity;
    /**
     * Binders currently registered on users: onBindViewHolder keeps at most one per holder,
     * updateIconsForAll walks them and unregisterAllDataBinders empties the list.
     */
    private final List<DataBinder> mDataBinders;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared engine instance; every media toggle, rights check and user management request in this
     * class goes through it.
     */
    private ConferenceManager mConferenceManager;

    /**
     * Gets the shared ConferenceManager and the inflater from the activity once, and stores the
     * list reference as given.
     */
    public ParticipantAdapter(Activity activity, List<ConferenceUser> list) {
        mActivity = activity;
        mList = list;
        mConferenceManager = ConferenceManager.sharedInstance(activity);
        mDataBinders = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list reference instead of copying it, and redraws every row. Binders from
     * earlier binds stay registered until their holder is bound again.
     */
    public void updateList(List<ConferenceUser> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_participant, null);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        // Every bind adds a new binder; a binder left from an earlier bind of this holder is
        // unregistered first.
        final ConferenceUser data = mList.get(position);
        // Walks backwards so that remove(i) does not shift the indices still to be visited.
        for (int i = mDataBinders.size() - 1; i >= 0; i--) {
            DataBinder old = mDataBinders.get(i);
            if (old.holder == holder) {
                old.user.unregisterMonitor(old);
                mDataBinders.remove(i);
            }
        }
        DataBinder binder = new DataBinder(holder, data);
        data.registerMonitor(binder);
        mDataBinders.add(binder);
        showMediaIcon(holder, data);
        showNickname(holder, data);
        // Runs after showNickname, so this initial replaces the one showNickname wrote; later
        // nickname changes go through showNickname alone, which uses the plain first character.
        String firtChar = StringUtils.getFirtChar(data.getMeetingNickName());
        holder.headCircle.setText(firtChar);
        // The colour cycles through four backgrounds by adapter position, e.g. positions 1 and 5
        // both use index 1, so a row's colour can change when the list shifts.
        holder.headCircle.setBackground(ScreenUtils.getIconColorBckgroundByIndex(holder.headCircle.getContext(),
                position % 4));

        // The handlers capture this bind's data; a later bind of the holder sets new handlers for
        // the new user.
        holder.ivVoice.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local audio counts as on when started and not muted; a remote user is
                        // judged by its reported audio status in place of isAudioStart.
                        boolean audioOn = data.isLocal() ? (data.isAudioStart() && !data.isAudioMute()):(data.getAudioStatus() && !data.isAudioMute());

                        if (audioOn) {
                            // For another user the tap only sends request 102 when right 4 is
                            // held; the icon is not changed here.
                            if (!data.isLocal()) {
                                if (mConferenceManager.checkUserRight(4)) {
                                    mConferenceManager.manageUserRight(102,data, "1");
                                } else {
                                    LogUtil.d(TAG, "no right to close other's microphone");
                                }
                            } else {
                                // The local mute sets the closed icon at once instead of waiting
                                // for a change callback.
                                holder.ivVoice.setImageResource(R.drawable.conference_voice_close);
                                mConferenceManager.muteLocalAudio(true);
                            }
                        } else {
                            if (!data.isLocal()) {
                                if (mConferenceManager.checkUserRight(4)) {
                                    mConferenceManager.manageUserRight(103,data, "1");
                                } else {
                                    LogUtil.d(TAG, "no right to open other's microphone");
                                }
                            } else {
                                MeetingInformation cfinfo = mConferenceManager.getConferenceInfo();
                                // An attendee (role value 3) cannot unmute while the conference
                                // disables audio switching; a toast is shown and the icon stays
                                // closed.
                                if ((mConferenceManager.getLocalUser().getRole() == ParticipantAdapter.ITEM_TYPE_ATTENDEES) && !cfinfo.isAudioSwitchEnable()) {
                                    ToastUtil.toast(v.getContext(), v.getContext().getString(R.string.open_mic_stop), false);
                                } else {
                                    holder.ivVoice.setImageResource(R.drawable.conference_voice_open);
                                    mConferenceManager.muteLocalAudio(false);
                                }
                            }
                        }
                    }
                }
        );
        holder.ivVideo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remote camera state is the reported video status alone, with no mute
                        // flag, unlike the audio check.
                        boolean cameraOn = data.isLocal() ?(data.isVideoStart() && !data.isVideoMute()):(data.getVideoStatus());
                        LogUtil.d(TAG,"cameraon:",cameraOn);
                        if (cameraOn) {
                            if (!data.isLocal()) {
                                if (mConferenceManager.checkUserRight(5)) {
                                    LogUtil.d(TAG,"close other");
                                    mConferenceManager.manageUserRight(104,data, "1");
                                } else {
                                    LogUtil.d(TAG, "no right to close other's camera");
                                }
                            } else {
                                holder.ivVideo.setImageResource(R.drawable.camera_clo);
                                LogUtil.d(TAG,"close myself");
                                mConferenceManager.muteLocalVideo(true);
                            }
                        } else {
                            if (!data.isLocal()) {
                                if (mConferenceManager.checkUserRight(5)) {
                                    mConferenceManager.manageUserRight(105,data, "1");
                                } else {
                                    LogUtil.d(TAG, "no right to open other's camera");
                                }
                            } else {
                                // Roles other than attendee may always reopen their own camera;
                                // the attendee branch checks who muted it.
                                if (mConferenceManager.getLocalUser().getRole() == ParticipantAdapter.ITEM_TYPE_ATTENDEES) {
                                   // An attendee may only reopen a camera they muted themselves
                                   if(TextUtils.isEmpty(data.getMuteVideoByRtcUserId())||data.getMuteVideoByRtcUserId().equals(data.getRtcUserId())){
                                       LogUtil.d(TAG,"close myself");
                                       holder.ivVideo.setImageResource(R.drawable.camera_open);
                                       mConferenceManager.muteLocalVideo(false);
                                   }else {
                                       ConferenceUser mutedByUser = null;
                                       LogUtil.d(TAG,"mute video by:",data.getMuteVideoByRtcUserId());
                                       if(!TextUtils.isEmpty(data.getMuteVideoByRtcUserId()))
                                        mutedByUser = mConferenceManager.getUsersAll().findUser(data.getMuteVideoByRtcUserId());
                                        // The label defaults to host; a found muting user that is
                                        // not the host is named admin whatever its role value is.
                                        String role1 = holder.ivVideo.getContext().getString(R.string.host);
                                        if(mutedByUser!=null){
                                            role1 = mutedByUser.getRole()==Parameter.Role.UserRoleHost? holder.ivVideo.getContext().getString(R.string.host):holder.ivVideo.getContext().getString(R.string.admin);
                                        }
                                        // The role label fills the format argument of the
                                        // unauthorized-camera message.
                                        String text = String.format(holder.ivVideo.getContext().getString(R.string.unauthorized_open_camera),role1);
                                        ToastUtil.toast(holder.ivVideo.getContext(),text,false);
                                   }
                                } else {
                                    LogUtil.d(TAG,"close myself");
                                    holder.ivVideo.setImageResource(R.drawable.camera_open);
                                    mConferenceManager.muteLocalVideo(false);
                                }
                            }
                        }
                    }
                }
        );
        holder.ivMore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the tap when TimeUtil.isShortClick returns true; otherwise opens
                        // the rights dialog for this row's user.
                        if (TimeUtil.isShortClick()) {
                            return;
                        }
                        showRightsDialog(v, data);
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Re-evaluates the focus entry of the open dialog after a camera change, but only when the
     * changed user's id matches the id tagged on that entry by showRightsDialog. The entry shows
     * only with video on, right 2 and no screen, window or board share; unlike showRightsDialog, a
     * focused user whose camera is off loses it here. Callers must make sure moreDialog is
     * non-null.
     */
    private void updateAllLookAt(boolean videoOn, String tag) {
        View set_focus = moreDialog.getWindow().findViewById(R.id.tv_set_focus);
        String rtcUserId = (String) set_focus.getTag();
        if (!TextUtils.isEmpty(tag) && TextUtils.equals(tag,rtcUserId)){
            MeetingInformation info = mConferenceManager.getConferenceInfo();
            if (videoOn && mConferenceManager.checkUserRight(2) && info.getScreenSharedRtcId() == null &&
                    info.getWindowSharedRtcId() == null && info.getBoardSharedRtcId() == null) {
                set_focus.setVisibility(View.VISIBLE);
            } else {
                set_focus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Detaches every binder from its user and empties the list; rows stay on screen but no longer
     * repaint on model changes until they are bound again.
     */
    public void unregisterAllDataBinders() {
        for (DataBinder dataBinder : mDataBinders) {
            dataBinder.user.unregisterMonitor(dataBinder);
        }
        mDataBinders.clear();
    }

    /**
     * Link between one holder and the user last bound to it, registered as that user's monitor so
     * that model changes repaint the holder.
     */
    private class DataBinder implements ChangeCallback {
        private final ConferenceUser user;
        private final ItemViewHolder holder;

        DataBinder(ItemViewHolder holder, final ConferenceUser user) {
            this.holder = holder;
            this.user = user;
        }

        /**
         * Repaints both media icons from the stored user; updateIconsForAll calls it when a type 1
         * change arrives for the local user.
         */
        public void updateIcon() {
            ParticipantAdapter.this.showMicIcon(holder, user);
            ParticipantAdapter.this.showCameraIcon(holder, user);
        }

        @Override
        public void onChanged(ConferenceModelBase s,
                              int type) {
            // Only ConferenceUser changes are handled, and all view work is posted through
            // runOnUiThread so the callback's thread does not matter.
            if (s instanceof ConferenceUser){
                final ConferenceUser user = (ConferenceUser) s;
                mActivity.runOnUiThread(() -> {
                    // Type 3 is also a camera repaint in showView, so a camera change for any user
                    // refreshes the focus entry of an open dialog.
                    if (type == 3 && moreDialog != null && moreDialog.isShowing()){
                        updateAllLookAt(user.getVideoStatus(),user.getRtcUserId());
                    }
                    // Repaints the row only when the changed model is the user this binder was
                    // made for.
                    if (user == DataBinder.this.user) {
                        showView(holder, user, type);
                    }
                    // Type 1 and type 8 changes close the rights dialog, whose entries were
                    // computed from earlier state.
                    if (type == 1 || type == 8) {
                        dismissMoreDialog();
                    }
                });
            }
        }
    }

    /**
     * Looks up the row's views once, at creation, so binds and callbacks reuse them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public HeadCircle headCircle;
        public TextView tvNick;
        public TextView tvRole;
        public ImageView ivVoice;
        public ImageView ivVideo;
        public ImageView ivMore;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            headCircle = itemView.findViewById(R.id.head);
            tvNick = itemView.findViewById(R.id.tv_nick);
            tvRole = itemView.findViewById(R.id.tv_role);
            ivVoice = itemView.findViewById(R.id.iv_voice);
            ivVideo = itemView.findViewById(R.id.iv_video);
            ivMore = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Roles 1 and 2 get a host or manager label, with a separate variant for the local user; a
     * local user of any other role still gets the "my" label, while a remote one gets none. E.g.
     * remote role 3 leaves roleInfo empty, so tvRole is hidden.
     */
    private void showNickname(ItemViewHolder holder, ConferenceUser user) {
        String nick = user.getMeetingNickName();
        int role = user.getRole();
        String roleInfo = "";
        if (user.isLocal()) {
            switch (role) {
                case 1:
                    roleInfo = mActivity.getResources().getString(R.string.host_me_ellipsize);
                    break;
                case 2:
                    roleInfo = mActivity.getResources().getString(R.string.manager_me_ellipsize);
                    break;
                default:
                    roleInfo = mActivity.getResources().getString(R.string.my_ellipsize);
                    break;
            }
        } else {
            switch (role) {
                case 1:
                    roleInfo = mActivity.getResources().getString(R.string.host_other_ellipsize);
                    break;
                case 2:
                    roleInfo = mActivity.getResources().getString(R.string.manager_other_ellipsize);
                    break;
                default:
                    break;
            }
        }
        holder.tvNick.setText(nick);
        if (TextUtils.isEmpty(roleInfo)) {
            holder.tvRole.setVisibility(View.GONE);
        } else {
            holder.tvRole.setVisibility(View.VISIBLE);
            holder.tvRole.setText(roleInfo);
        }
        // An empty nickname leaves the circle's previous initial in place.
        if (nick.length() > 0) {
            holder.headCircle.setText(nick.substring(0, 1));
        }
    }

    /**
     * Role value that marks an attendee, compared with getRole in the mic and camera handlers.
     */
    private static final int ITEM_TYPE_ATTENDEES = 3;

    private void showMediaIcon(ItemViewHolder holder, ConferenceUser user) {
        showMicIcon(holder, user);
        showCameraIcon(holder, user);
    }

    /**
     * Builds a fresh rights dialog for one user and sets each entry's visibility from the local
     * user's rights codes, the target's role and locality, and the current sharing state; each
     * entry's action closes the dialog. The dialog is shown before its entries are looked up in
     * its window.
     */
    private void showRightsDialog(View view, final ConferenceUser data) {

        moreDialog = new BottomDialog(view.getContext(), R.layout.dialog_rights);
        moreDialog.show();
        // Width is the smaller screen side, so the sheet has the same width in portrait and
        // landscape.
        moreDialog.setWidth(ScreenUtils.getScreenWidth(view.getContext()) < ScreenUtils.getScreenHeight(view.getContext()) ?
                (ScreenUtils.getScreenWidth(view.getContext())) : (ScreenUtils.getScreenHeight(view.getContext())));


        // 00 转让主持人
        TextView tv_transfer = moreDialog.getWindow().findViewById(R.id.tv_transfer);
        // Hidden for the local user, for the current host and without right 0.
        if (!data.isLocal() && data.getRole() != Parameter.Role.UserRoleHost && mConferenceManager.checkUserRight(0)) {
            tv_transfer.setVisibility(View.VISIBLE);
        } else {
            tv_transfer.setVisibility(View.GONE);
        }
        tv_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConferenceManager.manageUserRight(100,data,"1");
                dismissMoreDialog();
            }
        });

        TextView tv_manager = moreDialog.getWindow().findViewById(R.id.tv_manager);
        // Hidden for the local user, for someone already admin and without right 1.
        if (!data.isLocal() && data.getRole() != Parameter.Role.UserRoleAdmin && mConferenceManager.checkUserRight(1)) {
            tv_manager.setVisibility(View.VISIBLE);
        } else {
            tv_manager.setVisibility(View.GONE);
        }
        tv_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConferenceManager.manageUserRight(101,data,"1");
                dismissMoreDialog();
            }
        });

        // 02.选择视频
        TextView tv_select = moreDialog.getWindow().findViewById(R.id.tv_choose_video);
        // users, cameraOn and conferenceInfo are read once here and captured by the click handlers
        // below.
        ConferenceUsers users = mConferenceManager.getUsersAll();
        boolean isSelect = data.getSelectStatus();
        MeetingInformation conferenceInfo = mConferenceManager.getConferenceInfo();
        boolean cameraOn = data.isLocal() ? (data.isVideoStart() && !data.isVideoMute()):(data.getVideoStatus());
        // Offered only while no user is focused, no share is running, right 3 is held, and the
        // target either has its camera on or is already selected, so an existing selection can
        // still be cancelled.
        if (users.getFocusedUser() == null &&
                (cameraOn || isSelect) &&
                mConferenceManager.checkUserRight(3) && conferenceInfo.getScreenSharedRtcId() == null &&
                    conferenceInfo.getWindowSharedRtcId() == null && conferenceInfo.getBoardSharedRtcId() == null) {
            tv_select.setVisibility(View.VISIBLE);
            if (isSelect) {
                tv_select.setText(R.string.cancel_select_video);
            } else {
                tv_select.setText(R.string.rights_select_video);
            }
        } else {
            tv_select.setVisibility(View.GONE);
        }
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG,"select user");
                // Checked again at tap time because focus can change while the dialog is open.
                if (users.getFocusedUser() == null) {
                    boolean isSelect = !data.getSelectStatus();
                    // Selecting a new user first deselects the one selected before, which keeps at
                    // most one selection; a deselect only sends false for this user.
                    if (isSelect) {
                        ConferenceUser selectUser = users.getSelectUser();
                        if (selectUser != null) {
                            mConferenceManager.selectUser(selectUser, false);
                        }
                    }
                    mConferenceManager.selectUser(data, isSelect);
                } else {
                    ToastUtil.toast(v.getContext(), v.getContext().getResources().getString(R.string.notice_video), false);
                }
                dismissMoreDialog();
            }
        });

        //03.设为焦点
        TextView tv_set_focus = moreDialog.getWindow().findViewById(R.id.tv_set_focus);
        // The tag ties this entry to the target's id so that updateAllLookAt can find it when that
        // user's camera changes.
        tv_set_focus.setTag(data.getRtcUserId());
        boolean focusStatus = data.getFocusStatus();
        // Same right and sharing rules as selection, but a focused user keeps the entry with
        // camera off so that focus can be cancelled.
        if (mConferenceManager.checkUserRight(2) && conferenceInfo.getScreenSharedRtcId() == null &&
                conferenceInfo.getWindowSharedRtcId() == null && conferenceInfo.getBoardSharedRtcId() == null &&
                (cameraOn || focusStatus)){
            tv_set_focus.setVisibility(View.VISIBLE);
            if (focusStatus) {
                tv_set_focus.setText(R.string.cancel_focus_video);
            } else {
                tv_set_focus.setText(R.string.rights_focus_video);
            }
        } else {
            tv_set_focus.setVisibility(View.GONE);
        }
        tv_set_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads focus status at tap time rather than the value used for the label, then
                // sends 111 for a focused user and 112 otherwise.
                if (data.getFocusStatus()) {
                    mConferenceManager.manageUserRight(111,data,"");
                } else {
                    mConferenceManager.manageUserRight(112,data,"");
                }
                dismissMoreDialog();
            }
        });

        // 04.发送消息
        TextView tv_send_message = moreDialog.getWindow().findViewById(R.id.tv_send_message);
        // Messaging is hidden for oneself; for another user the chat activity gets the target's
        // rtc id as the toUser extra.
        if (data.isLocal()) {
            tv_send_message.setVisibility(View.GONE);
        } else {
            tv_send_message.setVisibility(View.VISIBLE);
        }
        tv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent WXChartIntent = new Intent(v.getContext(), WXChartActivity.class);
                WXChartIntent.putExtra("toUser", data.getRtcUserId());
                v.getContext().startActivity(WXChartIntent);
                dismissMoreDialog();
            }
        });

        TextView tv_modify_name = moreDialog.getWindow().findViewById(R.id.tv_modify_name);
        // Anyone may rename themselves; renaming another user needs right 9.
        if (data.isLocal()) {
            tv_modify_name.setVisibility(View.VISIBLE);
        } else {
            if (mConferenceManager.checkUserRight(9)) {
                tv_modify_name.setVisibility(View.VISIBLE);
            } else {
                tv_modify_name.setVisibility(View.GONE);
            }
        }
        tv_modify_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rights dialog is closed before the rename dialog opens.
                dismissMoreDialog();
                showModifyDialog(data);
            }
        });

        TextView tv_remove_member = moreDialog.getWindow().findViewById(R.id.tv_remove_member);
        // Same visibility rule as transfer, but with right 10.
        if (!data.isLocal() && data.getRole() != Parameter.Role.UserRoleHost && mConferenceManager.checkUserRight(10)) {
            tv_remove_member.setVisibility(View.VISIBLE);
        } else {
            tv_remove_member.setVisibility(View.GONE);
        }
        tv_remove_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConferenceManager.manageUserRight(109,data,"1");
                dismissMoreDialog();
            }
        });
    }

    /**
     * Uses the same on-test as the mic tap handler, so the icon matches what the next tap will
     * toggle.
     */
    private void showMicIcon(ItemViewHolder holder, ConferenceUser user) {
        LogUtil.d(TAG,"showMicIcon for user "+user.getRtcUserId()+",holder:"+holder);
        boolean audioOn =  user.isLocal() ?(user.isAudioStart() && !user.isAudioMute()):(user.getAudioStatus() && !user.isAudioMute());

        if (audioOn) {
            holder.ivVoice.setImageResource(R.drawable.conference_voice_open);
        } else {
            holder.ivVoice.setImageResource(R.drawable.conference_voice_close);
        }
    }

    /**
     * Same camera test as the tap handler and the dialog: for a remote user only the reported
     * video status counts.
     */
    private void showCameraIcon(ItemViewHolder holder, ConferenceUser user) {
        LogUtil.d(TAG,"showCameraIcon for user "+user.getRtcUserId(),",isLocal:",user.isLocal(),"isVideoStart:",user.isVideoStart(),",isVideoMute:",user.isVideoMute(),",videoStatus:",user.getVideoStatus(),",holder:"+holder);
        boolean cameraOn = user.isLocal() ?(user.isVideoStart() && !user.isVideoMute()):(user.getVideoStatus());
        if (cameraOn) {
            holder.ivVideo.setImageResource(R.drawable.camera_open);
        } else {
            holder.ivVideo.setImageResource(R.drawable.camera_clo);
        }
    }

    /**
     * Nulling the field makes a second call do nothing and lets the callbacks' null check skip a
     * closed dialog.
     */
    private void dismissMoreDialog() {
        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    /**
     * Pre-fills the current nickname with the cursor at its end, checks the new text with
     * MeetingNickChecker, then sends it as change 200 for the local user or as management request
     * 110 for another user.
     */
    private void showModifyDialog(ConferenceUser user) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.modify_name_contract, null,false);
        final AlertDialog dialog = builder2.create();
        MaxLengthEditText inputContent   = view.findViewById(R.id.input_name_it);
        String  nickname = user.getMeetingNickName();
        if( !TextUtils.isEmpty(nickname)){
            inputContent.requestFocus();
            inputContent.requestFocusFromTouch();
            inputContent. setText(nickname);
            inputContent.setSelection(nickname.length());
        }
        // Shows a toast when the edit text reports that its maximum length is reached.
        inputContent.setMaxLengthNotifier(() -> ToastUtil.toast(inputContent.getContext(), inputContent.getContext().getString(R.string.meeting_nickname_long), false));
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView Ok = view.findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null)
                    dialog.dismiss();
            }
        });
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = inputContent.getText().toString();
        // An invalid name returns early and keeps the dialog open so it can be corrected.
        if(!MeetingNickChecker.checkMeetingNick(nickName,v.getContext()))
                return ;
                if(dialog!=null)
                    dialog.dismiss();
                if (user.isLocal()) {
                    LogUtil.d(TAG, "modify my name");
                    mConferenceManager.applyChangeUserInfo(200,nickName);
                }
                else
                    mConferenceManager.manageUserRight(110,user,nickName);

            }
        });
        // The window is set up after show(): its content is replaced by the inflated view, and the
        // focus flags are cleared and the soft keyboard forced visible so the edit text can take
        // input.
        dialog.show();
        Window window = dialog.getWindow();
        // Transparent background so that only the inflated layout shows; the size comes from two
        // dimension resources.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout((int) mActivity.getResources().getDimension(R.dimen.webdemen_280), (int) mActivity.getResources().getDimension(R.dimen.webdemen_164));
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Maps a change type to repaint work: 1 repaints the nickname and, for the local user, every
     * row's icons; 2 the nickname; 3 and 10 the camera icon; 4 and 11 the mic icon; other types do
     * nothing.
     */
    private void showView(ItemViewHolder holder, ConferenceUser user, int type) {
        ConferenceUser local = mConferenceManager.getLocalUser();
        local.getRole();
        // Compares by rtc id through UserUtil, not by reference.
        boolean isLocal = UserUtil.equals(user.getRtcUserId(), local);
        switch (type) {
            case 1:
                if (isLocal) {
                   updateIconsForAll();
                }
                showNickname(holder, user);
                break;
            case 2:
                showNickname(holder, user);
                break;
            case 3:
            case 10:
                showCameraIcon(holder, user);
                break;
            case 4:
            case 11:
                showMicIcon(holder, user);
                break;
            default:
                break;
        }
    }

    /**
     * Covers every registered binder.
     */
    private void updateIconsForAll() {
        LogUtil.d(TAG,"updateIconsForAll:"+mDataBinders.size());
        for(DataBinder binder:mDataBinders){
            binder.updateIcon();
        }
        LogUtil.d(TAG,"updateIconsForAll done");
    }
}
