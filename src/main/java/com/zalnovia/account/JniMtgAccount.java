/*
 * Bridges the account API to native code. Each public Jni* method checks nativeFunctionsRegisted
 * and, when it is set, calls the matching private native method with the stored nativeObject
 * handle first, wrapping an AccAsynResult in a new HiMtgAccAsynResult or an AccUpgrade in a new
 * HiMtgAccUpgrade. Before registerNativeObject stores a handle, or after deRegisterNativeObject
 * clears it, the Jni* methods skip native code and return 0 for request ids, false, null, or -1.
 * Both registration methods update the flag and the handle under nativeFunctionLock.
 */
package com.zalnovia.account;

import java.util.concurrent.locks.ReentrantLock;

public class JniMtgAccount {
    /**
     * Gate for every Jni* method: set true only by registerNativeObject and false only by
     * deRegisterNativeObject.
     */
    private boolean nativeFunctionsRegisted = false;

    /**
     * Taken by the two registration methods so the flag and the handle change together.
     */
    private ReentrantLock nativeFunctionLock = new ReentrantLock();

    /**
     * Native handle passed as the first argument of each native call; 0 after deregistration.
     */
    private long nativeObject;

    /**
     * Returns false without reaching native code until a handle is registered; the seven settings
     * go through in the same order.
     */
    public boolean JniInit(int platform, int region, String hi_AccAppId, String hi_AccAppKey,
                           String appId, String appKey, String city){
        if (nativeFunctionsRegisted) {
            return init(nativeObject, platform, region, hi_AccAppId, hi_AccAppKey, appId, appKey, city);
        }
        return false;
    }

    /**
     * Each call builds a new HiMtgAccAsynResult around asynResult, so native code gets one wrapper
     * per request; 0 means the request was never sent from here.
     */
    public long JniSignIn(String account, String pswd, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return signIn(nativeObject, account, pswd, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * type takes an AuthCodeType value, per the javadoc of the abstract method.
     */
    public long JniAcquireAuthCode(int type, String acc, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return acquireAuthCode(nativeObject, type, acc, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniRegister(String acc, String pswd, String authCode, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return register(nativeObject, acc, pswd, authCode, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * Synchronous: the link comes back as the return value, or null while unregistered.
     */
    public String JniBuildLongSigninUrl(String nonce) {
        if (nativeFunctionsRegisted) {
            return buildLongSigninUrl(nativeObject, nonce);
        }
        return null;
    }

    public long JniBuildShortSigninUrl(IHiMtgAccountCallback.AccAsynResult asynResult, String nonce) {
        if (nativeFunctionsRegisted) {
            return buildShortSigninUrl(nativeObject, new HiMtgAccAsynResult(asynResult), nonce);
        }
        return 0;
    }

    /**
     * time becomes the native maxTimes, the number of polls per the abstract method's javadoc.
     */
    public long JniEnterPollQrCode(String shortUrl, IHiMtgAccountCallback.AccAsynResult asynResult, int time) {
        if (nativeFunctionsRegisted) {
            return enterPollQrCode(nativeObject, shortUrl, new HiMtgAccAsynResult(asynResult), time);
        }
        return 0;
    }

    /**
     * Stops the polling started through JniEnterPollQrCode; false while unregistered.
     */
    public boolean JniLeavePollQrCode() {
        if (nativeFunctionsRegisted) {
            return leavePollQrCode(nativeObject);
        }
        return false;
    }

    public long JniSignInWithToken(String token, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return signInWithToken(nativeObject, token, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniSignInWithAnonymous(IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return signInWithAnonymous(nativeObject, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * Also wraps asynResult; needRefresh goes to the native isRefresh parameter.
     */
    public boolean JniSetRefreshTokenEvent(IHiMtgAccountCallback.AccAsynResult asynResult, boolean needRefresh) {
        if (nativeFunctionsRegisted) {
            return setRefreshTokenEvent(nativeObject, new HiMtgAccAsynResult(asynResult), needRefresh);
        }
        return false;
    }

    /**
     * time is passed as the type parameter of the native method.
     */
    public String JniGetSessionToken(int time, boolean needRefresh) {
        if (nativeFunctionsRegisted) {
            return getSessionToken(nativeObject, time, needRefresh);
        }
        return null;
    }

    /**
     * Unlike the long-returning methods, the unregistered default here is -1 rather than 0, since
     * 0 is a documented session state.
     */
    public int JniGetSessionState(boolean needRefresh) {
        if (nativeFunctionsRegisted) {
            return getSessionState(nativeObject, needRefresh);
        }
        return -1;
    }

    public boolean JniExit(boolean isCancel) {
        if (nativeFunctionsRegisted) {
            return exit(nativeObject, isCancel);
        }
        return false;
    }

    /**
     * User data arrives through the callback; the return value is only a request id.
     */
    public long JniGetUserInfo(IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return getUserInfo(nativeObject, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniModifyUserInfo(String nickName, String userDesc, String sex, String imgPath, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return modifyUserInfo(nativeObject, nickName, userDesc, sex, imgPath, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniModifyPhoneNumberByAuthCode(String accPswd, String authCode, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return modifyPhoneNumberByAuthCode(nativeObject, accPswd, authCode, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * acc, authCode and newPswd go through in that order, matching the native modifyPswdByAuthCode
     * parameters.
     */
    public long JniModifyPswdByAuthCode(String acc, String authCode, String newPswd, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return modifyPswdByAuthCode(nativeObject, acc, authCode, newPswd, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniModifyPswd(String accPswd, String newPswd, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return modifyPswd(nativeObject, accPswd, newPswd, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniGetSysPortraits(IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return getSysPortraits(nativeObject, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * token is a request id from an earlier long-returning call.
     */
    public boolean JniCancel(long token) {
        if (nativeFunctionsRegisted) {
            return cancel(nativeObject, token);
        }
        return false;
    }

    public long JniCheckUpgradeVersion(int upgradeType, String currVersion, String platform, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return checkUpgradeVersion(nativeObject, upgradeType, currVersion, platform, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * Wraps the upgrade callback in a HiMtgAccUpgrade, not a HiMtgAccAsynResult, to match the
     * native signature.
     */
    public boolean JniDownLoadUpgradeFile(IHiMtgAccountCallback.AccUpgrade upgrade, String url, int downLoadType) {
        if (nativeFunctionsRegisted) {
            return downLoadUpgradeFile(nativeObject, new HiMtgAccUpgrade(upgrade), url, downLoadType);
        }
        return false;
    }

    /**
     * The four values pass straight through; HiMtgAccountManage supplies its appId and msg in the
     * reportCode and state slots.
     */
    public long JniReportUpgradeEvents(int upgradeType, String currVersion, String reportCode, String state, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return reportUpgradeEvents(nativeObject, upgradeType, currVersion, reportCode, state, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    public long JniVerifyLoginName(String loginName, IHiMtgAccountCallback.AccAsynResult asynResult) {
        if (nativeFunctionsRegisted) {
            return verifyLoginName(nativeObject, loginName, new HiMtgAccAsynResult(asynResult));
        }
        return 0;
    }

    /**
     * Synchronous; datas goes to native code as one string and only a boolean comes back.
     */
    public boolean JniSigninWithDatas(String datas) {
        if (nativeFunctionsRegisted) {
            return signinWithDatas(nativeObject, datas);
        }
        return false;
    }

    /**
     * Stores the handle before raising the flag, under the lock, so within this method the flag is
     * never true with an old handle; calling it again replaces the handle.
     */
    public void registerNativeObject(long object) {
        nativeFunctionLock.lock();
        nativeObject = object;
        nativeFunctionsRegisted = true;
        // The two assignments above cannot throw, so the lock is always released.
        nativeFunctionLock.unlock();
    }

    /**
     * Lowers the flag before zeroing the handle, the reverse of registerNativeObject, so later
     * Jni* calls return their defaults instead of passing 0 to native code.
     */
    public void deRegisterNativeObject() {
        nativeFunctionLock.lock();
        nativeFunctionsRegisted = false;
        nativeObject = 0;
        nativeFunctionLock.unlock();
    }

    /**
     * Native entry points: each takes the handle first, and the async ones take the wrapper built
     * by their Jni* caller and return the request id that cancel accepts.
     */
    private native long acquireAuthCode(long nativeobject, int type, String acc, HiMtgAccAsynResult asynResult);
    private native String buildLongSigninUrl(long nativeobject, String nonce);
    private native long buildShortSigninUrl(long nativeobject, HiMtgAccAsynResult asynResult, String nonce);
    private native boolean cancel(long nativeobject, long token);
    private native long checkUpgradeVersion(long nativeobject, int upgradeType, String currVersion, String platform, HiMtgAccAsynResult asynResult);
    private native boolean downLoadUpgradeFile(long nativeobject, HiMtgAccUpgrade upgrade, String url, int downLoadType);
    private native long enterPollQrCode(long nativeobject, String shortUrl, HiMtgAccAsynResult asynResult, int maxTimes);
    private native boolean exit(long nativeobject, final boolean isCancel);
    private native int getSessionState(long nativeobject, boolean isSync);
    /**
     * type receives the time value from JniGetSessionToken.
     */
    private native String getSessionToken(long nativeobject, int type, boolean isRefresh);
    private native long getSysPortraits(final long nativeobject, HiMtgAccAsynResult asynResult);
    private native long getUserInfo(final long nativeobject, HiMtgAccAsynResult asynResult);
    private native boolean init(long nativeobject, final int platform, final int region, final String hi_AccAppId, final String hi_AccAppKey, final String AppId, final String appKey, final String city);
    private native boolean leavePollQrCode(long nativeobject);
    private native long modifyPhoneNumberByAuthCode(long nativeobject, String accPswd, String authCode, HiMtgAccAsynResult asynResult);
    private native long modifyPswd(long nativeobject, String accPswd, String newPswd, HiMtgAccAsynResult asynResult);
    private native long modifyPswdByAuthCode(long nativeobject, String acc, String authCode, String newPswd, HiMtgAccAsynResult asynResult);
    private native long modifyUserInfo(long nativeobject, String nickName, String userDesc, String sex, String imgPath, HiMtgAccAsynResult asynResult);
    private native long register(long nativeobject, String acc, String pswd,String authCode, HiMtgAccAsynResult asynResult);
    private native long reportUpgradeEvents(long nativeobject, int upgradeType, String currVersion, String reportCode, String state, HiMtgAccAsynResult asynResult);
    private native boolean setRefreshTokenEvent(long nativeobject, HiMtgAccAsynResult asynResult, boolean isRefresh);
    private native long signIn(long nativeobject, String account, String pswd, HiMtgAccAsynResult asynResult);
    private native long signInWithAnonymous(long nativeobject, HiMtgAccAsynResult asynResult);
    private native long signInWithToken(long nativeobject, String callback, HiMtgAccAsynResult asynResult);
    /**
     * No callback is passed for this sign-in; the result is only the returned boolean.
     */
    private native boolean signinWithDatas(final long nativeobject, final String datas);
    private native long verifyLoginName(long nativeobject, String loginName, HiMtgAccAsynResult asynResult);
}
