/* Shadow of JniMtgSignal standing in for the native methods of HiMTGSignalNative: each one hands its
 * request to the in-process MeetingServer under the registered handle; the server answers later through
 * the JavaOn* callbacks of the same object. */
package com.zalnovia.himtgsig.shadow;

import com.zalnovia.himtgsig.JniMtgSignal;
import com.zalnovia.himtgsig.Parameter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniMtgSignal.class)
public class ShadowJniMtgSignal {

    private static MeetingServer server() {
        return MeetingServer.get();
    }

    @Implementation
    protected boolean init(long nativeObject, String confFile) {
        return true;
    }

    @Implementation
    protected boolean setPublicParameter(long nativeObject, Parameter.MeetingPublicParameter p, boolean isVideoShareMeeting) {
        return server().setPublicParameter(nativeObject, p);
    }

    @Implementation
    protected boolean requestMeeting(long nativeObject, Parameter.MeetingInfoReqParams p) {
        return server().requestMeeting(nativeObject, p);
    }

    @Implementation
    protected boolean joinMeetingWithPassword(long nativeObject, String meetingPassword) {
        return server().joinMeetingWithPassword(nativeObject, meetingPassword);
    }

    @Implementation
    protected boolean getSysConfig(long nativeObject, long requestId, boolean isMobileAccess) {
        return server().getSysConfig(nativeObject, requestId);
    }

    @Implementation
    protected boolean modifyNickname(long nativeObject, int serviceId, String nickname) {
        return server().modifyNickname(nativeObject, serviceId, nickname);
    }

    @Implementation
    protected boolean getUserInfo(long nativeObject, int serviceId, boolean includeRelateUsers) {
        return server().getUserInfo(nativeObject, serviceId);
    }

    @Implementation
    protected boolean leaveMeetingReq(long nativeObject) {
        return server().leaveMeetingReq(nativeObject);
    }

    @Implementation
    protected boolean checkPrivilege(long nativeObject, int privilege) {
        return server().checkPrivilege(nativeObject, privilege);
    }

    @Implementation
    protected boolean meetingPrivilegeManage(long nativeObject, Parameter.RequestParameter requestInfo,
                                             Parameter.ComCustomerInfo customerInfo) {
        return server().meetingPrivilegeManage(nativeObject, requestInfo, customerInfo);
    }

    @Implementation
    protected boolean customerPrivilegeManage(long nativeObject, Parameter.RequestParameter requestInfo,
                                              Parameter.ComCustomerInfo customerInfo) {
        return server().customerPrivilegeManage(nativeObject, requestInfo, customerInfo);
    }

    @Implementation
    protected boolean customerInfoUpdate(long nativeObject, Parameter.RequestParameter requestInfo) {
        return server().customerInfoUpdate(nativeObject, requestInfo);
    }

    @Implementation
    protected boolean customerPrivilegeApply(long nativeObject, Parameter.RequestParameter requestInfo) {
        return server().customerPrivilegeApply(nativeObject, requestInfo);
    }

    @Implementation
    protected boolean custPrivilegeReply(long nativeObject, Parameter.ResponseParameter responseParameter,
                                         String requestId) {
        return server().custPrivilegeReply(nativeObject, responseParameter, requestId);
    }

    @Implementation
    protected boolean addMeetingAppointment(long nativeObject, Parameter.MeetingAppointmentParam appointmentParam) {
        return server().addMeetingAppointment(nativeObject, appointmentParam);
    }

    @Implementation
    protected boolean getMeetingAppointments(long nativeObject, int isRefresh, long requestId) {
        return server().getMeetingAppointments(nativeObject, isRefresh, requestId);
    }

    @Implementation
    protected void releaseMemory(long nativeObject, int releaseEvent) {
    }

    @Implementation
    protected boolean getMeetingHistoryInfo(long nativeObject, int fileType, String businessCode, int serviceId) {
        return server().getMeetingHistoryInfo(nativeObject, fileType, businessCode, serviceId);
    }

    @Implementation
    protected boolean getShortUrl(long nativeObject, String longUrl) {
        return server().getShortUrl(nativeObject, longUrl);
    }
}
