/*
 * Formats and parses timestamps, sorts a date into today, yesterday, the day before, or other, and
 * filters repeated clicks. The shared formatters are locked on themselves whenever they are used.
 * getCurrentTime and resetTime go through SystemTime keyed by BaseUtil's device id, while
 * getTimeStamp and checkDate use the device clock. isShortClick keeps its last accepted click in a
 * static field between calls.
 */
package com.zalmevik.conference.util;

import android.util.Log;

import androidx.annotation.IntDef;

import com.zalmevik.hitv.hicloud.clock.SystemTime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * SimpleDateFormat holds mutable state and is not thread-safe, which is why each method below
     * synchronizes on the instance it uses.
     */
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat FORMAT_DATE_CHINEASE = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
    public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    private static String TAG=  "TimeUtil";

    /**
     * Starts at 0, so the first call to isShortClick is never treated as a short click.
     */
    private static long mLastClick = 0;
    private static final long SHORT_CLICK_MAX = 500;  //快速点击间隔

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            DateCheckerRule.TODAY,
            DateCheckerRule.YESTERDAY,
            DateCheckerRule.DAY_BEFORE_YESTERDAY,
            DateCheckerRule.OTHER
    })
    public @interface DateCheckerRule {

        // Each value equals the day offset that checkDate tests (0, -1, -2); OTHER lies outside
        // that range.
        int DAY_BEFORE_YESTERDAY = -2;
        int YESTERDAY = -1;
        int TODAY = 0;
        int OTHER = 100;
    }

    public static long getCurrentTime() {
        final String uuid = BaseUtil.getDeviceId();
        return SystemTime.getInstance(BaseUtil.sApp, uuid).currentTimeMillis();
    }

    public static void resetTime() {
        final String uuid = BaseUtil.getDeviceId();
        SystemTime.getInstance(BaseUtil.sApp, uuid).resetCurrentTimeMillis();
    }

    public static String stampToTime(long timestamp) {
        synchronized (FORMAT_TIME) {
            return FORMAT_TIME.format(new Date(timestamp));
        }
    }

    public static String stampToDate(long timestamp) {
        synchronized (FORMAT_DATE) {
            return FORMAT_DATE.format(new Date(timestamp));
        }
    }

    public static String stampToChineaseDate(long timestamp) {
        synchronized (FORMAT_DATE_CHINEASE) {
            return FORMAT_DATE_CHINEASE.format(new Date(timestamp));
        }
    }

    /**
     * 获取当前时间戳
     *
     * @return 当前时间戳(毫秒)
     */
    public static long getTimeStamp() {
        long timestamp = System.currentTimeMillis();
        Log.d(TAG, "timestamp" + timestamp);

        return timestamp;
    }
    //传入"yyyyMMdd"可以获得年月日,具体参数请参考SimpleDateFormat

    /**
     * 按指定格式格式化日期
     *
     * @param date 日期
     * @param strFormat 格式
     * @return 格式化后的日期
     */
    public static String getSimpleDate(Date date, String strFormat) {
        // Builds a new formatter on each call, so no lock is needed, unlike the shared ones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormat);
        Log.d(TAG, "getSimpleDate" + simpleDateFormat.format(date));
        return simpleDateFormat.format(date);
    }

    /**
     * A null or malformed string, or one not matching "yyyy-MM-dd HH:mm:ss", throws inside parse
     * and returns 0, the same value as the epoch.
     */
    public static long dateToStamp(String date) {
        synchronized (FORMAT_DATE)  {
            try {
                return FORMAT_DATE.parse(date).getTime();
            } catch (Exception e){
                e.printStackTrace();
                return 0;
            }
        }
    }

    @DateCheckerRule
    public static int checkDate(Date date){
        Calendar compareCalendar = Calendar.getInstance();
        compareCalendar.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        Log.d(TAG, "day-->" + today.get(Calendar.DAY_OF_MONTH) + "-->" + today.get(Calendar.DAY_OF_MONTH));
        Log.d(TAG, "day-->" + compareCalendar.get(Calendar.YEAR) + "-->" + today.get(Calendar.YEAR));
        Log.d(TAG, "day-->" + compareCalendar.get(Calendar.MONTH) + "-->" + today.get(Calendar.MONTH));
        Log.d(TAG, "day-->" + compareCalendar.get(Calendar.DAY_OF_MONTH) + "-->" + today.get(Calendar.DAY_OF_MONTH));
        //从今天起逐日回退，比较年和年内日期（跨月跨年也适用）
        Calendar day = (Calendar) today.clone();
        // Starts at today and steps back one day per offset. Matching on YEAR plus DAY_OF_YEAR
        // lets the walk cross month and year ends: on a year's first day, offset -1 compares
        // against the previous year's last day. Time of day is ignored, and future dates or dates
        // three or more days back fall through to OTHER.
        for (int offset = 0; offset >= -2; offset--, day.add(Calendar.DAY_OF_MONTH, -1)) {
            if (compareCalendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && compareCalendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                if (offset == -1) {
                    return DateCheckerRule.YESTERDAY;
                } else if (offset == -2) {
                    return DateCheckerRule.DAY_BEFORE_YESTERDAY;
                } else if (offset == 0) {
                    return DateCheckerRule.TODAY;
                }
            }
        }
        return DateCheckerRule.OTHER;
    }

    /**
     * 是否是快速点击
     * 500ms内点击的按钮是无效的
     *
     * @return boolean
     */
    public static  boolean isShortClick() {
        // Example: taps at 300 ms and 600 ms after an accepted click. The 300 ms tap returns true
        // and leaves mLastClick unchanged; the 600 ms tap is accepted and becomes the new
        // reference point.
        if (getTimeStamp() - mLastClick < SHORT_CLICK_MAX) {
            return true;
        }
        mLastClick = getTimeStamp();
        return false;
    }

}
