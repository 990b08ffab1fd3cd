/*
 * Keeps the current meeting's settings and records who is sharing the screen, a window or the
 * whiteboard, loaded from a Parameter.CurMeetingInfo snapshot. setData copies the flags and the
 * theme. It turns each participant record into an RTC user id through RtcUserUtil.getRtcUserId and
 * copies the language array. Getters turn unset wrapper fields into defaults of 0 or false. Every
 * setter except setShareCodeRefreshInterval passes the new value to the base class's
 * setDataOnThread with a change id constant, the same number given in the @ChangeId annotation on
 * the field it stands for; setShareCodeRefreshInterval writes its field itself, only when
 * changeAllowed() returns true.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.util.Log;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcUserUtil;

/**
 * 讨论组、课室、非预约、预约会议的会议ID等信息
 */
public class MeetingInformation extends ConferenceModelBase {

    private static final String TAG = MeetingInformation.class.getSimpleName();

    public static final int ID_MEETING_MUTE = 0;
    public static final int ID_EVENT_REMIND = 1;
    public static final int ID_SHARE_SCREEN_PERMISSION = 2;
    public static final int ID_AUDIO_PERMISSION = 3;
    public static final int ID_SCREEN_SHARE_USER = 4;
    public static final int ID_WINDOW_SHARE_USER = 5;
    public static final int ID_BOARD_SHARE_USER = 6;
    public static final int ID_SPEECH_RECOGNITION = 7;

    // 入会静音：0-入会不静音，1-入会静音
    @ChangeId(ID_MEETING_MUTE)
    private Integer joinMute;
    // 入会/退会提示音  1:开      0:关
    @ChangeId(ID_EVENT_REMIND)
    private Integer eventRemind;
    // 会议创建的时间
    private long createTime;
    // 分享屏幕是否需要确认
    @ChangeId(ID_SHARE_SCREEN_PERMISSION)
    private Boolean shareScreenDirectly;
    // 是否允许用户自己打开麦克风
    @ChangeId(ID_AUDIO_PERMISSION)
    private Boolean audioSwitchEnable;
    /**
     * Stored as an int but read back through getMeetingType as a long.
     */
    private int meetingType;
    /**
     * Empty string when the snapshot has no creator record, null when setData received no snapshot
     * at all.
     */
    private String creatorRtcId;
    // 会议主讲人, null时所有人可发言
    private String focusedRtcId;
    // 会议主题
    private String meetingTheme;
    // 正在分享屏幕的人RTC用户id
    @ChangeId(ID_SCREEN_SHARE_USER)
    private String screenSharedRtcId;
    // 窗口分享
    @ChangeId(ID_WINDOW_SHARE_USER)
    private String windowSharedRtcId;
    // 正在使用电子白板的人
    @ChangeId(ID_BOARD_SHARE_USER)
    private String boardSharedRtcId;
    // 分享码刷新间隔(分)
    private int shareCodeRefreshInterval;
    /**
     * Read as false by isSpeechRecognitionEnable while null.
     */
    @ChangeId(ID_SPEECH_RECOGNITION)
    private Boolean enableSpeechRecognition;
    //显示语言列表
    private int[] meetingLanguageArray;

    /**
     * Hands the looper to the base class, then fills the fields once from info; a null info takes
     * setData's reset branch.
     */
    public MeetingInformation(Parameter.CurMeetingInfo info, Looper looper) {
        super(looper);
        setData(info);
    }

    /**
     * Can be called again to refresh the model; fields are assigned directly here, not through
     * setDataOnThread.
     */
    public void setData(Parameter.CurMeetingInfo info) {
        if (info != null) {
            this.joinMute = info.joinMeetingMute;
            this.eventRemind = info.joinAndLeaveRemind;
            this.createTime = info.meetingCreateTime;
            this.shareScreenDirectly = info.setShareScrnDirectly;
            this.audioSwitchEnable = info.removeAudioMute;
            this.meetingType = info.meetingType;
            this.meetingTheme = info.meetingTheme;
            // The creator is converted whenever its record exists, with no customerId check,
            // unlike the focus and share records below.
            if (info.createCustomerInfo != null) {
                this.creatorRtcId = RtcUserUtil.getRtcUserId(info.createCustomerInfo.deviceId, info.createCustomerInfo.deviceType, info.createCustomerInfo.customerId);
                printCustomerInfo(info.createCustomerInfo,1);
            } else {
                this.creatorRtcId = "";
            }
            Log.d(TAG,"focusScreenInfo"+info.focusScreenInfo);
            if (info.focusScreenInfo != null) {
                Log.d(TAG,"focusScreenInfo:deviceId->" + info.focusScreenInfo.deviceId + "---deviceType-->" + info.focusScreenInfo.deviceType + "---customerId-->" + info.focusScreenInfo.customerId);
            }
            // A customerId of 0 counts as no user, so a present record with customerId 0 still
            // leaves focusedRtcId null.
            if (info.focusScreenInfo != null && info.focusScreenInfo.customerId != 0) {
                this.focusedRtcId = RtcUserUtil.getRtcUserId(info.focusScreenInfo.deviceId, info.focusScreenInfo.deviceType, info.focusScreenInfo.customerId);
                printCustomerInfo(info.focusScreenInfo,2);
            } else {
                this.focusedRtcId = null;
            }
            LogUtil.d(TAG, "focusedRtcId", focusedRtcId);
            // Screen, window and board sharers follow the same rule: the id is built from
            // deviceId, deviceType and customerId, and is null when the record is absent or its
            // customerId is 0.
            if (info.screenShareInfo != null && info.screenShareInfo.customerId != 0) {
                this.screenSharedRtcId = RtcUserUtil.getRtcUserId(info.screenShareInfo.deviceId, info.screenShareInfo.deviceType, info.screenShareInfo.customerId);
                printCustomerInfo(info.screenShareInfo,3);
            } else {
                this.screenSharedRtcId = null;
            }
            LogUtil.d(TAG, "screenSharedRtcId", screenSharedRtcId);
            if (info.windowShareInfo != null && info.windowShareInfo.customerId != 0) {
                this.windowSharedRtcId = RtcUserUtil.getRtcUserId(info.windowShareInfo.deviceId, info.windowShareInfo.deviceType, info.windowShareInfo.customerId);
                printCustomerInfo(info.windowShareInfo,4);
            } else {
                this.windowSharedRtcId = null;
            }
            LogUtil.d(TAG, "windowSharedRtcId", windowSharedRtcId);
            if (info.boardShareInfo != null && info.boardShareInfo.customerId != 0) {
                this.boardSharedRtcId = RtcUserUtil.getRtcUserId(info.boardShareInfo.deviceId, info.boardShareInfo.deviceType, info.boardShareInfo.customerId);
                printCustomerInfo(info.boardShareInfo,5);
            } else {
                this.boardSharedRtcId = null;
            }
            LogUtil.d(TAG, "boardSharedRtcId", boardSharedRtcId);
            this.shareCodeRefreshInterval = info.shareCodeRefreshInterval;
            this.enableSpeechRecognition = info.useSpeechRecognition;
            // Copied element by element into a new array, so later writes to the snapshot's array
            // do not reach this model.
            if(info.meetingLanguageArray!=null){
                this.meetingLanguageArray = new int[info.meetingLanguageArray.length];
                for(int i=0;i<info.meetingLanguageArray.length;i++){
                    this.meetingLanguageArray[i] = info.meetingLanguageArray[i];
                }
            }else{
                this.meetingLanguageArray = null;
            }
        } else {
            // Without a snapshot only these six fields are cleared; joinMute, eventRemind, the
            // permission flags, share ids, speech flag and refresh interval keep whatever an
            // earlier call set.
            this.createTime = 0L;
            this.meetingType = 0;
            this.creatorRtcId = null;
            this.focusedRtcId = null;
            this.meetingTheme = null;
            this.meetingLanguageArray = null;
        }
    }

    /**
     * The index tells which record is logged: 1 creator, 2 focus, 3 screen share, 4 window share,
     * 5 board share.
     */
    private void printCustomerInfo(Parameter.ComCustomerInfo info,int index){
        Log.d(TAG,"index_deviceId_deviceType_customerId:" + index + "--" + info.deviceId + "--" + info.deviceType + "--" + info.customerId);
    }

    /**
     * Null, before any snapshot value arrives, reads as 0.
     */
    public int getJoinMute() {
        return joinMute != null ? joinMute : 0;
    }

    /**
     * Does not assign joinMute itself; the value and ID_MEETING_MUTE go to the base class's
     * setDataOnThread.
     */
    public void setJoinMute(int joinMute) {
        setDataOnThread(ID_MEETING_MUTE, joinMute);
    }

    /**
     * True only for exactly 1; null or any other number, such as 2, gives false.
     */
    public boolean isEventRemind() {
        return eventRemind != null && eventRemind == 1;
    }

    public void setEventRemind(int eventRemind) {
        setDataOnThread(ID_EVENT_REMIND, eventRemind);
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isShareScreenDirectly() {
        return shareScreenDirectly != null && shareScreenDirectly;
    }

    public void setShareScreenDirectly(boolean shareScreenDirectly) {
        setDataOnThread(ID_SHARE_SCREEN_PERMISSION, shareScreenDirectly);
    }

    public boolean isAudioSwitchEnable() {
        return audioSwitchEnable != null && audioSwitchEnable;
    }

    public void setAudioSwitchEnable(boolean audioSwitchEnable) {
        setDataOnThread(ID_AUDIO_PERMISSION, audioSwitchEnable);
    }

    /**
     * Widens the stored int to long.
     */
    public long getMeetingType() {
        return meetingType;
    }

    public String getCreatorRtcId() {
        return creatorRtcId;
    }

    public String getFocusedRtcId() {
        return focusedRtcId;
    }

    public String getMeetingTheme() {
        return meetingTheme;
    }

    public String getScreenSharedRtcId() {
        return screenSharedRtcId;
    }

    public void setScreenSharedRtcId(String userId){
        setDataOnThread(ID_SCREEN_SHARE_USER, userId);
    }

    public String getWindowSharedRtcId() {
        return windowSharedRtcId;
    }

    public void setWindowSharedRtcId(String userId){
        setDataOnThread(ID_WINDOW_SHARE_USER, userId);
    }

    public String getBoardSharedRtcId() {
        return boardSharedRtcId;
    }

    public void setBoardSharedRtcId(String userId) {
        setDataOnThread(ID_BOARD_SHARE_USER, userId);
    }

    public int getShareCodeRefreshInterval() {
        return shareCodeRefreshInterval;
    }

    /**
     * Unlike the other setters, this one assigns directly and uses no change id, so the value is
     * applied only when changeAllowed() returns true and is otherwise dropped.
     */
    public void setShareCodeRefreshInterval(int minute) {
        if (changeAllowed()) {
            this.shareCodeRefreshInterval = minute;
        }
    }

    public boolean isSpeechRecognitionEnable() {
        return enableSpeechRecognition != null && enableSpeechRecognition;
    }

    public void setSpeechRecognitionEnable(boolean enable) {
        setDataOnThread(ID_SPEECH_RECOGNITION, enable);
    }

    /**
     * Returns the model's own array, not a copy, so a caller writing into it changes this model;
     * null when the snapshot had none.
     */
    public int[] getMeetingLanguageArray(){
        return meetingLanguageArray;
    }
}
