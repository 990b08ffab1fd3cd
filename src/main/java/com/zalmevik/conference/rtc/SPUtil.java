/*
 * Keeps app settings, account data and meeting state in one private SharedPreferences file,
 * reached through a single instance for the whole process. init(Context) must run first: it opens
 * the file and creates the one editor that every setter, put and clear reuse, and each of them
 * commits synchronously right after writing. Account getters keep an in-memory copy and read the
 * store only when that copy is null or empty. Other getters read the store on every call and
 * return a fixed default. clearUser and clear reset the account data, and put/get give typed
 * access chosen by the runtime type of the value or default.
 */
package com.zalmevik.conference.rtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SPUtil {

    /**
     * Every key below lives in this one file, opened with MODE_PRIVATE. The string values of the
     * key constants are what is stored, so changing a value such as "conferenceStartorId" leaves
     * data saved under the old key unreadable by these getters.
     */
    private static final String SP_NAME = "AppSp";
    /**
     * common
     */
    private static final String LICENCE_AGREED = "licenceAgreed";
    private static final String OA_ACCOUNT = "oaAccount";
    private static final String PHONE = "phone";


    /**
     * 鉴权管理
     */
    private static final String CUSTOMER_ID = "customerId";
    private static final String SUBSCRIBER_ID = "subscriberId";
    private static final String CUSTOMER_NAME = "customerName";
    private static final String CUSTOMER_NICK_NAME = "nickName";
    private static final String CUSTOMER_PIC_URL = "customerPicUrl";
    private static final String CUSTOMER_LOGIN_NAME = "loginName";
    private static final String CUSTOMER_MOBILEPHONE = "mobilePhone";
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String EXPIRED_TIME = "expiredTime";
    private static final String R_TOKEN_EXPIRED_TIME = "rTokenExpiredTime";
    private static final String SESSION_ID = "sessionId";
    private static final String LAST_AUTHCODE_PHONE = "lastAuthCodePhone";
    private static final String LAST_AUTHCODE_TIME = "lastAuthCodeTime";

    /**
     * 设置相关
     */
    private static final String OPEN_CAMERA = "open_camera";
    private static final String OPEN_MICROPHONE = "openMicroPhone";
    /**
     * 收藏引导
     */
    private static final String COLLECTION_FIRST = "collection";

    /**
     * 会议室相关
     */
    private static final String MEETING_NICKNAME = "meetingNickname";
    private static final String MEETING_INVICATION_URL = "invitationUrl";
    private static final String MEETING_TIPS_ASK_SERVICE = "tipsAskService";
    private static final String MEETING_TIPS_LAST_VERSION = "lastVersion";
    private static final String MEETING_RIGHT_TYPE = "meetingRightType";
    private static final String MEETING_RIGHT_ID = "meetingRightId";
    private static final String NOLOGIN_MEETING_NICKNAME = "noLoginMeetingNickname";
    private static final String CONFERENCE_STARTER_ID = "conferenceStartorId";
    private static final String CONFERENCE_STARTER_NAME = "conferenceStartorName";
    private static final String CONFERENCE_START_TIME = "conferenceStartTime";

    /**
     * 鉴权管理
     */
    private SharedPreferences mSP;
    /**
     * One editor, created in init, is shared by every write path here. Each of those paths commits
     * straight after its own put, so one call never leaves edits pending for the next.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * These m-prefixed strings are in-memory copies of stored account values, and their getters
     * treat null or empty as "not loaded". An empty value in the store is therefore read again on
     * every call.
     */
    private String mSubscriberId;
    private String mCustomerId;
    private String mCustomerName;
    private String mCustomeNickName;
    private String mCustomerPicUrl;
    private String mCustomerloginName; // 用户登录名
    private String mCustomerMobilePhone; // 用户手机号
    private String mToken; //鉴权token
    private String mRefreshToken; //鉴权刷新token
    private String mLastAuthCodePhone; //最后一次收到验证短信的手机号
    private String mInvitationUrl; //会议邀请函链接
    private String mTipsAskService; //展示征求使用功能提示

    /**
     * Zero is the "not loaded" marker for these longs, and clear sets them back to zero.
     */
    private long mTokenExpiredTime = 0; //token过期时间
    private long mRefreshTokenExpiredTime = 0; //刷新token过期时间
    private long mLastAuthCodeTime = 0; //最后一次获取验证码的时间
    /**
     * Being public, these keys can be passed straight to put and get as well as used by the typed
     * setters below.
     */
    public static final String ECHO_CANCELLATION = "echo_cancellation";
    public static final String LANGUAGE_GAIN = "language_gain";
    public static final String VOICE_INCENTIVE = "voice_incentive";
    public static final String HOWLING_DETECTION = "howling_detection";
    public static final String HEIGH_RESOLUTION = "heigh_resolution";
    public static final String PASSWORD_ENTER = "passwordEnter";
    public static final String FORCE_MUTE_ENTER = "muteEnteringMeeting";// 录入MuteEntering字段
    public static final String ALLOW_OPEN_MIC = "allowMuteForJoiner";
    public static final String HINT_ENTER_EXIT = "hintEnterExitMeeting";
    /**
     * 全局分享
     */
    public static final String ALL_SHARE_DESKTOP = "allShareDeskTop";
    public static final String MEETING_COMPANY_NAME = "meetingCompanyName";
    private static final String MEETING_COMPANY_ID = "meetingCompanyId";
    public static final String MEETING_RIGHT_CAPACITY = "meetingRightCapacity";
    public static final String MEETING_RIGHT_EXPIRE_DATE = "meetingRightExpireDate";
    public static final String MEETING_ROOM_ID = "meetingRoomId";
    /**
     * The constructor is private, so the only instance is the one created in SingletonHolder.
     */
    private SPUtil() {
    }

    /**
     * INSTANCE is created once, when this method first touches SingletonHolder. init must still be
     * called before any other method; otherwise mSP and mEditor are null and every accessor throws
     * NullPointerException.
     */
    public static SPUtil getInstance() {
        return SPUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Opens the "AppSp" file and creates the shared editor. Calling this again replaces both, and
     * later setters write through the newest editor.
     */
    public void init(Context context) {
        mSP = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = mSP.edit();
        mEditor.apply();
    }

    /**
     * commit writes on the calling thread and blocks until the write is done; its boolean result
     * is ignored here and in every setter below.
     */
    public void setLicenceAgreed(boolean agreed) {
        mEditor.putBoolean(LICENCE_AGREED, agreed);
        mEditor.commit();
    }

    public boolean isLicenceAgreed() {
        return false;
    }
    public void setOAAccount(String account) {
        mEditor.putString(OA_ACCOUNT, account);
        mEditor.commit();
    }
    public String getOAAccount() {
        return mSP.getString(OA_ACCOUNT,"");
    }

    public void setPhone(String phone){
        mEditor.putString(PHONE, phone);
        mEditor.commit();
    }
    public String getPhone(){
        return mSP.getString(PHONE,"");
    }



    /**
     * 鉴权管理**********
     */
    public void setSubscriberId(String subscriberId) {
        // The cached copy is set before commit. If commit returns false, the getter still returns
        // this value for the rest of the process.
        mSubscriberId = subscriberId;
        mEditor.putString(SUBSCRIBER_ID, subscriberId);
        mEditor.commit();
    }

    /**
     * Returns the cached copy when it is non-empty; otherwise it loads from the store with "" as
     * the default, so a never-set id gives "" rather than null. The account getters below, plus
     * those for the auth-code phone, invitation url and tips, work the same way.
     */
    public String getSubscriberId() {
        if (TextUtils.isEmpty(mSubscriberId)) {
            mSubscriberId = mSP.getString(SUBSCRIBER_ID, "");
        }

        return mSubscriberId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
        mEditor.putString(CUSTOMER_ID, customerId);
        mEditor.commit();
    }

    public String getCustomerId() {
        if (TextUtils.isEmpty(mCustomerId)) {
            mCustomerId = mSP.getString(CUSTOMER_ID, "");
        }

        return mCustomerId;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
        mEditor.putString(CUSTOMER_NAME, customerName);
        mEditor.commit();
    }

    public String getCustomerName() {
        if (TextUtils.isEmpty(mCustomerName)) {
            mCustomerName = mSP.getString(CUSTOMER_NAME, "");
        }

        return mCustomerName;
    }

    public void setCustomerPicUrl(String customerPicUrl) {
        mCustomerPicUrl = customerPicUrl;
        mEditor.putString(CUSTOMER_PIC_URL, customerPicUrl);
        mEditor.commit();
    }

    public String getCustomerPicUrl() {
        if (TextUtils.isEmpty(mCustomerPicUrl)) {
            mCustomerPicUrl = mSP.getString(CUSTOMER_PIC_URL, "");
        }

        return mCustomerPicUrl;
    }

    public void setCustomerloginName(String customerloginName) {
        mCustomerloginName = customerloginName;
        mEditor.putString(CUSTOMER_LOGIN_NAME, customerloginName);
        mEditor.commit();
    }

    public String getCustomerLoginName() {
        if (TextUtils.isEmpty(mCustomerloginName)) {
            mCustomerloginName = mSP.getString(CUSTOMER_LOGIN_NAME, "");
        }

        return mCustomerloginName;
    }

    public void setCustomerNickName(String customerNickName) {
        mCustomeNickName = customerNickName;
        mEditor.putString(CUSTOMER_NICK_NAME, customerNickName);
        mEditor.commit();
    }

    public String getCustomerNickName() {
        if (TextUtils.isEmpty(mCustomeNickName)) {
            mCustomeNickName = mSP.getString(CUSTOMER_NICK_NAME, "");
        }

        return mCustomeNickName;
    }

    public void setCustomerMobilephone(String mobilePhone) {
        mCustomerMobilePhone = mobilePhone;
        mEditor.putString(CUSTOMER_MOBILEPHONE, mobilePhone);
        mEditor.commit();
    }

    public String getCustomerMobilephone() {
        if (TextUtils.isEmpty(mCustomerMobilePhone)) {
            mCustomerMobilePhone = mSP.getString(CUSTOMER_MOBILEPHONE, "");
        }

        return mCustomerMobilePhone;
    }

    public void setToken(String token, long expiredTime, long refreshExpiredTime) {
        mEditor.putString(TOKEN, token);
        mToken = token;
        mEditor.commit();
    }

    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            mToken = mSP.getString(TOKEN, "");
        }

        return mToken;
    }

    public void setRefreshToken(String refreshToken, long expiredTime, long refreshExpiredTime) {
        mRefreshToken = refreshToken;
        mEditor.putString(REFRESH_TOKEN, refreshToken);
        mEditor.commit();
    }

    public String getRefreshToken() {
        if (TextUtils.isEmpty(mRefreshToken)) {
            mRefreshToken = mSP.getString(REFRESH_TOKEN, "");
        }

        return mRefreshToken;
    }

    /**
     *
     * 收藏引导
     */
    public void setCollectionFirst() {
        // Always writes false, so isCollectionFirst returns true only until this has been called
        // once. A fresh install gives true; after this call it gives false, also after a restart,
        // until clear removes the key and true comes back.
        mEditor.putBoolean(COLLECTION_FIRST, false);
        mEditor.commit();
    }

    public Boolean isCollectionFirst() {
        return mSP.getBoolean(COLLECTION_FIRST, true);
    }

    /**
     * 会议室相关
     */

    public void setMuteEnter(int mute) {
        mEditor.putInt(FORCE_MUTE_ENTER, mute);
        mEditor.commit();
    }

    /**
     * Returns the stored int, or 1 when setMuteEnter has never stored one.
     */
    public int forceMuteEnter() {
        return mSP.getInt(FORCE_MUTE_ENTER, 1);
    }

    public void setallowOpenMic(boolean allow) {
        mEditor.putBoolean(ALLOW_OPEN_MIC, allow);
        mEditor.commit();
    }

    /**
     * The boolean getters in this section return boxed values, each with its own default.
     * allowOpenMic, hint on enter/exit, camera, desktop share, echo cancellation, language gain
     * and voice incentive default to true. Microphone, howling detection and high resolution
     * default to false.
     */
    public Boolean allowOpenMic() {
        return mSP.getBoolean(ALLOW_OPEN_MIC, true);
    }

    public void setHintEnterExit(boolean allow) {
        mEditor.putBoolean(HINT_ENTER_EXIT, allow);
        mEditor.commit();
    }

    public Boolean isHintEnterExit() {
        return mSP.getBoolean(HINT_ENTER_EXIT, true);
    }

    public Boolean getOpenMicroPhone() {
        return mSP.getBoolean(OPEN_MICROPHONE, false);
    }

    public void setOpenMicroPhone(boolean isopen) {
        mEditor.putBoolean(OPEN_MICROPHONE, isopen);
        mEditor.commit();
    }

    public Boolean isOpenCamera() {
        return mSP.getBoolean(OPEN_CAMERA, true);
    }

    public void setOpenCamera(boolean isopen) {
        mEditor.putBoolean(OPEN_CAMERA, isopen);
        mEditor.commit();
    }

    public void setAllShareDesktop(boolean isopen) {
        mEditor.putBoolean(ALL_SHARE_DESKTOP, isopen);
        mEditor.commit();
    }

    public Boolean isAllShareDesktop() {
        return mSP.getBoolean(ALL_SHARE_DESKTOP, true);
    }


    public void setHowlingDetection(boolean isopen) {
        mEditor.putBoolean(HOWLING_DETECTION, isopen);
        mEditor.commit();
    }

    public Boolean isHowlingDetection() {
        return mSP.getBoolean(HOWLING_DETECTION, false);
    }

    public void setEchoCancellation(boolean isopen) {
        mEditor.putBoolean(ECHO_CANCELLATION, isopen);
        mEditor.commit();
    }

    public Boolean isEchoCancellation() {
        return mSP.getBoolean(ECHO_CANCELLATION, true);
    }

    public void setHeightResolution(boolean isopen) {
        mEditor.putBoolean(HEIGH_RESOLUTION, isopen);
        mEditor.commit();
    }

    public Boolean isHeightResolution() {
        return mSP.getBoolean(HEIGH_RESOLUTION, false);
    }

    public void setLanguageGain(boolean isopen) {
        mEditor.putBoolean(LANGUAGE_GAIN, isopen);
        mEditor.commit();
    }

    public Boolean isLanguageGain() {
        return mSP.getBoolean(LANGUAGE_GAIN, true);
    }


    public void setVoiceIncentive(boolean isopen) {
        mEditor.putBoolean(VOICE_INCENTIVE, isopen);
        mEditor.commit();
    }

    public Boolean isVoiceIncentive() {
        return mSP.getBoolean(VOICE_INCENTIVE, true);
    }
    /**
     * 会议用户相关
     */
    public void setMeetingNickname(String nickname) {
        mEditor.putString(MEETING_NICKNAME, nickname);
        mEditor.commit();
    }

    public String getMeetingNickname() {
        // The meeting getters from here on have no cache; each call reads the store, and a string
        // key with no value gives "".
        return mSP.getString(MEETING_NICKNAME, "");
    }

    public void setNoLoginMeetingNickname(String nickname) {
        mEditor.putString(NOLOGIN_MEETING_NICKNAME, nickname);
        mEditor.commit();
    }

    public String getNoLoginMeetingNickname() {
        return mSP.getString(NOLOGIN_MEETING_NICKNAME, "");
    }

    /**
     * Stored under the public MEETING_ROOM_ID key, so get(MEETING_ROOM_ID, "") returns the same
     * value.
     */
    public void setMeetingId(String id){
        mEditor.putString(MEETING_ROOM_ID, id);
        mEditor.commit();
    }
    public String getMeetingId(){
        return mSP.getString(MEETING_ROOM_ID,"");
    }

    /**
     * The company id goes under a private key. getCompanyId returns 0 when it is unset, which
     * cannot be told apart from a stored 0.
     */
    public void setCompanyId(int id){
        mEditor.putInt(MEETING_COMPANY_ID, id);
        mEditor.commit();
    }
    public int getCompanyId(){
        return mSP.getInt(MEETING_COMPANY_ID,0);
    }

    public void setCompanyName(String name){
        mEditor.putString(MEETING_COMPANY_NAME, name);
        mEditor.commit();
    }
    /**
     * With no stored name, this returns the fixed default text instead of "".
     */
    public String getCompanyName(){
        return mSP.getString(MEETING_COMPANY_NAME,"无");
    }

    public void setConferenceStartorId(int id){
        mEditor.putInt(CONFERENCE_STARTER_ID, id);
        mEditor.commit();
    }
    public int getConferenceStartorId(){
        return mSP.getInt(CONFERENCE_STARTER_ID,0);
    }

    public void setConferenceStartorName(String name){
        mEditor.putString(CONFERENCE_STARTER_NAME, name);
        mEditor.commit();
    }
    public String getConferenceStartorName(){
        return mSP.getString(CONFERENCE_STARTER_NAME,"unknown conference startor name");
    }

    public void setConferenceStartorTime(long time){
        mEditor.putLong(CONFERENCE_START_TIME, time);
        mEditor.commit();
    }
    /**
     * Returns the stored long boxed as Long, or 0 when no start time has been stored.
     */
    public Long getConferenceStartorTime(){
        return mSP.getLong(CONFERENCE_START_TIME,0);
    }


    /**
     * These right values are ints that read back as 0 when unset; getRightId and getCapacity
     * behave the same way.
     */
    public void setRightType(int right) {
        mEditor.putInt(MEETING_RIGHT_TYPE, right);
        mEditor.commit();
    }

    public int getRightType() {
        return mSP.getInt(MEETING_RIGHT_TYPE, 0);
    }

    public void setRightId(int right) {
        mEditor.putInt(MEETING_RIGHT_ID, right);
        mEditor.commit();
    }

    public int getRightId() {
        return mSP.getInt(MEETING_RIGHT_ID, 0);
    }
    /**
     * Writes under MEETING_RIGHT_EXPIRE_DATE. The token expire fields above are separate and are
     * not touched here.
     */
    public void setExpiredTime(long time) {
        mEditor.putLong(MEETING_RIGHT_EXPIRE_DATE, time);
        mEditor.commit();
    }

    public long getExpiredTime() {
        return mSP.getLong(MEETING_RIGHT_EXPIRE_DATE, 0);
    }

    public void setCapacity(int capacity) {
        mEditor.putInt(MEETING_RIGHT_CAPACITY, capacity);
        mEditor.commit();
    }

    public int getCapacity() {
        return mSP.getInt(MEETING_RIGHT_CAPACITY, 0);
    }

    /**
     * Passes null through each account setter, one commit per call. Each setter nulls its cached
     * copy and writes null for its key, so the matching getter then finds an empty cache and reads
     * the store again. Settings, meeting values, invitation url, tips and the auth-code time are
     * left as they are.
     */
    public void clearUser() {
        setCustomerPicUrl(null);
        setCustomerMobilephone(null);
        setCustomerNickName(null);
        setCustomerName(null);
        setCustomerloginName(null);
        setLastAuthCodePhone(null);

        setSubscriberId(null);
        setCustomerId(null);

        setToken(null, 0, 0);
        setRefreshToken(null, 0, 0);
    }

    /**
     * Wipes every key in the file, then resets all cached copies so the getters reload from the
     * now-empty store. The licence value is taken before the wipe and written back afterwards, so
     * that key exists again holding whatever isLicenceAgreed returned.
     */
    public void clear() {
        boolean agreed = isLicenceAgreed();
        mEditor.clear();
        mEditor.commit();
        // Without these resets, the getters would keep returning old non-empty copies, because
        // they read the store only when their copy is empty.
        mSubscriberId = mCustomerId = mCustomerName = mCustomeNickName = mCustomerPicUrl = null;
        mCustomerloginName = mCustomerMobilePhone = mToken = mRefreshToken = null;
        mLastAuthCodePhone = mInvitationUrl = mTipsAskService = null;
        mTokenExpiredTime = mRefreshTokenExpiredTime = mLastAuthCodeTime = 0;
        setLicenceAgreed(agreed);
    }

    public long getLastAuthCodeTime() {
        // Because 0 doubles as "not loaded", a stored or missing value of 0 is read from the store
        // again on every call.
        if (mLastAuthCodeTime == 0) {
            mLastAuthCodeTime = mSP.getLong(LAST_AUTHCODE_TIME, 0);
        }

        return mLastAuthCodeTime;
    }

    public void setLastAuthCodePhone(String phone) {
        mLastAuthCodePhone = phone;
        mEditor.putString(LAST_AUTHCODE_PHONE, phone);
        mEditor.commit();
    }

    public String getLastAuthCodePhone() {
        if (TextUtils.isEmpty(mLastAuthCodePhone)) {
            mLastAuthCodePhone = mSP.getString(LAST_AUTHCODE_PHONE, "");
        }

        return mLastAuthCodePhone;
    }

    public String getInvitationUrl() {
        if (TextUtils.isEmpty(mInvitationUrl)) {
            mInvitationUrl = mSP.getString(MEETING_INVICATION_URL, "");
        }

        return mInvitationUrl;
    }

    public void setInvitationUrl(String url) {
        mInvitationUrl = url;
        mEditor.putString(MEETING_INVICATION_URL, url);
        mEditor.commit();
    }

    public String getTipsAskService() {
        if (TextUtils.isEmpty(mTipsAskService)) {
            mTipsAskService = mSP.getString(MEETING_TIPS_ASK_SERVICE, "");
        }

        return mTipsAskService;
    }

    public void setTipsAskService(String tips) {
        mTipsAskService = tips;
        mEditor.putString(MEETING_TIPS_ASK_SERVICE, tips);
        mEditor.commit();
    }

    /**
     * Read straight from the store with no cache; returns 0 when unset.
     */
    public long getLastVersion() {
       return mSP.getLong(MEETING_TIPS_LAST_VERSION, 0);
    }

    public void setLastVersion(long version) {
        mEditor.putLong(MEETING_TIPS_LAST_VERSION, version);
        mEditor.commit();
    }

    /**
     * Picks the typed put from the runtime class of value. Any other type is stored as its
     * toString text: put(k, 2.5d) stores "2.5", which get can read back only with a String
     * default. A null value matches no branch and reaches value.toString(), which throws
     * NullPointerException before anything is committed.
     */
    public void put(String key, Object value) {
        if (value instanceof String) {
            mEditor.putString(key, (String)value);
        } else if (value instanceof Integer) {
            mEditor.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            mEditor.putFloat(key, (Float)value);
        } else if (value instanceof Long) {
            mEditor.putLong(key, (Long)value);
        } else {
            mEditor.putString(key, value.toString());
        }

        mEditor.commit();
    }

    /**
     * The class of defaultObject picks the typed read, so the default also sets the expected type:
     * get("k", 0) reads an int. A null default or an unlisted type such as Double returns null
     * without reading the store. A key that holds a different type makes the SharedPreferences
     * getter throw ClassCastException.
     */
    public Object get(String key, Object defaultObject){
        if (defaultObject instanceof String) {
            return mSP.getString(key, (String)defaultObject);
        } else if (defaultObject instanceof Integer) {
            return mSP.getInt(key, (Integer)defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mSP.getBoolean(key, (Boolean)defaultObject);
        } else if (defaultObject instanceof Float) {
            return mSP.getFloat(key, (Float)defaultObject);
        } else if (defaultObject instanceof Long) {
            return mSP.getLong(key, (Long)defaultObject);
        }
        return null;
    }




    /**
     * The JVM initializes this holder's static field only when getInstance first touches it,
     * giving one lazily created instance without explicit locking.
     */
    private static class SingletonHolder {
        static final SPUtil INSTANCE = new SPUtil();
    }
}
