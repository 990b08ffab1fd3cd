/*
 * Shared keys for Intent extras passed between activities, such as the logout flag sent to
 * HomeActivity and the conference id, password, sponsor, camera, microphone and user fields.
 */
package com.zalmevik.videoconference.activity;

public class ActivityParameters {
    public static final String OVER_TIME_LOGIN="overTimeLogin";
    /*注册并登录*/
    public static final String REGISTER_LOGIN_EXTRA="registerAndLoginExtra";
    public static String EXIT_LOGIN = "exitLogin";
    public static String VC_CONFERENCE_ID = "conferenceId";
    public static String VC_CONFERENCE_PASSWORD = "password";
    public static String VC_APPOINT_ID = "appointId";
    public static String VC_IS_SPONSOR = "sponsor";
    public static String VC_CAMERA_ON = "cameraOn";
    public static String VC_MIC_ON = "micOn";
    public static String VC_USER_NAME = "userName";
    public static String VC_USER_ID = "userId";
}
