/*
 * Exposes the meeting signaling operations of IMtgSignal to Java by forwarding each overridden
 * call, unchanged, to one JniMtgSignal helper and returning the helper's result. Class
 * initialization loads three native libraries. The constructor then creates the helper and passes
 * it to a native method. The requests all go through that one helper, while destroy is the one
 * call that goes to this class's own native method instead.
 */
package com.zalnovia.himtgsig;

public class MtgSignalManage extends IMtgSignal {

    private final String TAG = MtgSignalManage.class.getSimpleName();

    static {
        // Runs once, when the class is first initialized, so these libraries are loaded before the
        // constructor or any native method here can run. If a library cannot be found, loading
        // throws and the class cannot be used.
        System.loadLibrary("HiMeetingApi");
        System.loadLibrary("HiSignaling");
        System.loadLibrary("HiMTGSignalNative");
    }

    /**
     * Implemented in the loaded native libraries. createNatvieObject receives the helper as a
     * plain Object, and destroyNative is reached only through destroy.
     */
    public native boolean createNatvieObject(Object javaMtgSignal);
    public native boolean destroyNative();

    /**
     * Created in the constructor and never reassigned. Every IMtgSignal override forwards to it,
     * so all requests made through one manager share this same helper.
     */
    private JniMtgSignal jniMtgSignal;

    /**
     * 类构造函数
     *
     */
    public MtgSignalManage(){
        // The helper has to exist before createNatvieObject is called, because it is the argument
        // handed to native code.
        this.jniMtgSignal = new JniMtgSignal();
        createNatvieObject(this.jniMtgSignal);
    }

    /**
     * 信令模块初始化
     *
     * @param strMeetingApiConfig 会议适配层初始化准备参数
     * @return true:初始化成功，false:初始化失败
     */
    @Override
    public boolean init(String strMeetingApiConfig) {
        // The configuration string is passed through exactly as given. The helper's boolean
        // reports whether initialization succeeded.
        return jniMtgSignal.jniInit(strMeetingApiConfig);
    }

    /**
     * 设置回调接口
     *
     * @param cb MtgSignalControl业务状态的通知回调（含提示信息和业务流程数据）
     */
    @Override
    public void setCallback(IMtgSignalCallback cb) {
        // The callback is handed to the helper and not kept in a field here, so any notifications
        // depend on how the helper treats it.
        jniMtgSignal.jniSetCallback(cb);
    }


    @Override
    public boolean setPublicParameter(Parameter.MeetingPublicParameter meetingPublicParameter, boolean isAutoRequest) {
        // Like the overrides below, this adds no checks or conversion. Parameters, including null
        // ones, reach the helper as given, and its boolean is returned directly.
        return jniMtgSignal.jniSetPublicParameter(meetingPublicParameter, isAutoRequest);
    }


    @Override
    public boolean requestMeeting(Parameter.MeetingInfoReqParams meetingInfoReqParams) {
        return jniMtgSignal.jniRequestMeeting(meetingInfoReqParams);
    }


    @Override
    public boolean joinMeetingWithPassword(String strMeetingPassword) {
        return jniMtgSignal.jniJoinMeetingWithPassword(strMeetingPassword);
    }


    @Override
    public boolean getSysConfig(long llRequestId, boolean bRobot) {
        return jniMtgSignal.jniGetSysConfig(llRequestId, bRobot);
    }


    @Override
    public boolean modifyNickname(int iUserId, String strNickName) {
        return jniMtgSignal.jniModifyNickname(iUserId, strNickName);
    }


    @Override
    public boolean getUserInfo(int iUserId, boolean bForceFull) {
        return jniMtgSignal.jniGetUserInfo(iUserId, bForceFull);
    }


    @Override
    public boolean leaveMeetingReq() {
        return jniMtgSignal.jniLeaveMeetingReq();
    }


    @Override
    public boolean checkPrivilege(int iPriType) {
        return jniMtgSignal.jniCheckPrivilege(iPriType);
    }


    @Override
    public boolean meetingPrivilegeManage(Parameter.RequestParameter requestParam, Parameter.ComCustomerInfo customerInfo) {
        return jniMtgSignal.jniMeetingPrivilegeManage(requestParam, customerInfo);
    }


    @Override
    public boolean customerPrivilegeManage(Parameter.RequestParameter requestParam, Parameter.ComCustomerInfo customerInfo) {
        return jniMtgSignal.jniCustomerPrivilegeManage(requestParam, customerInfo);
    }


    @Override
    public boolean customerInfoUpdate(Parameter.RequestParameter requestParam) {
        return jniMtgSignal.jniCustomerInfoUpdate(requestParam);
    }


    @Override
    public boolean customerPrivilegeApply(Parameter.RequestParameter requestParam) {
        return jniMtgSignal.jniCustomerPrivilegeApply(requestParam);
    }


    @Override
    public boolean custPrivilegeReply(Parameter.ResponseParameter responseParam, String strOperaType) {
        return jniMtgSignal.jniCustPrivilegeReply(responseParam, strOperaType);
    }


    @Override
    public boolean requestSharedMeeting(Parameter.ShareMeetingInfoReqParams meetingInfoReqParams) {
        return jniMtgSignal.jniRequestSharedMeeting(meetingInfoReqParams);
    }


    @Override
    public boolean sendCustomerMessage(Parameter.CustomerMessage customerMessage) {
        return jniMtgSignal.jniSendCustomerMessage(customerMessage);
    }


    @Override
    public boolean getContactsInfo(int contactType, long llRequestId) {
        return jniMtgSignal.jniGetContactsInfo(contactType, llRequestId);
    }


    @Override
    public boolean addMeetingAppointment(Parameter.MeetingAppointmentParam meetingAppointmentParam) {
        return jniMtgSignal.jniAddMeetingAppointment(meetingAppointmentParam);
    }


    @Override
    public boolean getMeetingAppointments(int iApExpired, long llRequestId) {
        return jniMtgSignal.jniGetMeetingAppointments(iApExpired, llRequestId);
    }


    @Override
    public void releaseMemory(int iMemoryType) {
        // This is the only forwarding call with no result, so a caller cannot learn from it
        // whether the memory type was accepted.
        jniMtgSignal.jniReleaseMemory(iMemoryType);
    }


    @Override
    public boolean getMeetingHistoryInfo(int iReqType, String strMeetingOrSchId, int iCount) {
        return jniMtgSignal.jniGetMeetingHistoryInfo(iReqType, strMeetingOrSchId, iCount);
    }


    @Override
    public boolean downloadMeetingNotes(String strDownloadUrl, String strSavePathFileName) {
        return jniMtgSignal.jniDownloadMeetingNotes(strDownloadUrl, strSavePathFileName);
    }


    @Override
    public boolean updateMeetingAppointment(Parameter.MeetingAppointmentParam meetingAppointmentParam) {
        return jniMtgSignal.jniUpdateMeetingAppointment(meetingAppointmentParam);
    }


    @Override
    public boolean deleteMeetingAppointment(int reservedId) {
        return jniMtgSignal.jniDeleteMeetingAppointment(reservedId);
    }

    @Override
    public boolean getShortUrl(String strLongUrlName) {
        return jniMtgSignal.jniGetShortUrl(strLongUrlName);
    }

    @Override
    public boolean decodeEncryptKey(int event, String strPlainText) {
        return jniMtgSignal.jniDecodeEncryptKey(event, strPlainText);
    }

    public boolean destroy(){
        // Calls this class's own native method rather than the helper, and leaves the helper field
        // set afterwards.
        return destroyNative();
    }


}
