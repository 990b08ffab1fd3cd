/*
 * Form for booking a meeting: start and end date-time labels, each backed by a CustomDatePicker,
 * plus a horizontal list of inviter names. Both timestamps start at the current time. Tapping a
 * date container opens its picker at the stored value, and the picker's callback saves the new
 * timestamp and refreshes that side's day and time labels. timeStampToDate joins the formatted
 * date with a weekday name chosen by getWeek.
 */
package com.zalmevik.videoconference.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.adapter.RecyclerViewAdapterOfInviters;
import com.zalmevik.videoconference.view.CustomDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预定会议
 */
public class ConferenceOrderActivity extends BaseActivity implements View.OnClickListener {
    private ConferenceManager mConfereceManager;
    private RecyclerViewAdapterOfInviters mAdapter;
    private List<String> mList;
    private TextView mTvRight;
    private RecyclerView mRecyclerViewInviters;

    private TextView mTvCalendarDay;
    private TextView mTvCalendarDayEnd;
    private TextView mTvTime;
    private TextView mTvTimeEnd;

    /**
     * Zero only until initTimeStamp runs in onCreate; the pickers and labels read these values
     * after that.
     */
    private long mStartTimeStamp = 0;
    private long mEndTimeStamp = 0;

    private CustomDatePicker mCustomDatePickerStart;
    private CustomDatePicker mCustomDatePickerEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfereceManager = ConferenceManager.sharedInstance(this);
        // initView must come first because the title bar and both pickers write to the views it
        // finds. initTimeStamp must come before the pickers so their labels show the current time
        // rather than timestamp zero.
        initView();
        initTitleBar();
        initTimeStamp();
        initStartDatePicker();
        initEndDatePicker();
        initRecyclrView();
    }

    private void initView() {
        mRecyclerViewInviters = findViewById(R.id.recyclerView_inviters);
        mTvRight = findViewById(R.id.tv_right);
        mTvCalendarDay = findViewById(R.id.tv_calendar_day);
        mTvCalendarDayEnd = findViewById(R.id.tv_calendar_day_end);
        mTvTime = findViewById(R.id.tv_time);
        mTvTimeEnd = findViewById(R.id.tv_time_end);
        ImageView ivBack = findViewById(R.id.iv_back);
        ImageView ivMessageOnoff = findViewById(R.id.iv_message_onoff);
        ImageView ivMuteOnoff = findViewById(R.id.iv_mute_onoff);

        View clDateContainerLeft = findViewById(R.id.cl_date_container_left);
        View clDateContainerRight = findViewById(R.id.cl_date_container_right);

        ivBack.setOnClickListener(this);
        ivMessageOnoff.setOnClickListener(this);
        ivMuteOnoff.setOnClickListener(this);
        clDateContainerLeft.setOnClickListener(this);
        clDateContainerRight.setOnClickListener(this);
    }

    private void initRecyclrView() {
        // initData fills mList before the adapter is built around it, giving three entries with
        // the last one empty.
        initData();
        mAdapter = new RecyclerViewAdapterOfInviters(getApplicationContext(), mList, true);

        LinearLayoutManager llManger = new LinearLayoutManager(getApplicationContext());
        // Horizontal orientation lays the inviter names out in a single row.
        llManger.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerViewInviters.setLayoutManager(llManger);
        mRecyclerViewInviters.setAdapter(mAdapter);
    }

    private List<String> initData() {
        mList = new ArrayList<>();
        mList.add("anna");
        mList.add("ben");
        mList.add("");
        return mList;
    }

    private void initTimeStamp() {
        // 0 设置为当前时间
        mStartTimeStamp = TimeUtil.getTimeStamp();
        mEndTimeStamp = TimeUtil.getTimeStamp();
    }

    private void initTitleBar() {
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(getString(R.string.complete));
    }

    private void initStartDatePicker() {
        // Labels are set here from the initial timestamp; after that they change only through the
        // callback below.
        mTvCalendarDay.setText(timeStampToDate(mStartTimeStamp));
        mTvTime.setText(TimeUtil.getSimpleDate(new Date(mStartTimeStamp), "HH:mm"));


        mCustomDatePickerStart = new CustomDatePicker(ConferenceOrderActivity.this, new CustomDatePicker.Callback() {

            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen value is stored so the next show reopens the picker at it.
                mStartTimeStamp = timestamp;
                mTvCalendarDay.setText(timeStampToDate(timestamp));
                mTvTime.setText(TimeUtil.getSimpleDate(new Date(timestamp), "HH:mm"));
            }
        });
        mCustomDatePickerStart.setCancelable(false);

        // 不允许循环滚动
        mCustomDatePickerStart.setScrollLoop(false);

        // 允许滚动动画
        mCustomDatePickerStart.setCanShowAnim(true);
    }

    private void initEndDatePicker() {
        mTvCalendarDayEnd.setText(timeStampToDate(mEndTimeStamp));
        mTvTimeEnd.setText(TimeUtil.getSimpleDate(new Date(mEndTimeStamp), "HH:mm"));

        mCustomDatePickerEnd = new CustomDatePicker(ConferenceOrderActivity.this, new CustomDatePicker.Callback() {

            @Override
            public void onTimeSelected(long timestamp) {
                // Works like the start picker's callback but writes the end field and the end
                // labels.
                mEndTimeStamp = timestamp;
                mTvCalendarDayEnd.setText(timeStampToDate(timestamp));
                mTvTimeEnd.setText(TimeUtil.getSimpleDate(new Date(timestamp), "HH:mm"));
            }
        });
        mCustomDatePickerEnd.setCancelable(false);

        // 允许循环滚动
        mCustomDatePickerEnd.setScrollLoop(true);

        // 允许滚动动画
        mCustomDatePickerEnd.setCanShowAnim(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_date_container_left:
                // Each picker opens at its own stored value, so reopening it shows the last
                // selection rather than the current time.
                mCustomDatePickerStart.show(mStartTimeStamp);
                break;
            case R.id.cl_date_container_right:
                mCustomDatePickerEnd.show(mEndTimeStamp);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    // 将时间戳转换成日期，周几
    public String timeStampToDate(long timeStamp) {
        // The date part uses the date_format resource pattern. The weekday comes from
        // Calendar.getInstance, which uses the default time zone.
        String date = TimeUtil.getSimpleDate(new Date(timeStamp), getString(R.string.date_format));
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeStamp));
        // For a Monday timestamp DAY_OF_WEEK is 2, so the result is the formatted date, a space
        // and the week_1 string.
        int w = c.get(Calendar.DAY_OF_WEEK);
        String week = getWeek(w);
        return date + " " + week;
    }

    // 将Calendar.DAY_OF_WEEK转换成周几
    public String getWeek(int w) {
        String week = "";
        // Calendar numbers Sunday as 1 through Saturday as 7. So 2 to 7 map to week_1 to week_6,
        // and the else branch gives week_7 for Sunday and for any value outside 2 to 7.
        if (w == 2) {
            week = getString(R.string.week_1);
        } else if (w == 3) {
            week = getString(R.string.week_2);
        } else if (w == 4) {
            week = getString(R.string.week_3);
        } else if (w == 5) {
            week = getString(R.string.week_4);
        } else if (w == 6) {
            week = getString(R.string.week_5);
        } else if (w == 7) {
            week = getString(R.string.week_6);
        } else {
            week = getString(R.string.week_7);
        }
        return week;
    }

    @Override
    protected String hasTitle() {
        return "order meeting";
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_order;
    }
}
