/*
 * Turns an account reply's error into text for the user: getErrorDesc takes the ErrorInfo out of a
 * ReplyInfo, error2String maps its code to a string resource id, and checkErrorId decides whether
 * that localized string or the server's own description is returned.
 */
package com.zalmevik.videoconference.account.bean;

import android.content.Context;

import com.zalmevik.videoconference.R;

/**
 * 帐号错误码提示
 */

public class AccountErrorHandler {
    /**
     * Codes that share one message fall through to the same case. Any code not listed leaves strId
     * at -1, which checkErrorId treats as "no localization". A null code would throw
     * NullPointerException from the String switch.
     */
    private static int error2String(String errorCode) {
        int strId = -1;

        switch (errorCode) {
            case ErrorInfo.S_AUTHCODE_ERROR://验证码错误
            case ErrorInfo.S_AUTHCODE_ERROR_NO_CODE:
            case ErrorInfo.S_AUTHCODE_ERROR_NOT_PASSWORD:
                strId = R.string.verification_code_error;
                break;
            case ErrorInfo.S_GET_AUTHCODE_PHONE_UNREGISTER://该账号未注册
                strId = R.string.phone_unregistered;
                break;
            case ErrorInfo.S_PHONE_REGISTERD://该账号已注册
                strId = R.string.phone_registered;
                break;
            case ErrorInfo.S_USER_PWD_ERROR://用户名/密码错误
            case ErrorInfo.S_USER_PWD_ERROR2:
                strId = R.string.user_pwd_error;
                break;
            case ErrorInfo.S_GET_AUTHCODE_OFTEN1://操作过于频繁
            case ErrorInfo.S_GET_AUTHCODE_OFTEN2:
            case ErrorInfo.S_GET_AUTHCODE_OFTEN3:
                strId = R.string.operation_over;
                break;
            default:
                break;
        }
        return strId;
    }

    /**
     * 获取错误消息描述
     */
    public static String getErrorDesc(Context context, ReplyInfo replyInfo) {
        String desc = "";
        if (replyInfo == null) {
            return desc;
        }

        ErrorInfo errorInfo = replyInfo.getError();
        if (errorInfo == null) {
            return desc;
        }
        int strId = error2String(errorInfo.getErrorCode());

        // Example: code "202016" maps to R.string.user_pwd_error, so its localized text is
        // returned. An unlisted code falls back to the description sent with the error.
        return checkErrorId(strId) ? context.getString(strId) : errorInfo.getErrorDesc();
    }

    /**
     * 检查id是否是存在本地化
     */
    private static boolean checkErrorId(int strId) {
        if (strId == -1) {
            return false;
        }
        return true;
    }
}
