/*
 * Entry points for creating, joining, starting a new meeting or returning to a meeting. Each of
 * the four public methods runs the same sequence. First, checkParameter validates network,
 * nickname and password and shows a toast on the first failure. Then checkDeviceId makes sure
 * ConferenceManager holds a device id, and the user id text is parsed. Finally the request goes to
 * the same-named ConferenceManager method with the other parameters unchanged. A result of true
 * means validation stopped the call, and false means the request was handed to ConferenceManager.
 */
package com.zalmevik.videoconference.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.videoconference.R;
import com.bradalor.cloud.sdk.utils.DeviceConfig;

public class MeetingUtil {
    private static final String TAG = MeetingUtil.class.getSimpleName();

    /**
     * Returns true when validation failed and nothing was sent, and false once
     * ConferenceManager.createMeeting has been called.
     */
    public static boolean createMeeting(Context context,
            int showMode,
            int meetingType,
            int bitRate,
            int tFrameRate,
            boolean frontCamera,
            String userIdText,
            String conferenceId,
            String confPwd,
            String displayName,
            int tDeviceType
    ) {

        if ( checkParameter(context, confPwd, displayName)) return true;

        checkDeviceId(context);
        int userId = getUserId(userIdText);
        ConferenceManager.sharedInstance(context.getApplicationContext())
                .createMeeting(showMode, meetingType, bitRate, tFrameRate, frontCamera, userId,
                        conferenceId, confPwd, displayName, tDeviceType);
        return false;
    }

    /**
     * Same flow as createMeeting, ending in ConferenceManager.joinMeeting.
     */
    public static boolean joinMeeting(Context context,
                                       int showMode,
                                       int meetingType,
                                       int bitRate,
                                       int tFrameRate,
                                       boolean frontCamera,
                                       String userIdText,
                                       String conferenceId,
                                       String confPwd,
                                       String displayName,
                                       int tDeviceType) {

        if ( checkParameter(context, confPwd, displayName)) return true;

        checkDeviceId(context);
        int userId = getUserId(userIdText);
        ConferenceManager.sharedInstance(context.getApplicationContext())
                .joinMeeting(showMode, meetingType, bitRate, tFrameRate, frontCamera, userId,
                        conferenceId, confPwd, displayName, tDeviceType);
        return false;
    }

    /**
     * Same flow as createMeeting, ending in ConferenceManager.makeNewMeeting.
     */
    public static boolean makeNewMeeting(Context context,
                                      int showMode,
                                      int meetingType,
                                      int bitRate,
                                      int tFrameRate,
                                      boolean frontCamera,
                                      String userIdText,
                                      String conferenceId,
                                      String confPwd,
                                      String displayName,
                                      int tDeviceType) {

        if ( checkParameter(context, confPwd, displayName)) return true;

        checkDeviceId(context);
        int userId = getUserId(userIdText);
        ConferenceManager.sharedInstance(context.getApplicationContext())
                .makeNewMeeting(showMode, meetingType, bitRate, tFrameRate, frontCamera, userId,
                        conferenceId, confPwd, displayName, tDeviceType);
        return false;
    }

    /**
     * Same flow as createMeeting, ending in ConferenceManager.backToMeeting.
     */
    public static boolean backToMeeting(Context context,
                                      int showMode,
                                      int meetingType,
                                      int bitRate,
                                      int tFrameRate,
                                      boolean frontCamera,
                                      String userIdText,
                                      String conferenceId,
                                      String confPwd,
                                      String displayName,
                                      int tDeviceType) {

        if ( checkParameter(context, confPwd, displayName)) return true;

        checkDeviceId(context);
        int userId = getUserId(userIdText);
        ConferenceManager.sharedInstance(context.getApplicationContext())
                .backToMeeting(showMode, meetingType, bitRate, tFrameRate, frontCamera, userId,
                        conferenceId, confPwd, displayName, tDeviceType);
        return false;
    }

    /**
     * Falls back to 0 when the text is not a valid int: "abc", null, or a value above
     * 2,147,483,647 all give 0.
     */
    private static int getUserId(String userId) {
        int mUserId = 0;
        try {
             mUserId = Integer.parseInt(userId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mUserId;
    }

    /**
     * Sets the device id only when ConferenceManager has none, so an id that is already set is
     * kept; the new value comes from DeviceConfig.getPhoneDeviceId.
     */
    private static void checkDeviceId(Context context) {
        ConferenceManager conferenceManager = ConferenceManager.sharedInstance(context);
        if(TextUtils.isEmpty(conferenceManager.getDeviceId())){
            String deviceId = DeviceConfig.getPhoneDeviceId(context);
            conferenceManager.setDeviceId(deviceId);
        }
    }

    /**
     * Checks network, then nickname, then password, and returns true at the first failure after
     * showing its message; false means all checks passed. Because the network comes first, an
     * offline user sees only the network message.
     */
    private static boolean checkParameter(Context context, String confPwd, String displayName) {
        //判断网络情况
        if( ! NetworkUtil.isNetWorkAvailable(context)){
            ToastUtil.toast(context, UIUtils.getString(context, R.string.net_error), false);
            return true;
        }

        if(!MeetingNickChecker.checkMeetingNick(displayName, context)){
            Log.d(TAG,"createMeeting nickname is null");
            return true;
        }

        String roomPassword = confPwd;
        // confPwd must not be null, since length() is called before the emptiness check.
        Log.d(TAG, "the roomPassword.length() is" + roomPassword.length());
        // A password is optional, but a non-empty one must be exactly 4 characters: "" and "1234"
        // pass, while "123" and "12345" are rejected.
        if (!TextUtils.isEmpty(roomPassword) && roomPassword.length() != 4 && roomPassword.length() > 0) {
            //密码设置为四位
            ToastUtil.toast(context, UIUtils.getString(context, R.string.password_length_error), false);
            return true;
        }
        return false;
    }

}
