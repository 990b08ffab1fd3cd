/*
 * Checks a meeting nickname through RtcErrorHandler.checkNameValid and, when the name is rejected,
 * shows the returned string resource as a toast.
 */
package com.zalmevik.videoconference.util;

import android.content.Context;

import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.rtc.RtcErrorHandler;

public class MeetingNickChecker {
    /**
     * A positive result is taken as the resource id of the error text and yields false; zero or a
     * negative value means the name passes.
     */
    public static boolean checkMeetingNick(String nickname, Context context) {
        int resId = RtcErrorHandler.checkNameValid(nickname);
        if (resId > 0) {
            MeetingNickChecker.toastOnUI(context, context.getResources().getString(resId));
            return false;
        }
        return true;
    }

    private static void toastOnUI(Context context, final String msg) {
        ToastUtil.toast(context, msg,false);
    }
}
