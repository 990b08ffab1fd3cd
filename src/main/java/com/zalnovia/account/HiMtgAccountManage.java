/*
 * Implements the account API by handing its calls, except setLogWriter, to one JniMtgAccount,
 * which the constructor creates and gives to native createNativeObject together with the current
 * time in milliseconds. The static block loads the two native libraries when the class is first
 * initialized, so the native methods resolve before any instance runs. Return values come back
 * unchanged from JniMtgAccount, including its defaults of 0, false, null or -1 while no native
 * handle is registered there. destroy, called by releaseMtgAccountInstance, ends the native side
 * through destroyNative.
 */
package com.zalnovia.account;

import android.util.Log;

public class HiMtgAccountManage extends IHiMtgAccount {
    /**
     * Only written to the log by the constructor.
     */
    private final String version = "V1.0.0.12 20201102-14:00";
    private static final String TAG = "HiMtgAccountManage";
    private JniMtgAccount jniMtgAccount;

    /**
     * Returns false and keeps no reference to cb, so no log callback gets installed through this
     * class.
     */
    @Override
    public boolean setLogWriter(IHiMtgAccountCallback.AccLogWriter cb) {
        return false;
    }

    public HiMtgAccountManage() {
        Log.d(TAG, "AccountJni version:" + version);
        jniMtgAccount = new JniMtgAccount();
        // The JniMtgAccount must exist before this call, since it is the object handed to the
        // native side.
        createNativeObject(jniMtgAccount, System.currentTimeMillis());
    }

    @Override
    public boolean init(int platform, int region, String hi_AccAppId, String hi_AccAppKey, String appId, String appKey, String city) {
        return jniMtgAccount.JniInit(platform, region, hi_AccAppId, hi_AccAppKey, appId, appKey, city);
    }

    @Override
    public long signIn(String account, String password, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniSignIn(account, password, asynResult);
    }

    @Override
    public long acquireAuthCode(int type, String acc, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniAcquireAuthCode(type, acc, asynResult);
    }

    @Override
    public long register(String acc, String pwd, String authCode, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniRegister(acc, pwd, authCode, asynResult);
    }

    @Override
    public String buildLongSigninUrl(String nonce) {
        return jniMtgAccount.JniBuildLongSigninUrl(nonce);
    }

    @Override
    public long buildShortSigninUrl(IHiMtgAccountCallback.AccAsynResult asynResult, String nonce) {
        return jniMtgAccount.JniBuildShortSigninUrl(asynResult, nonce);
    }

    @Override
    public long enterPollQrCode(String shortUrl, IHiMtgAccountCallback.AccAsynResult asynResult, int maxTimes) {
        return jniMtgAccount.JniEnterPollQrCode(shortUrl, asynResult, maxTimes);
    }

    @Override
    public boolean leavePollQrCode() {
        return jniMtgAccount.JniLeavePollQrCode();
    }

    @Override
    public long signInWithToken(String token, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniSignInWithToken(token, asynResult);
    }

    @Override
    public long signInWithAnonymous(IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniSignInWithAnonymous(asynResult);
    }

    @Override
    public boolean setRefreshTokenEvent(IHiMtgAccountCallback.AccAsynResult asynResult, boolean needRefresh) {
        return jniMtgAccount.JniSetRefreshTokenEvent(asynResult, needRefresh);
    }

    /**
     * The first argument is what the abstract method documents as deferredTime in seconds; it is
     * passed on as the time argument of JniGetSessionToken.
     */
    @Override
    public String getSessionToken(int defaultRefreshCode, boolean needRefresh) {
        return jniMtgAccount.JniGetSessionToken(defaultRefreshCode, needRefresh);
    }

    @Override
    public int getSessionState(boolean needRefresh) {
        // Gives -1 while JniMtgAccount has no registered handle, a value outside the 0 to 3 states
        // the abstract method documents.
        return jniMtgAccount.JniGetSessionState(needRefresh);
    }

    /**
     * isTotal reaches the native exit call as its isCancel argument, unchanged.
     */
    @Override
    public boolean exit(boolean isTotal) {
        return jniMtgAccount.JniExit(isTotal);
    }

    @Override
    public long getUserInfo(IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniGetUserInfo(asynResult);
    }

    @Override
    public long modifyUserInfo(String nickName, String userDesc, String sex, String imgPath, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniModifyUserInfo(nickName, userDesc, sex, imgPath, asynResult);
    }

    @Override
    public long modifyPhoneNumberByAuthCode(String accPswd, String authCode, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniModifyPhoneNumberByAuthCode(accPswd, authCode, asynResult);
    }

    @Override
    public long modifyPswdByAuthCode(String acc, String authCode, String newPswd, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniModifyPswdByAuthCode(acc, authCode, newPswd, asynResult);
    }

    @Override
    public long modifyPswd(String accPswd, String newPswd, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniModifyPswd(accPswd, newPswd, asynResult);
    }

    @Override
    public long getSysPortraits(IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniGetSysPortraits(asynResult);
    }

    /**
     * token is a request id returned by one of the long-returning calls in this class.
     */
    @Override
    public boolean cancel(long token) {
        return jniMtgAccount.JniCancel(token);
    }

    @Override
    public long checkUpgradeVersion(int upgradeType, String currVersion, String appId, IHiMtgAccountCallback.AccAsynResult asynResult) {
        // appId is passed in the position JniCheckUpgradeVersion names platform.
        return jniMtgAccount.JniCheckUpgradeVersion(upgradeType, currVersion, appId, asynResult);
    }

    /**
     * The arguments are reordered: the callback goes first, and appId becomes the url argument of
     * JniDownLoadUpgradeFile.
     */
    @Override
    public boolean downLoadUpgradeFile(String appId, IHiMtgAccountCallback.AccUpgrade upgrade, int downLoadType) {
        return jniMtgAccount.JniDownLoadUpgradeFile(upgrade, appId, downLoadType);
    }

    /**
     * Arguments pass by position, so appId lands in reportCode and msg in state, the slots the
     * abstract method documents for ReportUpgradeEventCode and ReportInstallSubCode values.
     */
    @Override
    public long reportUpgradeEvents(int upgradeType, String currVersion, String appId, String msg, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniReportUpgradeEvents(upgradeType, currVersion, appId, msg, asynResult);
    }

    @Override
    public long verifyLoginName(String loginName, IHiMtgAccountCallback.AccAsynResult asynResult) {
        return jniMtgAccount.JniVerifyLoginName(loginName, asynResult);
    }

    @Override
    public boolean signinWithDatas(String datas) {
        return jniMtgAccount.JniSigninWithDatas(datas);
    }

    /**
     * This method itself only destroys the native object; it does not call deRegisterNativeObject
     * on jniMtgAccount.
     */
    public boolean destroy() {
        return destroyNative();
    }

    public native boolean createNativeObject(Object obj, long pushObject);
    public native boolean destroyNative();

    static {
        // HiAccount is loaded before HiMTGAccountNative; if either is missing, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("HiAccount");
        System.loadLibrary("HiMTGAccountNative");
    }
}
