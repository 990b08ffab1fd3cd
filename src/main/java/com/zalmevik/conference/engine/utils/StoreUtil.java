/*
 * Stores conference app settings and per-user account data in one private SharedPreferences file,
 * reached through a lazily created singleton. App-wide flags live under fixed keys. Per-user
 * values go through the inner UserInfoSession, which appends the active user id to every key so
 * several accounts can share the file. The constructor restores the saved user list, current user
 * and anonymous user, and opens a session only when a current user was saved. Until
 * loadUserInfoIfSaved or loadAnonymousUserInfoIfSaved opens a session, every per-user setter is
 * dropped and every per-user getter returns a fixed fallback.
 */
package com.zalmevik.conference.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Only getInstance and destroyInstance take a lock. Every other method reads and writes the cached
 * fields and the shared Editor without synchronization.
 */
public class StoreUtil {

    private static final String TAG = "StoreUtil";
    /**
     * File name passed to getSharedPreferences. The SharedPreferences object opened from it is
     * also handed to each UserInfoSession, so outer and per-user keys share one file.
     */
    private final String SP_NAME = "VideoConference";
    private final String LICENCE_AGREED = "licenceAgreed";
    /**
     * Key of the string set holding every user id that loadUserInfoIfSaved has registered as new.
     */
    private final String LOGIN_USER_LIST = "loginUsersIdList";
    /**
     * Key of the id whose session the constructor reopens. It is rewritten on every call to
     * loadUserInfoIfSaved.
     */
    private final String CURRENT_LOGIN_USER = "currentUserId";
    /**
     * Key of the id remembered by the first loadUserInfoIfSaved call made with anonymousId true.
     * It is written only while no anonymous id is known.
     */
    private final String ANONYMOUS_LOGIN_USER = "anonymousUser";

    /**
     * These keys, like the ones above, are used verbatim with no user suffix, so their values are
     * shared by every account.
     */
    private static final String APP_MEETING_NICK_NAME = "appMeetingNickName";
    private static final String DEVICE_ID = "deviceId";
    private static final String INVITATION_URL = "invitationUrl";
    private static final String TIP_ASK_SERVICE = "tipAskService";
    private static final String HOWLING_DETECT = "howlingDetect";
    private static final String OPEN_CAMERA = "openCamera";
    private static final String OPEN_MICROPHONE = "openMicroPhone";
    private static final String IN_MEETING = "inMeeting";
    private static final String CRASH_LEAD_TO_RECYCLE = "crashLeadToRecycle";

    /**
     * Kept until destroyInstance. The next getInstance then builds a fresh instance that reloads
     * everything from the file.
     */
    private static StoreUtil instance;
    private final SharedPreferences sharedPreference;
    /**
     * Single Editor reused by every outer setter. Each setter puts one value and commits before
     * returning.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Null when no user list has been saved yet. It may be the set returned by getStringSet, so
     * loadUserInfoIfSaved copies it before adding to it.
     */
    private Set<String> loginUsers;
    /**
     * Holds the empty string, not null, when nothing is saved, because getCurrentUserId reads with
     * an empty default.
     */
    private String currentUserId;
    private String anonymousUserId;

    /**
     * Per-user store for currentUserId or for the anonymous id. While null, per-user setters do
     * nothing and getters return "", 0, true or 1, depending on the accessor.
     */
    private UserInfoSession infoSession;

    /**
     * The context is used only on the first call, or the first call after destroyInstance. Later
     * calls return the existing instance and ignore the argument.
     */
    public static StoreUtil getInstance(Context context) {
        synchronized (StoreUtil.class) {
            if (instance == null) {
                instance = new StoreUtil(context);
            }

            return instance;
        }
    }

    /**
     * Only clears the static reference. Callers still holding the old instance keep using it, its
     * cached fields and its session.
     */
    public static void destroyInstance() {
        synchronized(StoreUtil.class) {
            if (instance != null) {
                instance = null;
            }
        }
    }

    private StoreUtil(Context context) {
        // MODE_PRIVATE restricts the file to this app. Every later read and write in this class
        // goes through this object.
        sharedPreference = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreference.edit();
        editor.apply();

        // These three getters are called for their side effect of filling the cached fields from
        // the file. Their return values are discarded.
        getLoginUsers();
        getCurrentUserId();
        getAnonymousUserId();

        // With no saved current user no session is opened, so per-user accessors return their
        // fallbacks until a user is loaded.
        if (!TextUtils.isEmpty(currentUserId)) {
            infoSession = new UserInfoSession(currentUserId, sharedPreference);
        }

        LogUtil.d(TAG, "currentUserId:", currentUserId, ", loginUsers size: ", loginUsers != null? loginUsers.size(): 0);
    }

    public boolean getLicenceAgreed() {
        return sharedPreference.getBoolean(LICENCE_AGREED, false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is stored. Every
     * setter in this class does the same, and all of them ignore the boolean result.
     */
    public void setLicenceAgreed(boolean value) {
        editor.putBoolean(LICENCE_AGREED, value);
        editor.commit();
    }

    public void setNickName(String nickName) {
        editor.putString(APP_MEETING_NICK_NAME, nickName);
        editor.commit();
    }

    public String getNickName() {
        return sharedPreference.getString(APP_MEETING_NICK_NAME, "");
    }

    public void setDeviceId(String deviceId) {
        editor.putString(DEVICE_ID, deviceId);
        editor.commit();
    }

    public String getDeviceId() {
        return sharedPreference.getString(DEVICE_ID, "");
    }

    public void setInvitationUrl(String invitationUrl) {
        editor.putString(INVITATION_URL, invitationUrl);
        editor.commit();
    }

    public String getInvitationUrl() {
        return sharedPreference.getString(INVITATION_URL, "");
    }

    public void setTipAskService(String tipAskService) {
        editor.putString(TIP_ASK_SERVICE, tipAskService);
        editor.commit();
    }

    public String gettTipAskService() {
        return sharedPreference.getString(TIP_ASK_SERVICE, "");
    }

    public void setHowlingDetect(boolean isHowlingDetect) {
        editor.putBoolean(HOWLING_DETECT, isHowlingDetect);
        editor.commit();
    }

    /**
     * Howling detection is kept under a fixed key, so it is shared across users, unlike noise
     * detection and the other audio settings stored per user.
     */
    public boolean getHowlingDetect() {
        return sharedPreference.getBoolean(HOWLING_DETECT, false);
    }

    public void setCameraOn(boolean isCameraOn) {
        editor.putBoolean(OPEN_CAMERA, isCameraOn);
        editor.commit();
    }

    /**
     * When the key was never written the camera reads as on, while getMicOn below reads as off.
     */
    public boolean getCameraOn() {
        return sharedPreference.getBoolean(OPEN_CAMERA, true);
    }

    public void setMicOn(boolean isMicOn) {
        editor.putBoolean(OPEN_MICROPHONE, isMicOn);
        editor.commit();
    }

    public boolean getMicOn() {
        return sharedPreference.getBoolean(OPEN_MICROPHONE, false);
    }

    public void setInMeeting(boolean isInMeeting) {
        editor.putBoolean(IN_MEETING, isInMeeting);
        editor.commit();
    }

    public boolean getInMeeting() {
        return sharedPreference.getBoolean(IN_MEETING, false);
    }

    public void setCrashLeadToRecycle(boolean isCrashLeadToRecycle) {
        editor.putBoolean(CRASH_LEAD_TO_RECYCLE, isCrashLeadToRecycle);
        editor.commit();
    }

    public boolean getCrashLeadToRecycle() {
        return sharedPreference.getBoolean(CRASH_LEAD_TO_RECYCLE, false);
    }

    /**
     * Makes userId the current user, opens a new session for it, and returns true when it matched
     * a saved entry. A saved id matches if it equals userId or, when anonymousId is true, equals
     * the remembered anonymous id. In both cases userId itself, not the saved id, becomes current.
     * Example: saved set {"a1"}, anonymous id "a1", call ("b2", true). It matches through the
     * anonymous rule, so "b2" becomes current, is not added to the set, and true is returned.
     */
    public boolean loadUserInfoIfSaved(String userId, boolean anonymousId) {
        //check whether loginUsers contains the input userId
        String loginUser = null;
        // Null means no user list was ever saved, so the search is skipped and userId is treated
        // as new.
        if (loginUsers != null) {
            boolean exist = false;
            Iterator<String> loginUserIterator = loginUsers.iterator();
            while (loginUserIterator.hasNext()) {
                String next = loginUserIterator.next();
                LogUtil.d(TAG, "savedUser:", next, "@userId ", userId, ",anonymous:", anonymousId);
                // With anonymousId false only an exact match counts. The loop stops at the first
                // match, so set iteration order does not change the outcome.
                if (next.equals(userId) || (anonymousId && next.equals(anonymousUserId))) {
                    loginUser = userId;
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                loginUser = null;
            }
        }

        // The unknown user is added to the saved set and then made current. The set is committed
        // before the current id, each in its own commit.
        if (loginUser == null) { //如果没找到,把新用户加入sp,并作为当前用户
            if (loginUsers == null) {
                loginUsers = new HashSet<>();
            } else {
                // the set returned by getStringSet must not be modified in place
                loginUsers = new HashSet<>(loginUsers);
            }
            loginUsers.add(userId);
            setLoginUsers(loginUsers);
            setCurrentUserId(userId);
        } else { //如果找到该用户的信息,则设置为当前用户
            // Here loginUser always equals userId, so this branch and the other one leave the same
            // current id.
            currentUserId = loginUser;
            setCurrentUserId(currentUserId);
        }

        // A new session is built on every call, even for the same user, so values cached by the
        // previous session are discarded and reread from the file.
        infoSession = new UserInfoSession(currentUserId, sharedPreference);

        // Only the first anonymous login stores its id. Later anonymous logins leave it in place
        // and can match against it in the loop above.
        if (anonymousId && TextUtils.isEmpty(anonymousUserId)) {
            setAnonymousUserId(userId); //remember the anonymous user id
        }

        LogUtil.d(TAG, "loginUser:", loginUser, ",currentUserId:", currentUserId, ", loginUsers size: ", loginUsers.size());
        // True means userId matched a saved entry. False means it was just registered.
        return loginUser != null;
    }

    /**
     * Reads the file only while the cached value is empty, so a stored empty string is looked up
     * again on each call.
     */
    private String getCurrentUserId() {
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = sharedPreference.getString(CURRENT_LOGIN_USER, "");
        }
        return currentUserId;
    }

    /**
     * Updates the cache and the file together, so getCurrentUserId does not need to reread after a
     * write.
     */
    private void setCurrentUserId(String userId) {
        currentUserId = userId;
        editor.putString(CURRENT_LOGIN_USER, userId);
        editor.commit();
    }

    /**
     * Returns null, not an empty set, when no list is saved. loadUserInfoIfSaved checks for that
     * before iterating or copying.
     */
    private Set<String> getLoginUsers() {
        if (loginUsers == null) {
            loginUsers = sharedPreference.getStringSet(LOGIN_USER_LIST, null);
        }
        return loginUsers;
    }

    private void setLoginUsers(Set<String> loginUsers) {
        this.editor.putStringSet(LOGIN_USER_LIST, loginUsers);
        editor.commit();
    }

    private String getAnonymousUserId() {
        if (TextUtils.isEmpty(anonymousUserId)) {
            anonymousUserId = sharedPreference.getString(ANONYMOUS_LOGIN_USER, "");
        }

        return anonymousUserId;
    }

    private void setAnonymousUserId(String userId) {
        anonymousUserId = userId;
        editor.putString(ANONYMOUS_LOGIN_USER, userId);
        editor.commit();
    }

    /**
     * Opens a session for the remembered anonymous id without touching currentUserId or the saved
     * list. If no anonymous id is remembered, any existing session stays open.
     */
    public void loadAnonymousUserInfoIfSaved() {
        String anonymousUserId = getAnonymousUserId();
        LogUtil.d(TAG, "loadAnonymousUserInfoIfSaved:", anonymousUserId);

        if (!TextUtils.isEmpty(anonymousUserId)) {
            infoSession = new UserInfoSession(anonymousUserId, sharedPreference);
        }
    }

    /**
     * This and every per-user accessor below delegate to infoSession. Setters are silently dropped
     * while it is null.
     */
    public void setOAAccount(String oaAccount) {
        if (infoSession != null) {
            infoSession.setOAAccount(oaAccount);
        }
    }

    public String getOAAccount() {
        if (infoSession != null) {
            return infoSession.getOAAccount();
        } else {
            return "";
        }
    }

    public void setPhone(String phone) {
        if (infoSession != null) {
            infoSession.setPhone(phone);
        }
    }

    public String getPhone() {
        if (infoSession != null) {
            return infoSession.getPhone();
        } else {
            return "";
        }
    }

    public void setSubscriberId(String subscriberId) {
        if (infoSession != null) {
            infoSession.setSubscriberId(subscriberId);
            LogUtil.d(TAG, "set subscriberId:", subscriberId);
        }
    }

    /**
     * Returns "" with no session. With a session the result comes from its cache or the file, and
     * after clearUser it is "" rather than null, because the session rereads the removed key with
     * an empty default.
     */
    public String getSubscriberId() {
        String subscriberId = "";
        if (infoSession != null) {
            subscriberId = infoSession.getSubscriberId();
            LogUtil.d(TAG, "get subscriberId:", subscriberId);
        }

        return subscriberId;
    }

    public void setCustomerId(String customerId) {
        if (infoSession != null) {
            infoSession.setCustomerId(customerId);
            LogUtil.d(TAG, "set customerId:", customerId);
        }
    }

    public String getCustomerId() {
        String customerId = "";
        if (infoSession != null) {
            customerId = infoSession.getCustomerId();
            LogUtil.d(TAG, "get customerId:", customerId);
        }

        return customerId;
    }

    public void setCustomerName(String customerName) {
        if (infoSession != null) {
            infoSession.setCustomerName(customerName);
            LogUtil.d(TAG, "set customerName:", customerName);
        }
    }

    public String getCustomerName() {
        String customerName = "";
        if (infoSession != null) {
            customerName = infoSession.getCustomerName();
            LogUtil.d(TAG, "get customerName:", customerName);
        }

        return customerName;
    }

    public void setCustomerPicUrl(String customerPicUrl) {
        if (infoSession != null) {
            infoSession.setCustomerPicUrl(customerPicUrl);
        }
    }

    public String getCustomerPicUrl() {
        if (infoSession != null) {
            return infoSession.getCustomerPicUrl();
        } else {
            return "";
        }
    }

    public void setLoginName(String loginName) {
        if (infoSession != null) {
            infoSession.setLoginName(loginName);
        }
    }

    public String getCustomerLoginName() {
        if (infoSession != null) {
            return infoSession.getCustomerLoginName();
        } else {
            return "";
        }
    }

    public void setCustomerNickname(String customerNickname) {
        if (infoSession != null) {
            infoSession.setCustomerNickname(customerNickname);
            LogUtil.d(TAG, "set customerNickname:", customerNickname);
        }
    }

    public String getCustomerNickName() {
        String customerNickName = "";
        if (infoSession != null) {
            customerNickName = infoSession.getCustomerNickName();
            LogUtil.d(TAG, "get customerNickname:", customerNickName);
        }

        return customerNickName;
    }

    /**
     * Passes the arguments through unchanged. UserInfoSession turns issuedTime and validPeriod
     * into the stored expiry.
     */
    public void setToken(String token, long issuedTime, long validPeriod) {
        if (infoSession != null) {
            infoSession.setToken(token, issuedTime, validPeriod);
            LogUtil.d(TAG, "set token");
        }
    }

    public String getToken() {
        String token = "";
        if (infoSession != null) {
            token = infoSession.getToken();
            LogUtil.d(TAG, "get token");
        }

        return token;
    }

    public void setRefreshToken(String refreshToken, long issuedTime, long validPeriod) {
        if (infoSession != null) {
            infoSession.setRefreshToken(refreshToken, issuedTime, validPeriod);
            LogUtil.d(TAG, "set refreshToken");
        }
    }

    public String getRefreshToken() {
        String refreshToken = "";
        if (infoSession != null) {
            refreshToken = infoSession.getRefreshToken();
            LogUtil.d(TAG, "get refreshToken");
        }

        return refreshToken;
    }

    public void setMeetingId(String meetingId) {
        if (infoSession != null) {
            infoSession.setMeetingId(meetingId);
            LogUtil.d(TAG, "get roomId:", meetingId);
        }
    }

    public String getMeetingId() {
        String roomId = "";
        if (infoSession != null) {
            roomId = infoSession.getMeetingId();
            LogUtil.d(TAG, "get roomId:", roomId);
        }

        return roomId;
    }

    /**
     * This and the company, right, expiry and capacity getters below return 0 both with no session
     * and when the session has no stored value.
     */
    public void setCompanyId(int companyId) {
        if (infoSession != null) {
            infoSession.setCompanyId(companyId);
        }
    }

    public int getCompanyId() {
        return infoSession != null? infoSession.getCompanyId() : 0;
    }

    public void setCompanyName(String companyName) {
        if (infoSession != null) {
            infoSession.setCompanyName(companyName);
        }
    }

    public String getCompanyName() {
        if (infoSession != null) {
            return infoSession.getCompanyName();
        } else {
            return "";
        }
    }

    public void setRightType(int rightType) {
        if (infoSession != null) {
            infoSession.setRightType(rightType);
        }
    }

    public int getRightType() {
        return infoSession != null? infoSession.getRightType() : 0;
    }

    public void setRightId(int rightId) {
        if (infoSession != null) {
            infoSession.setRightId(rightId);
        }
    }

    public int getRightId() {
        return infoSession != null? infoSession.getRightId() : 0;
    }

    public void setExpiredTime(long expiredTime) {
        if (infoSession != null) {
            infoSession.setExpiredTime(expiredTime);
        }
    }

    public long getExpiredTime() {
        return infoSession != null? infoSession.getExpiredTime() : 0;
    }

    public void setCapacity(int capacity) {
        if (infoSession != null) {
            infoSession.setCapacity(capacity);
        }
    }

    public int getCapacity() {
        return infoSession != null ? infoSession.getCapacity() : 0;
    }

    public void setNoiseDetect(boolean noiseDetect) {
        if (infoSession != null) {
            infoSession.setNoiseDetect(noiseDetect);
        }
    }

    /**
     * With no session this returns true, but an open session with no stored value reads false. The
     * result for a never-set user therefore depends on whether a session is open. Voice gain, echo
     * cancel, high definition and save chat behave the same way.
     */
    public boolean getNoiseDetect() {
        return infoSession != null ? infoSession.getNoiseDetect() : true;
    }

    public void setVoiceGain(boolean voiceGain) {
        if (infoSession != null) {
            infoSession.setVoiceGain(voiceGain);
        }
    }

    public boolean getVoiceGain() {
        return infoSession != null ? infoSession.getVoiceGain() : true;
    }

    public void setEchoCancel(boolean echoCancel) {
        if (infoSession != null) {
            infoSession.setEchoCancel(echoCancel);
        }
    }

    public boolean getEchoCancel() {
        return infoSession != null ? infoSession.getEchoCancel() : true;
    }

    public void setHighDefinition(boolean highDefinition) {
        if (infoSession != null) {
            infoSession.setHighDefinition(highDefinition);
        }
    }

    public boolean getHighDefinition() {
        return infoSession != null ? infoSession.getHighDefinition() : true;
    }

    public void setAllowRemoveMute(boolean allowRemoveMute) {
        if (infoSession != null) {
            infoSession.setAllowRemoveMute(allowRemoveMute);
        }
    }

    /**
     * Here the no-session fallback and the session default for a missing value are both true, as
     * they are for the in/out hint and direct screen sharing.
     */
    public boolean getAllowRemoveMute() {
        return infoSession != null ? infoSession.getAllowRemoveMute() : true;
    }

    public boolean getHintMeetingInOut() {
        return infoSession != null ? infoSession.getHintMeetingInOut() : true;
    }

    public void setHintMeetingInOut(boolean hint) {
        if (infoSession != null) {
            infoSession.setHintMeetingInOut(hint);
        }

    }

    public void setSaveChat(boolean saveChat) {
        if (infoSession != null) {
            infoSession.setSaveChat(saveChat);
        }
    }

    public boolean getSaveChat() {
        return infoSession != null ? infoSession.getSaveChat() : true;
    }

    public void setShareScreenDirectly(boolean shareScreenDirectly) {
        if (infoSession != null) {
            infoSession.setShareScreenDirectly(shareScreenDirectly);
        }
    }

    public boolean getShareScreenDirectly() {
        return infoSession != null ? infoSession.getShareScreenDirectly() : true;
    }

    public void setMuteMode(int muteMode) {
        if (infoSession != null) {
            infoSession.setMuteMode(muteMode);
        }
    }
    public int getMuteMode() {
        return infoSession != null ? infoSession.getMuteMode() : 1;
    }

    /**
     * Stores value with the editor method matching its runtime type, then commits. Any other type
     * is stored as its toString text and reads back only as a String. A null value matches no
     * instanceof test and reaches value.toString(), which throws NullPointerException. The key is
     * used as given, with no user suffix.
     */
    public void put(String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        editor.commit();
    }

    /**
     * To get value
     * @param key
     * @param defaultObject
     * @return the value that got
     */
    public Object get(String key, Object defaultObject) {
        // The runtime type of defaultObject picks the typed getter, so it must match the type the
        // key was written with, or SharedPreferences throws ClassCastException. Example: after
        // put("k", 5L), get("k", 0L) returns 5L, but get("k", 0) throws. A null default or any
        // other type returns null without reading.
        if (defaultObject instanceof String) {
            return sharedPreference.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreference.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreference.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreference.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreference.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * Removes the session user's picture, nicknames, login name, ids and tokens by writing null,
     * which SharedPreferences treats as removing the key. The token expiry is written as 0. OA
     * account, phone, meeting, right and setting values are kept. With no session each call is
     * dropped.
     */
    public void clearUser(){
        setCustomerPicUrl(null);
        setCustomerNickname(null);
        setCustomerName(null);
        setLoginName(null);
        setSubscriberId(null);
        setCustomerId(null);
        setToken(null,0,0);
        setRefreshToken(null,0,0);
    }

    /**
     * To clear all value
     */
    public void clear() {
        // Empties the whole file: app flags, the saved user list, and every user's entries. The
        // cached fields of this instance and of its session are not reset, so cached values can
        // still be returned afterwards.
        editor.clear();
        editor.commit();
        editor.commit();
    }

    public void switchUser(String userId) {

    }

    /**
     * Per-user view of the shared file. Each key is its constant followed by userId, for example
     * "token" + "u42" gives "tokenu42". String getters cache non-empty values, and boolean getters
     * cache after the first read. Once a value is cached, later writes made through another object
     * are not seen here.
     */
    private class UserInfoSession {
        private final String OA_ACCOUNT = "oaAccount";
        private final String PHONE = "phone";
        private final String SUBSCRIBER_ID = "subscriberId";
        private final String CUSTOMER_ID = "customerId";
        private final String CUSTOMER_NAME = "customerName";
        private final String SESSION_ID = "sessionId";
        private final String TOKEN = "token";
        private final String EXPIRED_TIME = "expiredTime";
        private final String REFRESH_TOKEN = "refreshToken";
        private final String R_TOKEN_EXPIRED_TIME = "rTokenExpiredTime";
        private final String CUSTOMER_LOGIN_NAME = "loginName";
        private final String CUSTOMER_PIC_URL = "customerPicUrl";
        private final String CUSTOMER_NICK_NAME = "nickName";
        private final String MEETING_NICKNAME = "meetingNickname";
        private final String MEETING_ROOM_ID = "meetingRoomId";
        private final String MEETING_COMPANY_ID = "meetingCompanyId";
        private final String MEETING_COMPANY_NAME = "meetingCompanyName";
        private final String MEETING_RIGHT_TYPE = "meetingRightType";
        private final String MEETING_RIGHT_ID = "meetingRightId";
        private final String MEETING_RIGHT_EXPIRE_DATE = "meetingRightExpireDate";
        private final String MEETING_RIGHT_CAPACITY = "meetingRightCapacity";

        //以下为设置信息
        private final String MUTE_MODE = "muteMode";
        private final String HINTMEETINGINOUT = "hintMeetingInOut";
        private final String ALLOWREMOVEMUTE = "allowRemoveMute";
        private final String SAVECHAT = "saveChat";
        private final String NOISE_DETECT = "noiseDetect";
        private final String VOICE_GAIN = "voiceGain";
        private final String ECHO_CANCEL = "echoCancel";
        private final String HIGH_DEFINITION = "highDefinition";
        private final String SHARESCREENDIRECTLY = "shareScreenDirectly";

        private String subscriberId;
        private String customerId;
        private String customerName;
        private String token;
        private long tokenExpiredTime = 0;
        private String refreshToken;
        private long refreshTokenExpiredTime = 0;
        private String customerLoginName;
        private String customerPicUrl;
        private String customerNickname;

        private Boolean micStatus = null;// MIC状态
        private Boolean cameraStatus = null; // Camera状态

        /**
         * Boxed so that null can mean not yet read. Each getter loads its value from the file once
         * and then answers from the field.
         */
        private Boolean mHintMeetingInOut = null;
        private Boolean mAllowRemoveMute = null;
        private Boolean mSaveChat = null;
        private Boolean mHowlingDetect = null;
        private Boolean mNoiseDetect = null;
        private Boolean mVoiceGain = null;
        private Boolean mEchoCancel = null;
        private Boolean mHighDefinition = null;
        private Boolean mShareScreenDirectly = null;
        /**
         * -1 means not yet read. A stored -1 is therefore read from the file again on every call.
         */
        private int mMuteMode = -1;

        private final String userId;
        private final SharedPreferences sharedPreference;
        private final SharedPreferences.Editor editor;

        /**
         * Uses the outer SharedPreferences but its own Editor, so its commits are separate from
         * those of the outer class.
         */
        UserInfoSession(String userId, SharedPreferences sharedPreference) {
            this.userId = userId;
            this.sharedPreference = sharedPreference;
            editor = this.sharedPreference.edit();
            editor.apply();
        }

            public void setOAAccount(String oaAccount) {
            // OA account and phone are not cached. Each get reads the file directly.
            this.editor.putString(OA_ACCOUNT + userId, oaAccount);
            editor.commit();
        }

        public String getOAAccount() {
            return sharedPreference.getString(OA_ACCOUNT + userId, "");
        }

        public void setPhone(String phone) {
            this.editor.putString(PHONE + userId, phone);
            editor.commit();
        }

        public String getPhone() {
            return sharedPreference.getString(PHONE + userId, "");
        }

        public void setSubscriberId(String subscriberId) {
            this.subscriberId = subscriberId;
            this.editor.putString(SUBSCRIBER_ID + userId, subscriberId);
            editor.commit();
        }

        public String getSubscriberId() {
            // Only non-empty values are cached. An empty or missing value is looked up again on
            // every call, and a missing one yields "".
            if (TextUtils.isEmpty(subscriberId)) {
                subscriberId = sharedPreference.getString(SUBSCRIBER_ID + userId, "");
            }

            return subscriberId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
            this.editor.putString(CUSTOMER_ID + userId, customerId);
            editor.commit();
        }

        public String getCustomerId() {
            if (TextUtils.isEmpty(customerId)) {
                customerId = sharedPreference.getString(CUSTOMER_ID + userId, "");
            }

            return customerId;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
            this.editor.putString(CUSTOMER_NAME + userId, customerName);
            editor.commit();
        }

        public String getCustomerName() {
            if (TextUtils.isEmpty(customerName)) {
                customerName = sharedPreference.getString(CUSTOMER_NAME + userId, "");
            }

            return customerName;
        }

        public void setCustomerPicUrl(String customerPicUrl) {
            this.customerPicUrl = customerPicUrl;
            this.editor.putString(CUSTOMER_PIC_URL + userId, customerPicUrl);
            editor.commit();
        }

        public String getCustomerPicUrl() {
            if(TextUtils.isEmpty(customerPicUrl)){
                customerPicUrl = sharedPreference.getString(CUSTOMER_PIC_URL + userId, "");
            }
            return customerPicUrl;
        }

        public void setLoginName(String loginName) {
            this.customerLoginName = loginName;
            this.editor.putString(CUSTOMER_LOGIN_NAME + userId, loginName);
            editor.commit();
        }

        public String getCustomerLoginName() {
            if (TextUtils.isEmpty(customerLoginName)) {
                customerLoginName = sharedPreference.getString(CUSTOMER_LOGIN_NAME + userId, "");
            }
            return customerLoginName;
        }

        public void setCustomerNickname(String nickname) {
            this.customerNickname = nickname;
            this.editor.putString(CUSTOMER_NICK_NAME + userId, nickname);
            editor.commit();
        }

        public String getCustomerNickName() {
            if (TextUtils.isEmpty(customerNickname)) {
                customerNickname = sharedPreference.getString(CUSTOMER_NICK_NAME + userId, "");
            }
            return customerNickname;
        }

        /**
         * Stores the token and an expiry of currentTime plus two thirds of the validity period, in
         * whatever unit the caller uses. The in-memory fields are updated before the single
         * commit.
         */
        public void setToken(String token, long currentTime, long expiredTime) {
            this.editor.putString(TOKEN + userId, token);
            // Multiplication runs before integer division. Example: currentTime 1000, period 3000
            // gives 1000 + 6000 / 3 = 3000. A period of 100 adds 66, and a period above
            // Long.MAX_VALUE / 2 overflows in the doubling.
            expiredTime = currentTime + (2 * expiredTime) / 3;
            this.editor.putLong(EXPIRED_TIME + userId, expiredTime);

            this.token = token;
            this.tokenExpiredTime = expiredTime;

            editor.commit();
        }

        public String getToken() {
            if (TextUtils.isEmpty(token)) {
                token = sharedPreference.getString(TOKEN + userId, "");
            }
            return token;
        }

        /**
         * No two-thirds scaling is applied here, unlike setToken.
         */
        public void setRefreshToken(String refreshToken, long currentTime, long expiredTime) {
            this.refreshToken = refreshToken;
            this.refreshTokenExpiredTime = currentTime + expiredTime;
            this.editor.putString(REFRESH_TOKEN + userId, refreshToken);
            this.editor.putLong(R_TOKEN_EXPIRED_TIME + userId, expiredTime);
            editor.commit();
        }

        public String getRefreshToken() {
            if (TextUtils.isEmpty(refreshToken)) {
                refreshToken = sharedPreference.getString(REFRESH_TOKEN + userId, "");
            }
            return refreshToken;
        }
        /**
         * Meeting and right values below are not cached. Each get reads the file, returning "" or
         * 0 when absent.
         */
        public void setMeetingId(String roomId) {
            this.editor.putString(MEETING_ROOM_ID + userId, roomId);
            editor.commit();
        }

        public String getMeetingId() {
            return sharedPreference.getString(MEETING_ROOM_ID + userId, "");
        }

        public void setCompanyId(int companyId) {
            this.editor.putInt(MEETING_COMPANY_ID + userId, companyId);
            editor.commit();
        }

        public int getCompanyId() {
            return sharedPreference.getInt(MEETING_COMPANY_ID + userId, 0);
        }

        public void setCompanyName(String nickname) {
            this.editor.putString(MEETING_COMPANY_NAME + userId, nickname);
            editor.commit();
        }

        public String getCompanyName() {
            return sharedPreference.getString(MEETING_COMPANY_NAME + userId, "");
        }

        public void setRightType(int rightType) {
            this.editor.putInt(MEETING_RIGHT_TYPE + userId, rightType);
            editor.commit();
        }

        public int getRightType() {
            return sharedPreference.getInt(MEETING_RIGHT_TYPE + userId, 0);
        }

        public void setRightId(int rightId) {
            this.editor.putInt(MEETING_RIGHT_ID + userId, rightId);
            editor.commit();
        }

        public int getRightId() {
            return sharedPreference.getInt(MEETING_RIGHT_ID + userId, 0);
        }

        public void setExpiredTime(long expiredTime) {
            this.editor.putLong(MEETING_RIGHT_EXPIRE_DATE + userId, expiredTime);
            editor.commit();
        }

        public long getExpiredTime() {
            return sharedPreference.getLong(MEETING_RIGHT_EXPIRE_DATE + userId, 0);
        }

        public void setCapacity(int capacity) {
            this.editor.putInt(MEETING_RIGHT_CAPACITY + userId, capacity);
            editor.commit();
        }

        public int getCapacity() {
            return sharedPreference.getInt(MEETING_RIGHT_CAPACITY + userId, 0);
        }




        public void setNoiseDetect(boolean noiseDetect) {
            this.mNoiseDetect = noiseDetect;
            this.editor.putBoolean(NOISE_DETECT + userId, noiseDetect);
            editor.commit();
        }

        /**
         * Cached after the first read whatever its value, so only setNoiseDetect on this session
         * changes what later calls return. A missing key reads false.
         */
        public boolean getNoiseDetect() {
            if(mNoiseDetect == null ){
            mNoiseDetect = sharedPreference.getBoolean(NOISE_DETECT + userId, false);
            }
            return mNoiseDetect;
        }

        public void setVoiceGain(boolean voiceGain) {
            this.mVoiceGain = voiceGain;
            this.editor.putBoolean(VOICE_GAIN + userId, voiceGain);
            editor.commit();
        }

        public boolean getVoiceGain() {
            if(mVoiceGain == null){
                mVoiceGain = sharedPreference.getBoolean(VOICE_GAIN + userId, false);
            }
            return mVoiceGain;
        }

        public void setEchoCancel(boolean echoCancel) {
            this.mEchoCancel = echoCancel;
            this.editor.putBoolean(ECHO_CANCEL + userId, echoCancel);
            editor.commit();
        }

        public boolean getEchoCancel() {
            if( mEchoCancel == null ){
                mEchoCancel = sharedPreference.getBoolean(ECHO_CANCEL + userId, false);
            }
            return mEchoCancel;
        }

        public void setHighDefinition(boolean highDefinition) {
            this.mHighDefinition = highDefinition;
            this.editor.putBoolean(HIGH_DEFINITION + userId, highDefinition);
            editor.commit();
        }

        public boolean getHighDefinition() {
            if(mHighDefinition == null){
                mHighDefinition = sharedPreference.getBoolean(HIGH_DEFINITION + userId, false);
            }

            return mHighDefinition;
        }

        public void setShareScreenDirectly(boolean directly) {
            this.mShareScreenDirectly = directly;
            this.editor.putBoolean(SHARESCREENDIRECTLY + userId, directly);
            editor.commit();
        }

        public boolean getShareScreenDirectly() {
            if(mShareScreenDirectly == null){
                mShareScreenDirectly = sharedPreference.getBoolean(SHARESCREENDIRECTLY + userId, true); //default true
            }

            return mShareScreenDirectly;
        }

        public void setAllowRemoveMute(boolean allowRemoveMute) {
            this.mAllowRemoveMute = allowRemoveMute;
            this.editor.putBoolean(ALLOWREMOVEMUTE + userId, allowRemoveMute);
            editor.commit();
        }

        public boolean getAllowRemoveMute() {
            if (mAllowRemoveMute == null) {
                mAllowRemoveMute = sharedPreference.getBoolean(ALLOWREMOVEMUTE + userId, true);
            }
            return mAllowRemoveMute;
        }

        public void setHintMeetingInOut(boolean hint) {
            this.mHintMeetingInOut = hint;
            this.editor.putBoolean(HINTMEETINGINOUT + userId, hint);
            editor.commit();
        }

        /**
         * A missing key reads true here, unlike noise detection, voice gain, echo cancel, high
         * definition and save chat.
         */
        public boolean getHintMeetingInOut() {
            if(mHintMeetingInOut == null){
                mHintMeetingInOut = sharedPreference.getBoolean(HINTMEETINGINOUT + userId, true);
            }

            return mHintMeetingInOut;
        }

        public void setSaveChat(boolean saveChat) {
            this.mSaveChat = saveChat;
            this.editor.putBoolean(SAVECHAT + userId, saveChat);
            editor.commit();
        }

        public boolean getSaveChat() {
            if(mSaveChat == null ){
                mSaveChat = sharedPreference.getBoolean(SAVECHAT + userId, false);
            }
            return mSaveChat;

        }

        public void setMuteMode(int muteMode) {
            this.mMuteMode = muteMode;
            this.editor.putInt(MUTE_MODE + userId, muteMode);
            editor.commit();
        }
        /**
         * When nothing is stored the result is 1, the same value the outer getMuteMode returns
         * without a session.
         */
        public int getMuteMode() {
            if (mMuteMode == -1 ) {
                mMuteMode = sharedPreference.getInt(MUTE_MODE + userId, 1);
            }
            return mMuteMode;

        }

        /**
         * Same type dispatch as the outer put, but the key is used exactly as given. No userId
         * suffix is appended, so the value lands in the namespace shared by all users.
         */
        public void put(String key, Object value) {
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }

            editor.commit();
        }

        /**
         * To get value
         * @param key
         * @param defaultObject
         * @return the value that got
         */
        public Object get(String key, Object defaultObject) {
            // As in the outer get, the key is used verbatim with no user suffix, and a default of
            // a mismatched type makes SharedPreferences throw ClassCastException.
            if (defaultObject instanceof String) {
                return sharedPreference.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sharedPreference.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sharedPreference.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sharedPreference.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sharedPreference.getLong(key, (Long) defaultObject);
            } else {
                return null;
            }
        }
    }
}
