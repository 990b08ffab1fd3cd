/*
 * Maps numeric error codes to Android string resource ids and checks a meeting nickname, also
 * returning a resource id. In both methods 0 means there is nothing to show: either the code is
 * not listed or the name passed every check. Callers should test for 0 before loading a string.
 */
package com.zalmevik.conference.rtc;

import android.text.TextUtils;

import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conferencebase.R;

public class RtcErrorHandler {
    public static int error2String(int error) {
        // 0 stays the result for any unlisted code, such as 3 or 24, and Android never assigns 0
        // as a resource id.
        int result = 0;
        // 参照错误码替换R.string.error_xxx
        switch (error) {
            case 1:
                result = R.string.error_1;
                break;
            case 2:
                result = R.string.error_2;
                break;
            case 4:
                result = R.string.error_4;
                break;
            case 5:
            // Codes 5, 6 and 7 fall through to the same error_5 text.
            case 6:
            case 7:
                result = R.string.error_5;
                break;
            case 8:
                result = R.string.error_8;
                break;
            case 9:
            case 10:
                result = R.string.error_10;
                break;
            case 11:
                result = R.string.error_11;
                break;
            case 12:
                result = R.string.error_12;
                break;
            // Code 13 shares error_25 with codes 101, 102 and 115.
            case 13:
                result = R.string.error_25;
                break;
            case 14:
                result = R.string.error_14;
                break;
            case 15:
                result = R.string.error_15;
                break;
            case 16:
                result = R.string.error_16;
                break;
            case 17:
                result = R.string.error_17;
                break;
            case 18:
                result = R.string.error_18;
                break;
            case 19:
                result = R.string.error_19;
                break;
            case 20:
                result = R.string.error_20;
                break;
            case 21:
                result = R.string.error_21;
                break;
            // Codes 22 and 23 share error_32.
            case 22:
            case 23:
                result = R.string.error_32;
                break;
            case 36:
                result = R.string.error_36;
                break;
            case 37:
                result = R.string.error_37;
                break;
            case 38:
                result = R.string.error_38;
                break;
            case 39:
                result = R.string.error_39;
                break;
            // From here on the number in the resource name does not match the code, for example
            // 100 gives error_23.
            case 100:
                result = R.string.error_23;
                break;
            case 101:
            case 102:
            case 115:
                result = R.string.error_25;
                break;
            case 103:
                result = R.string.error_26;
                break;
            // The three codes from 65536 to 65538 use named strings rather than numbered ones.
            case 65536:
                result = R.string.error_signaling_state;
                break;
            case 65537:
                result = R.string.error_execute_failed;
                break;
            case 65538:
                result = R.string.error_signaling_disconnected;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * The checks run in a fixed order and the first failure wins. A null or "" name returns
     * input_conference_nick before CommonUtils is called, so those helpers never see null. Next
     * the characters are checked, then the length.
     */
    public static int checkNameValid(String nickname) {
        if (TextUtils.isEmpty(nickname)){
            return R.string.input_conference_nick;
        }
        if (!CommonUtils.isMeetingNickValid(nickname)) {
            return R.string.meeting_nickname_invalid;
        }
        if (CommonUtils.isMeetingNickLong(nickname)) {
            return R.string.meeting_nickname_long;
        }
        return 0;
    }


}
