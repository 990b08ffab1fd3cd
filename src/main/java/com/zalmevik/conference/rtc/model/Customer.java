/*
 * Describes one conference participant: device, call and media state as public int fields,
 * client-side view flags, and a role code from Role. The role helpers and micOn/cameraOn turn
 * these codes into booleans. compareTo orders participants for display: the host first, then the
 * local user, then open mic, then open camera, then earliest addTs. ConferenceModel reads
 * isLocalUser and getRole to decide whether this device hosts or manages the meeting.
 */
package com.zalmevik.conference.rtc.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Customer implements Serializable, Comparable<Customer> {
    public int customerId;
    public String deviceId;
    public int deviceType;//--[0-MOBILE, 1-TABLET, 2-PC, 3-VCR]
    public int deviceStatus;// 入会状态：0-离线；1-在线
    public int joinMeetingTime;// 入会时间
    public int callType;//4-电话会议呼出；3-电话会议呼入；2-视频会议呼出；1-视频会议呼入
    public int companyId;//供应商id
    public String meetingNickName;
    public String extra;
    /**
     * Media status codes: only 1 counts as on in cameraOn and micOn, and in compareTo a larger
     * value sorts earlier.
     */
    public int cameraStatus;
    public int voiceStatus;
    public int role;//角色, 1-会议主持人，2-会议管理人
    /**
     * Key for the last tie-break in compareTo; the smaller value sorts first.
     */
    public long addTs;
    //用来辨识用户的ID
    private String rtcUserId;
    private boolean isLookHim;//当前是否正在查看此人画面
    private boolean isFocus;//是否正在关注他
    private boolean isLocalUser;//是否是本地人
    private boolean isSelectVideo;//是否选择画面

    public int getCustomerId() {
        return customerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getJoinMeetingTime() {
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

    public String getExtra() {
        return extra;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setJoinMeetingTime(int joinMeetingTime) {
        this.joinMeetingTime = joinMeetingTime;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setMeetingNickName(String meetingNickName) {
        this.meetingNickName = meetingNickName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    /**
     * Only the exact value 1 counts as on; 0 and any other code read as off.
     */
    public boolean cameraOn() {
        return cameraStatus == 1;
    }

    public boolean micOn() {
        return voiceStatus == 1;
    }

    public int getVoiceStatus() {
        return voiceStatus;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public void setVoiceStatus(int voiceStatus) {
        this.voiceStatus = voiceStatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getRtcUserId() {
        return rtcUserId;
    }

    public void setRtcUserId(String rtcUserId) {
        this.rtcUserId = rtcUserId;
    }

    public boolean isLookHim() {
        return isLookHim;
    }

    public void setLookHim(boolean lookHim) {
        isLookHim = lookHim;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isLocalUser() {
        return isLocalUser;
    }

    public void setLocalUser(boolean localUser) {
        isLocalUser = localUser;
    }

    public boolean isSelectVideo() {
        return isSelectVideo;
    }

    public void setSelectVideo(boolean selectVideo) {
        isSelectVideo = selectVideo;
    }

    /**
     * True for role 1 or 2; PARTICIPANT (3) or an unset role of 0 gives false.
     */
    public boolean isAuthorized() {
        return role == Role.HOST || role == Role.ADMIN;
    }

    public boolean isHost() {
        return role == Role.HOST;
    }

    public boolean isAdmin() {
        return role == Role.ADMIN;
    }

    /**
     * Includes only nickname, device id, rtc id, camera, mic and role, a subset of the fields, for
     * logging.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Customer{");
        sb.append("meetingNickName:'").append(meetingNickName).append('\'');
        sb.append("deviceId:'").append(deviceId).append('\'');
        sb.append(", rtcUserId:'").append(rtcUserId).append('\'');
        sb.append(", camera:'").append(cameraStatus).append('\'');
        sb.append(", mic:'").append(voiceStatus).append('\'');
        sb.append(", role:'").append(role).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns a negative value when this participant should be listed before o. Each rule applies
     * only when the earlier ones tie: the XOR is true only when exactly one of the two is host (or
     * local), and that one goes first.
     */
    @Override
    public int compareTo(@NonNull Customer o) {
        if (isHost() ^ o.isHost()) {
            return isHost() ? -1 : 1;//主持人置顶
        } else if (isLocalUser() ^ o.isLocalUser()) {
            return isLocalUser() ? -1 : 1;//自己置顶
        } else {
            // Subtracting in reverse order puts the higher status first: with this at voice 1 and
            // o at 0, r = 0 - 1 = -1, so this sorts before o.
            int r = o.getVoiceStatus() - getVoiceStatus();//开麦的优先
            if (r == 0) {
                r = o.getCameraStatus() - getCameraStatus();//开摄像头的优先
                if (r == 0) {
                    // Earlier addTs goes first: 100 against 250 gives -150, so this sorts first.
                    // The long difference is cast to int.
                    r = (int) (addTs - o.addTs);//进来早的优先
                }
            }
            return r;
        }
    }

    /**
     * Used as a holder of int constants rather than as an annotation; annotation members like
     * these are implicitly public static final, so Role.HOST reads like a constant field.
     */
    public @interface Role {
        int HOST = 1;   // 主持人
        int ADMIN = 2;  // 管理员
        int PARTICIPANT = 3; // 参会者
    }
}
