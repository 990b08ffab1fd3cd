/*
 * Conference-room info screen. It shows the meeting id, capacity, expiry date and four switches,
 * all read from StoreUtil, and writes each switch change back at once. It also relies on a stored
 * invitation tip text: when that text is empty, onCreate asks ConferenceManager for the meeting
 * invitation on a TaskService background task. The add button shows that text in a dialog, asking
 * again if it is still empty. The mute-mode row opens MuteModeActivity instead of toggling.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.view.CustomItemView;

import java.util.Date;

public class ConferenceInfoActivity extends BaseActivity implements View.OnClickListener,
        CustomItemView.RightCheckedListener {

    private static final String TAG = ConferenceInfoActivity.class.getSimpleName();

    private ImageView mIvBack;
    /**
     * Taken from the activity context in onCreate. The tip checks use it, while initData and
     * onChecked fetch StoreUtil through the application context.
     */
    private StoreUtil storeUtil;
    private CustomItemView mCustomItemViewId;
    private CustomItemView mCustomItemViewTime;
    private CustomItemView mCustomItemViewDate;
    private CustomItemView mCustomItemViewMuteTo;
    private CustomItemView mCustomItemViewSaveChat;
    private CustomItemView mCustomItemViewAllowNotMute;
    private CustomItemView mCustomItemViewHint;
    private CustomItemView mCustomeViewShare;
    private TextView mTvCapacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIvBack = findViewById(R.id.iv_back);
        storeUtil = StoreUtil.getInstance(this);
        initView();
        initData();
        checkTipAskService();
    }

    /**
     * 检查本地提示内容，没有就在后台请求一次
     */
    private void checkTipAskService(){
        String tipsAskService = storeUtil.gettTipAskService();
        LogUtil.d(TAG, "tipsAskService:", tipsAskService);
        if (TextUtils.isEmpty(tipsAskService)){
            // The request runs on a background task so onCreate does not wait for it; it runs only
            // when no tip text is stored yet.
            TaskService.getInstance().doBackTask(() -> ConferenceManager.sharedInstance(getApplicationContext()).getMeetingInvitation(0, false));
        }
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        mCustomItemViewId = findViewById(R.id.custom_id);
        mTvCapacity = findViewById(R.id.tv_real_capacity);
        TextView add = findViewById(R.id.tv_add);
        mCustomItemViewTime = findViewById(R.id.custom_time);
        mCustomItemViewDate = findViewById(R.id.custom_date);
        mCustomItemViewMuteTo = findViewById(R.id.custom_mute_mode_to);
        mCustomItemViewSaveChat = findViewById(R.id.custom_mute_save_chat);
        mCustomItemViewAllowNotMute = findViewById(R.id.custom_allow_remove_mute);
        mCustomItemViewHint = findViewById(R.id.custom_hint);
        mCustomeViewShare = findViewById(R.id.custom_share);

        add.setOnClickListener(this);
        // The mute-mode row gets a click listener rather than a checked listener, because it
        // navigates to its own screen.
        mCustomItemViewMuteTo.setOnClickListener(this);
        mCustomItemViewSaveChat.setOnRightCheckedListener(this);
        mCustomItemViewHint.setOnRightCheckedListener(this);
        mCustomItemViewAllowNotMute.setOnRightCheckedListener(this);
        mCustomeViewShare.setOnRightCheckedListener(this);
    }

    private void initData(){
        // This local variable hides the field of the same name inside initData.
        StoreUtil storeUtil = StoreUtil.getInstance(getApplicationContext());
        String meetingId = storeUtil.getMeetingId();
        // With an empty id, the row keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(meetingId)){
            mCustomItemViewId.setRightText(meetingId);
        }
        // Number and unit are joined into one label; for example, a capacity of 25 shows as "25"
        // followed by the fang string.
        mTvCapacity.setText(StringUtils.jointString(String.valueOf(storeUtil.getCapacity()), getString(R.string.fang)));
        // The expiry value is treated as epoch milliseconds, because that is what new Date(long)
        // expects, and is formatted with the year-month-day pattern from resources.
        mCustomItemViewDate.setRightText(TimeUtil.getSimpleDate(new Date(storeUtil.getExpiredTime()),
                getString(R.string.date_format_year_month_day)));
        mCustomItemViewHint.setRightChecked(storeUtil.getHintMeetingInOut());
        mCustomItemViewAllowNotMute.setRightChecked(storeUtil.getAllowRemoveMute());
        mCustomeViewShare.setRightChecked(storeUtil.getShareScreenDirectly());
        mCustomItemViewSaveChat.setRightChecked(storeUtil.getSaveChat());
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.custom_mute_mode_to:
                 toActivity(MuteModeActivity.class);
                 break;
             case R.id.iv_back:
                 finish();
                 break;
             case R.id.tv_add:
                 // When no tip is stored, the request is made directly here rather than through
                 // TaskService, and the dialog is shown straight afterwards either way.
                 if (TextUtils.isEmpty(storeUtil.gettTipAskService())){
                     ConferenceManager.sharedInstance(ConferenceInfoActivity.this).getMeetingInvitation(0L, false);
                 }
                 showTipDialog();
                 break;
             default:
                 break;
         }
    }

    private void showTipDialog(){
        // The width comes from a dimension resource and the height wraps the content.
        Dialog dialog = this.buildDialog(R.layout.dialog_common,
                (int) getResources().getDimension(R.dimen.webdemen_280), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        Window window = dialog.getWindow();
        TextView content = window.findViewById(R.id.tv_content);
        content.setGravity(Gravity.START);
        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.webdemen_17));
        View ok = window.findViewById(R.id.tv_ok);
        String tips = storeUtil.gettTipAskService();
        // With no stored tip, the dialog keeps the layout's default text and a new request is
        // started.
        if (!TextUtils.isEmpty(tips)){
            content.setText(tips);
        }else {
            // 如果没有提示内容，请求一次
            ConferenceManager.sharedInstance(ConferenceInfoActivity.this).getMeetingInvitation(0L, false);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_info;
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.conference_room);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    public void onChecked(View v, boolean checked) {
        switch (v.getId()){
            case R.id.custom_allow_remove_mute:
                LogUtil.d(TAG, "custom_allow_remove_mute checked", checked);
                // Each switch writes its own StoreUtil setting as soon as it changes; other
                // settings are not touched.
                StoreUtil.getInstance(getApplicationContext()).setAllowRemoveMute(checked);
                break;
            case R.id.custom_hint:
                LogUtil.d(TAG, "custom_hint checked", checked);
                StoreUtil.getInstance(getApplicationContext()).setHintMeetingInOut(checked);
                break;
            case R.id.custom_mute_save_chat:
                LogUtil.d(TAG, "custom_mute_save_chat checked", checked);
                StoreUtil.getInstance(getApplicationContext()).setSaveChat(checked);
                break;
            case R.id.custom_share:
                LogUtil.d(TAG, "custom_share checked", checked);
                StoreUtil.getInstance(getApplicationContext()).setShareScreenDirectly(checked);
            default:
                break;
        }
    }
}
