/*
 * Bridges Java code and a native signalling library through a numeric handle. registerNativeObject
 * stores the handle and raises the registration flag. Each jni-prefixed wrapper checks that flag
 * and, if it is set, passes the stored handle and its own arguments to the matching native method;
 * when the flag is down it returns false, or simply returns for void wrappers. Events come in
 * through the JavaOn methods, which log selected fields and hand their arguments unchanged to
 * mtgSignalCallback, and drop the event when no callback is set. Register first, then set the
 * callback and call jniInit, because both are ignored before registration.
 */
package com.zalnovia.himtgsig;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public class JniMtgSignal {
	private static final String TAG = "JniMtgSignal";
	/**
	 * Handle given as the first argument to every native call made by the wrappers; it is reset to
	 * 0 by deRegisterNativeObject.
	 */
	private long nativeObject;
	/**
	 * Held only while registerNativeObject and deRegisterNativeObject write the handle and the
	 * flag together; the jni wrappers read both fields without taking it.
	 */
	private ReentrantLock nativeFunctionLock = new ReentrantLock();
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Gate checked by every jni wrapper and by jniSetCallback; it is true only between
	 * registerNativeObject and deRegisterNativeObject.
	 */
	private boolean nativeFunctionsRegisted = false;
	/**
	 * Set once by jniInit and not cleared by deRegisterNativeObject, so native init runs at most
	 * once per instance, even if the handle is registered again.
	 */
	private boolean isInited = false;
	/**
	 * Receiver of every JavaOn forward except JavaOnGetMeetingInfo; while it is null, events are
	 * only logged, or dropped silently by the methods that do not log.
	 */
	IMtgSignalCallback mtgSignalCallback;

	/**
	 * The log line dereferences meetingInfo, so a null argument throws NullPointerException before
	 * the callback is reached.
	 */
	public void JavaOnRequestMeeting(Parameter.MeetingInfo meetingInfo) {
		Log.d(TAG, "JavaOnConnected MeetingInfo info.serviceId:" + meetingInfo.serviceId );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onRequestMeeting( meetingInfo );
		}
	}
	
	/**
	 * The log line reads fields of response.curMeetingInfo, so both response and curMeetingInfo
	 * must be non-null or a NullPointerException is thrown before forwarding.
	 */
	public void JavaOnJoinedMeeting(Parameter.JoinedMeetingResponse response) {
		Log.d(TAG, "response.resultCode:" + response.resultCode + ", response.resultDetail:" + 
				response.resultDetail + ", response.curMeetingInfo.joinMeetingMute:" + 
				response.curMeetingInfo.joinMeetingMute + ", response.curMeetingInfo.meetingCreateTime:" + 
				response.curMeetingInfo.meetingCreateTime + ", response.curMeetingInfo.joinAandLeaveRemind:" +
				response.curMeetingInfo.joinAndLeaveRemind);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onJoinedMeeting( response );
		}
	}
	
	/**
	 * Forwards the three integers unchanged and without logging; nothing here gives them meaning.
	 */
	public void JavaOnStatus(int msgType, int error, int domain) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onStatus( msgType, error, domain );
		}
	}
	
	/**
	 * broadcast.addCustomerInfo must be non-null, since the log line reads its role before
	 * forwarding.
	 */
	public void JavaOnJoinedMTGBroadcast(Parameter.JoinedMeetingBroadcast broadcast) {
		Log.d(TAG, "JavaOnJoinedMTGBroadcast broadcast..addCustomerInfo.role:" + broadcast.addCustomerInfo.role);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onJoinedMTGBroadcast( broadcast );
		}
	}
	
	public void JavaOnLeaveMTGResponse(Parameter.ResponseParameter response) {
		Log.d(TAG, "JavaOnLeaveMTGResponse response.resultCode:" + response.resultCode );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onLeaveMTGResponse( response );
		}
	}
	
	/**
	 * broadcast.customerInfo must be non-null, because the log line reads its customerId.
	 */
	public void JavaOnLeftMTGBroadcast(Parameter.LeftMeetingBroadcast broadcast) {
		Log.d(TAG, "JavaOnLeftMTGBroadcast broadcast.customerInfo.customerId:" + broadcast.customerInfo.customerId);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onLeftMTGBroadcast( broadcast );
		}
	}
	
	// 会中主持人权限管理
	public void JavaOnMeetingPrivilegeResponse(Parameter.PrivilegeResponse response) {
		Log.d(TAG, "JavaOnPrivilegeResponse response.resultCode:" + response.resultCode + ", response.resultDetail:" + response.resultDetail );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onMeetingPrivilegeManageResponse( response );
		}
	}
	
	/**
	 * customerInfo is passed through without being read here, so whether null is acceptable is
	 * decided only by the callback; the same holds for the other methods below that take a
	 * ComCustomerInfo.
	 */
	public void JavaOnMeetingPrivilegeBroadcast(Parameter.PrivelegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo) {
		Log.d(TAG, "JavaOnPrivilegeBroadcast broadcast.eventCode:" + broadcast.eventCode);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onMeetingPrivilegeManageBroadcast( broadcast, customerInfo );
		}
	}
	
	// 用户管理
	public void JavaOnCustomerPrivilegeResponse(Parameter.PrivilegeResponse response, Parameter.ComCustomerInfo customerInfo) {
		Log.d(TAG, "JavaOnPrivilegeResponse response.resultCode:" + response.resultCode + ", response.resultDetail:" + response.resultDetail );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerPrivilegeManageResponse( response, customerInfo );
		}
	}
	
	public void JavaOnCustomerPrivilegeBroadcast(Parameter.PrivelegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo) {
		Log.d(TAG, "JavaOnPrivilegeBroadcast broadcast.eventCode:" + broadcast.eventCode);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerPrivilegeManageBroadcast( broadcast, customerInfo );
		}
	}
	
	// 用户信息修改
	public void JavaOnCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse response) {
		Log.d(TAG, "JavaOnPrivilegeResponse response.resultCode:" + response.resultCode + ", response.resultDetail:" + response.resultDetail );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerInfoUpdateResponse( response );
		}
	}
	
	/**
	 * Takes the same PrivelegeBroadcast type as the privilege broadcasts and logs its eventCode in
	 * the same way.
	 */
	public void JavaOnCustomerInfoUpdateBroadcast(Parameter.PrivelegeBroadcast broadcast) {
		Log.d(TAG, "JavaOnPrivilegeBroadcast broadcast.eventCode:" + broadcast.eventCode);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerInfoUpdateBroadcast( broadcast );
		}
	}
	
	// 用户权限申请
	public void JavaOnCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse response, Parameter.ComCustomerInfo customerInfo) {
		Log.d(TAG, "JavaOnPrivilegeResponse response.resultCode:" + response.resultCode + ", response.resultDetail:" + response.resultDetail );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerPrivilegeApplyResponse( response, customerInfo );
		}
	}
	
	public void JavaOnCustomerPrivilegeApplyBroadcast(Parameter.PrivelegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo) {
		Log.d(TAG, "JavaOnPrivilegeBroadcast broadcast.eventCode:" + broadcast.eventCode);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerPrivilegeApplyBroadcast( broadcast, customerInfo );
		}
	}
	
	public void JavaOnPrivilegeApply(Parameter.CustPrivilegeApply apply) {
		Log.d(TAG, "JavaOnPrivilegeApply apply.applyEvent:" + apply.applyEvent);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerPrivilegeApply( apply );
		}
	}
	
	/**
	 * Only logs the meeting key; it never calls mtgSignalCallback, so callbacks receive no event
	 * for it.
	 */
	public void JavaOnGetMeetingInfo(Parameter.MeetingInfo meetingInfo) {
		Log.d(TAG, "JavaOnGetMeetingInfo meetingInfo.meetingKey:" + meetingInfo.meetingKey );
	}
	
	public void JavaOnGetSysConfig(Parameter.MeetingSysConfig config) {
		Log.d(TAG, "JavaOnGetSysConfig config.invitationUrl:" + config.invitationUrl + ", config.maxMembers:" + config.maxMembers + 
				", config.lastVersion:" + config.lastVersion + ", config.tipsAskService:" + config.tipsAskService );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onGetSysConfig( config );
		}
	}
	
	/**
	 * String concatenation tolerates a null userInfo in the log line, and the callback receives
	 * whatever was passed.
	 */
	public void JavaOnGetUserInfo(Parameter.MeetingUserInfo userInfo) {
		Log.d(TAG, "JavaOnGetUserInfo userInfo:" + userInfo );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onGetUserInfo( userInfo );
		}
	}
	
	public void JavaOnModifyNickname(boolean success) {
		Log.d(TAG, "JavaOnModifyNickname success:" + success );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onModifyNickname( success );
		}
	}
	
	public void JavaOnCustomerMessageResponse(Parameter.CustomerMessageResponse response) {
		Log.d(TAG, "JavaOnCustomerMessageResponse" );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerMessageResponse( response );
		}
	}
	
	public void JavaOnCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast broadcast) {
		Log.d(TAG, "JavaOnCustomerInfoUpdateBroadcast" );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onCustomerMessageBroadcast( broadcast );
		}
	}
	
	public void JavaOnGetContactsInfo(Parameter.ContactsInfo contactsInfo) {
		Log.d(TAG, "JavaOnGetContactsInfo" );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onGetContactsInfo( contactsInfo );
		}
	}
	
	public void JavaOnMessageChannelOpened(boolean result) {
		Log.d(TAG, "JavaOnMessageChannelOpened" );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onMessageChannelOpened( result );
		}
	}
	
	/**
	 * isActiveClose is forwarded unchanged; the log line labels it byUser.
	 */
	public void JavaOnMessageChannelClosed(boolean isActiveClose) {
		Log.d(TAG, "JavaOnMessageChannelClosed byUser:" + isActiveClose);
		if(mtgSignalCallback != null){
			mtgSignalCallback.onMessageChannelClosed( isActiveClose );
		}
	}
	
	public void JavaOnAddMeetingAppointment(boolean success) {
		Log.d(TAG, "JavaOnAddMeetingAppointment success:" + success );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onAddMeetingAppointment( success );
		}
	}
	
	public void JavaOnGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo) {
		Log.d(TAG, "JavaOnGetMeetingAppointment" );
		if(mtgSignalCallback != null){
			mtgSignalCallback.onGetMeetingAppointment( appointmentsInfo );
		}
	}	
	
	/**
	 * This method and the JavaOn methods after it forward their arguments without logging.
	 */
	public void JavaOnGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo meetingHistoryInfo) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onGetMeetingHistoryInfo( meetingHistoryInfo );
		}
	}	
	
	public void JavaOnDownLoadHistoryInfo(boolean result) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onDownLoadHistoryInfo( result );
		}
	}
	
	public void JavaOnUpdateMeetingAppointment(int serviceId, boolean result) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onUpdateMeetingAppointment( serviceId, result );
		}
	}
	
	public void JavaOnDeleteMeetingAppointment(boolean result) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onDeleteMeetingAppointment( result );
		}
	}	
	
	public void JavaOnGetShortUrl(String shortUrl, long onceId) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onGetShortUrl( shortUrl, onceId );
		}
	}
	
	public void JavaOnWriteLog(int level, String tag) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onWriteLog( level, tag );
		}
	}
	
	public void JavaOnDecodeEncryptKey(int errCode, String decodeKey) {
		if(mtgSignalCallback != null){
			mtgSignalCallback.onDecodeEncryptKey( errCode, decodeKey );
		}
	}
	
	/**
	 * Stores the handle and raises the flag under nativeFunctionLock; there is no check for an
	 * existing registration, so a second call replaces the handle.
	 */
	public void registerNativeObject(long handle) {
		nativeFunctionLock.lock();
		nativeObject = handle;
		nativeFunctionsRegisted = true;
		nativeFunctionLock.unlock();
	}
	
	/**
	 * After this returns, every jni wrapper returns false or returns early instead of passing a 0
	 * handle; mtgSignalCallback and isInited keep their values.
	 */
	public void deRegisterNativeObject() {
		nativeFunctionLock.lock();
		nativeFunctionsRegisted = false;
		nativeObject = 0;
		nativeFunctionLock.unlock();
	}
	
	/**
	 * Before registration the callback is not stored and no error is reported, so
	 * registerNativeObject must come first. Passing null while registered clears the callback;
	 * after deregistration the callback can no longer be changed here.
	 */
	public void jniSetCallback( IMtgSignalCallback iMTGSignalCallback ) {
		if(!nativeFunctionsRegisted)
			return;
		mtgSignalCallback = iMTGSignalCallback;
	}
	
	/**
	 * Like every boolean wrapper below, it returns false without reaching native code when
	 * unregistered, so false means either not registered or a native failure, and the return value
	 * cannot tell them apart.
	 */
	public boolean jniSetPublicParameter( Parameter.MeetingPublicParameter publicParameter, boolean isVideoShareMeeting ) {
		if(!nativeFunctionsRegisted)
			return false;
		return setPublicParameter( nativeObject, publicParameter, isVideoShareMeeting );
	}
	
	public boolean jniRequestMeeting( Parameter.MeetingInfoReqParams meetingInfoReqParams ) {
		if(!nativeFunctionsRegisted)
			return false;
		return requestMeeting( nativeObject, meetingInfoReqParams );
	}
	
	public boolean jniJoinMeetingWithPassword( String meetingPassword ) {
		if(!nativeFunctionsRegisted)
			return false;
		return joinMeetingWithPassword( nativeObject, meetingPassword );
	}
	
	/**
	 * requestId and the other request identifiers passed by the wrappers are handed to native code
	 * unchanged; this class keeps no record of them.
	 */
	public boolean jniGetSysConfig( long requestId, boolean isMobileAccess ) {
		if(!nativeFunctionsRegisted)
			return false;
		return getSysConfig( nativeObject, requestId, isMobileAccess );
	}
	
	public boolean jniModifyNickname( int serviceId, String nickname ) {
		if(!nativeFunctionsRegisted)
			return false;
		return modifyNickname( nativeObject, serviceId, nickname );
	}
	
	public boolean jniGetUserInfo( int serviceId, boolean includeRelateUsers ){
		if(!nativeFunctionsRegisted)
			return false;
		return getUserInfo( nativeObject, serviceId, includeRelateUsers );
	}
	
	/**
	 * isInited is set before init runs, so a native failure still blocks later attempts. Example:
	 * the first call gets false from init and returns false; a second call also returns false but
	 * never reaches init.
	 */
	public boolean jniInit( String configFilePath ) {
		if(!nativeFunctionsRegisted || isInited)
			return false;
		isInited = true;
		return init( nativeObject, configFilePath );
	}
	
	public boolean jniLeaveMeetingReq() {
		if(!nativeFunctionsRegisted)
			return false;
		return leaveMeetingReq( nativeObject );
	}
	
	public boolean jniCheckPrivilege( int privilege ) {
		if(!nativeFunctionsRegisted)
			return false;
		return checkPrivilege( nativeObject, privilege );
	}
	
	public boolean jniMeetingPrivilegeManage( Parameter.RequestParameter requestInfo, Parameter.ComCustomerInfo customerInfo ) {
		if(!nativeFunctionsRegisted)
			return false;
		return meetingPrivilegeManage( nativeObject, requestInfo, customerInfo );
	}
	
	public boolean jniCustomerPrivilegeManage( Parameter.RequestParameter requestInfo, Parameter.ComCustomerInfo customerInfo ) {
		if(!nativeFunctionsRegisted)
			return false;
		return customerPrivilegeManage( nativeObject, requestInfo, customerInfo );
	}
	
	public boolean jniCustomerInfoUpdate( Parameter.RequestParameter requestInfo ) {
		if(!nativeFunctionsRegisted)
			return false;
		return customerInfoUpdate( nativeObject, requestInfo );
	}
	
	public boolean jniCustomerPrivilegeApply( Parameter.RequestParameter requestInfo ) {
		if(!nativeFunctionsRegisted)
			return false;
		return customerPrivilegeApply( nativeObject, requestInfo );
	}	
	
	/**
	 * requestId is a String here, unlike the long request identifiers taken by jniGetSysConfig and
	 * the list queries.
	 */
	public boolean jniCustPrivilegeReply( Parameter.ResponseParameter responseParameter, String requestId ) {
		if(!nativeFunctionsRegisted)
			return false;
		return custPrivilegeReply( nativeObject, responseParameter, requestId );
	}
	
	public boolean jniRequestSharedMeeting( Parameter.ShareMeetingInfoReqParams requestInfo ) {
		if(!nativeFunctionsRegisted)
			return false;
		return requestSharedMeeting( nativeObject, requestInfo );
	}
	
	public boolean jniSendCustomerMessage( Parameter.CustomerMessage message ) {
		if(!nativeFunctionsRegisted)
			return false;
		return sendCustomerMessage( nativeObject, message );
	}
	
	/**
	 * isRefresh is an int, not a boolean, and is passed through as given.
	 */
	public boolean jniGetContactsInfo( int isRefresh, long requestId ) {
		if(!nativeFunctionsRegisted)
			return false;
		return getContactsInfo( nativeObject, isRefresh, requestId );
	}	
	
	public boolean jniAddMeetingAppointment( Parameter.MeetingAppointmentParam appointmentParam ) {
		if(!nativeFunctionsRegisted)
			return false;
		return addMeetingAppointment( nativeObject, appointmentParam );
	}
	
	public boolean jniGetMeetingAppointments( int isRefresh, long requestId ) {
		if(!nativeFunctionsRegisted)
			return false;
		return getMeetingAppointments( nativeObject, isRefresh, requestId );
	}
	
	/**
	 * Returns void, so an unregistered call gives the caller no sign that releaseMemory was
	 * skipped.
	 */
	public void jniReleaseMemory( int releaseEvent ) {
		if(!nativeFunctionsRegisted)
			return;
		releaseMemory( nativeObject, releaseEvent );
	}	
	
	public boolean jniGetMeetingHistoryInfo( int fileType, String businessCode, int serviceId ) {
		if(!nativeFunctionsRegisted)
			return false;
		return getMeetingHistoryInfo( nativeObject, fileType, businessCode, serviceId );
	}
	
	public boolean jniDownloadMeetingNotes( String filePath, String fileName ) {
		if(!nativeFunctionsRegisted)
			return false;
		return downloadMeetingNotes( nativeObject, filePath, fileName );
	}	
	
	public boolean jniUpdateMeetingAppointment( Parameter.MeetingAppointmentParam appointmentParam ) {
		if(!nativeFunctionsRegisted)
			return false;
		return updateMeetingAppointment( nativeObject, appointmentParam );
	}
	
	public boolean jniDeleteMeetingAppointment( int serviceId ) {
		if(!nativeFunctionsRegisted)
			return false;
		return deleteMeetingAppointment( nativeObject, serviceId );
	}
	
	public boolean jniGetShortUrl( String longUrl ) {
		if(!nativeFunctionsRegisted)
			return false;
		return getShortUrl( nativeObject, longUrl );
	}
		
	public boolean jniDecodeEncryptKey( int accountId, String encryptKey ) {
		if(!nativeFunctionsRegisted)
			return false;
		return decodeEncryptKey( nativeObject, accountId, encryptKey );
	}	
	
	
	/**
	 * Native entry points called by the wrappers above; each receives the registered handle as its
	 * first argument.
	 */
	private native boolean init( long nativeObject, String ConfFile );
	/**
	 * Declared public, so it can be called directly with any handle, and the registration check
	 * then applies only when the call goes through jniSetPublicParameter.
	 */
	public native boolean setPublicParameter( long nativeObject, Parameter.MeetingPublicParameter meetingPublicParameter, boolean isVideoShareMeeting );
	private native boolean requestMeeting( long nativeObject, Parameter.MeetingInfoReqParams meetingInfoReqParams );
	private native boolean joinMeetingWithPassword( long nativeObject, String meetingPassword );
	private native boolean getSysConfig( long nativeObject, long requestId, boolean isMobileAccess );
	private native boolean modifyNickname( long nativeObject, int serviceId, String nickname );
	private native boolean getUserInfo( long nativeObject, int serviceId, boolean includeRelateUsers );
	private native boolean leaveMeetingReq( long nativeObject );
	private native boolean checkPrivilege( long nativeObject, int privilege );
	private native boolean meetingPrivilegeManage( long nativeObject, Parameter.RequestParameter requestInfo, Parameter.ComCustomerInfo customerInfo );
	private native boolean customerPrivilegeManage( long nativeObject, Parameter.RequestParameter requestInfo, Parameter.ComCustomerInfo customerInfo );
	private native boolean customerInfoUpdate( long nativeObject, Parameter.RequestParameter requestInfo );
	private native boolean customerPrivilegeApply( long nativeObject, Parameter.RequestParameter requestInfo );
	private native boolean custPrivilegeReply( long nativeObject, Parameter.ResponseParameter responseParameter, String requestId );
	private native boolean requestSharedMeeting( long nativeObject, Parameter.ShareMeetingInfoReqParams meetingInfoReqParams );
	private native boolean sendCustomerMessage( long nativeObject, Parameter.CustomerMessage customerMessage );
	private native boolean getContactsInfo( long nativeObject, int isRefresh, long requestId );
	private native boolean addMeetingAppointment( long nativeObject, Parameter.MeetingAppointmentParam appointmentParam );
	private native boolean getMeetingAppointments( long nativeObject, int isRefresh, long requestId );
	private native void releaseMemory( long nativeObject, int releaseEvent );
	private native boolean getMeetingHistoryInfo( long nativeObject, int fileType, String businessCode, int serviceId );
	private native boolean downloadMeetingNotes( long nativeObject, String filePath, String fileName );
	/**
	 * These four are also public, so a direct call with a caller-supplied handle does not go
	 * through the registration check in their jni wrappers.
	 */
	public native boolean updateMeetingAppointment( long nativeObject, Parameter.MeetingAppointmentParam appointmentParam );
	public native boolean deleteMeetingAppointment( long nativeObject, int serviceId );
	public native boolean getShortUrl( long nativeObject, String longUrl );
	public native boolean decodeEncryptKey( long nativeObject, int accountId, String encryptKey );
}
