/*
 * Pre-checks for the login screens. The network and phone-number checks show a toast and return
 * false when they fail, and a 60-second gate throttles requests for a verification code.
 */
package com.zalmevik.videoconference.account.util;

import android.content.Context;
import android.util.Log;

import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.util.UIUtils;

public class LoginUtil {
    private static final String TAG = "LoginUtil";
    /**
     * These fields are static, so the last phone and request time are shared by every LoginUtil
     * instance. mLastGetAuthCodeTime starts at 0, so the first check passes.
     */
    public static String mLastPhoneForGetCode = "";
    public static long mLastGetAuthCodeTime = 0;

    public boolean checkNet(Context context) {
        if (!NetworkUtil.isNetWorkAvailable(context)) {
            ToastUtil.toast(context,
                    UIUtils.getString(context, R.string.net_error), false);
            return false;
        }
        return true;
    }

    public boolean checkPhone(Context context, String phone) {
        if (!CommonUtils.isPhoneValid(phone)) {
            ToastUtil.toast(context,
                    UIUtils.getString(context, R.string.phone_error), false);
            return false;
        }
        return true;
    }

    /*
     * 功能描述：判断超过60秒
     */
    public boolean checkAuthCodeOverSixty() {
        Log.d(TAG, TimeUtil.getTimeStamp() - mLastGetAuthCodeTime + "");
        // The comparison is strictly greater than 60000. With a last request at 1000 and a
        // timestamp of 61000, the gap is exactly 60000 and the result is false; at 61001 it is
        // true.
        if (TimeUtil.getTimeStamp() - mLastGetAuthCodeTime > 60000L) {
            return true;
        } else {
            return false;
        }
    }

}
