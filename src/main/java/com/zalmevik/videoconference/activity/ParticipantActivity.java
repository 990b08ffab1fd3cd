/*
 * Shows the conference participant list with a count in the header, sorted so the local user comes
 * first, then by role, video status and join time. onCreate registers this screen on the departure
 * model, the all-users list and each existing user. List additions and removals register or
 * unregister that user, refresh the count and rebuild the sorted list. User property changes 1, 3,
 * 10 and 14 trigger a re-sort, and a local user's role decides whether the mute-all bar is shown.
 * Users with right 19 can mute or unmute everyone through confirmation dialogs. onDestroy undoes
 * every registration before calling super.
 */
package com.zalmevik.videoconference.activity;

import com.zalnovia.himtgsig.Parameter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceListBase;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MemberChangeCallback;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.adapter.ParticipantAdapter;
import com.zalmevik.videoconference.model.InviteObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 与会者
 */
public class ParticipantActivity extends BaseMeetingActivity implements View.OnClickListener, MemberChangeCallback, ChangeCallback {
    private static final String TAG = "ParticipantActivity";
    private ConferenceManager mConferenceManager;
    private RecyclerView mRecyclerView;
    private TextView tv_participant, tv_invite;
    private ImageView iv_back;
    private LinearLayout bottomMuteView;
    private TextView tv_mute, tv_mute_remove;
    private ParticipantAdapter participantAdapter;
    /**
     * Shared with ParticipantAdapter, which receives this same instance. It is refilled by
     * refreshAndSortList and set to null in onDestroy, which is why createSortedUserList checks
     * for null.
     */
    private List<ConferenceUser> sortedList;
    private ConferenceUsers mAllUser;
    /**
     * Checkbox from the most recently inflated mute-all dialog. It is read by doMuteAllOperation,
     * which only runs from that dialog's confirm button, so it is set by then.
     */
    private CheckBox mCbAllowNotMuteMuteALL;

    @Override
    protected String hasTitle() {
        return null;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must be set before initView, which asks it for the local user's role.
        mConferenceManager = ConferenceManager.sharedInstance(this);
        mConferenceManager.getConferenceDeparture().registerMonitor(this);
        initView();
        initListener();
        // initData must precede bindData, because refreshAndSortList reads mAllUser.
        initData();
        bindData();
        updateParticipantsSum();
    }

    private void initData() {
        sortedList = new CopyOnWriteArrayList<>();
        mAllUser = mConferenceManager.getUsersAll();
        mAllUser.registerMonitor(this);
        // Registers on every user present now so their property changes reach onChanged(model,
        // property); users who join later are registered in the list callback.
        mAllUser.getModels(conferenceModelBase -> {
            ((ConferenceUser)conferenceModelBase).registerMonitor(this);
        });
        LogUtil.d(TAG, "ALL USER SIZE:" + mAllUser.getSize());
        LogUtil.d(TAG, "mAllUser=" + mAllUser);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_participant;
    }

    private void refreshAndSortList() {
        // Clears the existing instance rather than replacing it, so the adapter keeps seeing the
        // same list. A new list is made only after onDestroy has set it to null.
        if (sortedList != null) {
            sortedList.clear();
        } else {
            sortedList = new CopyOnWriteArrayList<>();
        }
        mAllUser.getModels(conferenceModelBase -> {
            ConferenceUser conferenceUser = (ConferenceUser)conferenceModelBase;
            sortedList.add(conferenceUser);
        });

        createSortedUserList();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG,"onDestroy");
        // Mirrors the list and per-user registrations made in initData and the list callback.
        if (mAllUser != null) {
            mAllUser.unregisterMonitor(this);
            mAllUser.getModels(conferenceModelBase -> {
                conferenceModelBase.unregisterMonitor(this);
            });
        }
        mConferenceManager.getConferenceDeparture().unregisterMonitor(this);
        if (participantAdapter != null) {
            participantAdapter.unregisterAllDataBinders();
        }
        if (sortedList!=null) {
            sortedList.clear();
            sortedList = null;
        }
        // super.onDestroy runs last, after all monitors and adapter binders are released.
        super.onDestroy();
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        tv_mute.setOnClickListener(this);
        tv_mute_remove.setOnClickListener(this);
    }

    private void createSortedUserList() {
        LogUtil.d(TAG,"createSortedUserList");
        if (sortedList==null) return;
        // Sorts a copy, then swaps the contents back with clear and addAll.
        ArrayList<ConferenceUser> list =  new ArrayList<>(sortedList);
        Collections.sort(list, new Comparator<ConferenceUser>() {
            @Override
            public int compare(ConferenceUser o1, ConferenceUser o2) {
                boolean isLocal1 = o1.isLocal();
                boolean isLocal2 = o2.isLocal();

                int local1 = isLocal1 ? 1 : 0;
                int local2 = isLocal2 ? 1 : 0;
                // If either user is local, the result is local2 minus local1. With o1 local and o2
                // not, 0 - 1 = -1 puts o1 first; with both local the result is 0.
                if (local1 == 1 || local2 == 1) {
                    return local2 - local1;
                } else {
                    // 当自己不在第一位，按照角色类型及加入会议时间排序
                    if (o1.getRole() == Parameter.Role.UserRoleNormal && o2.getRole() == Parameter.Role.UserRoleNormal) {
                        // Both normal: users with video on come first, and users with equal video
                        // status are ordered by earlier join time.
                        boolean videoOn1 = o1.getVideoStatus();
                        boolean videoOn2 = o2.getVideoStatus();
                        int o1Status = videoOn1 ? 1 : 0;
                        int o2Status = videoOn2 ? 1 : 0;
                        if (o1Status == 1 && o2Status == 1) {
                            // -(t2 - t1) equals t1 - t2, so with t1=100 and t2=250 the result is
                            // -150 and o1, which joined earlier, sorts first.
                            return (int) -(o2.getJoinMeetingTime() - o1.getJoinMeetingTime());
                        } else if (o1Status != 1 && o2Status != 1) {
                            // 按照加入时间排序
                            return (int) -(o2.getJoinMeetingTime() - o1.getJoinMeetingTime());
                        } else {
                            // With o1 video on and o2 off, 0 - 1 = -1 puts o1 first.
                            return o2Status - o1Status;
                        }
                    } else {
                        // 按角色值从小到大排序
                        return -(o2.getRole() - o1.getRole());
                    }
                }
            }
        });
        sortedList.clear();
        sortedList.addAll(list);
    }

    private void bindData() {
        // Always reloads and re-sorts from mAllUser before handing the list to the adapter.
        refreshAndSortList();

        if (participantAdapter != null) {
            // Later calls pass the same list instance to updateList; only the first call creates
            // and attaches the adapter.
            participantAdapter.updateList(sortedList);
        } else {
            participantAdapter = new ParticipantAdapter(this,sortedList);
            mRecyclerView.setAdapter(participantAdapter);
        }
    }

    private void updateParticipantsSum() {
        if (mAllUser != null) {
            // Joins the label, opening brace, current user count, unit and closing brace into a
            // single header string.
            String title = StringUtils.jointString(getString(R.string.participant), getString(R.string.open_brace),
                    String.valueOf(mAllUser.getSize()),
                    getString(R.string.ren), getString(R.string.close_brace));
            tv_participant.setText(title);
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_participant);
        iv_back = findViewById(R.id.iv_back);
        tv_participant = findViewById(R.id.tv_participant_sum);
        tv_invite = findViewById(R.id.tv_invite);
        tv_mute = findViewById(R.id.tv_mute);
        bottomMuteView = findViewById(R.id.ll_bottom_mute);
        tv_mute_remove = findViewById(R.id.tv_mute_remove);
        // The bar starts hidden for a normal-role local user; onChanged re-evaluates it whenever
        // the local user's model changes.
        if (mConferenceManager.getLocalUser().getRole() == Parameter.Role.UserRoleNormal) {
            setMuteViewVisible(false);
        } else {
            setMuteViewVisible(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_invite:
                // 邀请入会
                makeShare();
                break;
            case R.id.tv_mute:
                // Both bulk actions need right 19; without it a toast is shown and no dialog
                // opens.
                if (mConferenceManager.checkUserRight(19)) {
                    showMuteAllDialog();
                } else {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.unauthorized), false);
                }
                break;
            case R.id.tv_mute_remove:
                if (mConferenceManager.checkUserRight(19)) {
                    showRemoveMuteAllDialog();
                } else {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.unauthorized), false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every time the screen returns to the foreground; on first start this repeats the
        // bind from onCreate.
        reSortToDisplayUsers();
    }

    /**
     * 全体静音确认对话框
     */
    private void showMuteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantActivity.this);
        View view = LayoutInflater.from(ParticipantActivity.this).inflate(R.layout.dialog_mute_all, null, false);
        mCbAllowNotMuteMuteALL = view.findViewById(R.id.cb_allow_not_mute);

        AlertDialog dialog = builder.create();
        dialog.setView(view);
        // setDialogSize is called after show(), once the dialog window exists with its content.
        dialog.show();

        view.findViewById(R.id.not_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doMuteAllOperation();
            }
        });
        setDialogSize(dialog, (int) (getApplicationContext().getResources().getDimension(R.dimen.webdemen_280)), (int) (getApplicationContext().getResources().getDimension(R.dimen.webdemen_171)));

    }

    private void doMuteAllOperation() {
        boolean checked = mCbAllowNotMuteMuteALL.isChecked();
        LogUtil.d(TAG,"doMuteAllOperation,checked",checked);
        // The checkbox state is sent as "1" or "0" with request code 17.
        String paramString = checked ? "1" : "0";
        mConferenceManager.manageMeetingRight(17, null, paramString);
    }

    private void doRemoveMuteAllOperation() {
        // Sends request code 16, then re-sorts at once; the mute-all path relies on user change
        // callbacks instead.
        mConferenceManager.manageMeetingRight(16, null, "");
        reSortToDisplayUsers();
        LogUtil.d(TAG,"doRemoveMuteAllOperation");
    }

    /**
     * 点击解除全体静音的提示框
     */
    private void showRemoveMuteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantActivity.this);
        View view = LayoutInflater.from(ParticipantActivity.this).inflate(R.layout.dialog_remove_mute_all, null, false);

        AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.show();

        view.findViewById(R.id.remove_mute_not_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });


        view.findViewById(R.id.remove_mute_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doRemoveMuteAllOperation();
            }
        });
        setDialogSize(dialog, (int) (getApplicationContext().getResources().getDimension(R.dimen.webdemen_280)), (int) (getApplicationContext().getResources().getDimension(R.dimen.webdemen_190)));

    }


    /**
     * 设置Dialog的长与宽
     * @param dialog
     * @param weight
     * @param height
     */
    private void setDialogSize(AlertDialog dialog, int weight, int height) {
        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible, at the given size.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(weight, height);
    }

    private List<InviteObject> loadData() {
        List<InviteObject> list = new ArrayList<>();
        return list;
    }

    private void setMuteViewVisible(final boolean visible) {
        // Posted to the UI thread so monitor callbacks from other threads can call it.
        runOnUiThread(() -> {
            if (visible) {
                bottomMuteView.setVisibility(LinearLayout.VISIBLE);
            } else {
                bottomMuteView.setVisibility(LinearLayout.GONE);
            }
        });
    }

    private void reSortToDisplayUsers() {
        // Runs on the UI thread, where the adapter's data binders are released before bindData
        // rebuilds the list from mAllUser.
        runOnUiThread(() -> {
            LogUtil.i(TAG,"reSortToDisplayUsers total:" + mAllUser.getSize());
            if (participantAdapter!=null) {
                participantAdapter.unregisterAllDataBinders();
            }
            bindData();
        });
    }

    private void updateTotalUsers() {
        runOnUiThread(() -> {
            updateParticipantsSum();
        });
    }

    @Override
    public void onChanged(ConferenceListBase conferenceListBase, ConferenceModelBase conferenceModelBase, boolean b) {
        // b is true for an added user and false for a removed one; the per-user monitor is
        // switched to match before the count and list are refreshed.
        if (conferenceModelBase instanceof ConferenceUser) {
            ConferenceUser conferenceUser = (ConferenceUser) conferenceModelBase;
            LogUtil.d(TAG,"ALL USERS SIZE:" + mAllUser.getSize() + (b ? " to add user " : " to remove user ") + conferenceUser.getMeetingNickName());
            if (b) {
                conferenceUser.registerMonitor(this);
            } else {
                conferenceUser.unregisterMonitor(this);
            }
            updateTotalUsers();
            reSortToDisplayUsers();
        }
    }

    @Override
    public void onChanged(ConferenceModelBase model, int property) {
        super.onChanged(model, property);

        // When the departure model changes, the board is closed and this screen finishes.
        if (model instanceof ConferenceDeparture) {
            // 会议被解散
            LogUtil.d(TAG,"ConferenceDeparture");
            WhiteBoardProxy mWhiteBoardProxy = new WhiteBoardProxy();
            mWhiteBoardProxy.closeBoard();
            ParticipantActivity.this.finish();
        } else if (model instanceof ConferenceUser) {
            LogUtil.d(TAG,"property " + property + " changed");
            ConferenceUser conferenceUser = (ConferenceUser) model;
            // Only the local user's role controls the mute-all bar; other users' changes skip this
            // check.
            if (conferenceUser.isLocal()) {
                if (conferenceUser.getRole() == Parameter.Role.UserRoleNormal) {
                    setMuteViewVisible(false);
                } else {
                    setMuteViewVisible(true);
                }
            }
            // Only these property codes trigger a re-sort; other codes are just logged.
            if (property == 1
                    || property == 3
                    || property == 10
                    || property == 14) {
                LogUtil.d(TAG,"resort to display users");
                reSortToDisplayUsers();
            }
        }

    }
}
