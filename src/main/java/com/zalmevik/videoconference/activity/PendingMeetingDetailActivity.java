/*
 * Shows one meeting record, passed as the "data" intent extra, in either pending or history mode.
 * The mode comes from the FROM_HISTORY_OR_PENDING_KEY extra and decides which settings rows and
 * buttons show and which title is used. The start or join button wraps the record and the "start"
 * flag in a JoinOrStartEvent and posts it on EventBus for another part of the app to handle.
 * Sharing builds a long invitation URL from the stored invitation base URL, asks ConferenceManager
 * to shorten it, falls back to the long URL if that fails, and shares the composed invitation
 * text. The activity stays registered on EventBus from onCreate to onDestroy, and LoadingEvents
 * shown or hide its loading indicator.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.adapter.RecyclerViewAdapterOfInviters;
import com.zalmevik.videoconference.model.Attendee;
import com.zalmevik.videoconference.model.JoinOrStartEvent;
import com.zalmevik.videoconference.model.LoadingEvent;
import com.zalmevik.videoconference.model.MeetingRecord;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 *         待开会议详细信息（点击对应的会议条目进入此页面）
 */

public class PendingMeetingDetailActivity extends BaseShareActivity implements
        View.OnClickListener {

    /**
     * Intent extra key for the mode; when the extra is absent, onCreate falls back to
     * FROM_PENDING.
     */
    public static final String FROM_HISTORY_OR_PENDING_KEY = "fromHistoryOrPending";
    public static final int FROM_PENDING = 0; // 待开
    public static final int FROM_HISTORY = 1; // 历史

    private final static String TAG = PendingMeetingDetailActivity.class
            .getSimpleName();
    private MeetingRecord mMeetingRecord; // 用于传递过来的会议
    private TextView mTvCalendarDay;//开始日期
    private TextView mTvCalendarDayEnd;//结束日期
    private TextView mTvTime;//开始时间
    private TextView mTvTimeEnd;//结束时间
    private TextView mTvRight;
    private RecyclerView mRecyclerViewInviters;
    private RecyclerViewAdapterOfInviters mAdapter; // 展示邀请人员RecyclerView的adapter
    // 判断是从历史会议还是待开会议进入的会议详情
    private int mFromHistoryOrPending = FROM_PENDING;
    private boolean mIsStart = false; // 标记是启动还是直接进入会议
    private ConferenceManager mConfereceManager; // 用于获取短网址
    private TextView tvMeetingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is read before super.onCreate, so any call to hasTitle made during that call
        // already sees the right mode.
        mFromHistoryOrPending = getIntent().getIntExtra(
                FROM_HISTORY_OR_PENDING_KEY, FROM_PENDING);
        super.onCreate(savedInstanceState);
        mIsStart = getIntent().getBooleanExtra("start", false);
        LogUtil.d(TAG, "dest start:", mIsStart);
        //获得条目传递过来的数据
        mMeetingRecord = getIntent().getParcelableExtra("data");
        mConfereceManager = ConferenceManager.sharedInstance(getApplicationContext());
        LogUtil.d(TAG, "dest data:", mMeetingRecord);

        /**
         * view基本资源的初始化
         */
        initView();

        /**
         * 标题栏，如果是从历史会议进来的话则不需要
         */

        if (mFromHistoryOrPending == FROM_PENDING) {

            initTitleBar();

        }

        // Registered last, after the views are built; onDestroy undoes this, and onLoadingEvent is
        // only reached while registered.
        EventBus.getDefault().register(this);

    }

    /**
     * Requires mMeetingRecord to be non-null with a non-null members array, since its fields are
     * read here without checks.
     */
    private void initView() {
        // 被邀请人列表
        mRecyclerViewInviters = (RecyclerView) findViewById(R.id.recyclerView_inviters);
        mRecyclerViewInviters.requestFocus();
        mRecyclerViewInviters.requestFocusFromTouch();
        // 四个配置容器
        View mRLMeetingIdContainer = findViewById(R.id.rl_meetingid_container);
        View mRLPasswordContainer = findViewById(R.id.rl_password_container);
        View mRLMessageContainer = findViewById(R.id.rl_message_container);
        View mRLMuteContainer = findViewById(R.id.rl_mute_container);

        mTvRight = (TextView) findViewById(R.id.tv_right);

        // 日期时间和人数统计
        mTvCalendarDay = (TextView) findViewById(R.id.tv_calendar_day);//开始日期
        mTvCalendarDayEnd = (TextView) findViewById(R.id.tv_calendar_day_end);//结束日期
        TextView tvInvitersNum = (TextView) findViewById(R.id.tv_inviters_sum);
        LinearLayout ivRightArrow = (LinearLayout) findViewById(R.id.iv_right_arrow);

        // 会议名称及id
        EditText tvThemeName = (EditText) findViewById(R.id.et_meeting_name);
        TextView tvMeetingId = (TextView) findViewById(R.id.tv_meeting_id);
        mTvTime = (TextView) findViewById(R.id.tv_time);       //开始时间
        mTvTimeEnd = (TextView) findViewById(R.id.tv_time_end);//结束时间
        tvMeetingType = (TextView) findViewById(R.id.tv_meeting_type);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvMessageOnoff = (TextView) findViewById(R.id.tv_message_onoff);
        TextView tvPwdOnoff = (TextView) findViewById(R.id.tv_password_onoff);
        TextView tvMuteOnoff = (TextView) findViewById(R.id.tv_mute_onoff);

        TextView tvStartOrJoin = (TextView) findViewById(R.id.tv_start_or_join);
        TextView tvModifyOrder = (TextView) findViewById(R.id.tv_modify_order);
        TextView tvCancelMeetingOrder = (TextView) findViewById(R.id.tv_cancel_order);

        // 添加各个监听事件

        ivBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        tvStartOrJoin.setOnClickListener(this);
        tvModifyOrder.setOnClickListener(this);
        tvCancelMeetingOrder.setOnClickListener(this);
        ivRightArrow.setOnClickListener(this);

        // History mode hides all four settings rows and the start, modify and cancel buttons,
        // leaving only the read-only details and the invitee list.
        if (mFromHistoryOrPending == FROM_HISTORY) {
            mRLMeetingIdContainer.setVisibility(View.GONE);
            mRLMessageContainer.setVisibility(View.GONE);
            mRLPasswordContainer.setVisibility(View.GONE);
            mRLMuteContainer.setVisibility(View.GONE);
            // customerId is turned into a string to compare it with the stored customer id; both
            // branches end up hiding the button, and only the label differs.
            if (String.valueOf(mMeetingRecord.customerId).equals(StoreUtil.getInstance(getApplicationContext())
                    .getCustomerId())) {
                tvStartOrJoin.setVisibility(View.GONE);
                tvStartOrJoin.setText(getString(R.string.export_record));

            } else {
                tvStartOrJoin.setVisibility(View.GONE);
            }

            tvModifyOrder.setVisibility(View.GONE);
            tvCancelMeetingOrder.setVisibility(View.GONE);
        } else {
            mRLMeetingIdContainer.setVisibility(View.VISIBLE);
            mRLMessageContainer.setVisibility(View.VISIBLE);
            mRLPasswordContainer.setVisibility(View.VISIBLE);
            mRLMuteContainer.setVisibility(View.VISIBLE);
            // A start entry keeps the modify and cancel buttons. A join entry hides them along
            // with the SMS and mute rows, so only the id and password rows stay.
            if (mIsStart) {
                // 如果是启动会议按钮
                tvStartOrJoin.setText(getString(R.string.start_meeting));

            } else {
                // 如果是进入会议按钮
                tvModifyOrder.setVisibility(View.GONE);
                tvCancelMeetingOrder.setVisibility(View.GONE);
                tvStartOrJoin.setText(getString(R.string.join_meeting));
                tvModifyOrder.setVisibility(View.GONE);
                tvCancelMeetingOrder.setVisibility(View.GONE);
                tvMessageOnoff.setVisibility(View.GONE);
                tvMuteOnoff.setVisibility(View.GONE);
                mRLMessageContainer.setVisibility(View.GONE);
                mRLMuteContainer.setVisibility(View.GONE);

            }
            // 设置会议密码
            if (TextUtils.isEmpty(mMeetingRecord.meetingPassword)) {
                tvPwdOnoff.setText(getString(R.string.no_pwd));
            } else {
                // When the password is empty, a "no password" label is shown instead of the
                // password itself.
                tvPwdOnoff.setText(mMeetingRecord.meetingPassword);

            }
            // 设置通知短信开启和关闭
            if (mMeetingRecord.isSendSMS) {
                tvMessageOnoff.setText(getString(R.string.yes));
            } else {
                tvMessageOnoff.setText(getString(R.string.deny));
            }
            // 设置统一静音类型
            if (mMeetingRecord.joinMute == 0) {
                // joinMute 0 and 1 each get their own label, and any other value, such as 2 or -1,
                // falls to the third label.
                tvMuteOnoff.setText(getString(R.string.mute_no));
            } else if (mMeetingRecord.joinMute == 1) {
                tvMuteOnoff.setText(getString(R.string.mute_when_metting));
            } else {
                tvMuteOnoff.setText(getString(R.string.mute_over_six));
            }
        }
        // A null theme is replaced by a title built from the launcher's nickname between two
        // resource strings; an empty theme is kept as it is.
        String subject = mMeetingRecord.theme;
        LogUtil.d(TAG, "theme", subject);
        String theme;
        if (subject == null) {
            theme = getString(R.string.by) + mMeetingRecord.launchNickName + getString(R.string.launch_meeting);
        } else {
            theme = subject;
        }
        tvThemeName.setText(theme);
        tvThemeName.setEnabled(false);
        tvMeetingId.setText(mMeetingRecord.meetingId);
//		开始时间
        mTvTime.setText(TimeUtil.getSimpleDate(new Date(mMeetingRecord.startTime), "HH:mm"));
//      结束时间
        mTvTimeEnd.setText(TimeUtil.getSimpleDate(new Date(mMeetingRecord.endTime), "HH:mm"));
        // meetingType 0 shows the video label, and any other value shows the audio label.
        tvMeetingType.setText(mMeetingRecord.meetingType == 0 ? R.string.meeting_type_video: R.string.meeting_type_audio);
        mTvCalendarDay.setText(timeStampToDate(mMeetingRecord.startTime));
        mTvCalendarDayEnd.setText(timeStampToDate(mMeetingRecord.endTime));
        // The count is the length of the members array followed by a unit string, for example 3
        // members gives "3" plus that string.
        tvInvitersNum.setText((mMeetingRecord.members.length) + getString(R.string.ren));

        // 初始化ReclycerView
        initRecyclerView();

    }

    /**
     * Builds a horizontal list of invitee nicknames in the same order as mMeetingRecord.members; a
     * member with a null nickName adds a null entry.
     */
    private void initRecyclerView() {
        List<String> nameList = new ArrayList<String>();
        // 遍历数组，逐个add被邀请人的nickName
        for (Attendee attendee : mMeetingRecord.members) {
            nameList.add(attendee.nickName);
        }
        //初始化适配器
        mAdapter = new RecyclerViewAdapterOfInviters(getApplicationContext(),
                nameList, false);
        // 水平展示布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerViewInviters.setLayoutManager(layoutManager);

        mRecyclerViewInviters.setAdapter(mAdapter);
    }

    /**
     * 标题栏右侧显示分享图标
     */
    private void initTitleBar() {

        // Only pending mode makes the share icon visible here; history mode never calls this
        // method.
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(this);
        mTvRight.setBackgroundResource(R.drawable.share);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pending_meeting_detail;
    }

    /**
     * 设置对应的标题
     *
     * @return 此模块的标题
     */
    @Override
    protected String hasTitle() {

        // Chooses the title from the mode field, which onCreate sets before super.onCreate.
        String title;
        // 如果是从历史会议进入记录页面则标题栏显示 ： 历史会议记录页面

        if (mFromHistoryOrPending == FROM_HISTORY) {

            title = getString(R.string.history_record_title);

        } else {

            title = getString(R.string.order_conference);
        }

        return title;
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen, the right arrow opens the full participant list, and
        // tv_right shares the invitation.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right_arrow:
                toParticipantActivity();
                break;
            case R.id.tv_right:
                // 分享
                makeShare();
                break;
            // 启动或者进入会议，触发该EventBus
            case R.id.tv_start_or_join:
                //启动或进入会议
                JoinOrStartEvent event = new JoinOrStartEvent();
                //包装成event
                event.mIsStart = mIsStart;
                event.mMeetingRecord = mMeetingRecord;
                // The activity only posts the event and does not start or join the meeting itself;
                // whatever subscribes to JoinOrStartEvent acts on mIsStart and the record.
                EventBus.getDefault().post(event);
                //发到消息总线
                break;
            default:
                break;
        }

    }

    private void toParticipantActivity() {

        // Passes the whole members array under the same "data" key that this activity reads its
        // own record from.
        Intent intent = new Intent(PendingMeetingDetailActivity.this,
                SimpleParticipantActivity.class);
        intent.putExtra("data", mMeetingRecord.members);
        startActivity(intent);

    }

    /**
     * Formats the epoch-millisecond timestamp with the date_format resource pattern, then adds a
     * space and the localized weekday, for example a Monday start gives the formatted date plus "
     * " plus the week_1 string.
     */
    public String timeStampToDate(long s) {
        String res;
        String date = TimeUtil.getSimpleDate(new Date(s), getString(R.string.date_format));
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(s));
        res = date + " " + getWeek(time.get(Calendar.DAY_OF_WEEK));

        return res;
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to a localized name by direct comparison with the Calendar
     * constants.
     */
    public String getWeek(int week) {
        if (week == Calendar.MONDAY)
            return getString(R.string.week_1);
        if (week == Calendar.TUESDAY)
            return getString(R.string.week_2);
        if (week == Calendar.WEDNESDAY)
            return getString(R.string.week_3);
        if (week == Calendar.THURSDAY)
            return getString(R.string.week_4);
        if (week == Calendar.FRIDAY)
            return getString(R.string.week_5);
        if (week == Calendar.SATURDAY)
            return getString(R.string.week_6);
        // Calendar.SUNDAY lands here, and so does any value that matches none of the checks above.
        return getString(R.string.week_7);
    }


    @Override
    protected void makeShare() {
        // Nothing is shared when hasSystemError reports a problem. Otherwise the share happens
        // later, inside the short-URL callback.
        if (hasSystemError()) {
            return;
        }
        final String longUrl = getLongUrl();
        mConfereceManager.getShortUrl(longUrl,
                new ConferenceManager.OnGetShortUrlCallback() {
                    @Override
                    public void getShortUrl(String shortUrl) {
                        LogUtil.d(TAG, "shortUrl", shortUrl);
                        // An empty or null short URL falls back to the long URL. If getLongUrl
                        // itself returned "", the invitation text carries no link.
                        if (TextUtils.isEmpty(shortUrl)) {
                            // 转换短网址失败，发送长网址
                            shortUrl = longUrl;
                        }

                        String invitationStr = makeShortUrl(shortUrl);

                        doShare(getString(R.string.meeting_invite), "meeting", invitationStr);
                    }
                });
    }

    @Override
    protected String getLongUrl() {

        // Returns "" unless a stored invitation base URL exists and a record is loaded, so
        // makeShare can still run when no base URL is configured.
        String invitationUrl = StoreUtil.getInstance(
                getApplicationContext()).getInvitationUrl();

        if (!TextUtils.isEmpty(invitationUrl) && mMeetingRecord != null) {
            // 参数，meetingid + nickname + pwd + title

            Map<String, String> paramsMap = new HashMap<String, String>();
            // meetingId is appended without URL encoding; nickname, pwd and title are
            // encoded.
            paramsMap.put("meetingId", mMeetingRecord.meetingId);
            String nickName = StoreUtil.getInstance(this).getNickName();
            // URLEncoder turns spaces into "+", which is then swapped for "%20". For example "Team
            // sync" becomes "Team+sync" and then "Team%20sync". A missing nickname is replaced by
            // the phone_user string, and a null password or theme becomes an empty value.
            paramsMap.put("nickname", URLEncoder.encode(
                    TextUtils.isEmpty(nickName) ? getString(R.string.phone_user)
                            : nickName).replaceAll("\\+", "%20"));
            paramsMap.put(
                    "pwd", URLEncoder.encode(
                    mMeetingRecord.meetingPassword == null ? "" : mMeetingRecord.meetingPassword)
                            .replaceAll("\\+", "%20"));
            LogUtil.d(TAG, "meetingTheme:", mMeetingRecord.theme);
            // 会议主题可能为空
            String meetingTheme = URLEncoder.encode(
                    mMeetingRecord.theme == null ? "" : mMeetingRecord.theme);
            paramsMap.put("title", meetingTheme.replaceAll("\\+", "%20"));
            LogUtil.d(TAG, "meetingTheme:", meetingTheme.replaceAll("\\+", "%20"));
            LogUtil.d(TAG, "original url：", invitationUrl);
            // 将参数拼接到后台地址
            StringBuilder paramsUrlBuilder = new StringBuilder(invitationUrl);
            // The parameters come from a HashMap, so their order in the query is not fixed. One
            // possible result is base?pwd=&meetingId=123&title=Team%20sync&nickname=user.
            paramsUrlBuilder.append('?');
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                paramsUrlBuilder.append(entry.getKey());
                paramsUrlBuilder.append('=');
                paramsUrlBuilder.append(entry.getValue());
                paramsUrlBuilder.append('&');
            }

            LogUtil.d(TAG, "url :", invitationUrl);
            // Every parameter is followed by '&', so dropping the last character removes the
            // trailing separator. With four parameters there is always one to drop.
            String longUrl = paramsUrlBuilder.substring(0, paramsUrlBuilder.length() - 1);

            LogUtil.d(TAG, "encode longUrl after :", longUrl);

            return longUrl;
        }

        return "";
    }

    /**
     * 拼接邀请文字
     *
     * @return 邀请文字
     */
    private String makeShortUrl(String shortUrl) {
        // Builds the invitation text rather than a URL. The password line, with its label, colon
        // and line break, is added only when the password is non-empty, and otherwise an empty
        // string takes its place.
        String pwd = mMeetingRecord.meetingPassword;
        if (!TextUtils.isEmpty(pwd)) {
            pwd = StringUtils.jointString(getString(R.string.join_conference_password),
                    getString(R.string.colon),
                    mMeetingRecord.meetingPassword,
                    getString(R.string.enter));
        }
        String nickName = StoreUtil.getInstance(this).getNickName();
        // The parts are joined in this order: inviter name, invite phrase, a line break, the
        // meeting number label and id, a line break, the optional password line, a hint, the link,
        // a line break and a closing line.
        String invitationStr = StringUtils.jointString(
                TextUtils.isEmpty(nickName) ? getString(R.string.phone_user) : nickName,
                getString(R.string.invite_launcher),
                getString(R.string.enter),
                getString(R.string.conference_num),
                mMeetingRecord.meetingId,
                getString(R.string.enter),
                TextUtils.isEmpty(pwd) ? "" : pwd,
                getString(R.string.invite_hint),
                shortUrl,
                getString(R.string.enter),
                getString(R.string.invite_tail));

        LogUtil.d(TAG, "shortUrl:", invitationStr);
        return invitationStr;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingEvent(LoadingEvent event) {
        // Status 1 shows the loading indicator and 2 hides it; any other status is ignored.
        // Delivery runs on the main thread because the handler touches the UI.
        if (event.loadingStatus == 1) {
            doWithLoading();
        } else if (event.loadingStatus == 2) {
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register call in onCreate, so the
        // destroyed activity stops receiving LoadingEvents.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
