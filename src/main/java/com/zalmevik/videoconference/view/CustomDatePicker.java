/*
 * Drives a bottom-anchored dialog with four scroll pickers: day of the current year, AM/PM, hour 1
 * to 12, and minute 0 to 59. All four edit one shared Calendar, whose epoch milliseconds go to a
 * Callback when the user confirms. Each show first rebuilds the value lists with initDateUnits.
 * setSelectedTime then sets the Calendar from the current clock, and initSelectTime moves every
 * picker to the matching index. Scrolling a picker calls onSelect, which parses the chosen string
 * and writes that one Calendar field. If the constructor gets a null context or callback, nothing
 * is built, and the show methods and setters return early.
 */
package com.zalmevik.videoconference.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义日期选择器
 */
public class CustomDatePicker implements View.OnClickListener, PickerView.OnSelectListener {

  private static final String TAG = CustomDatePicker.class.getSimpleName();
  private static final int MAX_MINUTE_UNIT = 59;//最大分钟单位刻度
  private static final int MAX_HOUR_UNIT = 12;//最大小时单位刻度
  /**
   * A limit of 1 yields the list "0","1", which are the Calendar.AM and Calendar.PM values, so
   * each AM/PM index equals its field value.
   */
  private static final int MAX_AMPM_UNIT = 1;//最大上下午单位刻度
  private Dialog mPickerDialog;
  private PickerView mDpvDay;
  private PickerView mDpvHour;
  private PickerView mDpvMinute;
  private PickerView mDvAmPm;
  private Context mContext;
  private Callback mCallback;
  private boolean mCanShowPreciseTime;//是否显示日期下面的小时和分钟选择
  private boolean mCanDialogShow;//标记能否显示dialog

  /**
   * Pads day numbers to at least two digits, e.g. 5 becomes "05"; parseInt in onSelect still reads
   * it back as 5.
   */
  private DecimalFormat mDecimalFormat = new DecimalFormat("00");

  /**
   * 日期单位
   */
  private List<String> mDayUnits = new ArrayList<>();
  /**
   * 上下午单位
   */
  private List<String> mAMPMUnits = new ArrayList<>();

  /**
   * 当前选中的时间、日期
   */
  private Calendar mSelectedTime;
  /**
   * 小时单位
   */
  private List<String> mHourUnits = new ArrayList<>();
  /**
   * 分钟单位
   */
  private List<String> mMinuteUnits = new ArrayList<>();

  /**
   * With a null argument it returns before creating mSelectedTime or any view, leaving
   * mCanDialogShow false.
   */
  public CustomDatePicker(Context context, Callback callback) {
    //若context callback不完整，则不显示dialog
    if (context == null || callback == null) {
      mCanDialogShow = false;
      return;
    }
    this.mContext = context;
    this.mCallback = callback;
    mSelectedTime = Calendar.getInstance();
    initView();

    mCanDialogShow = true;
  }

  private void initView() {
    mPickerDialog = new Dialog(mContext, R.style.date_picker_dialog);
    mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mPickerDialog.setContentView(R.layout.dialog_date_picker);

    Window window = mPickerDialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.BOTTOM;
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
    }

    mPickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
    mPickerDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);

    // Each picker comes from the dialog_date_picker layout and reports scrolling to onSelect
    // through this listener; onSelect tells the pickers apart by view id.
    mDpvDay = mPickerDialog.findViewById(R.id.dpv_day);
    mDpvDay.setOnSelectListener(this);
    mDvAmPm = mPickerDialog.findViewById(R.id.dpv_pm_am);
    mDvAmPm.setOnSelectListener(this);
    mDpvHour = mPickerDialog.findViewById(R.id.dpv_hour);
    mDpvHour.setOnSelectListener(this);
    mDpvMinute = mPickerDialog.findViewById(R.id.dpv_minute);
    mDpvMinute.setOnSelectListener(this);
  }

  /**
   * Both buttons dismiss the dialog. Only confirm first passes on the Calendar's milliseconds,
   * which hold the values set at show time plus any fields that onSelect wrote since.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_cancel:
        break;
      case R.id.tv_confirm:
        if (mCallback != null) {
          Log.d(TAG, "year:" + mSelectedTime.get(Calendar.YEAR));
          Log.d(TAG, "day:" + mSelectedTime.get(Calendar.DAY_OF_YEAR));
          Log.d(TAG, "week:" + mSelectedTime.get(Calendar.DAY_OF_WEEK));
          Log.d(TAG, "hour:" + mSelectedTime.get(Calendar.HOUR));
          Log.d(TAG, "am_pm:" + mSelectedTime.get(Calendar.AM_PM));
          Log.d(TAG, "min:" + mSelectedTime.get(Calendar.MINUTE));
          mCallback.onTimeSelected(mSelectedTime.getTimeInMillis());
        }
        break;
    }
    if (mPickerDialog != null && mPickerDialog.isShowing()) {
      mPickerDialog.dismiss();
    }
  }

  @Override
  public void onSelect(View view, String selectDateUnit) {
    // Empty strings are ignored. A string that fails to parse is logged and applied as 0 to
    // whichever field the view id selects.
    if (view != null && !TextUtils.isEmpty(selectDateUnit)) {
      int timeUnit = 0;
      try {
        timeUnit = Integer.parseInt(selectDateUnit);
      } catch (Exception e) {
        e.printStackTrace();
      }
      Log.d(TAG, "timeUnit" + timeUnit);
      switch (view.getId()) {
        case R.id.dpv_day:
          // Day strings are 1-based days of the year, in the year pinned by initDateUnits; e.g.
          // "32" sets February 1.
          mSelectedTime.set(Calendar.DAY_OF_YEAR, timeUnit);
          break;
        case R.id.dpv_pm_am:
          mSelectedTime.set(Calendar.AM_PM, timeUnit);
          break;
        case R.id.dpv_hour:
          // 列表中的12点对应Calendar.HOUR的0
          if (timeUnit == 12) {
            // Combined with AM_PM, the picker's "12" with 1 (PM) gives HOUR_OF_DAY 12, noon, and
            // with 0 (AM) gives 0, midnight.
            timeUnit = 0;
          }
          mSelectedTime.set(Calendar.HOUR, timeUnit);
          break;
        case R.id.dpv_minute:
          mSelectedTime.set(Calendar.MINUTE, timeUnit);
          break;
      }
    }
  }

  /**
   * 初始化日期单位，依次为今年的天、上下午、小时、分钟
   */
  private void initDateUnits() {
    // The lists are cleared first so repeated show calls don't append duplicates. The day list
    // runs from the year's first day to its last, e.g. 366 entries "01" to "366" in a leap year.
    mDayUnits.clear();
    mAMPMUnits.clear();
    mHourUnits.clear();
    mMinuteUnits.clear();
    Log.d(TAG, "initDataUnits");
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());

    // Pins the shared Calendar to the current year, so the DAY_OF_YEAR that onSelect writes lands
    // in the year whose days are listed.
    mSelectedTime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    int startDayUnit = calendar.getActualMinimum(Calendar.DAY_OF_YEAR);
    int endDayUnit = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    Log.d(TAG, "actualMaximum-->actualMinimum:" + endDayUnit + "-->" + startDayUnit);
    while (startDayUnit <= endDayUnit) {
      mDayUnits.add(mDecimalFormat.format(startDayUnit));
      startDayUnit++;
    }

    int startMinuteUnit = 0;
    while (startMinuteUnit <= MAX_AMPM_UNIT) {
      mAMPMUnits.add(startMinuteUnit + "");
      startMinuteUnit++;
    }

    int startHourUnit = 1;//小时从1到12显示，12在选择时对应Calendar.HOUR的0
    while (startHourUnit <= MAX_HOUR_UNIT) {
      mHourUnits.add(startHourUnit + "");
      startHourUnit++;
    }

    int startSecondUnit = 0;
    while (startSecondUnit <= MAX_MINUTE_UNIT) {
      mMinuteUnits.add(startSecondUnit + "");
      startSecondUnit++;
    }

    // Index i of the day list holds day i+1, and the hour list holds "1" to "12"; initSelectTime's
    // index arithmetic depends on exactly this layout.
    mDpvDay.setDataList(mDayUnits);
    mDvAmPm.setDataList(mAMPMUnits);
    mDpvHour.setDataList(mHourUnits);
    mDpvMinute.setDataList(mMinuteUnits);
  }

  /**
   * 初始化选择的时间
   */
  private void initSelectTime() {
    // Maps Calendar values to list indices. Day N goes to index N-1, and AM_PM uses its own value.
    // HOUR 0 (twelve o'clock) goes to index 11, which shows "12", and any other HOUR h goes to
    // index h-1. Minute m goes to index m. Example: 3:07 PM on day 40 selects indices 39, 1, 2 and
    // 7.
    mDpvDay.setSelected(mSelectedTime.get(Calendar.DAY_OF_YEAR) - 1);
    mDvAmPm.setSelected(mSelectedTime.get(Calendar.AM_PM));
    if (mSelectedTime.get(Calendar.HOUR) == 0) {
      mDpvHour.setSelected(11);
    } else {
      mDpvHour.setSelected(mSelectedTime.get(Calendar.HOUR) - 1);
    }
    mDpvMinute.setSelected(mSelectedTime.get(Calendar.MINUTE));
  }

  /**
   * 设置可滚动
   */
  private void setCanScroll() {
    // A picker may scroll only when its list has more than one entry.
    mDpvDay.setCanScroll(mDayUnits.size() > 1);
    mDvAmPm.setCanScroll(mAMPMUnits.size() > 1);
    mDpvHour.setCanScroll(mHourUnits.size() > 1);
    mDpvMinute.setCanScroll(mMinuteUnits.size() > 1);
  }

  /**
   * 显示dialog
   */
  public void show(String time) {
    // Like show(long), this rebuilds the unit lists first.
    if (!canShow()) {
      return;
    }
    initDateUnits();
    // The dialog opens only for a non-empty string for which setSelectedTime(String) returns true;
    // otherwise the lists are rebuilt but nothing is shown.
    if (!TextUtils.isEmpty(time) && setSelectedTime(time, false)) {
      mPickerDialog.show();
    }
  }

  /**
   * 判断能否显示
   *
   * @return
   */
  private boolean canShow() {
    // False after a construction with a null argument, and after onDestroy has cleared the dialog.
    return mCanDialogShow && mPickerDialog != null;
  }

  /**
   * 设置选择的时间
   *
   * @param absolutely 未使用
   */
  public boolean setSelectedTime(String time, boolean absolutely) {
    if (!canShow()) {
      return false;
    }
    if (!TextUtils.isEmpty(time)) {
      // Converts the text with TimeUtil.dateToStamp and returns whatever the long overload
      // returns.
      return setSelectedTime(TimeUtil.dateToStamp(time));
    }
    return false;
  }

  /**
   * 显示dialog
   */
  public void show(long time) {
    if (!canShow()) {
      return;
    }
    initDateUnits();
    // initDateUnits must run before this call so the indices that initSelectTime picks fall inside
    // the freshly set lists.
    if (setSelectedTime(time)) {
      mPickerDialog.show();
    }
  }

  /**
   * 设置选择的时间
   *
   * @param time 时间戳，选择器总是以当前时间初始化
   */
  public boolean setSelectedTime(long time) {
    if (!canShow()) {
      return false;
    }
    // Resets the Calendar from the current clock, which drops edits left by earlier scrolls, then
    // moves each picker to match.
    mSelectedTime.setTimeInMillis(new Date().getTime());
    initSelectTime();
    Log.d(TAG, "setSelectedTime year:" + mSelectedTime.get(Calendar.YEAR));
    Log.d(TAG, "setSelectedTime day:" + mSelectedTime.get(Calendar.DAY_OF_YEAR));
    Log.d(TAG, "setSelectedTime week:" + mSelectedTime.get(Calendar.DAY_OF_WEEK));
    Log.d(TAG, "setSelectedTime hour:" + mSelectedTime.get(Calendar.HOUR));
    Log.d(TAG, "setSelectedTime am_pm:" + mSelectedTime.get(Calendar.AM_PM));
    Log.d(TAG, "setSelectedTime min:" + mSelectedTime.get(Calendar.MINUTE));
    // Returns true whenever canShow passes, which is the condition both show methods wait for
    // before opening the dialog.
    return true;
  }

  /**
   * 设置是否能取消
   *
   * @param cancel 是否能取消
   */
  public void setCancelable(boolean cancel) {
    if (!canShow()) {
      return;
    }
    mPickerDialog.setCancelable(cancel);
  }

  /**
   * 设置时间，即日期下方的时间显示
   *
   * @param canShowPreciseTime true, 则显示,否则不显示
   */
  public void setCanShowPreciseTime(final boolean canShowPreciseTime) {
    if (!canShow()) {
      return;
    }
    // GONE rather than INVISIBLE, so the hidden pickers take no space; the Calendar still keeps
    // its hour and minute values.
    if (canShowPreciseTime) {
      mDpvHour.setVisibility(View.VISIBLE);
      mDpvMinute.setVisibility(View.VISIBLE);
    } else {
      mDpvHour.setVisibility(View.GONE);
      mDpvMinute.setVisibility(View.GONE);
    }
    this.mCanShowPreciseTime = canShowPreciseTime;
  }

  /**
   * 设置允许循环滚动
   *
   * @param canScrollLoop
   */
  public void setScrollLoop(boolean canScrollLoop) {
    if (!canShow()) {
      return;
    }
    mDpvDay.setCanScrollLoop(canScrollLoop);
    mDvAmPm.setCanScrollLoop(canScrollLoop);
    mDpvHour.setCanScrollLoop(canScrollLoop);
    mDpvMinute.setCanScrollLoop(canScrollLoop);
  }

  /**
   * 设置显示滚动动画
   *
   * @param canShowAnim
   */
  public void setCanShowAnim(boolean canShowAnim) {
    if (!canShow()) {
      return;
    }
    mDpvDay.setCanShowAnim(canShowAnim);
    mDpvHour.setCanShowAnim(canShowAnim);
    mDpvMinute.setCanShowAnim(canShowAnim);
  }

  /**
   * Guarded by the dialog reference, so a second call, or a call after a construction with a null
   * argument, does nothing. Afterwards canShow is false and the show methods do nothing.
   */
  public void onDestroy() {
    if (mPickerDialog != null) {
      mPickerDialog.dismiss();
      mPickerDialog = null;
      mDpvDay.onDestroy();
      mDvAmPm.onDestroy();
      mDpvHour.onDestroy();
      mDpvMinute.onDestroy();
    }
  }

  public interface Callback {

    /**
     * 选择确认的回调
     *
     * @param timestamp 选择的时间戳
     */
    void onTimeSelected(long timestamp);
  }
}
