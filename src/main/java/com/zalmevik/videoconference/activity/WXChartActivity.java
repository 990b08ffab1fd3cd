/*
 * Runs the conference chat screen. It turns the conference's chat messages into display rows,
 * shows them in a RecyclerView, and sends new public or private messages through the conference
 * manager. onCreate registers the activity as a monitor on the user list, each current user, the
 * chat message list, the departure model and the info model, and onDestroy unregisters the same
 * set. Monitor callbacks do four things: append arriving messages to mChatData and refresh the
 * list on the UI thread, keep the receiver label in step with nickname changes and member changes,
 * and finish the screen on departure. The receiver label's text holds the current recipient's
 * nickname and its tag holds the recipient's id. sendMessage reads both, and results from
 * JoinerActivity overwrite both.
 */
package com.zalmevik.videoconference.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceListBase;
import com.zalmevik.conference.engine.model.ConferenceMessage;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.MemberChangeCallback;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.adapter.ChatMessageRecyclerAdapter;
import com.zalmevik.videoconference.model.ChatMessage;
import com.zalmevik.videoconference.util.InputMethodUtils;
import com.zalmevik.videoconference.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class WXChartActivity extends BaseMeetingActivity implements ChangeCallback, MemberChangeCallback {
    private final String TAG = WXChartActivity.class.getSimpleName();
    private ConferenceManager mConferenceManager;
    private ConferenceUsers mUsers;
    /**
     * Chat message collection from getChatMessage, whose models are cast to ConferenceChatMessage.
     * It is registered so that the list form of onChanged hears each added message.
     */
    private ConferenceMessage mConferenceChatMessage;

    /**
     * VIEW_TYPE and MESSAGE are the two keys of every row map. The entry under VIEW_TYPE is LEFT
     * for a received message, RIGHT for a sent one, or CENTER for a system message.
     */
    private final int VIEW_TYPE = 0x00000b01;
    private final int VIEW_TYPE_LEFT = -10;
    private final int VIEW_TYPE_RIGHT = -11;
    private final int VIEW_TYPE_CENTER = -12;
    private final int MESSAGE = 0x00000b02;


    /**
     * Display rows in arrival order, created in loadData and handed to the adapter in bindData.
     * New rows are appended here, followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<Integer, Object>> mChatData = null;
    private RecyclerView mMessageRecycler;
    private EditText editText_send;
    private View mSpinnerSend;
    private Button btn_send;
    private TextView tv_chat_receiver;
    private View iv_back;
    private ChatMessageRecyclerAdapter mAdapter;

    private View mRlChatPanel;
    private TextView mTvChatSave;
    private TextView mTvOpenDir;

    /**
     * User count captured once in onCreate.
     */
    private int mUserNumber;

    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult. It
     * is distinct from code 0, used for JoinerActivity, and code 200, used for the file picker.
     */
    private static final int REQUEST_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.初始化必要数据其中发送与接收者的id名字
        mConferenceManager = ConferenceManager.sharedInstance(this);
        // Registers on the list and on every existing user, so that both membership changes and
        // per-user changes reach onChanged. Users added later are registered in the list callback.
        mUsers = mConferenceManager.getUsersAll();
        mUserNumber = mUsers.getSize();
        mUsers.registerMonitor(this);
        mUsers.getModels(user -> ((ConferenceUser) user).registerMonitor(this));

        this.mConferenceChatMessage = mConferenceManager.getChatMessage();
        mConferenceChatMessage.registerMonitor(this);

        mConferenceManager.getConferenceDeparture().registerMonitor(this);
        mConferenceManager.getConferenceInfo().registerMonitor(this);

        Intent intent = getIntent();
        // Optional id of a user to open a private chat with.
        String toUser = intent.getStringExtra("toUser");


        //2.初始化View
        initView();
        // initView must run before initListener and loadData, because both dereference the view
        // fields it assigns.
        initListener();

        //3.加载消息数据
        loadData();
        // The outcome arrives asynchronously in onRequestPermissionsResult.
        requestPermissions();

        // Preselects the recipient only when the id resolves to a user with a non-empty nickname.
        // Otherwise the label keeps whatever the layout set.
        if (!TextUtils.isEmpty(toUser)) {
            ConferenceUser conferenceUser = mConferenceManager.getUsersAll().findUser(toUser);
            if (conferenceUser != null && !TextUtils.isEmpty(conferenceUser.getMeetingNickName())) {
                tv_chat_receiver.setText(conferenceUser.getMeetingNickName());
                tv_chat_receiver.setTag(toUser);
            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_chart;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.chat_title);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations in onCreate. Per-user monitors are removed only for users
        // still in mUsers at this point.
        mUsers.unregisterMonitor(this);
        mUsers.getModels(conferenceModelBase -> ((ConferenceUser) conferenceModelBase).unregisterMonitor(this));
        mConferenceChatMessage.unregisterMonitor(this);
        mConferenceManager.getConferenceDeparture().unregisterMonitor(this);
        mConferenceManager.getConferenceInfo().unregisterMonitor(this);
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every exit that goes through finish, including the back view
        // and the departure callback.
        InputMethodUtils.closeSoftKeyboard(this);
        super.finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private void initListener() {
        // Opens the member picker, whose result is handled in onActivityResult with request code
        // 0.
        mSpinnerSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toJoiner();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();

            }
        });

        mTvOpenDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDir();
            }
        });

        mTvChatSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same per-meeting path as openDir, for example a meeting id of 42
                // gives <filesDir>/chat/42.txt. It only logs the path and shows the save panel.
                String meetingId = mConferenceManager.getMeetingId();
                String path = WXChartActivity.this.getApplicationContext().getFilesDir().getAbsolutePath()
                        + "/chat/" + meetingId + ".txt";
                Log.d(TAG, "path:" + path);
                mRlChatPanel.setVisibility(View.VISIBLE);
            }
        });

    }

    private void sendMessage() {
        LogUtil.d("WXChartActivity", "send message!");
        String content = editText_send.getText().toString();

        // Blank input shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.toast(getApplicationContext(), getString(R.string.chat_send_null), false);
            return;
        }
        // Clears the input before the message is built, so the text already read into content is
        // unaffected.
        editText_send.setText(null);

        String fromUserId = mConferenceManager.getLocalUser().getRtcUserId();
        String toNickName = tv_chat_receiver.getText().toString();
        // The id may be null if no recipient was ever set. A null id is simply passed on.
        String toUserId = (String) tv_chat_receiver.getTag();
        // The message is bound to the calling thread's looper, which is the UI thread when sending
        // from the button or the Enter key.
        ConferenceChatMessage message = new ConferenceChatMessage(Looper.myLooper());
        message.setFromUserId(fromUserId);
        message.setToUserId(toUserId);
        message.setTimestamp(TimeUtil.getTimeStamp());
        // A message is public exactly when the label reads the member_all string. Any other label
        // text makes it private and routes it through privateChat with the tag id.
        message.setPrivate(!toNickName.equals(getString(R.string.member_all)));
        message.setMessage(content);
        // isSent true makes loadDataByMessageType place this message on the right, with "me" as
        // the sender.
        message.setNew(false);
        message.setSent(true);
        message.setFromCustomerNickName(mConferenceManager.getLocalUser().getMeetingNickName());
        message.setToCustomerNickName(toNickName);
        if (!toNickName.equals(getString(R.string.member_all))) {
            mConferenceManager.privateChat(toUserId, message);
        } else {
            mConferenceManager.publicChat(message);
        }

        LogUtil.d(TAG, "send_timestamp" + TimeUtil.stampToDate(message.getTimestamp()));
    }

    private void openDir() {
        String meetingId = mConferenceManager.getMeetingId();
        // Same path rule as the save button: files dir, then chat, then <meetingId>.txt.
        String path = this.getApplicationContext().getFilesDir().getAbsolutePath()
                + "/chat/" + meetingId + ".txt";
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The authority must match a FileProvider declared for the app, and getUriForFile throws
        // IllegalArgumentException for a path outside that provider's configured roots.
        Uri uri = FileProvider.getUriForFile(this, "com.zalmevik.videoconference.fileprovider", file);
        intent.setData(uri);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 200);
    }

    private void toJoiner() {
        Intent intent = new Intent(this, JoinerActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled, and resultCode is not checked. A return
        // without data leaves the current recipient unchanged.
        if (requestCode == 0 && data != null) {
            String receiverNickname = data.getStringExtra("receiverNickname");
            String receiverId = data.getStringExtra("receiverId");
            // Text and tag are set together so that sendMessage reads a matching nickname and id.
            tv_chat_receiver.setText(receiverNickname);
            tv_chat_receiver.setTag(receiverId);
        }
    }

    private void loadData() {
        // Starts a fresh row list, converts every stored message in getModels order, and then
        // wires the adapter.
        mChatData = new ArrayList<>();
        mConferenceManager.getChatMessage().getModels(conferenceModelBase -> {

            ConferenceChatMessage conferenceMessage = (ConferenceChatMessage) conferenceModelBase;
            loadDataByMessageType(conferenceMessage);

            LogUtil.d("WXChartActivity", "chat", conferenceMessage);
        });
        bindData();
    }

    private void loadDataByMessageType(ConferenceChatMessage conferenceMessage) {
        // Worked cases: a received private message from "Li" gets sender Li, receiver "me" and
        // LEFT. A sent public message gets sender "me", receiver all_ch and RIGHT. A system
        // message gets only content, time and the system flag, with CENTER.
        HashMap<Integer, Object> map = new HashMap<>();
        ChatMessage msg = new ChatMessage();
        msg.setConent(conferenceMessage.getMessage());
        msg.setTimeStamp(conferenceMessage.getTimestamp());
        msg.setSystem(conferenceMessage.isSystem());
        if (conferenceMessage.isSystem()) {
            map.put(VIEW_TYPE, VIEW_TYPE_CENTER);
        } else {
            msg.setPrivate(conferenceMessage.getPrivate());
            if (conferenceMessage.isSent()) {
                //发送的消息
                msg.setSender(UIUtils.getString(getApplicationContext(), R.string.me));
                if (!conferenceMessage.getPrivate()) {
                    msg.setReceiver(UIUtils.getString(getApplicationContext(), R.string.all_ch));
                } else {
                    msg.setReceiver(conferenceMessage.getToCustomerNickName());
                }

                map.put(VIEW_TYPE, VIEW_TYPE_RIGHT);
            } else {
                msg.setSender(conferenceMessage.getFromCustomerNickName());
                if (!conferenceMessage.getPrivate()) {
                    msg.setReceiver(UIUtils.getString(getApplicationContext(), R.string.all_ch));
                } else {
                    msg.setReceiver(UIUtils.getString(getApplicationContext(), R.string.me));
                }
                //接收的消息
                map.put(VIEW_TYPE, VIEW_TYPE_LEFT);
            }

        }

        // Each message turned into a row is reported to the manager as read.
        mConferenceManager.readChatMessageDone(conferenceMessage);
        map.put(MESSAGE, msg);

        // Appended at the end, so rows keep load order followed by arrival order.
        mChatData.add(map);
    }

    private void bindData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mMessageRecycler.setLayoutManager(linearLayoutManager);
        mAdapter = new ChatMessageRecyclerAdapter(this, mChatData);

        // Touching the list hides the keyboard. Returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        mMessageRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d("WXChartActivity", "mMessageRecycler:onTouch");
                InputMethodUtils.closeSoftKeyboard(WXChartActivity.this);
                return false;
            }
        });
        mMessageRecycler.setAdapter(mAdapter);

        // Scrolls to the last row after the first layout has had time to run. The size check skips
        // an empty list, where the index would be -1.
        mMessageRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mChatData.size() > 0) {
                    ((LinearLayoutManager) mMessageRecycler.getLayoutManager()).scrollToPosition(mChatData.size() - 1);
                }
            }
        }, 200);

        mMessageRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.d("WXChartActivity", "onLayoutChange");
                // A smaller bottom means the list shrank, for example when the keyboard opens,
                // such as a change from 1800 to 1100. It then re-scrolls to the newest row. Growth
                // is ignored.
                if (bottom < oldBottom) {
                    mMessageRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mChatData.size() > 0) {
                                ((LinearLayoutManager) mMessageRecycler.getLayoutManager()).scrollToPosition(mChatData.size() - 1);
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    private void initView() {
        mMessageRecycler = findViewById(R.id.message_recycler);
        mSpinnerSend = findViewById(R.id.send_spinner);
        editText_send = findViewById(R.id.edit_send);
        btn_send = findViewById(R.id.btn_send);
        tv_chat_receiver = findViewById(R.id.tv_chat_receiver);
        iv_back = findViewById(R.id.iv_back);
        mRlChatPanel = findViewById(R.id.chat_save_panel);
        mTvChatSave = findViewById(R.id.chat_save);
        mTvOpenDir = findViewById(R.id.tv_open_dir);

        editText_send.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends on key up and consumes that event. The key-down event returns false
                // and falls through to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    LogUtil.d("WXChartActivity", "onKey");
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    @TargetApi(23)
    private boolean requestPermissions() {
        // Below API 23 the permissions are granted at install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String perm : permissions) {
                // Zero is PERMISSION_GRANTED. If either permission is missing, both are requested
                // together and the method returns false.
                if (ContextCompat.checkSelfPermission(this, perm) != 0) {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shows the toast when the result is for this request and it does not hold exactly two
        // grants. For example, a dismissed dialog gives an empty grantResults, whose length of 0
        // triggers the toast.
        if ((requestCode == REQUEST_CODE)
                && (grantResults.length != 2
                || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.toast(this, "can't save chat message", false);
        }

    }

    @Override
    public void onChanged(ConferenceModelBase conferenceModel, int changeType) {
        super.onChanged(conferenceModel, changeType);
        if (conferenceModel instanceof ConferenceUser) {
            ConferenceUser user = (ConferenceUser) conferenceModel;
            // For a user change of type 2, the label is renamed on the UI thread only if its tag
            // id matches this user according to UserUtil.equals.
            if (changeType == 2) {
                runOnUiThread(() -> {
                    Object tag = tv_chat_receiver.getTag();
                    if (tag != null && (tag instanceof String) && UserUtil.equals((String) tag, user)) {
                        tv_chat_receiver.setText(user.getMeetingNickName());
                    }
                });
            }
        } else if (conferenceModel instanceof ConferenceDeparture) {
            LogUtil.d(TAG, "ConferenceDeparture");
            // On departure, closeBoard is called on a new WhiteBoardProxy, then the screen
            // finishes, which also hides the keyboard.
            new WhiteBoardProxy().closeBoard();
            finish();
        }
    }

    @Override
    public void onChanged(ConferenceListBase model, ConferenceModelBase conferenceModel, boolean addOrRemove) {
        if (conferenceModel instanceof ConferenceUser) {
            LogUtil.d("WXChartActivity", "addOrRemove", addOrRemove);
            ConferenceUser user = (ConferenceUser) conferenceModel;
            // Only added users are registered, so their later changes reach the single-model
            // onChanged.
            if (addOrRemove) {
                user.registerMonitor(this);
            }
            // The tag is read on the callback's thread before posting, and the cast assumes it is
            // a String or null.
            String tag = (String) tv_chat_receiver.getTag();
            Log.d(TAG, tag + "+" + user.getMeetingNickName());
            runOnUiThread(() -> {
                // On both add and remove, a matching recipient resets the label to member_all.
                // sendMessage then treats the next message as public, because it checks the label
                // text.
                if (!TextUtils.isEmpty(tag)) {
                    if (UserUtil.equals(tag, user)) {
                        tv_chat_receiver.setText(getString(R.string.member_all));
                    }
                }
            });
        } else if (conferenceModel instanceof ConferenceChatMessage) {
            LogUtil.d("WXChartActivity", "addOrRemove", addOrRemove);
            ConferenceChatMessage conferenceMessage = (ConferenceChatMessage) conferenceModel;
            // Only additions are handled, and removed messages leave mChatData unchanged. The new
            // row is appended first, and the adapter refresh and scroll to the last row run on the
            // UI thread.
            if (addOrRemove) {
                loadDataByMessageType(conferenceMessage);
                Log.d(TAG, "message size:" + mChatData.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        Objects.requireNonNull(mMessageRecycler.getLayoutManager()).scrollToPosition(mChatData.size() - 1);
                    }
                });

                mConferenceManager.readChatMessageDone(conferenceMessage);
            }
        }

    }

}
