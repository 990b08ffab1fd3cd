/*
 * Wraps the IHiMtgAccount engine in a single shared service that signs users in, registers them,
 * changes account data, checks for and downloads app upgrades, and keeps the resulting session in
 * StoreUtil. Each public operation is posted to one private HandlerThread, so engine calls run one
 * at a time in the order they were posted. Each posted task first calls checkInit, then starts an
 * asynchronous engine operation and keeps the returned id; an id of zero or less is reported at
 * once as an error with a null ReplyInfo. Engine callbacks pass through doWithResult, which
 * filters the status code before the JSON body is parsed into SignReplyInfo or ReplyInfo for the
 * caller's listener. Successful sign-ins are persisted through saveLogin, which also registers a
 * self-renewing refresh-token listener. A few flags are written under the instance lock and read
 * through synchronized getters.
 */
package com.zalmevik.videoconference.account.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zalnovia.account.IHiMtgAccount;
import com.zalnovia.account.IHiMtgAccountCallback;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.account.LoginRegisterHelper;
import com.zalmevik.videoconference.account.bean.CustomerInfo;
import com.zalmevik.videoconference.account.bean.ErrorInfo;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService {
    static final String TAG = "AccountService";

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh service with a new worker thread.
     */
    private static AccountService instance;
    /**
     * Fetched once, together with the first instance, and used by every operation; it is static,
     * so it outlives a released service object.
     */
    static IHiMtgAccount mtgAccountInstance;
    /**
     * Set by whichever of init or checkInit runs first, so the engine's init is only reached once
     * per service; release clears it.
     */
    private boolean mHasInit = false;
    /**
     * Written through setDeviceId on the worker thread; when it is still empty, checkInit falls
     * back to the id kept in StoreUtil.
     */
    private String mDeviceId;
    /**
     * Set together with mUpdateInfo only when checkUpgradeVersion finds a version code higher than
     * the caller's, and read through synchronized getters.
     */
    boolean mHasNewVersion;
    UpdateInfo mUpdateInfo;
    /**
     * True after getUsernfo reports an unverified mobile phone, and set back to false once
     * modifyPhoneNumberByAuthCode succeeds.
     */
    boolean mNeedBindPhone = false;
    /**
     * Starts at 0 and goes back to 0 on release; signIn moves it between the values named in its
     * own comment.
     */
    private int mLoadingStatus = 0;
    /**
     * Engine id of the sign-in in progress, 0 when none; cancelLogin only cancels while it is
     * positive.
     */
    volatile long mLoginOptId = 0;
    /**
     * Id of the last signInWithToken operation; nothing here resets it, so cancelAutoLogin always
     * targets the most recent one.
     */
    private volatile long mAutoLoginOptId = 0;
    /**
     * Result of the last successful anonymous sign-in, given back again when the engine says an
     * anonymous session already exists.
     */
    SignReplyInfo mAnonymousSignInfo;
    Context mContext;
    /**
     * Bound to the looper of the dedicated thread made in the constructor; posting everything here
     * is what keeps engine calls serialized.
     */
    private final Handler mHandler;
    /**
     * Holds the refresh-token callback so that the callback can register itself again each time it
     * fires.
     */
    IHiMtgAccountCallback.AccAsynResult event;
    boolean hasReceiveEvent;

    /**
     * onErrorResult gets a parsed ReplyInfo when the server reports a non-zero resultCode, or null
     * when the engine could not start the operation; onExceptionResult covers a non-2xx status or
     * a missing body.
     */
    public interface OnResultListener {
        void onSuccessResult(SignReplyInfo signReplyInfo);

        void onErrorResult(ReplyInfo replyInfo);

        void onExceptionResult();
    }

    /**
     * Parsing step that doWithResult runs only when the status is in the 2xx range and a body is
     * present.
     */
    public interface DoWithResultCallback {
        void doResult();
    }

    public interface onGetUpdateListener {
        void onGetUpdateListener(UpdateInfo updateInfo);

        void onFail();
    }

    public interface onCancelListener {
        void onCancelResult(boolean isSuccess);
    }

    /**
     * onDownloadFinish fires only after the downloaded file passes the engine's check, not when
     * the transfer itself ends.
     */
    public interface OnDownloadListener {
        void onProgress(int position, int filesize);

        void onDownloadFinish();

        void onDownloadFail();
    }


    /**
     * getUserInfoToMain passes 1 after the user info has been stored and 0 on any error or
     * exception.
     */
    public interface OnGetUserInfoListener {
        void onResult(int result);
    }

    /**
     * Keeps the first non-null context and ignores later calls until release clears it; saveLogin,
     * isLogin and checkInit all read StoreUtil through it.
     */
    public synchronized void with(Context c) {
        if (mContext == null)
            mContext = c;
    }


    /**
     * The worker thread started here stays alive until release quits its looper.
     */
    private AccountService() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Because setDeviceId also posts to this handler, calling it before init from the same thread
     * makes sure the id is set when this task runs. Any init after the first, or after checkInit
     * has already initialised the engine, leaves the engine as it is.
     */
    public void init(int workMode, final int appID, final String appKey, final String lanuageCode, final String extraInfo) {
        mHandler.post(() -> {
            if (TextUtils.isEmpty(mDeviceId)) {
                // Throwing and catching here only puts a stack trace in the log; init still goes
                // on with the empty device id.
                try {
                    throw new Exception("do setDeviceId first");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.d(TAG, "bofore init:", mHasInit);
            if (mtgAccountInstance != null) {
                if (!mHasInit) {
                    LogUtil.d(TAG, " real init");
                    mHasInit = true;
                    mtgAccountInstance.init(workMode, appID, mDeviceId, "", appKey, lanuageCode, extraInfo);
                }
            }
            LogUtil.d(TAG, "after init:", mHasInit);
        });
    }

    /**
     * The class lock covers both creation and the engine lookup, so two threads cannot build two
     * services.
     */
    public static AccountService getInstance() {

        synchronized (AccountService.class) {
            if (instance == null) {
                instance = new AccountService();
                mtgAccountInstance = IHiMtgAccount.getMtgAccountInstance();
            }
            return instance;
        }
    }


    /**
     * Runs on the worker thread: any sign-in still loading is cancelled, the new one is started,
     * and the caller is told at once if the engine refuses to start it.
     */
    public void signIn(String id, String password, OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            // 1: loading, 2: idle
            if (getLoginStatus() == 1 && mLoginOptId > 0) {
                // cancel posts another task, so the old operation is cancelled only after this
                // task has started the new sign-in.
                cancel(mLoginOptId);
            }

            // setLoginStatus posts as well, so the status becomes 1 only once this task ends, and
            // the callback's later change to 2 is queued behind it.
            setLoginStatus(1);
            // The returned id is kept in mLoginOptId so cancelLogin and a later signIn can cancel
            // this attempt.
            mLoginOptId = mtgAccountInstance.signIn(id, password, new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(long resultcode, String resultParam) {
                    // Id and status are cleared before parsing, so a cancelLogin that arrives
                    // after completion finds nothing to cancel.
                    setLoginStatus(2);
                    mLoginOptId = 0;
                    LogUtil.d(TAG, "signIn_loginresultcode=" + resultcode + "--->hasResultParam=" + (resultParam != null));
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam);
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                if (resultCode == 0) {
                                    // Parsing a successful reply also persists the session through
                                    // saveLogin before the listener is called.
                                    SignReplyInfo signReplyInfo = getSignReplyInfo(json, false);
                                    if (listener != null) listener.onSuccessResult(signReplyInfo);
                                } else {
                                    // The error body must carry errorCode and errorDesc, otherwise
                                    // getReplyInfo throws and the catch below only logs it.
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                LogUtil.d(TAG, "signIn" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "signIn_result pptId:" + mLoginOptId);
            // A non-positive id means the engine never started the request; the state is reset and
            // the error is reported with a null ReplyInfo.
            if (mLoginOptId <= 0) {
                setLoginStatus(2);
                mLoginOptId = 0;
                listener.onErrorResult(null);
            }
        });
    }

    /**
     * Integer division keeps only the hundreds digit, so any code from 200 to 299 passes: 204 /
     * 100 = 2 goes on to the body check, while 302 / 100 = 3 or 404 / 100 = 4 goes to
     * onExceptionResult.
     */
    final void doWithResult(long resultCode, String resultParam, OnResultListener listener, DoWithResultCallback doWithResultCallback) {
        if (resultCode / 100 == 2) {
            if (resultParam == null) {
                if (listener != null)
                    listener.onExceptionResult();
            } else {
                if (doWithResultCallback != null) doWithResultCallback.doResult();
            }
        } else {
            if (listener != null)
                listener.onExceptionResult();
        }
    }

    /**
     * Cancels only while a sign-in is loading and its id is known; if nothing is in progress it
     * does nothing.
     */
    public void cancelLogin() {
        mHandler.post(() -> {
            if (getLoginStatus() == 1 && mLoginOptId > 0) {
                cancel(mLoginOptId);
            }
        });
    }

    /**
     * The write happens later on the worker thread, so a getLoginStatus call made right after may
     * still return the old value.
     */
    public void setLoginStatus(final int loginStatus) {
        mHandler.post(() -> mLoadingStatus = loginStatus);
    }

    public synchronized int getLoginStatus() {
        return mLoadingStatus;
    }

    /**
     * The engine's anonymous session states 1 and 2 count as already signed in; the cached info is
     * then given back without a new request, and it is null if no anonymous sign-in succeeded
     * through this service object.
     */
    public void signInWithAnoymous(OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            LogUtil.d(TAG, "mAccountService.getSessionState anonymous:", getSessionState(true));
            //匿名用户只登录一次  登录成功后不再登录
            if (getSessionState(true) != 1
                    && getSessionState(true) != 2) {
                long ptId = mtgAccountInstance.signInWithAnonymous(new IHiMtgAccountCallback.AccAsynResult() {

                    @Override
                    public void onAsynResult(long resultcode, String resultParam) {
                        LogUtil.d(TAG, "signInWithAnonymousresultcode=" + resultcode + "--->hasResultParam=" + (resultParam != null));
                        doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                            @Override
                            public void doResult() {
                                try {
                                    JSONObject json = new JSONObject(resultParam);
                                    int resultCode = json.getInt("resultCode");
                                    if (resultCode == 0) {
                                        // Cached before the listener runs so a later call that
                                        // finds the session already active can return it.
                                        mAnonymousSignInfo = getSignReplyInfo(json, true);
                                        if (listener != null)
                                            listener.onSuccessResult(mAnonymousSignInfo);
                                    } else {
                                        ReplyInfo replyInfo = getReplyInfo(json);
                                        if (listener != null)
                                            listener.onErrorResult(replyInfo);
                                    }
                                } catch (JSONException e) {
                                    LogUtil.d(TAG, "signIn" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                LogUtil.d(TAG, "signin_anonymous ptId:", ptId);
                if (ptId <= 0) {
                    listener.onErrorResult(null);
                }
            } else {
                if (listener != null) {
                    listener.onSuccessResult(mAnonymousSignInfo);
                }
            }
        });
    }

    /**
     * Unlike signIn, this reply nests resultCode inside a "response" object, and success carries
     * no data, so an empty SignReplyInfo is passed on.
     */
    public void acquireAuthCode(int authCodeType, String phoneNumber, OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.acquireAuthCode(authCodeType, phoneNumber, new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(long resultcode, String resultParam) {
                    LogUtil.d(TAG, "acquireAuthCoderesultcode=" + resultcode + "--->resultParam=" + resultParam);
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam).getJSONObject("response");
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                LogUtil.d(TAG, "acquireAuthCode+acquireAuthCode:" + resultCode);
                                if (resultCode == 0) {
                                    SignReplyInfo signReplyInfo = new SignReplyInfo();
                                    if (listener != null) listener.onSuccessResult(signReplyInfo);
                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                LogUtil.d(TAG, "acquireAuthCode+acquireAuthCode:JsonException" + e.getMessage());

                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "acquireAuthCode_result optId:", ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });

    }

    /**
     * The phone number, password and auth code go to the engine; a successful reply carries
     * session tokens inside "response" and is persisted just like a password sign-in.
     */
    public void registerWithPhoneAndAuthCode(String authCode, String pswd, String phoneNumber, String inviteCode, OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.register(phoneNumber, pswd, authCode, new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(long resultcode, String resultParam) {
                    LogUtil.d(TAG, "registerresultcode=" + resultcode + "--->hasResultParam=" + (resultParam != null));
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam).getJSONObject("response");
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                LogUtil.d(TAG, "resultCode_json+registerWithPhoneAndAuthCode:" + resultCode);

                                if (resultCode == 0) {
                                    SignReplyInfo signReplyInfo = getSignReplyInfo(json, false);
                                    if (listener != null) listener.onSuccessResult(signReplyInfo);

                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.d(TAG, "register_error" + e.getMessage());

                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "registerSuccess optId:" + ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });
    }

    /**
     * On success the customer fields and the subscriber id are read from the nested reply; each
     * field is read with getString or getInt, so one missing key aborts the parse and the listener
     * is not called.
     */
    public void getUsernfo(OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.getUserInfo(new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(long resultcode, String resultParam) {
                    LogUtil.d(TAG, "resultcode=" + resultcode + "--->resultParam=" + resultParam);
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam).getJSONObject("response");
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                if (resultCode == 0) {
                                    JSONObject customerinfo = json.getJSONObject("customerInfo");
                                    String name = customerinfo.getString("name");
                                    String loginName = customerinfo.getString("loginName");
                                    String customerId = customerinfo.getString("customerId");
                                    String customerPicUrl = customerinfo.getString("customerPicUrl");
                                    String nickName = customerinfo.getString("nickName");
                                    String mobilePhone = customerinfo.getString("mobilePhone");
                                    // The server sends the flag as an integer; only 1 counts as
                                    // verified.
                                    boolean mobilePhoneChecked = customerinfo.getInt("mobilePhoneChecked") == 1;

                                    CustomerInfo info = new CustomerInfo();
                                    info.setName(name);
                                    info.setCustomerId(customerId);
                                    info.setCustomerPicUrl(customerPicUrl);
                                    info.setNickName(nickName);
                                    info.setLoginName(loginName);
                                    info.setMobilePphone(mobilePhone);
                                    info.setMobilePhoneChecked(mobilePhoneChecked);
                                    // Written under the instance lock so that getNeedBindPhone,
                                    // which is synchronized, reads a consistent value.
                                    synchronized (AccountService.this) {
                                        mNeedBindPhone = !mobilePhoneChecked;
                                    }
                                    // The subscriber id sits two levels deep, under subscriberList
                                    // and then subscriberSimpleInfo.
                                    JSONObject subscriberListObject = json.getJSONObject("subscriberList");
                                    JSONObject subscriberSimpleInfo = subscriberListObject.getJSONObject("subscriberSimpleInfo");
                                    String subscriberId = subscriberSimpleInfo.getString("subscriberId");

                                    SignReplyInfo signReplyInfo = new SignReplyInfo();
                                    signReplyInfo.setCustomerInfo(info);
                                    signReplyInfo.setSubscriberId(subscriberId);

                                    listener.onSuccessResult(signReplyInfo);
                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.d("getUserInfo", e.getMessage());
                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "getUserInfo_result optId:", ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });
    }

    /**
     * Resets the password with an auth code; success carries no data, so the listener gets an
     * empty SignReplyInfo.
     */
    public void modifyPswdByAuthCode(final String account, String authCode, String newPswd, OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.modifyPswdByAuthCode(account, authCode, newPswd, new IHiMtgAccountCallback.AccAsynResult() {
                @Override
                public void onAsynResult(final long resultcode, final String resultParam) {
                    LogUtil.d(TAG, "modifyPswdByAuthCoderesultcode=" + resultcode + "--->resultParam=" + resultParam);
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam).getJSONObject("response");
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                if (resultCode == 0) {
                                    SignReplyInfo signReplyInfo = new SignReplyInfo();
                                    listener.onSuccessResult(signReplyInfo);
                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.d(TAG, "modifyPswdByAuthCode" + e.getMessage());
                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "modifyPswdByAuthCode_result optId:", ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });
    }

    /**
     * saveLogin asks for session id 1 to get the refresh token it stores.
     */
    public synchronized String getSessionToken(int ssid, boolean anoymous) {
        return mtgAccountInstance.getSessionToken(ssid, anoymous);
    }

    /**
     * Called from the parsing paths after a successful sign-in: it loads any saved profile for
     * this customer, stores ids and tokens, then registers the refresh listener and pushes the
     * licence flag to the conference engine.
     */
    final void saveLogin(SignReplyInfo signReplyInfo, boolean anoymous) {
        if (mContext == null) {
            try {
                // Only leaves a stack trace in the log; the method still goes on with whatever
                // context is set.
                throw new Exception("please call with method when app come in");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StoreUtil store = StoreUtil.getInstance(mContext);
        // Runs before the new ids are written, so StoreUtil can still pick up data saved earlier
        // for this customer id.
        store.loadUserInfoIfSaved(signReplyInfo.getCustomerId(), anoymous);
        store.setCustomerId(signReplyInfo.getCustomerId());
        store.setSubscriberId(signReplyInfo.getSubscriberId());
        store.setToken(signReplyInfo.getToken(), 0, 0);
        LogUtil.d(TAG, "customerId:" + store.getCustomerId());
        LogUtil.d(TAG, "subscriberId:" + store.getSubscriberId());
        LogUtil.d(TAG, "token saved:", !TextUtils.isEmpty(store.getToken()));
        // The stored refresh token comes from the engine's session rather than from the reply, so
        // anonymous sign-ins, whose replies carry no refresh token, still get one.
        store.setRefreshToken(getSessionToken(1, anoymous), 0, 0);
        LogUtil.d(TAG, "refreshToken saved:", !TextUtils.isEmpty(store.getRefreshToken()));
        // Each later token refresh rewrites the stored refresh token and, when the refresh reply
        // has one, the nickname.
        setRefreshTokenEvent(new OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                store.setRefreshToken(getSessionToken(1, anoymous), 0, 0);
                CustomerInfo info = signReplyInfo.getCustomerInfo();
                if (info != null) {
                    String nickName = info.getNickName();
                    if (!TextUtils.isEmpty(nickName)) {
                        store.setCustomerNickname(nickName);
                    }
                }
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {

            }

            @Override
            public void onExceptionResult() {

            }
        }, anoymous);
        // The licence-agreed flag is passed on as "1" or "0".
        ConferenceManager.sharedInstance(mContext).setPublicParameters(store.getLicenceAgreed() ? "1" : "0");
    }

    /**
     * The new callback replaces the one kept in event; because it registers itself again after
     * every call, it keeps getting later refresh events without the caller registering it again.
     */
    public void setRefreshTokenEvent(OnResultListener listener, boolean anoymous) {
        mHandler.post(() -> {
            checkInit();
            LogUtil.d("setRefreshTokenEvent", "setRefreshTokenEvent");
            event = new IHiMtgAccountCallback.AccAsynResult() {
                @Override
                public void onAsynResult(long resultcode, String resultParam) {
                    LogUtil.d("setRefreshTokenEvent", "resultcode=" + resultcode + "--->hasResultParam=" + (resultParam != null));
                    // A null body or a non-zero resultCode skips the listener, but the callback
                    // still registers itself again below.
                    if (resultParam != null) {
                        try {
                            JSONObject json = new JSONObject(resultParam);
                            int resultCode = json.getInt("resultCode");  // 0成功  其他失败
                            if (resultCode == 0) {
                                SignReplyInfo signReplyInfo = new SignReplyInfo();
                                CustomerInfo customerInfo = new CustomerInfo();
                                // The nickname is optional in the refresh reply; when it is
                                // missing or empty the CustomerInfo is passed on without one, and
                                // saveLogin's listener leaves the stored nickname alone.
                                if (json.has("nickName")) {
                                    String nickname = json.getString("nickName");
                                    if (!TextUtils.isEmpty(nickname)) {
                                        customerInfo.setNickName(nickname);
                                    }
                                }
                                signReplyInfo.setCustomerInfo(customerInfo);
                                listener.onSuccessResult(signReplyInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.d(TAG, "setRefreshTokenEvent" + e.getMessage());
                        }
                    }
                    // Every call of the callback sets the flag just before the check, so it
                    // registers itself again each time it is called.
                    hasReceiveEvent = true;
                    // 收到回调后重新注册当前回调
                    if (hasReceiveEvent) {
                        mtgAccountInstance.setRefreshTokenEvent(event, anoymous);
                    }
                }
            };
            boolean refreshFlag = mtgAccountInstance.setRefreshTokenEvent(event, false);
            LogUtil.d(TAG, "refreshFlag:", refreshFlag);
        });

    }

    /**
     * The refresh token reply puts resultCode, ids and token at the top level; success is saved as
     * a non-anonymous login before the listener is called.
     */
    public void signInWithToken(final String refreshToken, final OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            mAutoLoginOptId = mtgAccountInstance.signInWithToken(refreshToken, new IHiMtgAccountCallback.AccAsynResult() {
                @Override
                public void onAsynResult(final long resultcode, final String resultParam) {
                    LogUtil.d(TAG, "signInWithTokenresultcode=" + resultcode + "--->hasResultParam=" + (resultParam != null));
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam);
                                int resultCode = json.getInt("resultCode");
                                if (resultCode == 0) {
                                    SignReplyInfo signReplyInfo = new SignReplyInfo();
                                    signReplyInfo.setSubscriberId(json.getString("subscriberId"));
                                    signReplyInfo.setCustomerId(json.getString("customerId"));
                                    signReplyInfo.setToken(json.getString("token"));
                                    saveLogin(signReplyInfo, false);
                                    if (listener != null) listener.onSuccessResult(signReplyInfo);
                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                LogUtil.d(TAG, "signIN" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "signInWithToken_result optId:", mAutoLoginOptId);
            if (mAutoLoginOptId <= 0) {
                listener.onErrorResult(null);
            }
        });

    }

    /**
     * Unlike cancelLogin there is no status check: it cancels whatever id the last signInWithToken
     * stored, or 0 if there was none.
     */
    public synchronized void cancelAutoLogin() {
        mHandler.post(() -> cancel(mAutoLoginOptId));
    }

    /**
     * Only after a successful change is the need-bind flag cleared, and that happens after the
     * listener has been called.
     */
    public void modifyPhoneNumberByAuthCode(String phoneNumber, String authCode, OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.modifyPhoneNumberByAuthCode(phoneNumber, authCode, new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(final long resultcode, final String resultParam) {
                    LogUtil.d(TAG, "modifyPswdByAuthCoderesultcode=" + resultcode + "--->resultParam=" + resultParam);
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam).getJSONObject("response");
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                if (resultCode == 0) {
                                    SignReplyInfo signReplyInfo = new SignReplyInfo();
                                    listener.onSuccessResult(signReplyInfo);
                                    synchronized (AccountService.this) {
                                        mNeedBindPhone = false;
                                    }
                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.d(TAG, "modifyPswdByAuthCode" + e.getMessage());
                            }
                        }
                    });
                }
            });

            LogUtil.d(TAG, "modifyPhoneNumberByAuthCode_result optId:", ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });

    }

    /**
     * This reply keeps resultCode at the top level, unlike the other modify calls that nest it
     * under "response".
     */
    public void modifyUserInfo(final String nickName,
                               final String customerPicUrl,
                               final String customerDesc,
                               final String extraInfo,
                               OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.modifyUserInfo(nickName, customerPicUrl, customerDesc, extraInfo, new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(final long resultcode, final String resultParam) {
                    LogUtil.d(TAG, "modifyUserInforesultcode=" + resultcode + "--->resultParam=" + resultParam);
                    doWithResult(resultcode, resultParam, listener, new DoWithResultCallback() {
                        @Override
                        public void doResult() {
                            try {
                                JSONObject json = new JSONObject(resultParam);
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                if (resultCode == 0) {
                                    SignReplyInfo signReplyInfo = new SignReplyInfo();
                                    listener.onSuccessResult(signReplyInfo);
                                } else {
                                    ReplyInfo replyInfo = getReplyInfo(json);
                                    listener.onErrorResult(replyInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.d(TAG, "modifyUserInfo" + e.getMessage());
                            }
                        }
                    });
                }
            });
            LogUtil.d(TAG, "modifyUserInfo_result optId:", ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });
    }


    /**
     * The engine callback only logs its result, so the listener hears back only when the request
     * cannot be started.
     */
    public void getSysPortraits(OnResultListener listener) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.getSysPortraits(new IHiMtgAccountCallback.AccAsynResult() {
                @Override
                public void onAsynResult(final long resultcode, final String resultParam) {
                    LogUtil.d(TAG, "getSysPortraitsresultcode=" + resultcode + "--->resultParam=" + resultParam);
                }
            });
            LogUtil.d(TAG, "getSysPortraits_result optId:", ptId);
            if (ptId <= 0) {
                listener.onErrorResult(null);
            }
        });
    }

    /**
     * Login state means only that a non-empty refresh token is stored; saveLogin and the refresh
     * listener are what write it.
     */
    public synchronized boolean isLogin() {
        String refreshToken = StoreUtil.getInstance(mContext).getRefreshToken();
        LogUtil.d(TAG, "refreshToken saved:", !TextUtils.isEmpty(refreshToken));
        return !TextUtils.isEmpty(refreshToken);
    }

    public synchronized int getSessionState(boolean anomymous) {
        return mtgAccountInstance.getSessionState(anomymous);
    }

    /**
     * Called at the start of each posted operation so that an operation run before init still
     * finds the engine initialised. It runs on the worker thread, so it cannot overlap with init.
     */
    private void checkInit() {
        LogUtil.d(TAG, "checkInit() mHasInit:", mHasInit, ",mtgAccountInstance == null:",
                (mtgAccountInstance == null), ",mDeviceId:", mDeviceId);
        if (!mHasInit) {
            if (mtgAccountInstance != null) {
                LogUtil.d(TAG, " real init");
                mHasInit = true;
                if (TextUtils.isEmpty(mDeviceId)) {
                    // Falls back to the device id kept in StoreUtil when setDeviceId has not yet
                    // run.
                    mDeviceId = StoreUtil.getInstance(mContext).getDeviceId();
                }
                mtgAccountInstance.init(0, 1, mDeviceId, "", LoginRegisterHelper.getUUID(), "YOUR_APP_ID", "YOUR_APP_KEY");
            }
        }
    }

    /**
     * Runs getUsernfo and copies the returned profile fields into StoreUtil before reporting 1; a
     * null result or null customer info returns without calling the listener.
     */
    public void getUserInfoToMain(OnGetUserInfoListener getUserInfoListener) {
        getUsernfo(new OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo result) {
                if (result == null) return;
                CustomerInfo info = result.getCustomerInfo();
                if (info == null) return;
                StoreUtil store = StoreUtil.getInstance(null);
                LogUtil.d(TAG, "getUsernfo+onSuccessResult" + info.toString());

                store.setLoginName(info.getLoginName());
                store.setCustomerPicUrl(info.getCustomerPicUrl());
                store.setPhone(info.getMobilePphone());
                store.setCustomerName(info.getName());
                store.setCustomerNickname(info.getNickName());

                getUserInfoListener.onResult(1);
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                getUserInfoListener.onResult(0);
            }

            @Override
            public void onExceptionResult() {
                getUserInfoListener.onResult(0);
            }
        });
    }

    /**
     * Because it is posted, it runs after every task already queued. The engine is released only
     * if it was initialised, the state is cleared, and quitSafely stops the thread, so tasks
     * posted to this handler afterwards are never run.
     */
    public void release() {
        mHandler.post(() -> {
            if (mHasInit) {
                IHiMtgAccount.releaseMtgAccountInstance();
                LogUtil.d(TAG, "real release");
            }
            // Setting instance to null lets getInstance build a new service; the old one cannot
            // accept work once its looper has quit.
            instance = null;
            mHasInit = false;
            mHasNewVersion = false;
            mUpdateInfo = null;
            mContext = null;
            mLoadingStatus = 0;
            mLoginOptId = 0;
            mAnonymousSignInfo = null;
            mHandler.getLooper().quitSafely();
        });

    }

    /**
     * Asks the engine to exit only if it was initialised; the flag is passed straight through.
     */
    public void asyncExit(boolean immediately) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "asyncExit,init:", mHasInit);
            if (mHasInit) {
                mtgAccountInstance.exit(immediately);
            }
        });
    }

    /**
     * Lets callers check for a live service without getInstance creating one.
     */
    public static boolean isNull() {
        synchronized (AccountService.class) {
            return instance == null;
        }
    }

    /**
     * The cancel runs on the worker thread after any task already queued, including the one that
     * started the operation.
     */
    public void cancel(long optID) {
        mHandler.post(() -> {
            checkInit();
            boolean cancel = mtgAccountInstance.cancel(optID);
            LogUtil.d(TAG, "cancel:", cancel);
        });

    }

    /**
     * Only a strictly higher latest version code counts as an update: with latest 120 and current
     * 118 the flags are set and the listener gets the info, while with latest 118 and current 118
     * nothing is stored and no listener method runs.
     */
    public void checkUpgradeVersion(final int appId, final String appName, final String DeviceId, final onGetUpdateListener listener, int currentVersion) {
        mHandler.post(() -> {
            checkInit();
            long ptId = mtgAccountInstance.checkUpgradeVersion(appId, appName, DeviceId, new IHiMtgAccountCallback.AccAsynResult() {

                @Override
                public void onAsynResult(final long resultcode, final String resultParam) {
                    LogUtil.d(TAG, "checkUpgradeVersionresultcode=" + resultcode + "--->resultParam=" + resultParam);
                    if (resultcode / 100 == 2) {
                        if (resultParam == null) {
                            if (listener != null)
                                listener.onFail();
                        } else {
                            try {
                                JSONObject json = new JSONObject(resultParam).getJSONObject("response");
                                int resultCode = json.getInt("resultCode");  //0成功  其他失败
                                if (resultCode == 0) {
                                    UpdateInfo updateInfo = parseUpdateJsonObject(json);
                                    if (updateInfo != null) {
                                        LogUtil.d(TAG, "updateInfo.getLatestVersionCode():", updateInfo.getLatestVersionCode(), ",currentVersion:", currentVersion);
                                        if (updateInfo.getLatestVersionCode() > currentVersion) {  //有新版本
                                            // The flag, the stored info and the listener call
                                            // share the instance lock with isHasNewVersion and
                                            // getUpdateInfo.
                                            synchronized (AccountService.this) {
                                                mHasNewVersion = true;
                                                mUpdateInfo = updateInfo;
                                                if (listener != null)
                                                    listener.onGetUpdateListener(updateInfo);
                                            }
                                        }
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onFail();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.d(TAG, "checkUpgradeVersion" + e.getMessage());
                            }
                        }
                    } else {
                        if (listener != null)
                            listener.onFail();
                    }
                }
            });

            // Here the failure check comes before the log line, the reverse of the other
            // operations.
            if (ptId <= 0) {
                listener.onFail();
            }
            LogUtil.d(TAG, "result_checkupdate:", ptId);
        });
    }

    /**
     * Every field is read with an opt accessor, so a missing key gives 0 or an empty string
     * instead of throwing; the version code is read from the key "latestVersion".
     */
    final UpdateInfo parseUpdateJsonObject(JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        int updateFlag = json.optInt("updateFlag");
        String latestVersionName = json.optString("latestVersionName");
        String versionDesc = json.optString("versionDesc");
        int latestVersionCode = json.optInt("latestVersion");
        String downloadUrl = json.optString("downloadUrl");
        long fileSize = json.optLong("fileSize");

        info.setDownloadUrl(downloadUrl);
        info.setVersionDesc(versionDesc);
        info.setFileSize(fileSize);
        info.setUpdateFlag(updateFlag);
        info.setLatestVersionCode(latestVersionCode);
        info.setLatestVersionName(latestVersionName);
        return info;
    }

    /**
     * Progress goes to the listener, and each event is reported back to the engine. A failed check
     * deletes the file and starts over with forceLatest set to true.
     */
    public void downLoadUpgradeFile(final String localDir, String packageName, final OnDownloadListener listener, final boolean forceLatest) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "downLoadUpgradeFile");

            checkInit();
            boolean started = mtgAccountInstance.downLoadUpgradeFile(localDir, new IHiMtgAccountCallback.AccUpgrade() {
                @Override
                public boolean onDownloadProgress(int position, int filesize) {
                    LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onDownloadProgress,  position:" + position +
                            ",filesize:" + filesize);
                    listener.onProgress(position, filesize);
                    // The caller's forceLatest value is handed back to the engine on every
                    // progress tick; the retry after a failed check always passes true.
                    return forceLatest;
                }

                @Override
                public void onEvent(int eventCode, int eventValue) {
                    LogUtil.d(TAG, "eventCode:", eventCode, " val:", eventValue);
                    // 0: first download, 1: download, 2: check
                    switch (eventCode) {
                        case 0:
                            if (eventValue == 0) {
                                mtgAccountInstance.reportUpgradeEvents(1, packageName, "03", null, new IHiMtgAccountCallback.AccAsynResult() {
                                    @Override
                                    public void onAsynResult(long resultCode,
                                                             String resultParam) {
                                        LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent report first download");
                                    }
                                });
                            }
                            break;
                        case 1:
                            if (eventValue == 0) {
                                mtgAccountInstance.reportUpgradeEvents(1, packageName, "04", null, new IHiMtgAccountCallback.AccAsynResult() {
                                    @Override
                                    public void onAsynResult(long resultCode,
                                                             String resultParam) {
                                        LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent download done");
                                    }
                                });
                            } else {
                                // On a failed download the listener is told first, and the
                                // engine's event value is then sent along with the report.
                                listener.onDownloadFail();
                                mtgAccountInstance.reportUpgradeEvents(1, packageName, "05", String.valueOf(eventValue), new IHiMtgAccountCallback.AccAsynResult() {
                                    @Override
                                    public void onAsynResult(long resultCode,
                                                             String resultParam) {
                                        LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent download fail");
                                    }
                                });
                            }
                            break;
                        case 2:
                            if (eventValue == 0) {//校验通过
                                LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent check success");
                                // The listener hears of a finished download only here, after the
                                // check passes.
                                listener.onDownloadFinish();
                                mtgAccountInstance.reportUpgradeEvents(1, packageName, "06", null, new IHiMtgAccountCallback.AccAsynResult() {
                                    @Override
                                    public void onAsynResult(long resultCode,
                                                             String resultParam) {
                                        LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent check success");
                                    }
                                });
                            } else {
                                //校验失败 后  重新下载安装包  需先删除apk   然后重新走新的下载流程
                                LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent check fail");
                                mtgAccountInstance.reportUpgradeEvents(1, packageName, "07", null, new IHiMtgAccountCallback.AccAsynResult() {
                                    @Override
                                    public void onAsynResult(long resultCode,
                                                             String resultParam) {
                                        LogUtil.d(TAG, "testCheckUpgradeVersion downLoadUpgradeFile onEvent check fail");
                                    }
                                });
                                // The file at the app's download path is removed before a new
                                // download is started for it.
                                FileUtil.deleteApk(LoginRegisterHelper.getDownloadApkPath(mContext));

                                // The retry goes through the handler as a new task, so each failed
                                // check starts one more full download.
                                downLoadUpgradeFile(localDir, packageName, listener, true);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }, 10000);
            // If the engine refuses to start, only onDownloadFail is called and no events follow.
            if (!started) {
                listener.onDownloadFail();
            }
        });
    }


    /**
     * Anonymous replies skip the refresh-token fields. Any missing required key throws before
     * saveLogin runs, so a partial reply is never persisted.
     */
    final SignReplyInfo getSignReplyInfo(JSONObject json, boolean anoymous) throws JSONException {
        SignReplyInfo info = new SignReplyInfo();
        info.setToken(json.getString("token"));
        info.setTokenCreateTime(json.getLong("tokenCreateTime"));
        info.setTokenExpireTime(json.getLong("tokenExpiredTime"));
        if (!anoymous) {
            info.setRefreshToken(json.getString("refreshToken"));
            info.setRefreshTokenExpiredTime(json.getLong("refreshTokenExpiredTime"));
        }
        info.setSubscriberId(json.getString("subscriberId"));
        info.setCustomerId(json.getString("customerId"));
        saveLogin(info, anoymous);
        return info;
    }

    /**
     * Both error fields are required; a reply without one throws and ends up only in the caller's
     * catch log.
     */
    final ReplyInfo getReplyInfo(JSONObject json) throws JSONException {
        ReplyInfo replyInfo = new ReplyInfo();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrorCode(json.getString("errorCode"));
        errorInfo.setErrorDesc(json.getString("errorDesc"));
        replyInfo.setError(errorInfo);
        return replyInfo;
    }

    /**
     * Posted so it takes effect in order with init and the operations posted after it.
     */
    public void setDeviceId(final String deviceId) {
        mHandler.post(() -> mDeviceId = deviceId);
    }

    /**
     * Stays false until checkUpgradeVersion finds a newer version, and goes back to false on
     * release.
     */
    public synchronized boolean isHasNewVersion() {
        return mHasNewVersion;
    }

    public synchronized UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    public synchronized boolean getNeedBindPhone() {
        return mNeedBindPhone;
    }
}
