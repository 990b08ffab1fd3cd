/* Another device's user on the in-process MeetingServer: a second signaling wrapper with its own callback,
 * driven the way a second phone drives it (request, then join with the password; leave; host and own
 * requests). It keeps what the server sends it. */
package com.zalnovia.himtgsig.shadow;

import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.JniMtgSignal;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.himtgsig.Parameter.*;

import java.util.ArrayList;
import java.util.List;

public class SecondPhone {
    private final JniMtgSignal jni = new JniMtgSignal();
    private final ComCustomerInfo self;
    private final String nickName;
    /** One line per callback: "name:code" (for example "onStatus:8", "onJoinedMeeting:0"). */
    public final List<String> events = new ArrayList<>();
    public volatile JoinedMeetingResponse joined;
    public final List<CustPrivilegeApply> applies = new ArrayList<>();

    public SecondPhone(int customerId, String deviceId, String nickName) {
        this.self = new ComCustomerInfo(customerId, deviceId, Parameter.DeviceType.DeviceTypeAndroidPhone);
        this.nickName = nickName;
        MeetingServer.get().connect(jni);
        jni.jniSetCallback(new Callback());
    }

    public ComCustomerInfo info() {
        return new ComCustomerInfo(self.customerId, self.deviceId, self.deviceType);
    }

    public void join(String meetingId, String password) {
        request(meetingId, password, Parameter.JoinType.Normal);
    }

    /** Creates the meeting (an empty id gets a fresh one) and joins it as its host. */
    public void create(String meetingId, String password) {
        request(meetingId, password, Parameter.JoinType.Create);
    }

    private void request(String meetingId, String password, int joinType) {
        MInfoReqParamsExpand expand = new MInfoReqParamsExpand(0, 0, 0, 0, false, 0, "", "", "", "",
                0, 0, false, false, 0);
        jni.jniRequestMeeting(new MeetingInfoReqParams(info(), meetingId, password, 0,
                joinType, 0, 0, nickName, expand));
    }

    public void leave() {
        jni.jniLeaveMeetingReq();
    }

    public void meetingRight(int event, String param) {
        jni.jniMeetingPrivilegeManage(new RequestParameter(event, param), null);
    }

    public void userRight(int event, ComCustomerInfo target, String param) {
        jni.jniCustomerPrivilegeManage(new RequestParameter(event, param), target);
    }

    public void updateInfo(int event, String param) {
        jni.jniCustomerInfoUpdate(new RequestParameter(event, param));
    }

    public void applyRight(int event) {
        jni.jniCustomerPrivilegeApply(new RequestParameter(event, ""));
    }

    public void addAppointment(String theme, long start, long end, Attendee... members) {
        jni.jniAddMeetingAppointment(new MeetingAppointmentParam(0, self.customerId, theme, start, end, 0, "",
                false, 0, members.length, members));
    }

    public synchronized boolean has(String event) {
        return events.contains(event);
    }

    private synchronized void add(String event) {
        events.add(event);
    }

    private class Callback extends IMtgSignalCallback {
        @Override public void onStatus(int type, int status, int subStatus) { add("onStatus:" + status); }
        @Override public void onRequestMeeting(MeetingInfo info) {
            add("onRequestMeeting:" + info.meetingId);
            jni.jniJoinMeetingWithPassword("");
        }
        @Override public void onJoinedMeeting(JoinedMeetingResponse resp) {
            joined = resp;
            add("onJoinedMeeting:" + resp.resultCode);
        }
        @Override public void onLeaveMTGResponse(ResponseParameter respPara) { add("onLeaveMTGResponse:" + respPara.resultCode); }
        @Override public void onJoinedMTGBroadcast(JoinedMeetingBroadcast b) { add("onJoinedMTGBroadcast:" + b.addCustomerInfo.customerInfo.customerId); }
        @Override public void onLeftMTGBroadcast(LeftMeetingBroadcast b) { add("onLeftMTGBroadcast:" + b.customerInfo.customerId); }
        @Override public void onCustomerPrivilegeApply(CustPrivilegeApply apply) {
            synchronized (SecondPhone.this) {
                applies.add(apply);
            }
            add("onCustomerPrivilegeApply:" + apply.applyEvent);
        }
        @Override public void onCustomerPrivilegeApplyResponse(PrivilegeResponse r, ComCustomerInfo c) { add("onCustomerPrivilegeApplyResponse:" + r.resultCode); }
        @Override public void onCustomerPrivilegeApplyBroadcast(PrivelegeBroadcast b, ComCustomerInfo c) { add("onCustomerPrivilegeApplyBroadcast:" + b.eventCode); }
        @Override public void onCustomerPrivilegeManageResponse(PrivilegeResponse r, ComCustomerInfo c) { add("onCustomerPrivilegeManageResponse:" + r.eventCode + ":" + r.resultCode); }
        @Override public void onCustomerPrivilegeManageBroadcast(PrivelegeBroadcast b, ComCustomerInfo c) { add("onCustomerPrivilegeManageBroadcast:" + b.eventCode); }
        @Override public void onCustomerInfoUpdateResponse(CustomerInfoUpdateResponse r) { add("onCustomerInfoUpdateResponse:" + r.eventCode + ":" + r.resultCode); }
        @Override public void onCustomerInfoUpdateBroadcast(PrivelegeBroadcast b) { add("onCustomerInfoUpdateBroadcast:" + b.eventCode); }
        @Override public void onMeetingPrivilegeManageResponse(PrivilegeResponse r) { add("onMeetingPrivilegeManageResponse:" + r.eventCode + ":" + r.resultCode); }
        @Override public void onMeetingPrivilegeManageBroadcast(PrivelegeBroadcast b, ComCustomerInfo c) { add("onMeetingPrivilegeManageBroadcast:" + b.eventCode); }
        @Override public void onAddMeetingAppointment(boolean ok) { add("onAddMeetingAppointment:" + ok); }
        @Override public void onDecodeEncryptKey(int type, String encKey) { }
        @Override public void onCustomerMessageResponse(CustomerMessageResponse response) { }
        @Override public void onCustomerMessageBroadcast(CustomerMessageBroadcast broadcast) { }
        @Override public void onMessageChannelOpened(boolean isReconnect) { }
        @Override public void onMessageChannelClosed(boolean isReconnect) { }
        @Override public void onWriteLog(int level, String module) { }
        @Override public void onGetSysConfig(MeetingSysConfig sysCfg) { }
        @Override public void onModifyNickname(boolean bRet) { }
        @Override public void onGetUserInfo(MeetingUserInfo mUserInfo) { }
        @Override public void onGetContactsInfo(ContactsInfo contactsInfo) { }
        @Override public void onDownLoadHistoryInfo(boolean bRet) { }
        @Override public void onGetMeetingHistoryInfo(MeetingHistoryInfo mHistoryInfos) { }
        @Override public void onGetMeetingAppointment(AppointmentsInfo appointmentsInfo) { }
        @Override public void onDeleteMeetingAppointment(boolean bRet) { }
        @Override public void onUpdateMeetingAppointment(int meetingID, boolean bRet) { }
        @Override public void onGetShortUrl(String shortUrl, long seqId) { }
    }
}
