/*
 * Picker that lists conference members under an "all" entry with user id "0". It returns the
 * chosen member's nickname and id to the caller as receiverNickname and receiverId with RESULT_OK.
 * onCreate registers this activity as a monitor on the departure model, the user list and each
 * user, and builds a Member for every non-local user; onDestroy unregisters them again. User
 * callbacks rename, add or remove entries on the UI thread and refresh the adapter. A departure
 * change closes the screen.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceListBase;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MemberChangeCallback;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.adapter.MemberAdapter;
import com.zalmevik.videoconference.model.Member;
import com.zalmevik.videoconference.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class JoinerActivity extends BaseMeetingActivity implements ChangeCallback, MemberChangeCallback {
    private final String TAG = "JoinerActivity";
    private ListView mListMember;
    private List<Member> mMemberList;
    private MemberAdapter mMemberAdapter;
    private ConferenceManager mConferenceManager;


    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected String hasTitle() {
        return null;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "all" entry is inserted at index 0, so it always heads the list, ahead of the users
        // added below.
        Member all = new Member();
        all.setNick(UIUtils.getString(getApplicationContext(), R.string.member_all));
        all.setFirstLetter("ALL");
        all.setUserId("0");

        mMemberList = new ArrayList<>();
        mMemberList.add(0, all);
        Log.d(TAG, "memberList:" + mMemberList + "size:" + mMemberList.size());
        mConferenceManager = ConferenceManager.sharedInstance(this);
        final ConferenceDeparture conferenceDeparture = mConferenceManager.getConferenceDeparture();
        conferenceDeparture.registerMonitor(this);

        ConferenceUsers users = mConferenceManager.getUsersAll();
        users.registerMonitor(this);
        // Every user is registered as a monitor before the local check, so the local user is
        // monitored too but never listed.
        users.getModels(userObject -> {
            ConferenceUser user = (ConferenceUser) userObject;
            user.registerMonitor(this);
            if (user.isLocal()) {
                return;

            }
            Member member = new Member();
            String nickName = user.getMeetingNickName();
            member.setNick(nickName);
            member.setUserId(user.getRtcUserId());
            // An empty nickname leaves the first letter unset instead of failing in substring.
            if (!TextUtils.isEmpty(nickName)) {
                member.setFirstLetter(nickName.substring(0, 1));
            }
            mMemberList.add(member);
            Log.d(TAG, "member name:" + member.getNick() + ",userId:" + member.getUserId());
        });
        // initView must come first, because bindData sets the adapter on mListMember, which
        // initView assigns.
        initView();
        bindData(mMemberList);
    }

    private void initView() {
        mListMember = (ListView) findViewById(R.id.list_member);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mListMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Member member = (Member) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("receiverNickname", member.getNick());
                intent.putExtra("receiverId", member.getUserId());
                setResult(RESULT_OK, intent);
                finish();
            }

        });
    }

    private void bindData(List<Member> memberList) {
        if (memberList != null) {
            // The adapter is built once here; later callbacks only change its data and call
            // notifyDataSetChanged.
            mMemberAdapter = new MemberAdapter(getApplicationContext(), memberList);
            mListMember.setAdapter(mMemberAdapter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_joiner;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConferenceUsers users = mConferenceManager.getUsersAll();
        users.unregisterMonitor(this);
        // Unregisters each user still in the list; users that went offline earlier were already
        // unregistered in the list callback.
        users.getModels(userObject -> {
            ConferenceUser user = (ConferenceUser) userObject;
            user.unregisterMonitor(this);
        });
        final ConferenceDeparture conferenceDeparture = mConferenceManager.getConferenceDeparture();
        conferenceDeparture.unregisterMonitor(this);
    }

    private void updateChatObjectName(Parameter.PrivelegeBroadcast param, String userId, List<Member> memList) {

        for (Member member : memList) {
            if (!member.getUserId().equals(userId)) {
                continue;
            }
            String string = param.eventParam;
            LogUtil.d(TAG, "privelegeBroadcast.eventParam is" + param.eventParam);
            // The name is taken from two characters after the first colon up to two characters
            // before the end. For example, {"name":"Bob"} has its colon at 7 and length 14, so
            // substring(9, 12) gives "Bob".
            int endIndex = string.length() - 2;
            int startIndex = string.indexOf(":") + 2;
            final String modifyNewName = string.substring(startIndex, endIndex);
            LogUtil.d(TAG, "modifyNewName is" + modifyNewName);

            // An empty result leaves the nickname and first letter unchanged.
            if (!TextUtils.isEmpty(modifyNewName)) {
                member.setNick(modifyNewName);
                member.setFirstLetter(modifyNewName.substring(0, 1));
            }
            // Only the first member with a matching id is renamed.
            break;
        }
    }

    @Override
    public void onChanged(ConferenceModelBase model, int subType) {
        super.onChanged(model, subType);
        if (model instanceof ConferenceUser) {
            // The member list and the adapter refresh are handled on the UI thread, because the
            // callback may come from another thread.
            runOnUiThread(() -> {
                ConferenceUser user = (ConferenceUser) model;
                // Only subType 2 is handled. The loop has no break, so every member whose id
                // matches the user's RTC id is renamed.
                if (subType == 2) {
                    for (Member member : mMemberList) {
                        if (!UserUtil.equals(member.getUserId(), user.getRtcUserId())) {
                            continue;
                        }
                        String newName = user.getMeetingNickName();
                        String oldName = member.getNick();
                        Log.d(TAG, "newName is" + newName);
                        // The adapter refreshes only when the new name is non-empty and differs
                        // from the old one.
                        if ((!TextUtils.isEmpty(newName)) && !newName.equals(oldName)) {
                            member.setNick(newName);
                            member.setFirstLetter(newName.substring(0, 1));
                            mMemberAdapter.notifyDataSetChanged();
                        }

                    }

                }
            });
        } else if (model instanceof ConferenceDeparture) {
            Log.d(TAG, "ConferenceDeparture");
            // Any change on the departure model closes the picker without returning a result.
            finish();
        }

    }

    @Override
    public void onChanged(ConferenceListBase list, ConferenceModelBase model, boolean changed) {
        if (model instanceof ConferenceUser) {
            runOnUiThread(() -> {
                ConferenceUser user = (ConferenceUser) model;
                List<Member> memberList = mMemberAdapter.getData();

                //user offline
                if (!changed) {
                    // Monitoring stops before the entry is removed, so no more rename callbacks
                    // arrive for a user who has left.
                    user.unregisterMonitor(this);
                    for (Member member : memberList) {
                        if (UserUtil.equals(member.getUserId(), user.getRtcUserId())) {
                            // The loop breaks right after removing an entry, because continuing a
                            // for-each over a list that was just changed throws
                            // ConcurrentModificationException.
                            memberList.remove(member);
                            break;
                        }
                    }
                } else {
                    // A user who joins is monitored so that later renames reach the first
                    // onChanged. The local flag is not checked here.
                    user.registerMonitor(this);
                    Member member = new Member();
                    member.setNick(user.getMeetingNickName());
                    if (!TextUtils.isEmpty(user.getMeetingNickName())) {
                        member.setFirstLetter(user.getMeetingNickName().substring(0, 1));
                    }
                    member.setUserId(user.getRtcUserId());
                    memberList.add(member);
                }
                // The adapter refreshes in both branches, even if no member matched the user who
                // left.
                mMemberAdapter.notifyDataSetChanged();
            });
        }

    }
}
