/*
 * Declares the meeting signalling service as an abstract API and keeps one shared instance of it.
 * Its only concrete code creates that instance as an MtgSignalManage on first request and destroys
 * it on release. Requests go in through the abstract methods. setCallback takes an
 * IMtgSignalCallback, whose handlers mirror many of these requests by name.
 */
package com.zalnovia.himtgsig;

import com.zalnovia.himtgsig.Parameter.*;

/**
 * @brief  会议信令服务类
 */

public abstract class IMtgSignal {
	
	public abstract boolean init(String meetingServerURL);
	public abstract boolean decodeEncryptKey(int type, String key);
	public abstract boolean sendCustomerMessage(CustomerMessage req);
	/**
	 * Stores the handler object; the API declares no other way to hand results back to the caller.
	 */
	public abstract void setCallback(IMtgSignalCallback callback);
	public abstract boolean checkPrivilege(int type);
	public abstract boolean requestMeeting(MeetingInfoReqParams mtgInfoReqParams);
	public abstract boolean requestSharedMeeting(ShareMeetingInfoReqParams mtgShareReqParams);
	public abstract boolean joinMeetingWithPassword(String password);
	public abstract boolean leaveMeetingReq();
	public abstract boolean customerPrivilegeApply(RequestParameter reqPara);
	public abstract boolean customerPrivilegeManage(RequestParameter reqPara, ComCustomerInfo custInfo);
	public abstract boolean custPrivilegeReply(ResponseParameter respPara, String reqId);
	public abstract boolean customerInfoUpdate(RequestParameter reqPara);
	public abstract boolean meetingPrivilegeManage(RequestParameter reqPara, ComCustomerInfo custInfo);
	public abstract void releaseMemory(int level);
	public abstract boolean setPublicParameter(MeetingPublicParameter pubPara, boolean isActive);
	public abstract boolean modifyNickname(int userId, String nickName);
	public abstract boolean getUserInfo(int reqId, boolean snapShot);	
	public abstract boolean getSysConfig(long sysCfgVersion, boolean getContacts);
	public abstract boolean getContactsInfo(int lastUpdateTS, long localVersion);
	public abstract boolean downloadMeetingNotes(String meetingId, String localFile);
	public abstract boolean getMeetingHistoryInfo(int customerId, String startTime, int StartIndex);	
	public abstract boolean getMeetingAppointments(int infoType, long mtgParamVersion);
	public abstract boolean addMeetingAppointment(MeetingAppointmentParam mAPm);
	public abstract boolean deleteMeetingAppointment(int apmId);
	public abstract boolean updateMeetingAppointment(MeetingAppointmentParam mAPm);
	public abstract boolean getShortUrl(String urlStr);
	
	/**
	 * Builds an MtgSignalManage on the first call, or on the first call after a release. Until
	 * releaseMtgSinalInstance runs, later calls return that same object.
	 */
	public static IMtgSignal getMtgSinalInstance()
	{
		if(null == instance)
			instance = new MtgSignalManage();
		return instance;		
	}
	
	/**
	 * Calls destroy on the current instance, then clears the field so the next get builds a fresh
	 * one. When nothing is stored it does nothing. The cast requires the stored object to be an
	 * MtgSignalManage.
	 */
	public static void releaseMtgSinalInstance()
	{
		if(null != instance)
		{
			((MtgSignalManage)instance).destroy();
			instance = null;
		}
	}
	
	
	/**
	 * Package-visible holder for the shared instance, null before first use and again after
	 * release.
	 */
	static IMtgSignal instance = null;
}
