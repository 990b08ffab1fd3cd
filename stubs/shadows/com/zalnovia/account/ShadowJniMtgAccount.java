/*
 * Stands in for the native methods of JniMtgAccount (libHiMTGAccountNative.so): each call goes to
 * the engine of AccountServerStandIn named by the handle, which answers asynchronously.
 */
package com.zalnovia.account;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniMtgAccount.class)
public class ShadowJniMtgAccount {

    private static AccountServerStandIn.Engine engine(long handle) {
        return AccountServerStandIn.engine(handle);
    }

    @Implementation
    protected boolean init(long nativeobject, int platform, int region, String hi_AccAppId, String hi_AccAppKey, String AppId, String appKey, String city) {
        // In this stub init only checks that the handle names an open engine; the platform,
        // region, app ids, keys and city are not passed on to it.
        return engine(nativeobject) != null;
    }

    @Implementation
    protected long signIn(long nativeobject, String account, String pswd, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).signIn(account, pswd, asynResult);
    }

    @Implementation
    protected long signInWithAnonymous(long nativeobject, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).signInWithAnonymous(asynResult);
    }

    @Implementation
    protected long signInWithToken(long nativeobject, String token, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).signInWithToken(token, asynResult);
    }

    @Implementation
    protected long acquireAuthCode(long nativeobject, int type, String acc, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).acquireAuthCode(type, acc, asynResult);
    }

    @Implementation
    protected long register(long nativeobject, String acc, String pswd, String authCode, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).register(acc, pswd, authCode, asynResult);
    }

    @Implementation
    protected long getUserInfo(long nativeobject, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).getUserInfo(asynResult);
    }

    @Implementation
    protected long modifyUserInfo(long nativeobject, String nickName, String userDesc, String sex, String imgPath, HiMtgAccAsynResult asynResult) {
        // Only the nickname reaches the engine in this stub; userDesc, sex and imgPath are
        // dropped.
        return engine(nativeobject).modifyUserInfo(nickName, asynResult);
    }

    @Implementation
    protected long modifyPhoneNumberByAuthCode(long nativeobject, String accPswd, String authCode, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).modifyPhoneNumberByAuthCode(accPswd, authCode, asynResult);
    }

    @Implementation
    protected long modifyPswdByAuthCode(long nativeobject, String acc, String authCode, String newPswd, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).modifyPswdByAuthCode(acc, authCode, newPswd, asynResult);
    }

    @Implementation
    protected boolean setRefreshTokenEvent(long nativeobject, HiMtgAccAsynResult asynResult, boolean isRefresh) {
        return engine(nativeobject).setRefreshTokenEvent(asynResult, isRefresh);
    }

    @Implementation
    protected String getSessionToken(long nativeobject, int type, boolean isRefresh) {
        return engine(nativeobject).getSessionToken(type, isRefresh);
    }

    @Implementation
    protected int getSessionState(long nativeobject, boolean isSync) {
        return engine(nativeobject).getSessionState(isSync);
    }

    @Implementation
    protected boolean exit(long nativeobject, boolean isCancel) {
        return engine(nativeobject).exit(isCancel);
    }

    @Implementation
    protected boolean cancel(long nativeobject, long token) {
        return engine(nativeobject).cancel(token);
    }

    @Implementation
    protected long checkUpgradeVersion(long nativeobject, int upgradeType, String currVersion, String platform, HiMtgAccAsynResult asynResult) {
        // upgradeType is not passed on here, and downLoadType is dropped in the same way below.
        return engine(nativeobject).checkUpgradeVersion(currVersion, platform, asynResult);
    }

    @Implementation
    protected boolean downLoadUpgradeFile(long nativeobject, HiMtgAccUpgrade upgrade, String url, int downLoadType) {
        return engine(nativeobject).downLoadUpgradeFile(upgrade, url);
    }

    @Implementation
    protected long reportUpgradeEvents(long nativeobject, int upgradeType, String currVersion, String reportCode, String state, HiMtgAccAsynResult asynResult) {
        return engine(nativeobject).reportUpgradeEvents(currVersion, reportCode, state, asynResult);
    }
}
