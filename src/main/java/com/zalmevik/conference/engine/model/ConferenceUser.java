/*
 * Holds one conference participant's identity and media state on top of ConferenceModelBase, built
 * from a Parameter.FullCustomerInfo and later refreshed by updateUser. Identity fields are final
 * and fixed at construction, and rtcUserId is derived from device id, device type and customer id.
 * Fields tagged with @ChangeId are written only through setDataOnThread with the id that matches
 * their annotation. Untagged mutable fields are assigned directly, and only when changeAllowed()
 * returns true. Equality and hashing are keyed on rtcUserId.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;

public class ConferenceUser extends ConferenceModelBase {

    public static final int ID_HAND_UP = 0;
    public static final int ID_USER_ROLE = 1;
    public static final int ID_USER_NICKNAME = 2;
    public static final int ID_VIDEO_STATUS = 3;
    public static final int ID_AUDIO_STATUS = 4;
    public static final int ID_SUB_STREAM_STATUS = 5;
    public static final int ID_VIDEO_RESOLUTION = 6;
    public static final int ID_SUB_STREAM_RESOLUTION = 7;
    public static final int ID_FOCUS = 8;
    public static final int ID_SELECT = 9;
    public static final int ID_USER_MODE = 15;

    /**
     * Values 10 to 15 are not declared in order, and ID_USER_MODE (15) sits in the block above, so
     * a new id must avoid every value from 0 to 15.
     */
    public static final int ID_VIDEO_MUTE = 10;
    public static final int ID_AUDIO_MUTE = 11;
    public static final int ID_SUB_STREAM_MUTE = 12;
    public static final int ID_VIDEO_START = 14;
    public static final int ID_VIDEO_MUTE_USER = 13;

    /**
     * Identity fields below are final and set once in the constructor; with no customer info they
     * become null or 0.
     */
    private final String deviceId;
    private final int deviceType;
    private final int customerId;
    private final String rtcUserId;
    private int deviceStatus;
    @ChangeId(ID_HAND_UP)
    private Boolean isHandsUp;

    @ChangeId(ID_USER_ROLE)
    private Integer role;
    private final long joinMeetingTime;
    private final int callType;
    private final int companyId;
    @ChangeId(ID_USER_NICKNAME)
    private String meetingNickName;
    @ChangeId(ID_VIDEO_STATUS)
    private Boolean videoStatus;
    private String extra;
    @ChangeId(ID_AUDIO_STATUS)
    private Boolean audioStatus;
    @ChangeId(ID_SUB_STREAM_STATUS)
    private Boolean subStreamStatus;
    @ChangeId(ID_VIDEO_RESOLUTION)
    private Resolution videoResolution;
    @ChangeId(ID_SUB_STREAM_RESOLUTION)
    private Resolution subVideoResolution;
    private boolean audioStart;
    private boolean subStreamStart;
    @ChangeId(ID_VIDEO_MUTE)
    private Boolean videoMute;
    @ChangeId(ID_AUDIO_MUTE)
    private Boolean audioMute;
    @ChangeId(ID_SUB_STREAM_MUTE)
    private Boolean subStreamMute;
    @ChangeId(ID_VIDEO_MUTE_USER)
    private String muteVideoByRtcUserId;
    private int layer;
    @ChangeId(ID_FOCUS)
    private Boolean focus;
    @ChangeId(ID_SELECT)
    private Boolean select;
    private boolean local;
    @ChangeId(ID_USER_MODE)
    private Integer userMode;
    @ChangeId(ID_VIDEO_START)
    private Boolean videoStart;
    /**
     * Stored by setVideoView and returned by getVideoView; the model only holds the reference.
     */
    private HiCloudTextureView viewView;

    /**
     * The defaults set before copying info are: statuses, focus, select and videoStart false, all
     * three mute flags true, userMode 0, layer 0 and no resolutions. A new user therefore counts
     * as muted until a setter says otherwise.
     */
    public ConferenceUser(Parameter.FullCustomerInfo customerInfo, Looper looper) {
        super(looper);
        layer = 0;
        audioStart = false;
        subStreamStart = false;
        videoStatus = audioStatus = subStreamStatus = false;
        videoResolution = null;
        subVideoResolution = null;
        focus = select = videoStart = false;
        userMode = 0;
        videoMute = audioMute = subStreamMute = true;
        muteVideoByRtcUserId = null;
        // Both the wrapper and its nested customerInfo must be non-null. Otherwise the else branch
        // fills the final fields with null or 0, deviceStatus stays 0, and isHandsUp, role,
        // meetingNickName and extra stay null.
        if (customerInfo != null && customerInfo.customerInfo != null) {
            deviceId = customerInfo.customerInfo.deviceId;
            deviceType = customerInfo.customerInfo.deviceType;
            customerId = customerInfo.customerInfo.customerId;
            // RtcUserUtil builds the id from the same three values stored above, so it stays in
            // step with deviceId, deviceType and customerId.
            rtcUserId = RtcUserUtil.getRtcUserId(customerInfo.customerInfo.deviceId,
                    customerInfo.customerInfo.deviceType,
                    customerInfo.customerInfo.customerId);
            deviceStatus = customerInfo.deviceStatus;
            isHandsUp = customerInfo.isHandsUp;
            role = customerInfo.role;
            joinMeetingTime = customerInfo.joinMeetingTime;
            callType = customerInfo.callType;
            companyId = customerInfo.companyId;
            meetingNickName = customerInfo.meetingNickName;
            extra = customerInfo.extra;
        } else {
            rtcUserId = null;
            deviceId = null;
            deviceType = 0;
            customerId = 0;
            joinMeetingTime = 0;
            callType = 0;
            companyId = 0;
        }

    }

    /**
     * Refreshes only nickname, role and hands-up through their tracked setters. Identity, call
     * type, join time, extra and deviceStatus keep their constructed values, and a null argument
     * changes nothing.
     */
    public void updateUser(Parameter.FullCustomerInfo customerInfo) {
        if (customerInfo != null) {
            setMeetingNickName(customerInfo.meetingNickName);
            setRole(customerInfo.role);
            setHandsUp(customerInfo.isHandsUp);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * deviceStatus has no change id, so it is written directly, and the call is ignored when
     * changeAllowed() is false.
     */
    public void setDeviceStatus(int deviceStatus) {
        if (changeAllowed()) {
            this.deviceStatus = deviceStatus;
        }
    }

    public boolean getHandsUp() {
        return isHandsUp;
    }

    /**
     * Tracked setters pass the value to setDataOnThread with the field's change id rather than
     * assigning the field here.
     */
    public void setHandsUp(boolean handsUp) {
        setDataOnThread(ID_HAND_UP, handsUp);
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        setDataOnThread(ID_USER_ROLE, role);
    }

    public long getJoinMeetingTime() {
        return joinMeetingTime;
    }

    public int getCallType() {
        return callType;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getMeetingNickName() {
        return meetingNickName;
    }

    public void setMeetingNickName(String meetingNickName) {
        setDataOnThread(ID_USER_NICKNAME, meetingNickName);
    }

    public String getMuteVideoByRtcUserId() {
        return muteVideoByRtcUserId;
    }

    public void setMuteVideoByRtcUserId(String muteVideoByRtcUserId) {
        setDataOnThread(ID_VIDEO_MUTE_USER, muteVideoByRtcUserId);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        if (changeAllowed()) {
            this.extra = extra;
        }
    }

    public boolean getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        setDataOnThread(ID_VIDEO_STATUS, videoStatus);
    }

    public boolean getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        setDataOnThread(ID_AUDIO_STATUS, audioStatus);
    }

    public boolean getSubStreamStatus() {
        return subStreamStatus;
    }

    public void setSubStreamStatus(boolean subStreamStatus) {
        setDataOnThread(ID_SUB_STREAM_STATUS, subStreamStatus);
    }

    public boolean isVideoStart() {
        return videoStart;
    }

    public void setVideoStart(boolean videoStart) {
        setDataOnThread(ID_VIDEO_START, videoStart);
    }

    public boolean isAudioStart() {
        return audioStart;
    }

    public void setAudioStart(boolean audioStart) {
        if (changeAllowed()) {
            this.audioStart = audioStart;
        }
    }

    public boolean isSubStreamStart() {
        return subStreamStart;
    }

    public void setSubStreamStart(boolean subStreamStart) {
        if (changeAllowed()) {
            this.subStreamStart = subStreamStart;
        }
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        setDataOnThread(ID_VIDEO_MUTE, videoMute);
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        setDataOnThread(ID_AUDIO_MUTE, audioMute);
    }

    public boolean isSubStreamMute() {
        return subStreamMute;
    }

    public void setSubStreamMute(boolean subStreamMute) {
        setDataOnThread(ID_SUB_STREAM_MUTE, subStreamMute);
    }

    public int getStreamLayer() {
        return layer;
    }

    public void setStreamLayer(int layer) {
        if (changeAllowed()) {
            this.layer = layer;
        }
    }

    public boolean getFocusStatus() {
        return focus;
    }

    public void setFocusStatus(boolean focus) {
        setDataOnThread(ID_FOCUS, focus);
    }

    public boolean getSelectStatus() {
        return select;
    }

    public void setSelectStatus(boolean select) {
        setDataOnThread(ID_SELECT, select);
    }

    public int getUserMode() {
        return userMode;
    }

    public void setUserMode(int userMode) {
        setDataOnThread(ID_USER_MODE, userMode);
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        if (changeAllowed()) {
            this.local = local;
        }
    }

    public String getRtcUserId() {
        return rtcUserId;
    }

    /**
     * Landscape only when a resolution is known and its width exceeds its height. For example,
     * 1280x720 gives true, 720x1280 or 720x720 gives false, and null gives false.
     */
    public boolean isVideoLandscape() {
        return null != videoResolution && videoResolution.width > videoResolution.height;
    }

    public Resolution getVideoResolution() {
        return videoResolution;
    }

    /**
     * Each call wraps the size in a new Resolution before passing it to setDataOnThread.
     */
    public void setVideoResolution(int width, int height) {
        setDataOnThread(ID_VIDEO_RESOLUTION, new Resolution(width, height));
    }

    public boolean isSubVideoLandscape() {
        return null != subVideoResolution && subVideoResolution.width > subVideoResolution.height;
    }

    public Resolution getSubVideoResolution() {
        return subVideoResolution;
    }

    public void setSubVideoResolution(int width, int height) {
        setDataOnThread(ID_SUB_STREAM_RESOLUTION, new Resolution(width, height));
    }

    /**
     * Clearing a resolution bypasses setDataOnThread and assigns null directly under
     * changeAllowed(); afterwards isVideoLandscape returns false.
     */
    public void resetVideoResolution() {
        if (changeAllowed()) {
            videoResolution = null;
        }
    }

    public void resetSubVideoResolution() {
        if (changeAllowed()) {
            subVideoResolution = null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Joins id and nickname with no separator and ends with CRLF; a null part prints as the
        // text null.
        return getRtcUserId() + getMeetingNickName() + "\r\n";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two users are equal when their rtcUserIds match. Otherwise the result falls back to the
        // base equals. A null rtcUserId on the other object never matches by id.
        if (obj instanceof ConferenceUser && ((ConferenceUser) obj).getRtcUserId() != null
                && ((ConferenceUser) obj).getRtcUserId().equals(getRtcUserId())) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Uses only rtcUserId, matching the id branch of equals.
     */
    @Override
    public int hashCode() {
        return getRtcUserId().hashCode();
    }

    /**
     * The reference is replaced only when changeAllowed() permits; getVideoView returns whatever
     * was stored last, or null.
     */
    public void setVideoView(HiCloudTextureView viewView) {
        if (changeAllowed()) {
            this.viewView = viewView;
        }
    }

    public HiCloudTextureView getVideoView() {
        return viewView;
    }
}
