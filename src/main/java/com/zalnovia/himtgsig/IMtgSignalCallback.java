/*
 * Declares, as abstract methods, every event handler the signalling service can call, so a
 * concrete subclass must implement all of them. An instance is passed to IMtgSignal.setCallback.
 * Many handlers pair by name with an IMtgSignal request, such as getShortUrl with onGetShortUrl.
 * Others, such as the status, channel, broadcast and log handlers, have no matching request.
 */
package com.zalnovia.himtgsig;

import com.zalnovia.himtgsig.Parameter.*;

/**
 * @brief    会议信令服务回调接口
 */


public abstract class IMtgSignalCallback {
	public abstract void onStatus(int type, int status, int subStatus);
	/**
	 * Same shape as IMtgSignal.decodeEncryptKey: an int type plus a key string.
	 */
	public abstract void onDecodeEncryptKey(int type, String encKey);
	public abstract void onCustomerMessageResponse(CustomerMessageResponse response);
	public abstract void onCustomerMessageBroadcast(CustomerMessageBroadcast broadcast);
	/**
	 * The flag separates a reconnection from the first open; onMessageChannelClosed carries the
	 * same flag.
	 */
	public abstract void onMessageChannelOpened(boolean isReconnect);
	public abstract void onMessageChannelClosed(boolean isReconnect);
	public abstract void onRequestMeeting(MeetingInfo info);
	public abstract void onJoinedMeeting(JoinedMeetingResponse resp);
	public abstract void onLeaveMTGResponse(ResponseParameter respPara);
	public abstract void onJoinedMTGBroadcast(JoinedMeetingBroadcast jmBC);
	public abstract void onLeftMTGBroadcast(LeftMeetingBroadcast lmBC);
	public abstract void onCustomerPrivilegeApply(CustPrivilegeApply custPriApl);
	/**
	 * This handler and the next three receive a ComCustomerInfo alongside the privilege object.
	 * onCustomerInfoUpdateBroadcast and onMeetingPrivilegeManageResponse do not.
	 */
	public abstract void onCustomerPrivilegeApplyResponse(PrivilegeResponse priRespon, ComCustomerInfo customerInfo);
	public abstract void onCustomerPrivilegeApplyBroadcast(PrivelegeBroadcast broadCast, ComCustomerInfo customerInfo);
	public abstract void onCustomerPrivilegeManageResponse(PrivilegeResponse priRespon, ComCustomerInfo customerInfo);
	public abstract void onCustomerPrivilegeManageBroadcast(PrivelegeBroadcast broadCast, ComCustomerInfo customerInfo);
	public abstract void onCustomerInfoUpdateResponse(CustomerInfoUpdateResponse priRespon);
	public abstract void onCustomerInfoUpdateBroadcast(PrivelegeBroadcast broadCast);
	public abstract void onMeetingPrivilegeManageResponse(PrivilegeResponse mPriRsp);
	/**
	 * The meeting-privilege broadcast carries a ComCustomerInfo, while its response handler above
	 * takes only the PrivilegeResponse.
	 */
	public abstract void onMeetingPrivilegeManageBroadcast(PrivelegeBroadcast broadCast, ComCustomerInfo customerInfo);
	public abstract void onWriteLog(int level, String module);
	public abstract void onGetSysConfig(MeetingSysConfig sysCfg);
	public abstract void onModifyNickname(boolean bRet);
	public abstract void onGetUserInfo(MeetingUserInfo mUserInfo);
	public abstract void onGetContactsInfo(ContactsInfo contactsInfo);
	public abstract void onDownLoadHistoryInfo(boolean bRet);
	public abstract void onGetMeetingHistoryInfo(MeetingHistoryInfo mHistoryInfos);	
	public abstract void onGetMeetingAppointment(AppointmentsInfo appointmentsInfo);
	public abstract void onAddMeetingAppointment(boolean bRet);
	public abstract void onDeleteMeetingAppointment(boolean bRet);
	/**
	 * Unlike the add and delete handlers, this one also passes the meeting ID along with the
	 * success flag.
	 */
	public abstract void onUpdateMeetingAppointment(int meetingID, boolean bRet);
	/**
	 * Delivers the short URL with a long sequence number. IMtgSignal.getShortUrl returns only a
	 * boolean, so a caller never sees this number on the request side.
	 */
	public abstract void onGetShortUrl(String shortUrl, long seqId);


}
