/*
 * Runs one conference session on Android by pairing a meeting-signalling client (mSignal) with a
 * real-time media engine (mEngine), and this same object receives the callbacks of both. A join
 * goes from request, to signalling answer, to a password join plus engine room entry, to the
 * joined-meeting roster. Two state fields guarded by mStateLock track this: mSignalStatus for
 * signalling and mRtcStatus for media. The roster lives in the model's adder list, while
 * mPendingCustomers holds users whose stream state arrived before they were listed, or who must
 * survive a rejoin. Results reach the app through single-slot callbacks and through listener
 * lists, each locked on itself while it is changed or iterated.
 */
package com.zalmevik.conference.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.MessageParser;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudStreamParameters;
import com.zalmevik.zalnovia.android.kit.HiCloudUserInfo;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class is at once a subclass of the signalling callback and an engine event handler, so
 * signalling and engine events that reach this object land in the overrides below; the constructor
 * registers it with both.
 */
@SuppressWarnings("unused")
public class ConferenceManager extends IMtgSignalCallback implements HiCloudRTCEventHandler
{
    public static final int MEETING_ERROR = 0;

    public static final int MEETING_CREATE_NEW = 1;

    public static final int MEETING_CONNECT_LOST = 2;

    public static final int MEETING_DISCONNECT = 3;

    public static final int MORE_THAN_MUTE = 6;

    /**
     * Device type sent in every customer info built here and folded into the local RTC user id; it
     * is a mutable static, so a change affects all later joins in the process.
     */
    public static int DEVICE_TYPE = 1;

    private static final String TAG = "ConferenceManager";

    /**
     * Layer table applied when high resolution is on; it differs from the 720 table only in its
     * sixth and seventh entries, which match the "1920X1080" capture string chosen in
     * setParameters.
     */
    private static final int TV_LAYER_PARAMETER[] = {640, 360, 16, 150000, 600000, 1920, 1080, 16, 400000, 2000000};

    /**
     * Layer table applied when high resolution is off; its sixth and seventh entries match the
     * "1280X720" capture string.
     */
    private static final int TV_LAYER_720_PARAMETER[] = {640, 360, 16, 150000, 600000, 1280, 720, 16, 400000, 2000000};

    private Context mContext;

    /**
     * Detail of a failed request with methodId 20 that arrived while no ConferenceCallback was
     * set; setConferenceCallback replays it once and resets it, so 0 means nothing is waiting.
     */
    private int leaveMeetingDetial = 0;

    private ConferenceCallback callback;

    /**
     * Number of video layers last reported per RTC user id by onUserVideoAvailable;
     * updateRemoteVideo clamps requested layers against it.
     */
    public HashMap<String, Integer> mRemoteUserVideoLayer = new HashMap<>();

    private ConferenceJoinCallback mJoinCallback;

    private DeviceChangeCallback mDeviceChangeCallback;

	private ConferenceDataCallback conferenceDataCallback;

	private ConferenceInvitationCallBack conferenceInvitationCallBack;

	private AppointmentMeetingMessageCallback appointmentMeetingCallback;

	private ShortUrlCallback mShortUrlCallback;

    /**
     * Meeting info from the signalling answer in onRequestMeeting; onJoinedMeeting reads its
     * service id and key, so it must be set before that callback runs.
     */
    private Parameter.MeetingInfo meetingInfo;

    /**
     * Shared session model holding the roster (adder list), meeting settings and the sub-stream
     * and share owners; getModel returns this same instance.
     */
    private final ConferenceModel mModel = new ConferenceModel();

    /**
     * Chat history of the current session, appended by onUserMessage and cleared by exitMeeting;
     * getMessageList hands out this same list, and no lock guards it.
     */
    private final List<ConferenceChatMessage> mMessageList = new ArrayList<>();

    /**
     * True from startLocalAudio until stopLocalAudio, and reset by onRequestMeeting for each new
     * room; muteLocalAudio uses it to choose between muting running capture and starting capture.
     */
    private boolean mOpenAudio = false;

    private final IMtgSignal mSignal;

    private final IHiCloudRTCEngine mEngine;

    /**
     * Guards mSignalStatus, mRtcStatus and the join and leave transitions; several handlers call
     * listeners while holding it.
     */
    private final Object mStateLock = new Object();

    /**
     * Chat listeners; add, remove and dispatch all synchronize on the list itself.
     */
    private final List<ConferenceChatCallback> mChatCallbacks = new ArrayList<>();

    private final List<UserChangeEvent> mUserCallbacks = new ArrayList<>();

    /**
     * Device listeners keyed by their hashCode, so registering one listener twice keeps a single
     * entry, and two listeners with equal hash codes replace each other.
     */
    private final Map<Integer, DeviceChangeCallback> mDeviceChangeCallbacks = new HashMap<>();

    /**
     * Signalling progress: Idle, then Joining once requestMeeting is accepted, Authenticated after
     * the password join in onRequestMeeting, and Meeting after onJoinedMeeting. exitMeeting, join
     * failures and event code 14 return it to Idle.
     */
    private SignalStatus mSignalStatus = SignalStatus.Idle;

    /**
     * Media progress: Ready after onEnterRoom, Idle after onExitRoom, Error on the two fatal
     * engine errors, and Duplex when a first frame arrives in Tx or Rx; chatTo sends only in
     * Ready, Tx, Rx or Duplex.
     */
    private RtcStatus mRtcStatus = RtcStatus.Idle;

    private int mUserId;

    private String mDeviceId;

    /**
     * RTC user id of the local participant, built from the device id, DEVICE_TYPE and user id
     * passed to the join; the engine room is entered under it, and addUser compares against it to
     * flag the local roster entry.
     */
    private String mRtcId;

    private String mMeetingId;

    /**
     * The first getMeetingInvitation call of this instance passes true to the signalling client,
     * and every later call passes false; isUserInfoFirstRequest does the same for getUserInfo.
     */
    private boolean isInvitationFirstRequest = true;

    private boolean isUserInfoFirstRequest = true;

    /**
     * Customers keyed by RTC user id that are not yet in the rebuilt roster: the local user added
     * before the join completes, users whose audio or video state arrived first through
     * findCustomer, and roster copies saved before a rebuild. addUser takes their camera and voice
     * status and removes them. A concurrent map lets engine and signalling callbacks touch it
     * without an extra lock.
     */
    private Map<String, Customer> mPendingCustomers = new ConcurrentHashMap<>();

    /**
     * Posts to the main looper; broadcastRightLeaveEvent uses it so that privilege broadcasts
     * reach listeners on the UI thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps only the application context. It initialises the signalling client in the app's files
     * directory and registers with it, then obtains the shared engine, registers as its handler,
     * sets debug logging to a file in that directory and pushes the preference-based parameters.
     * setParameters runs last because it needs mEngine to be assigned.
     */
    public ConferenceManager(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mSignal = IMtgSignal.getMtgSinalInstance();
        //初始化入会sdk
        String initPath = context.getFilesDir().getAbsolutePath();
        String logPath = initPath + "/HiConferenceLog.txt";
        LogUtil.i(TAG, "init filePath:",initPath);
        mSignal.init(initPath);
        mSignal.setCallback(this);
        mEngine = IHiCloudRTCEngine.sharedInstance(context);
        mEngine.addCallback(this);
        mEngine.setLogLevel(HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelDebug);
        mEngine.setLogDirPath(logPath);
        setParameters();
    }

    /**
     * A later join started from Idle replaces this with the callback passed to that join.
     */
    public void setJoinCallback(ConferenceJoinCallback callback) {
        mJoinCallback = callback;
    }

    /**
     * Builds the parameter object through getPublicParameter, so it uses the customer id,
     * subscriber id and token stored in SPUtil at the time of the call; store those first.
     */
    public void setPublicParameter(String password) {
        LogUtil.i(TAG, "setPublicParameter:", password);
        mSignal.setPublicParameter(getPublicParameter(password), false);
    }

    public void releaseMemory(int level) {
        LogUtil.d(TAG, "setPublicParameter:", level);
        mSignal.releaseMemory(level);
    }

    /**
     * Rebuilds the whole engine parameter set from fixed values plus four preferences (howling
     * detection, language gain, echo cancellation, high resolution) and applies it; calling it
     * again after a preference changes pushes the new values.
     */
    public void setParameters() {
        HiCloudRTCParameters parameters = new HiCloudRTCParameters();
        parameters.setBoolean(9, true);
        parameters.setBoolean(6, true);
        parameters.setBoolean(7, false);
        parameters.setBoolean(10,
                SPUtil.getInstance().isHowlingDetection());
        parameters.setBoolean(3,
                SPUtil.getInstance().isLanguageGain());
        parameters.setBoolean(4,
                SPUtil.getInstance().isEchoCancellation());

        parameters.setInteger(103, 400);
        parameters.setInteger(104,2000);
        parameters.setInteger(102,15);
        // One flag selects both the capture size string and the layer table, which keeps them
        // consistent: true gives "1920X1080" with TV_LAYER_PARAMETER, false gives "1280X720" with
        // TV_LAYER_720_PARAMETER.
        boolean isHeightResolution = SPUtil.getInstance().isHeightResolution();
        parameters.setString(202, isHeightResolution
                ? "1920X1080" : "1280X720");
        LogUtil.i(TAG, "setParameters:   isHighResolution :", isHeightResolution);
        parameters.setInteger(105, 16000);
        // video layer table matching the selected resolution
        parameters.setArrayParameters(301, isHeightResolution
                ? TV_LAYER_PARAMETER : TV_LAYER_720_PARAMETER);
        mEngine.setParameters(parameters);
    }

    /**
     * Company and subscriber ids are stored as strings and converted with NumberUtil.str2Int;
     * device, package, version, model and token values are read from BaseUtil and SPUtil when the
     * call is made.
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String password) {
        final String companyId = SPUtil.getInstance().getCustomerId();
        final String subscriberId = SPUtil.getInstance().getSubscriberId();
        Parameter.MeetingPublicParameter parameter = new Parameter.MeetingPublicParameter(
                NumberUtil.str2Int(companyId),
                NumberUtil.str2Int(subscriberId),
                BaseUtil.getDeviceId(),
                0,
                BaseUtil.getPkgName(),
                BaseUtil.getVersionName(),
                BaseUtil.getVersionCode(),
                "t.54.01.000.001",
                password,
                BaseUtil.getDeviceModel(),
                SPUtil.getInstance().getToken());
        LogUtil.i(TAG, "getPublicParameter license:", password);
        return parameter;
    }

    /**
     * Setting a non-null callback replays, once, a join failure that arrived while no callback was
     * set (see leaveMeetingDetial); passing null keeps the stored detail for a later callback.
     */
    public void setConferenceCallback(ConferenceCallback cb) {
        LogUtil.i(TAG, "setConferenceCallback  leaveMeetingDetial", leaveMeetingDetial);
        callback = cb;
        if (leaveMeetingDetial != 0 && null != cb) {
            cb.onJoinedMeetingFailed(leaveMeetingDetial);
            leaveMeetingDetial = 0;
        }
    }

    /**
     * A null listener is ignored.
     */
    public void setDeviceChangeCallback(DeviceChangeCallback listener) {
        synchronized (mDeviceChangeCallbacks) {
            if (listener != null) {
                mDeviceChangeCallbacks.put(listener.hashCode(), listener);
                LogUtil.i(TAG, "devicesChangeListener Size : ", mDeviceChangeCallbacks.size());

            }
        }
    }

    /**
     * Removal looks up by hashCode, so it removes whichever listener is stored under that hash.
     */
    public void removeDeviceChangeCallback(DeviceChangeCallback listener) {
        synchronized (mDeviceChangeCallbacks) {
            if (listener != null) {
                mDeviceChangeCallbacks.remove(listener.hashCode());
                LogUtil.i(TAG, "devicesChangeListener Size : ", mDeviceChangeCallbacks.size());
            }
        }
    }

    public void setConferenceDataCallback(ConferenceDataCallback conferenceDataCallback) {
        this.conferenceDataCallback = conferenceDataCallback;
    }

	public void setConferenceInvitationCallBack(ConferenceInvitationCallBack conferenceInvitationCallBack) {
		this.conferenceInvitationCallBack = conferenceInvitationCallBack;
	}

    /**
     * Duplicates are allowed, so a listener added twice hears each message twice;
     * removeChatCallback takes out one occurrence.
     */
    public void addChatCallback(ConferenceChatCallback callback) {
        synchronized (mChatCallbacks) {
            mChatCallbacks.add(callback);
        }
    }

    public void removeChatCallback(ConferenceChatCallback callback) {
        synchronized (mChatCallbacks) {
            mChatCallbacks.remove(callback);
        }
    }

    public void addUserChangeCallback(UserChangeEvent callback) {
        synchronized (mUserCallbacks) {
            mUserCallbacks.add(callback);
        }
    }

    public void removeUserChangeCallback(UserChangeEvent callback) {
        synchronized (mUserCallbacks) {
            mUserCallbacks.remove(callback);
        }
    }

    /**
     * Returns the live list, not a copy; callers see later appends and the clear done by
     * exitMeeting.
     */
    public List<ConferenceChatMessage> getMessageList() {
        return mMessageList;
    }

    /**
     * Releases the shared signalling and engine instances obtained in the constructor; it does not
     * leave the meeting itself, so a session in progress should be left through leaveMeeting
     * first.
     */
    public void dispose() {
        IMtgSignal.releaseMtgSinalInstance();
        IHiCloudRTCEngine.destroyInstance();
    }

    @NonNull
    public ConferenceModel getModel() {
        return mModel;
    }

    /**
     * Starts a new meeting with actionType 1, which marks the local user as creator, with mrsCode
     * 0, no theme and sponsorEnter -1.
     */
    public void createMeeting(ConferenceJoinCallback callback,
                              int userId,
                              String deviceId,
                              String meetingId,
                              String pwd,
                              String nickName) {
        joinMeetingInternal(callback,
                userId, deviceId, 1, meetingId, pwd, nickName,0, null,-1);
    }

    /**
     * Joins an existing meeting with actionType 0; here pwd comes before meetingId in the
     * parameters, unlike createMeeting, though both reach joinMeetingInternal in the same order.
     */
    public void joinMeeting(ConferenceJoinCallback callback, int userId, String deviceId, String pwd,
                            String meetingId, String nickName) {
        joinMeetingInternal(callback, userId, deviceId, 0, meetingId, pwd, nickName,0, null,-1);
    }

    /**
     * Passes the caller's actionType, mrsCode, theme and sponsorEnter through unchanged.
     */
    public void joinAppointmentMeeting(ConferenceJoinCallback callback, int userId, String deviceId,
                                       int actionType, int mrsCode, String meetingId, String pwd, String nickName,
                                       String meetingTheme, int sponsorEnter) {
        joinMeetingInternal(callback, userId, deviceId, actionType, meetingId, pwd, nickName, mrsCode
                , meetingTheme,sponsorEnter);
    }

    /**
     * Like joinAppointmentMeeting, but sponsorEnter is always -1, so the local forceMuteEnter
     * setting decides the mute mode.
     */
    public void joinMeetingUnderway(ConferenceJoinCallback callback, int userId, String deviceId,
                                    int actionType, String meetingId, String pwd, String nickName, int mrsCode
                , String meetingTheme) {
        joinMeetingInternal(callback, userId, deviceId, actionType, meetingId, pwd, nickName, mrsCode
                , meetingTheme,-1);
    }

    /**
     * Starts a join only when signalling is Idle: it resets the model for the new meeting, records
     * the local user as pending, gathers stored account and meeting preferences and sends one
     * requestMeeting. In any other state the call returns without changing state or calling the
     * callback. The answer arrives later in onRequestMeeting, or as a failure in onStatus.
     */
    private void joinMeetingInternal(@NonNull ConferenceJoinCallback callback,
                                     int userId,
                                     String deviceId,
                                     int actionType,
                                     String meetingId,
                                     String pwd,
                                     String nickName, int mrsCode, String meetingTheme,
                                     int sponsorEnter) {
        LogUtil.i(TAG, "joinMeeting, create:", actionType, ", meetingId:", meetingId, ", password:", pwd,
                ", nickName:", nickName);
        synchronized (mStateLock) {
            LogUtil.d(TAG, "joinMeeting:", mSignalStatus, "---mRtcStatus:", mRtcStatus);
            switch (mSignalStatus) {
                case Idle:
                    mModel.setConferencePassword(pwd);
                    mUserId = userId;
                    mDeviceId = deviceId;
                    mRtcId = RtcUserUtil.getRtcUserId(deviceId, DEVICE_TYPE, userId);
                    mMeetingId = meetingId;
                    mJoinCallback = callback;
                    mModel.setConferenceName(nickName);
                    mModel.setConferenceId(meetingId);
                    mModel.setMeetingTheme(meetingTheme);
                    // Clearing the sub-stream owner and the roster before the local user is added
                    // keeps data from a previous meeting out of the new one.
                    mModel.setSubStreamUserId(null);
                    mModel.getAdderList().clear();
                    // The local user enters the roster and the pending map before any server data
                    // arrives, with its role set to actionType.
                    addLocalUser(userId, nickName, actionType);
                    SPUtil spUtil = SPUtil.getInstance();
                    int forceMuteEnter = spUtil.forceMuteEnter();
                    int muteEnter;
                    // -1 falls back to the locally configured mute mode
                    if (sponsorEnter == -1){
                        muteEnter = forceMuteEnter;
                    }else {
                        muteEnter = sponsorEnter;
                    }
                    boolean openMic = spUtil.allowOpenMic();
                    boolean hintEnterExit = spUtil.isHintEnterExit();
                    boolean allShareDesktop = spUtil.isAllShareDesktop();

                    LogUtil.d(TAG,"muteEnter:",muteEnter,", allowOpenMic:",openMic, ", hintEnterExit:",
                            hintEnterExit, ", allowShareDesktop:", allShareDesktop);

                    String id = spUtil.getMeetingId();
                    int companyId = spUtil.getCompanyId();
                    int rightType = spUtil.getRightType();
                    int rightId = spUtil.getRightId();
                    String token = spUtil.getToken();
                    int subscriberId = NumberUtil.str2Int(spUtil.getSubscriberId());

                    LogUtil.i(TAG, "companyId:", companyId, ", meetingIdPreAllocated:", id, ", rightType:", rightType,
                            ", rightId:", rightId,", subscribeId:", subscriberId,
                            ", meetingNickname:", nickName, ", subscribeId:", subscriberId);

                    Parameter.ComCustomerInfo customerInfo =
                            new Parameter.ComCustomerInfo(mUserId, deviceId, DEVICE_TYPE);

                    // Creator flag read by recordMeeting: actionType 1 or 2 counts as creating, so
                    // createMeeting (1) sets it and joinMeeting (0) clears it.
                    mModel.setCreate(actionType == 1 || actionType == 2);
                    Parameter.MInfoReqParamsExpand expand =
                            new Parameter.MInfoReqParamsExpand(0, 0, 0, mrsCode, false,
                                    subscriberId, BaseUtil.getVersionCode(), BaseUtil.getVersionName(),
                                    BaseUtil.getPhoneModel(), token, muteEnter,
                                    hintEnterExit ? 1 : 0, allShareDesktop,
                                    openMic, 0);
                    Parameter.MeetingInfoReqParams params =
                            new Parameter.MeetingInfoReqParams(customerInfo, meetingId, pwd, companyId,
                                    actionType, rightId, rightType, nickName, expand);

                    // On success the state becomes Joining, which blocks further joins until
                    // onRequestMeeting or a failure; on failure the state stays Idle and the join
                    // callback gets a signal error at once, still under the lock.
                    boolean result = mSignal.requestMeeting(params);
                    LogUtil.i(TAG, "result:", result);
                    if (!result) {
                        mSignalStatus = SignalStatus.Idle;
                        mJoinCallback.onMeetingFailed(ConferenceError.Signal,
                                65537);
                    } else {
                        mSignalStatus = SignalStatus.Joining;
                    }
                    break;
                case Joining:
                    break;
                case Authenticated:
                    break;
                case Meeting:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the local Customer from the device's own id (BaseUtil.getDeviceId) with device type 1
     * and stamps addTs with the current time. It goes into both the pending map and the roster, so
     * findCustomer finds it before and after a roster rebuild.
     */
    private void addLocalUser(int userId, String nickName, int createOrJoined) {
        Customer local = new Customer();
        local.setCustomerId(userId);
        local.setDeviceId(BaseUtil.getDeviceId());
        local.setDeviceType(1);
        String rtcUserId = RtcUserUtil.getRtcUserId(local.deviceId, local.deviceType, local.customerId);
        local.setRtcUserId(rtcUserId);
        local.setMeetingNickName(nickName);
        local.setRole(createOrJoined);
        local.addTs = TimeUtil.getTimeStamp();
        local.setLocalUser(true);
        HiCloudLog.d(TAG, "addUser:addLocalUser=>" + local);
        mPendingCustomers.put(rtcUserId, local);
        mModel.getAdderList().add(local);
    }

    /**
     * Sends a leave request only when signalling is Joining, Authenticated or Meeting, then always
     * tears down locally through exitMeeting without waiting for onLeaveMTGResponse; that response
     * runs exitMeeting again, which ends in the same cleared state.
     */
    public void leaveMeeting() {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "leaveMeeting:", mSignalStatus, "---mRtcStatus:", mRtcStatus);
            switch (mSignalStatus) {
                case Joining:
                case Authenticated:
                case Meeting:
                    boolean result = mSignal.leaveMeetingReq();
                    LogUtil.i(TAG, "****** leaveMeeting result Param_Print\u2014\u2014\u2014\u2014>", result);
                    break;
                default:
                    break;
            }
        }
        exitMeeting();
    }

    /**
     * Local teardown: clears chat history, sets signalling to Idle, asks the engine to exit the
     * room, then empties the roster and the pending customers. mRtcStatus is not touched here; it
     * returns to Idle when the engine reports onExitRoom.
     */
    public void exitMeeting() {
        mMessageList.clear();
        synchronized (mStateLock) {
            LogUtil.i(TAG, "exitMeeting:", mSignalStatus, "---mRtcStatus:", mRtcStatus);
            mSignalStatus = SignalStatus.Idle;
            quitRtc();
        }
        clearUsers();
        mPendingCustomers.clear();
    }

    /**
     * true selects the engine's Fill mode and false its Fit mode; the two remote variants below
     * make the same choice for one remote RTC id.
     */
    private void setLocalViewMode(boolean fullScreen) {
        mEngine.setLocalViewFillMode(fullScreen ? HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fill
                : HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fit);
    }
    public void setRemoteViewMode(String userId, boolean fullScreen) {
        LogUtil.i(TAG, "setRemoteViewMode userId:", userId, "  full:", fullScreen);
        mEngine.setRemoteViewFillMode(userId, fullScreen ? HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fill
                : HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fit);
    }


    public void setRemoteSubStreamViewFillMode(String userId, boolean fullScreen){
        LogUtil.i(TAG, "setRemoteViewMode userId:", userId, "  full:", fullScreen);
        mEngine.setRemoteSubStreamViewFillMode(userId, fullScreen ? HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fill
                : HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fit);
    }

	/**
	 * The result comes back through onGetSysConfig and goes to conferenceInvitationCallBack.
	 */
	public void getMeetingInvitation(long version) {
        LogUtil.i(TAG, "getMeetingInvitation lastVersion:", version);
        mSignal.getSysConfig(version,isInvitationFirstRequest);
        isInvitationFirstRequest = false;
    }

    /**
     * The answer arrives in onGetUserInfo and goes to conferenceDataCallback; a null answer is not
     * forwarded.
     */
    public void getUserInfo(int userId) {
        LogUtil.d(TAG, "getUserInfo:", userId);
        mSignal.getUserInfo(userId,isUserInfoFirstRequest);
        isUserInfoFirstRequest = false;
    }

    /**
     * The outcome arrives in onModifyNickname and is forwarded to conferenceDataCallback.
     */
    public void modifyNickname(int userId, String name) {
        LogUtil.d(TAG, "modifyNickname, id:", userId, " name to ", name);
        mSignal.modifyNickname(userId, name);
    }

    /**
     * Meeting-level events must lie in 1..25, the range that broadcastRightLeaveEvent routes to
     * onMeetingPrivilegeManageBroadcast; events outside it are only logged. Of the responses,
     * onMeetingPrivilegeManageResponse forwards only event code 3.
     */
    public void manageMeetingRight(int event, String value) {
        LogUtil.i(TAG, "manageMeetingRight, event:", event, ", param:", value);
        if (event >= 1
                && event <= 25) {
            Parameter.RequestParameter parameter = new Parameter.RequestParameter(event, value);
            mSignal.meetingPrivilegeManage(parameter, null);
        } else {
            LogUtil.e(TAG, "manageMeetingRight, unsupported event:", event);
        }
    }

    /**
     * The event must lie in 100..113 and targets the given customer; it sends the same request as
     * manageUserRight.
     */
    public void setFocusMeetingRight(int event, String value, int userId, int deviceType, String deviceId) {
        LogUtil.i(TAG, "setFocusMeetingRight, event:", event, ", param:", value);
        if (event >= 100
                && event <= 113) {
            Parameter.ComCustomerInfo info = new Parameter.ComCustomerInfo(userId, deviceId, deviceType);
            Parameter.RequestParameter parameter = new Parameter.RequestParameter(event, value);
            mSignal.customerPrivilegeManage(parameter, info);
        } else {
            LogUtil.e(TAG, "setFocusMeetingRight, unsupported event:", event);
        }
    }

    /**
     * Self-updates use operate codes 200..211, the range later routed to
     * onCustomerInfoUpdateBroadcast; the reply arrives in onCustomerInfoUpdateResponse and goes to
     * every UserChangeEvent listener.
     */
    public void applyChangeUserInfo(int operate, String value) {
        LogUtil.i(TAG, "applyChangeUserInfo, event:", operate, ", param:", value);
        if (operate >= 200
                && operate <= 211) {
            Parameter.ComCustomerInfo customerInfo = new Parameter.ComCustomerInfo(mUserId,mDeviceId,DEVICE_TYPE);
            Parameter.RequestParameter parameter = new Parameter.RequestParameter(operate, value);
            mSignal.customerInfoUpdate(parameter);
        } else {
            LogUtil.e(TAG, "applyChangeUserInfo, unsupported event:", operate);
        }
    }

    /**
     * Targets another participant given by customer id, device id and device type; events outside
     * 100..113 are logged and dropped.
     */
    public void manageUserRight(int event, String value, int targetId, int deviceType, String deviceId) {
        LogUtil.i(TAG, "manageUserRight, event:", event, ", param:", value, ", toUserId", targetId);
        if (event >= 100
                && event <= 113) {
            Parameter.ComCustomerInfo info = new Parameter.ComCustomerInfo(targetId, deviceId, deviceType);
            Parameter.RequestParameter parameter = new Parameter.RequestParameter(event, value);
            mSignal.customerPrivilegeManage(parameter, info);
        } else {
            LogUtil.e(TAG, "manageUserRight, unsupported event:", event);
        }
    }

    /**
     * Answers a privilege application by its request id, such as the requestId of a
     * CustPrivilegeApply delivered through ConferenceCallback.onPrivilegeApply.
     */
    public void responseOthersRight(String requestId, boolean isAccept) {
        LogUtil.i(TAG, "responseOthersRight, " + " requestId:", requestId, isAccept ? " granted" : "rejected");
        // 1 grants the request, 2 rejects it
        Parameter.ResponseParameter response = new Parameter.ResponseParameter(
                isAccept ? 1 : 2,
                isAccept ? "granted" : "rejected");
        mSignal.custPrivilegeReply(response, requestId);
    }

    /**
     * Rights outside 0..21 are not queried and report false; for example, checkUserRight(30)
     * returns false without calling the signalling client.
     */
    public boolean checkUserRight(int right) {
        boolean localRight = false;
        if (right >= 0 && right <= 21) {
            localRight = mSignal.checkPrivilege(right);
        }
        LogUtil.i(TAG, "checkUserRight:", right, ", ", localRight);
        return localRight;
    }

    /**
     * Wraps the single target in a one-element list; publicChat sends an empty target list
     * instead.
     */
    public void privateChat(String userIdTo, String message) {
        List<String> targetUsers = new ArrayList<>(1);
        targetUsers.add(userIdTo);
        chatTo(targetUsers, message);
    }

    public void publicChat(String message) {
        chatTo(new ArrayList<>(0), message);
    }

    /**
     * Sends only while the media state is Ready, Tx, Rx or Duplex; in Idle or Error the message is
     * dropped without notice. Sent messages are not added to mMessageList, which only collects
     * received ones.
     */
    public void chatTo(List<String> userList, String message) {
        synchronized (mStateLock) {
            switch (mRtcStatus) {
                case Ready:
                case Tx:
                case Rx:
                case Duplex:
                    LogUtil.d(TAG, "chatTo:", message, " -> ", userList);
                    mEngine.sendMessage(userList, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches the local view to Fill, starts the preview into the given view and mirrors it.
     */
    public void startLocalVideo(HiCloudSurfaceView view) {
        LogUtil.i(TAG, "startLocalVideo:", view);
        setLocalViewMode(true);
        mEngine.startLocalPreview(view);
        mEngine.setLocalViewMirror(true);
    }

    public void muteLocalVideo(boolean mute) {
        LogUtil.d(TAG, "muteLocalVideo:", mute);
        mEngine.muteLocalVideoStream(mute);
    }

    public void stopLocalVideo() {
        LogUtil.i(TAG, "stopLocalVideo");
        mEngine.stopLocalPreview();
    }

    /**
     * Clearing mOpenAudio makes the next muteLocalAudio(false) start capture again instead of only
     * unmuting.
     */
    public void stopLocalAudio(){
        LogUtil.i(TAG, "****** stopLocalAudio");
        mEngine.stopLocalAudio();
        mOpenAudio = false;
    }

    /**
     * layerIndex is passed through unchecked; updateRemoteVideo is the clamped path.
     */
    public void startRemoteVideo(String remoteId, HiCloudSurfaceView view, int layerIndex) {
        LogUtil.i(TAG, "startRemoteVideo:", remoteId, " -> ", view, "-> layer:", layerIndex);
        mEngine.startRemoteView(remoteId, view, layerIndex);
    }

    /**
     * Clamps the requested layer to the count last reported for the user. With 3 layers, a request
     * for 5 becomes 2; with 1 layer, or an unknown user (count 0), any request of 0 or more
     * becomes 0. Negative requests pass through unchanged.
     */
    public void updateRemoteVideo(String remoteId, int layer) {
        LogUtil.i(TAG, "updateRemoteVideo:", remoteId, " layer:", layer);
        Integer count = mRemoteUserVideoLayer.get(remoteId);
        if (count == null) {
            count = 0;
        }
        if (layer >= count) {
            layer = count > 1 ? count - 1 : 0;
        }
        mEngine.updateRemoteViewLayer(remoteId, layer);
    }

    public void muteRemoteVideo(String remoteId, boolean mute) {
        LogUtil.i(TAG, "muteRemoteVideo:", remoteId, " -> ", mute);
        mEngine.muteRemoteVideo(remoteId, mute);
    }

    public void stopRemoteVideo(String remoteId) {
        LogUtil.i(TAG, "stopRemoteVideo:", remoteId);
        mEngine.stopRemoteView(remoteId);
    }

    public void startRemoteSubStream(String remoteId, HiCloudSurfaceView view) {
        LogUtil.i(TAG, "startRemoteSubStream:", remoteId, " -> ", view);
        mEngine.startRemoteSubStreamView(remoteId, view);
    }

    public void stopRemoteSubStream(String remoteId) {
        LogUtil.i(TAG, "stopRemoteSubStream:", remoteId);
        mEngine.stopRemoteSubStreamView(remoteId);
    }

    /**
     * Starts capture and marks audio as open; muteLocalAudio calls this when asked to unmute while
     * capture is off.
     */
    public void startLocalAudio() {
        LogUtil.i(TAG, "startLocalAudio:");
        mEngine.startLocalAudio();
        mOpenAudio = true;
    }

    /**
     * With capture running, the mute flag is forwarded. With capture off, unmuting starts capture
     * and muting does nothing; for example, onAudioHowling before audio was started leaves the mic
     * off.
     */
    public void muteLocalAudio(boolean mute) {
        LogUtil.i(TAG, "muteLocalAudio:", mute);
        if (mOpenAudio){
            //打开则静音
            mEngine.muteLocalAudio(mute);
        }else if (!mute){
            startLocalAudio();
        }
    }

    public void muteRemoteAudio(String remoteId, boolean mute) {
        LogUtil.d(TAG, "muteRemoteAudio:", remoteId, " -> ", mute);
        mEngine.muteRemoteAudio(remoteId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.d(TAG, "muteAllRemoteAudio:", mute);
        mEngine.muteAllRemoteAudio(mute);
    }
    //切换摄像头
    public void switchCamera() {
        // With zero or one camera listed, the call does nothing.
        LogUtil.d(TAG, "switchCamera");
        if (mEngine.getCameraDevicesList().getCount() > 1) {
            mEngine.setCurrentCameraDeviceId(null, false);
        }
    }

    //打开第一个摄像头
    public void openCamera() {
        // Selects the first listed camera (index 0) when at least one exists; with none it does
        // nothing.
        int count = getCameraCount();

        if (count > 0) {
            String deviceId = mEngine.getCameraDevicesList().getDeviceID(0);
            mEngine.setCurrentCameraDeviceId(deviceId, true);
        }
    }
    //获取摄像头数量
    public int getCameraCount() {
        // Queries the engine's camera list on every call rather than caching a count.
        HiCloudRTCBase.IHiCloudRTCDeviceCollection devices = mEngine.getCameraDevicesList();
        int count = devices.getCount();
        LogUtil.i(TAG, "openCamera  getCount:", count);

        return count;
    }

    /**
     * Returns true whatever the engine does; mRtcStatus is left as it is and becomes Idle in
     * onExitRoom.
     */
    private boolean quitRtc() {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "quitRtc:", mRtcStatus);
            mEngine.exitRoom();
            return true;
        }
    }

    /**
     * Runs on the calling thread under the listener-list lock; onJoinedMTGBroadcast calls it while
     * also holding mStateLock.
     */
    private void broadcastUserJoinEvent(
            String deviceId, int deviceType, int customerId, String meetingName) {
        synchronized (mUserCallbacks) {
            for (UserChangeEvent callback : mUserCallbacks) {
                callback.onUserJoin(customerId, deviceType, deviceId, meetingName);
            }
        }
    }

    private void broadcastUserLeaveEvent(String deviceId, int deviceType, int customerId, int reason) {
        synchronized (mUserCallbacks) {
            for (UserChangeEvent callback : mUserCallbacks) {
                callback.onUserLeave(customerId, deviceType, deviceId, reason);
            }
        }
    }

    /**
     * Hands a privilege broadcast to the UI thread. There, event code 14 first resets signalling
     * to Idle, then each UserChangeEvent listener receives the broadcast by code range: 1..25
     * meeting privilege, 100..113 customer privilege, 200..211 info update, and 300 privilege
     * application. Codes outside these ranges reach no listener. Callers pass only broadcasts with
     * resultCode 0.
     */
    private void broadcastRightLeaveEvent(Parameter.PrivelegeBroadcast broadcast, Parameter.ComCustomerInfo info) {
        runOnUI(() -> {
            if (broadcast.eventCode == 14) {
                synchronized (mStateLock) {
                    mSignalStatus = SignalStatus.Idle;
                    LogUtil.w(TAG, "****** broadcastRightLeaveEvent Param_Print\u2014\u2014\u2014\u2014> owner create meeting on other device");
                }
            }
            synchronized (mUserCallbacks) {
                for (UserChangeEvent callback : mUserCallbacks) {
                    if (broadcast.eventCode >= 1 &&
                            broadcast.eventCode <= 25) {
                        callback.onMeetingPrivilegeManageBroadcast(broadcast, info);
                    } else if (broadcast.eventCode >= 100 &&
                            broadcast.eventCode <= 113) {
                        callback.onCustomerPrivilegeManageBroadcast(broadcast, info);
                    } else if (broadcast.eventCode >= 200 &&
                            broadcast.eventCode <= 211) {
                        callback.onCustomerInfoUpdateBroadcast(broadcast);
                    } else if (broadcast.eventCode >= 300 &&
                            broadcast.eventCode <= 300) {
                        callback.onCustomerPrivilegeApplyBroadcast(broadcast, info);
                    }
                }
            }
        });
    }

    /**
     * Creates a roster entry from server data and carries over the camera and voice status stored
     * for the same RTC id in mPendingCustomers, then drops that pending entry. The local flag
     * comes from comparing the RTC id with mRtcId, and isHost sets focus. Example: if
     * onUserVideoAvailable saw user X's camera before X was listed, findCustomer kept X as pending
     * with camera 1, and X's roster entry keeps that 1.
     */
    private void addUser(Parameter.FullCustomerInfo userInfo, boolean isLocal, boolean isHost, int nCustomers) {
        Parameter.ComCustomerInfo customerInfo = userInfo.customerInfo;
        Customer customer = new Customer();
        customer.setCustomerId(customerInfo.customerId);
        customer.setDeviceId(customerInfo.deviceId);
        customer.setDeviceType(customerInfo.deviceType);
        String rtcUserId = RtcUserUtil.getRtcUserId(customerInfo.deviceId, customerInfo.deviceType, customerInfo.customerId);
        customer.setRtcUserId(rtcUserId);
        customer.setMeetingNickName(userInfo.meetingNickName);
        customer.setRole(userInfo.role);
        customer.setFocus(isHost);
        customer.addTs = TimeUtil.getTimeStamp();
        customer.setLocalUser(customer.getRtcUserId().equals(mRtcId));
        Customer old = mPendingCustomers.get(rtcUserId);
        if (old != null) {
            customer.setCameraStatus(old.cameraStatus);
            customer.setVoiceStatus(old.voiceStatus);
        }

        mModel.getAdderList().add(customer);
        mPendingCustomers.remove(rtcUserId);
        HiCloudLog.d(TAG, "addUser:" + customer);
    }

    /**
     * Copies every roster entry into the pending map under its RTC id, so camera and voice status
     * survive the clearUsers that follows in onJoinedMeeting and are restored by addUser. The loop
     * holds the list's own lock, as findCustomer and rePackageChatMessage do.
     */
    private void savePendingCustomers() {
        List<Customer> adder = mModel.getAdderList();
        synchronized (adder) {
            for (Customer customer : adder) {
                mPendingCustomers.put(customer.getRtcUserId(), customer);
            }
        }
    }

    /**
     * Clears only the roster; pending customers stay until exitMeeting.
     */
    private void clearUsers() {
        mModel.getAdderList().clear();
    }

    /**
     * Every engine warning is passed to the conference callback as an error message, when one is
     * set.
     */
    @Override
    public void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warningCode, String msg) {
        LogUtil.w(TAG, "****** onRtcErrorMessage Param_Print\u2014\u2014\u2014\u2014>", warningCode, msg);
        if (callback != null) {
            callback.onRtcErrorMessage(msg);
        }
    }

    /**
     * Only a token error or a re-enter-too-soon error tears the session down: the callback gets
     * the message and onRtcDisconnect(0), the media state becomes Error, and leaveMeeting runs.
     * Other errors are only logged.
     */
    @Override
    public void onError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode, String msg) {
        LogUtil.e(TAG, "onError, code:", errorCode, ",message:", msg);
        if (errorCode == HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR
                || errorCode == HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR) {
            if (callback != null) {
                callback.onRtcErrorMessage(msg);
                callback.onRtcDisconnect(0);
            }
            synchronized (mStateLock) {
                mRtcStatus = RtcStatus.Error;
            }
            leaveMeeting();
        }

    }

    /**
     * Reaching Ready is what allows chatTo to send.
     */
    @Override
    public void onEnterRoom(long l) {
        LogUtil.i(TAG, "onEnterRoom elapsed:", l);
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onEnterRoom:", mRtcStatus);
            mRtcStatus = RtcStatus.Ready;
        }
        LogUtil.d(TAG, "onEnterRoom done");
    }

    /**
     * Called after every onJoinedMeeting, whatever the signalling state. The caller is the local
     * user when this device created the meeting, otherwise the starter id and name stored by
     * saveCurrentMeetingInfo. The record is built on the calling thread, and only the database
     * write runs as a background task.
     */
    private void recordMeeting() {
        MeetingRecord record = new MeetingRecord();
        record.setCustomerId(SPUtil.getInstance().getCustomerId());
        record.setMeetingId(NumberUtil.str2Long(mMeetingId));
        record.setDate(new Date());
        if (mModel.isCreate()) {
            record.setCallerId(mUserId);
            record.setCallerNickname(mModel.getConferenceName());
        } else {
            record.setCallerId(SPUtil.getInstance().getConferenceStartorId());
            record.setCallerNickname(SPUtil.getInstance().getConferenceStartorName());
        }

        TaskService.getInstance().doBackTask(() ->
                MeetingRecorder.sharedInstance(mContext).addMeetingRecord(record));
    }

    /**
     * The listener is called while mStateLock is held, after the state is already Idle.
     */
    @Override
    public void onExitRoom(int i) {
        LogUtil.d(TAG, "onExitRoom:", i);
        synchronized (mStateLock) {
            LogUtil.d(TAG, "onExitRoom:", mRtcStatus);
            mRtcStatus = RtcStatus.Idle;
            if (callback != null) {
                callback.onExitRoom(i);
            }
        }
        LogUtil.d(TAG, "onExitRoom done");
    }

    @Override
    public void onUserJoin(String rtcId) {
        LogUtil.d(TAG, "onUserJoin:", rtcId);
    }

    @Override
    public void onUserOffline(String rtcId, int i) {
        LogUtil.d(TAG, "onUserOffline:", rtcId);
    }

    /**
     * Stores the camera status on the roster or pending customer (findCustomer creates a pending
     * one for an unknown id), keeps the layer count for updateRemoteVideo, and mutes the remote
     * video while it is unavailable. Without a conference callback, ids that become available are
     * queued in the model's pending user id list instead of being reported.
     */
    @Override
    public void onUserVideoAvailable(String rtcId, boolean available, int layer) {
        LogUtil.d(TAG, "onUserVideoAvailable, rtcId:", rtcId, " -> ", available, ", layer:", layer, ", callback:", callback);
        Customer customer = findCustomer(rtcId);
        customer.setCameraStatus(available ? 1 : 0);
        mRemoteUserVideoLayer.put(rtcId, layer);
        if (callback != null) {
            callback.onUserStream(rtcId, true, available);
        } else if (available) {
            mModel.getPendingUserIdList().add(rtcId);
        }
        mEngine.muteRemoteVideo(rtcId, !available);
    }

    /**
     * Only one sub-stream owner is tracked: available sets it to this user, and unavailable sets
     * it to null whichever user owned it.
     */
    @Override
    public void onUserSubStreamAvailable(String rtcId, boolean available) {
        LogUtil.i(TAG, "onUserSubStreamAvailable:", rtcId, " -> ", available);
        mModel.setSubStreamUserId(available ? rtcId : null);
        if (callback != null) {
            callback.onUserSubStream(rtcId, available);
        }
    }

    /**
     * Voice status 1 or 0 is stored on the roster or pending customer, and the change is reported
     * as a non-video stream.
     */
    @Override
    public void onUserAudioAvailable(String rtcId, boolean available) {
        LogUtil.d(TAG, "onUserAudioAvailable:", rtcId, " -> ", available);
        Customer customer = findCustomer(rtcId);
        customer.setVoiceStatus(available ? 1 : 0);
        if (callback != null) {
            callback.onUserStream(rtcId, false, available);
        }
    }

    @Override
    public void onAddMeetingAppointment(boolean b) {

    }

    @Override
    public void onUpdateMeetingAppointment(int i, boolean b) {

    }

    @Override
    public void onDeleteMeetingAppointment(boolean b) {

    }

    @Override
    public void onAudioDeviceChanged(HiCloudRTCBase.AudioDevice audioDevice, Set<HiCloudRTCBase.AudioDevice> set) {

    }

    @Override
    public void onCameraReady() {

    }

    @Override
    public void onMicReady() {

    }

    /**
     * Replays the engine's user list through the single-user handlers. A main stream reports video
     * available when enabled and not muted, along with its number of video layers, and audio
     * available when not muted; any other stream counts as the sub-stream, available when its
     * video is not muted. onRemoteUsersFinish follows once all users are processed, and a null
     * list returns early without it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onRemoteUsers(List<HiCloudUserInfo> users) {
        LogUtil.i(TAG, "onRemoteUsers");
        if (users == null) {
            return;
        }
        for (HiCloudUserInfo info : users) {
            String userId = info.getUserId();
            List<HiCloudStreamParameters> list = info.getParameters();
            for (HiCloudStreamParameters param : list) {
                if (param.isMainStream()) {
                    onUserVideoAvailable(userId, param.isVideoEnable() && !param.isVideoMute(), param.getVideoLayers().size());
                    onUserAudioAvailable(userId, !param.isAudioMute());
                } else {
                    onUserSubStreamAvailable(userId, !param.isVideoMute());
                }
            }
        }
        if (callback != null) {
            callback.onRemoteUsersFinish();
        }
    }

    /**
     * Mutes the local mic before notifying the callback; if capture was never started, the mute
     * has no effect (see muteLocalAudio).
     */
    @Override
    public void onAudioHowling() {
        muteLocalAudio(true);
        if (callback != null) {
            callback.onHowlingApply();
        }
    }

    @Override
    public void onUserAudioVolume(List<HiCloudRTCBase.HiCloudRTCAudioVolumeInfo> list, int i, String s) {

    }

    @Override
    public void onTestMicVolume(int i) {

    }

    @Override
    public void onTestSpeakerVolume(int i) {

    }

    @Override
    public void onRTCStatistics(HiCloudRTCStats statis) {
    }

    /**
     * A first local frame while only receiving (Rx) moves the media state to Duplex, and other
     * states are left as they are; the callback hears it with the local RTC id and the local flag
     * set to true.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        synchronized (mStateLock) {
            HiCloudLog.d(TAG, "onFirstLocalVideoFrame:" + mRtcStatus);
            switch (mRtcStatus) {
                case Rx:
                    mRtcStatus = RtcStatus.Duplex;
                    break;
                default:
                    break;
            }

            if (callback != null) {
                callback.onFirstFrameAvailable(mRtcId, true);
            }
        }
    }

    @Override
    public void onFirstSubStreamVideoFrame(String rtcId, int width, int height, int elapsed) {
    }

    /**
     * Counterpart of the local case: a first remote frame while only sending (Tx) becomes Duplex,
     * and the callback gets the remote id with the local flag set to false.
     */
    @Override
    public void onFirstRemoteVideoFrame(String remoteUserId, int width, int height, int elapsed) {
        synchronized (mStateLock) {
            HiCloudLog.d(TAG, "onFirstRemoteVideoFrame:" + mRtcStatus + ",w:" + width + ",h:" + height + ",uid:" + remoteUserId);
            switch (mRtcStatus) {
                case Tx:
                    mRtcStatus = RtcStatus.Duplex;
                    break;
                default:
                    break;

            }
            if (callback != null) {
                callback.onFirstFrameAvailable(remoteUserId, false);
            }
        }
    }

    /**
     * Audio frames drive the same Rx-to-Duplex step as local video frames but report nothing to
     * the callback.
     */
    @Override
    public void onFirstLocalAudioFrame(int i) {
        synchronized (mStateLock) {
            LogUtil.d(TAG, "onFirstLocalAudioFrame:", mRtcStatus);
            switch (mRtcStatus) {
                case Rx:
                    mRtcStatus = RtcStatus.Duplex;
                    break;
                case Tx:
                    break;
                case Duplex:
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Remote audio moves Tx to Duplex without reporting anything.
     */
    @Override
    public void onFirstRemoteAudioFrame(String s, int i) {
        synchronized (mStateLock) {
            LogUtil.d(TAG, "onFirstRemoteAudioFrame:", mRtcStatus);
            switch (mRtcStatus) {
                case Tx:
                    mRtcStatus = RtcStatus.Duplex;
                    break;
                case Rx:
                    break;
                case Duplex:
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onConnectionLost() {
        if (callback != null) {
            switch (mRtcStatus) {
                case Idle:
                    break;
                case Error:
                    break;
                case Tx:
                case Ready:
                case Rx:
                case Duplex:
                    break;
                default:
                    break;
            }
        }
        synchronized (mStateLock) {
            HiCloudLog.i(TAG, "onConnectionLost:" + mRtcStatus);
        }
    }

    @Override
    public void onConnectionRecovery() {
        HiCloudLog.i(TAG, "onConnectionRecovery");
    }

    @Override
    public void onTryToReconnect() {

    }

    @Override
    public void onNetworkTypeChanged(HiCloudRTCBase.HiCloudRTCNetworkType hiCloudRTCNetworkType) {

    }

    /**
     * Fans the change out to every registered device listener while holding that map's lock.
     */
    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.HiCloudRTCDeviceType hiCloudRTCDeviceType,
                               HiCloudRTCBase.HiCloudRTCDeviceState hiCloudRTCDeviceState) {
        LogUtil.i(TAG, "onDeviceChange:",
                deviceId, ", hiCloudRTCDeviceType ", hiCloudRTCDeviceType, " hiCloudRTCDeviceState ", hiCloudRTCDeviceState);
        synchronized (mDeviceChangeCallbacks) {
            for (DeviceChangeCallback value : mDeviceChangeCallbacks.values()) {
                value.onDeviceChange(deviceId, hiCloudRTCDeviceType, hiCloudRTCDeviceState);
            }
        }
    }

    /**
     * Parses the raw text into zero or more chat messages, stamps each non-null one with the
     * receive time, fills in sender and receiver nicknames from the roster, appends them all to
     * mMessageList and then notifies each chat listener. Listeners get the sender id and the
     * broadcast flag but a null message, so they read the new entries from getMessageList.
     */
    @Override
    public void onUserMessage(String fromUserId, String message, boolean isNotifyAll) {
        LogUtil.d(TAG, "onUserMessage:", message, ", from ", fromUserId, " to ", isNotifyAll ? "me" : "all");
        List<ConferenceChatMessage> messages = MessageParser.parseChatMessage(message);
        LogUtil.d(TAG, "onUserMessage parsed:", messages.size());
        for (int i = 0; i < messages.size(); i++) {
            ConferenceChatMessage temp = messages.get(i);
            if (temp != null) {
                temp.setTimestamp(TimeUtil.getTimeStamp());
                rePackageChatMessage(temp);
            }
        }
        mMessageList.addAll(messages);
        synchronized (mChatCallbacks) {
            for (ConferenceChatCallback callback : mChatCallbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onUserMessage(fromUserId, null, isNotifyAll);
            }
        }
    }

    /**
     * Scans the whole roster under its lock and copies the nickname of the entry whose RTC id
     * equals the message's receiver, and of the one that equals its sender; ids with no roster
     * entry leave the nickname unset. Each roster entry's RTC id is dereferenced, so every entry
     * needs one.
     */
    private void rePackageChatMessage(ConferenceChatMessage message) {
        List<Customer> adderList = mModel.getAdderList();
        synchronized (adderList) {
            for (Customer temp : adderList) {
                String tempRtcId = temp.getRtcUserId();
                if (tempRtcId.equals(message.getToUserId())) {
                    message.setToCustomerNickName(temp.getMeetingNickName());
                }
                if (tempRtcId.equals(message.getFromUserId())) {
                    message.setFromCustomerNickName(temp.getMeetingNickName());
                }
            }
        }
    }

    /**
     * Signalling answer to requestMeeting. It stores the meeting info and completes the join with
     * an empty password. On success it marks the state Authenticated, enters the engine room with
     * the returned service id and key, the meeting id and the local RTC id, resets mOpenAudio and
     * reports onMeetingJoined. On failure the state returns to Idle and the join callback gets a
     * signal error.
     */
    @Override
    public void onRequestMeeting(Parameter.MeetingInfo meetingInfo) {
        LogUtil.d(TAG, "OnRequestMeeting");
        synchronized (mStateLock) {
            LogUtil.i(TAG, "OnRequestMeeting:", mSignalStatus, "---mRtcStatus:", mRtcStatus);

            this.meetingInfo = meetingInfo;

            boolean result = mSignal.joinMeetingWithPassword("");
            if (result) {
                mSignalStatus = SignalStatus.Authenticated;
                mEngine.enterRoom(meetingInfo.serviceId, mMeetingId, mRtcId,
                        meetingInfo.serviceKey);
                mOpenAudio = false;
                if (mJoinCallback != null) {
                    mJoinCallback.onMeetingJoined();
                }
            } else {
                mSignalStatus = SignalStatus.Idle;
                if (mJoinCallback != null) {
                    mJoinCallback.onMeetingFailed(ConferenceError.Signal,
                            65537);
                }
            }
        }
    }

    /**
     * Reports onMeetingSuccess first, in any state. Only in Authenticated or Meeting does it
     * rebuild the roster: it saves the current entries as pending, clears the list, adds the
     * server's list, moves to Meeting and reports onReJoinedMeeting, which therefore also fires on
     * the first join. recordMeeting runs afterwards, outside the lock, in every state.
     */
    @Override
    public void onJoinedMeeting(Parameter.JoinedMeetingResponse response) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "OnJoinedMeeting:", mSignalStatus, "---mRtcStatus:", mRtcStatus);
            if (mJoinCallback != null) {
                mJoinCallback.onMeetingSuccess();
            }
            switch (mSignalStatus) {
                case Idle:
                    break;
                case Joining:
                    break;
                case Authenticated:
                case Meeting:
                    LogUtil.d(TAG, "rtc enterRoom:", mMeetingId, "---serviceId:", meetingInfo.serviceId, "--serviceKey:", meetingInfo.serviceKey);
                    savePendingCustomers();
                    clearUsers();
                    addJoinedMeetingData(response);
                    
                    mSignalStatus = SignalStatus.Meeting;
                    if (callback != null) {
                        callback.onReJoinedMeeting();
                    }
                    break;
                default:
                    break;
            }
        }
        recordMeeting();
    }

    /**
     * Saves the meeting-wide settings, then adds each customer whose deviceStatus is 1. The host
     * is the customer id from the focus-screen info, or -1 when there is none; for example, with
     * focus customer 7, a listed customer 7 is added with focus true.
     */
    private void addJoinedMeetingData(Parameter.JoinedMeetingResponse response) {
        Parameter.CurMeetingInfo meetingInfo = response.curMeetingInfo;
        LogUtil.i(TAG, "OnJoinedMeeting:", meetingInfo, "-", response.resultCode);

        saveCurrentMeetingInfo(meetingInfo, response.customerInfoArray);
        int hostId = meetingInfo.focusScreenInfo != null ? meetingInfo.focusScreenInfo.customerId : -1;

        Parameter.ComCustomerInfo createInfo = meetingInfo.createCustomerInfo;
        String createRtcId = RtcUserUtil.getRtcUserId(createInfo.deviceId, createInfo.deviceType, createInfo.customerId);
        for (Parameter.FullCustomerInfo userInfo : response.customerInfoArray) {
            Parameter.ComCustomerInfo customerInfo = userInfo.customerInfo;
            if (userInfo.deviceStatus == 1) {
                boolean isLocalUser = createRtcId.equals(mRtcId);
                addUser(userInfo, isLocalUser, userInfo.customerInfo.customerId == hostId, response.customerInfoArray.length);
            }
            LogUtil.d(TAG, "customerInfo:", customerInfo.customerId, ", role:",
                    userInfo.role,", customerInfo.deviceStatus:", userInfo.deviceStatus);
        }
    }

    /**
     * Handles signalling status codes under mStateLock: 100 clears the roster, 101 is a failed
     * request, 103 reports reconnection progress and 104 a disconnection, and other codes are
     * ignored. For 101, methodId names the failed request: 19 answers the short-URL callback with
     * null, 20 sends the detail to the conference callback or stores it for setConferenceCallback,
     * and 15 answers the appointment callback with null.
     */
    @Override
    public void onStatus(int statusCode, int detail, int methodId) {
        LogUtil.i(TAG, "OnStatus: ", statusCode, "----detail:", detail, "---methodId:", methodId, "---mSignalStatus:", mSignalStatus);
        synchronized (mStateLock) {
            switch (statusCode) {
                case 100:
                    clearUsers();
                    break;
                case 101:
                    LogUtil.i(TAG,"onStatus  StatusError");
                    // An error during an established meeting keeps the state Meeting; earlier
                    // states fall back to Idle, so a new join is accepted.
                    if (mSignalStatus != SignalStatus.Meeting) {
                        mSignalStatus = SignalStatus.Idle;
                    }
                    // Only methodId 19 returns here; every other 101, including 20 and 15, goes on
                    // to the join callback below as a password prompt or as a signal failure
                    // carrying the detail.
                    if (methodId == 19) {
                        if (mShortUrlCallback != null) {
                            mShortUrlCallback.onGetShortUrl(null);
                        }
                        return;
                    } else if (methodId == 20) {
                        LogUtil.i(TAG,"onStatus  callback ", (callback != null));
                        if (null != callback) {
                            callback.onJoinedMeetingFailed(detail);
                        } else {
                            leaveMeetingDetial = detail;
                        }
                    } else if(methodId == 15) {
                        if (null != appointmentMeetingCallback) {
                            appointmentMeetingCallback.onGetMeetingAppointment(null);
                        }
                    }
                    // 24 means the meeting needs a password
                    if (24 == detail) {
                        if (mJoinCallback != null) {
                            mJoinCallback.onMeetingPasswordRequire();
                        }
                    } else {
                        if (mJoinCallback != null) {
                            mJoinCallback.onMeetingFailed(ConferenceError.Signal, detail);
                        }
                    }
                    break;
                case 103:
                    if (callback != null) {
                        callback.onRtcReconnect(detail);
                    }
                    break;
                // Without a conference callback, a disconnection leaves the meeting at once; with
                // one, detail 500 is reported as 1 and any other detail as 3, and nothing else
                // happens here.
                case 104:
                    HiCloudLog.d(TAG, "onStatus  StatusDisconnected  detail:" + detail);
                    if (null == callback) {
                        LogUtil.e(TAG, "****** onStatus Param_Print\u2014\u2014\u2014\u2014>ConferenceCallback is null");
                        leaveMeeting();
                    } else {
                        if (detail == 500) {
                            callback.onRtcDisconnect(1);
                        } else {
                            callback.onRtcDisconnect(3);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A joiner is added to the roster and announced to UserChangeEvent listeners only when
     * signalling is in Meeting; in earlier states the broadcast is dropped.
     */
    @Override
    public void onJoinedMTGBroadcast(Parameter.JoinedMeetingBroadcast broadcast) {
        Parameter.ComCustomerInfo customerInfo = broadcast.addCustomerInfo.customerInfo;
        String nickName = broadcast.addCustomerInfo.meetingNickName;
        LogUtil.d(TAG, "OnJoinedMTGBroadcast:", customerInfo.deviceId, "-", nickName, "-", customerInfo.customerId, ", status:", mSignalStatus);
        synchronized (mStateLock) {
            LogUtil.d(TAG, "OnJoinedMTGBroadcast:", mSignalStatus);
            switch (mSignalStatus) {
                case Idle:
                case Joining:
                case Authenticated:
                    break;
                case Meeting:
                    addUser(broadcast.addCustomerInfo, false, false, getModel().getAdderList().size());
                    broadcastUserJoinEvent(customerInfo.deviceId, customerInfo.deviceType, customerInfo.customerId, nickName);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs exitMeeting, which leaveMeeting has already called when the leave started here; a
     * second run ends in the same cleared state.
     */
    @Override
    public void onLeaveMTGResponse(Parameter.ResponseParameter response) {
        LogUtil.i(TAG, "OnLeaveMTGResponse:", response.resultCode, "-", response.resultDetail);
        exitMeeting();
        LogUtil.i(TAG, "OnLeaveMTGResponse done");
    }

    /**
     * Only notifies UserChangeEvent listeners, and only in Meeting; the leaver stays in the roster
     * until a roster rebuild or exitMeeting.
     */
    @Override
    public void onLeftMTGBroadcast(Parameter.LeftMeetingBroadcast broadcast) {
        Parameter.ComCustomerInfo customerInfo = broadcast.customerInfo;
        LogUtil.d(TAG, "OnLeftMTGBroadcast:", customerInfo.deviceId, "-",
                customerInfo.customerId, "-", broadcast.leaveType);
        synchronized (mStateLock) {
            LogUtil.d(TAG, "OnLeftMTGBroadcast:", mSignalStatus);
            switch (mSignalStatus) {
                case Joining:
                    break;
                case Idle:
                case Authenticated:
                    break;
                case Meeting:
                    broadcastUserLeaveEvent(customerInfo.deviceId, customerInfo.deviceType,
                            customerInfo.customerId, broadcast.leaveType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Of the meeting-privilege responses, only event code 3 is forwarded, and it is forwarded
     * directly, without the UI-thread hop used for broadcasts.
     */
    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response) {
        if (response.eventCode == 3) {
            synchronized (mUserCallbacks) {
                for (UserChangeEvent callback : mUserCallbacks) {
                    callback.onMeetingPrivilegeManageResponse(response);
                }
            }
        }
    }

    /**
     * Broadcasts with a non-zero resultCode are dropped; successful ones go through
     * broadcastRightLeaveEvent to the UI thread, as in the other broadcast handlers below.
     */
    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.PrivelegeBroadcast broadcast,
                                                  Parameter.ComCustomerInfo customerInfo) {
        if (broadcast.resultCode == 0) {
            broadcastRightLeaveEvent(broadcast, customerInfo);
        }
    }

    @Override
    public void onCustomerPrivilegeManageResponse(Parameter.PrivilegeResponse response,
                                                  Parameter.ComCustomerInfo customerInfo) {

    }

    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.PrivelegeBroadcast broadcast,
                                                   Parameter.ComCustomerInfo customerInfo) {
        if (broadcast.resultCode == 0) {
            broadcastRightLeaveEvent(broadcast, customerInfo);
        }
    }

    /**
     * Forwarded directly to every UserChangeEvent listener on the calling thread.
     */
    @Override
    public void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse response) {
        synchronized (mUserCallbacks) {
            for (UserChangeEvent callback : mUserCallbacks) {
                callback.onCustomerInfoUpdateResponse(response);
            }
        }
    }

    @Override
    public void onCustomerInfoUpdateBroadcast(Parameter.PrivelegeBroadcast broadcast) {
        if (broadcast.resultCode == 0) {
            broadcastRightLeaveEvent(broadcast, null);
        }
    }

    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse response, Parameter.ComCustomerInfo customerInfo) {

    }

    @Override
    public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivelegeBroadcast broadcast,
                                                  Parameter.ComCustomerInfo customerInfo) {
        if (broadcast.resultCode == 0) {
            broadcastRightLeaveEvent(broadcast, customerInfo);
        }
    }

    /**
     * The conference callback receives the application; responseOthersRight answers it through its
     * requestId.
     */
    @Override
    public void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply apply) {
        LogUtil.d(TAG, "OnPrivilegeApply:", apply.applyEventParam, "-",
                apply.applyEvent, "-" + apply.requestId, "-",
                apply.applyCustomerInfo.customerId);
        if (callback != null) {
            callback.onPrivilegeApply(apply);
        }
    }

    @Override
    public void onGetContactsInfo(Parameter.ContactsInfo contactsInfo) {

    }

    @Override
    public void onGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo historyInfo) {

    }

    @Override
    public void onDownLoadHistoryInfo(boolean result) {

    }

    @Override
    public void onCustomerMessageResponse(Parameter.CustomerMessageResponse response) {

    }

    @Override
    public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast broadcast) {

    }

    /**
     * Forwards the invitation URL, service tip and version to the invitation callback; with no
     * callback set, the config is only logged.
     */
    @Override
    public void onGetSysConfig(Parameter.MeetingSysConfig config) {
        LogUtil.i(TAG, "OnGetSysConfig:", config.invitationUrl, "-", config.tipsAskService, "-", config.lastVersion, "-", config.maxMembers);
		if(null != conferenceInvitationCallBack) {
			conferenceInvitationCallBack.onInvitation(config.invitationUrl, config.tipsAskService, config.lastVersion);
		}
    }

    @Override
    public void onGetUserInfo(Parameter.MeetingUserInfo userInfo) {
        if (userInfo != null){
            LogUtil.d(TAG, "OnGetUserInfo:", userInfo.companyName, "-",
                    userInfo.nickName, "-", userInfo.roomId, "-", userInfo.rightCapacity, userInfo.rightType, "-"
                    , userInfo.rightId);
        }
        if(null != conferenceDataCallback&&userInfo!=null){
            conferenceDataCallback.onUserInfo(userInfo);
        }
    }

    @Override
    public void onModifyNickname(boolean result) {
        LogUtil.d(TAG, "OnModifyNickname:", result);
        if(null != conferenceDataCallback){
            conferenceDataCallback.onNicknameModified(result);
        }
    }

    @Override
    public void onGetMeetingAppointment(Parameter.AppointmentsInfo info) {
        LogUtil.d(TAG, "onGetMeetingAppointment:", "AppointmentsInfo:", info);
        if(null != appointmentMeetingCallback){
            appointmentMeetingCallback.onGetMeetingAppointment(info);
        }
    }

    /**
     * Stores the callback in a single slot before sending the request, so a second call before the
     * answer sends the first answer to the newer callback; a failed request (status 101, methodId
     * 15) reaches it with null.
     */
    public void getMeetingAppointments(int periodTime, long appointmentMeetingId, AppointmentMeetingMessageCallback callback) {
        LogUtil.d(TAG, "getMeetingAppointments:", "customerId:", periodTime, "  -startTime:", appointmentMeetingId);
        appointmentMeetingCallback = callback;
        mSignal.getMeetingAppointments(periodTime,appointmentMeetingId);
    }

    @Override
    public void onGetShortUrl(String shortUrl, long nickName) {
        LogUtil.d(TAG, "onGetShortUrl:", "url:", shortUrl);
        if(null != mShortUrlCallback) {
            mShortUrlCallback.onGetShortUrl(shortUrl);
        }
    }

    /**
     * Uses the same single-slot scheme as appointments: the answer arrives in onGetShortUrl, and a
     * failed request (status 101, methodId 19) delivers null.
     */
    public void getShortUrl(String longUrl, ShortUrlCallback callback) {
        mShortUrlCallback = callback;
        mSignal.getShortUrl(longUrl);
    }

    @Override
    public void onDecodeEncryptKey(int result, String key) {

    }

    /**
     * Maps signalling log levels 3, 2 and 1 to error, warning and debug; any other level is
     * discarded.
     */
    @Override
    public void onWriteLog(int level, String log) {
        switch (level) {
            case 3:
                HiCloudLog.e(TAG, log);
                break;
            case 2:
                HiCloudLog.w(TAG, log);
                break;
            case 1:
                HiCloudLog.d(TAG, log);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageChannelClosed(boolean result) {

    }

    @Override
    public void onMessageChannelOpened(boolean result) {

    }

    /**
     * Copies the meeting's mode switches into the model and resolves the board-share and screen-
     * or window-share owners into RTC ids. It also stores the creator's id, creation time and
     * nickname in SPUtil, where recordMeeting reads them.
     */
    private void saveCurrentMeetingInfo(Parameter.CurMeetingInfo meetingInfo,
                                        Parameter.FullCustomerInfo[] customerInfo) {
        SPUtil util = SPUtil.getInstance();
        LogUtil.d(TAG, "joinAandLeaveRemind:", meetingInfo.joinAndLeaveRemind,
                ", removeAudioMute:", meetingInfo.removeAudioMute,
                ", joinMeetingMute:", meetingInfo.joinMeetingMute,
                ", setShareScrnDirectly:", meetingInfo.setShareScrnDirectly
        );
        //设置模式
        mModel.setHintEnterExit(meetingInfo.joinAndLeaveRemind);
        mModel.setAllowOpenMic(meetingInfo.removeAudioMute);
        mModel.setMuteEnterMode(meetingInfo.joinMeetingMute);
        mModel.setAllShareDesktop(meetingInfo.setShareScrnDirectly);
        //公告共享屏幕人
        String boardId = null;
        String screenId = null;
        // A board sharer counts only with a positive customer id; otherwise the model's board
        // share user is set to null.
        if (meetingInfo.boardShareInfo != null) {
            Parameter.ComCustomerInfo customerInfo1 = meetingInfo.boardShareInfo;
            int tmpboardId = customerInfo1.customerId;
            LogUtil.i(TAG, "****** saveCurrentMeetingInfo Param_Print\u2014\u2014\u2014\u2014>boardId:", tmpboardId);
            if (tmpboardId > 0) {
                boardId = RtcUserUtil.getRtcUserId(customerInfo1.deviceId, customerInfo1.deviceType, tmpboardId);
            }
        }
        mModel.setBoardShareUserId(boardId);

        // A null or empty server password is stored as an empty string.
        mModel.setConferencePassword(TextUtils.isEmpty(meetingInfo.meetingPassword) ? "" :
                meetingInfo.meetingPassword);

        Parameter.ComCustomerInfo screenCustomerInfo = meetingInfo.screenShareInfo;
        Parameter.ComCustomerInfo windowCustomerInfo = meetingInfo.windowShareInfo;

        // Screen share wins over window share, and the window info is read only when screen info
        // exists. Screen id 5 gives the screen sharer with shareScreen true; screen id 0 and
        // window id 9 give the window sharer with shareScreen false. Both ids 0, or no screen
        // info, leave the sub-stream owner null and shareScreen unchanged.
        if (screenCustomerInfo != null) {
            int tmpscreenId = screenCustomerInfo.customerId;
            int tmpWindowId = windowCustomerInfo != null ? windowCustomerInfo.customerId : 0;
            LogUtil.i(TAG, "****** saveCurrentMeetingInfo Param_Print\u2014\u2014\u2014\u2014>screenId:", tmpscreenId
                    , "  windowId", tmpWindowId);
            if (tmpscreenId > 0) {
                screenId = RtcUserUtil.getRtcUserId(screenCustomerInfo.deviceId,
                        screenCustomerInfo.deviceType, tmpscreenId);
                mModel.setShareScreen(true);

            } else if (tmpWindowId > 0) {
                screenId = RtcUserUtil.getRtcUserId(windowCustomerInfo.deviceId,
                        windowCustomerInfo.deviceType, tmpWindowId);
                mModel.setShareScreen(false);
            }
        }
        mModel.setSubStreamUserId(screenId);
        //设置会议开始人员ID和会议开始时间
        util.setConferenceStartorId(meetingInfo.createCustomerInfo.customerId);
        util.setConferenceStartorTime(meetingInfo.meetingCreateTime);
        // The starter's nickname comes from the first listed customer with the creator's customer
        // id; if none matches, the previously stored name remains.
        for (Parameter.FullCustomerInfo info : customerInfo) {
            Parameter.ComCustomerInfo customerInfo2 = info.customerInfo;
            if (customerInfo2.customerId == meetingInfo.createCustomerInfo.customerId) {
                util.setConferenceStartorName(info.meetingNickName);
                break;
            }
        }
    }

    /**
     * Looks in the roster first, then in mPendingCustomers; an unknown id gets a new Customer
     * stored as pending, so the result is never null, and a status written to it is kept for
     * addUser to pick up.
     */
    public Customer findCustomer(String rtcId) {
        List<Customer> adderList = mModel.getAdderList();
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (rtcId.equals(customer.getRtcUserId())) {
                    return customer;
                }
            }
        }
        Customer customer = mPendingCustomers.get(rtcId);
        if (customer == null) {
            customer = new Customer();
            mPendingCustomers.put(rtcId, customer);
        }
        return customer;
    }

    /**
     * Handler.post queues the runnable on the main thread even when the caller is already there,
     * so it never runs inline.
     */
    private void runOnUI(Runnable run) {
        mUIHandler.post(run);
    }

    public @interface MuteEnterMode {
        int NOT_MUTE = 0;
        int ALL_MUTE = 1;
        int MORE_THAN_MUTE = 2;
    }

    private enum SignalStatus {
        Idle,
        Joining,
        Authenticated,
        Meeting;
    }

    private enum RtcStatus {
        Idle,
        Ready,
        Tx,
        Rx,
        Duplex,
        Error,
    }

    /**
     * onMeetingJoined fires in onRequestMeeting after the password join and room entry, and
     * onMeetingSuccess fires in onJoinedMeeting. onMeetingFailed and onMeetingPasswordRequire come
     * from a rejected request, a failed password join or status 101.
     */
    public interface ConferenceJoinCallback {
        void onMeetingSuccess();
        String onMeetingPasswordRequire();
        void onMeetingFailed(ConferenceError error, int errorCode);
        void onMeetingJoined();
    }

    /**
     * Single listener for media and session events, called from engine and signalling callbacks;
     * some calls, such as onExitRoom, first frames and status events, happen while mStateLock is
     * held.
     */
    public interface ConferenceCallback {
        void onRtcErrorMessage(String errorMsg);

        void onExitRoom(int reason);

        void onUserNetworkQuality(String userId, int rssi);

        void onRtcReconnect(int status);

        void onRtcDisconnect(int status);

        void onFirstFrameAvailable(String userId, boolean localFlag);

        void onUserStream(String userId, boolean video, boolean start);

        void onUserSubStream(String userId, boolean start);

        void onRemoteUsersFinish();

        void onHowlingApply();

        void onPrivilegeApply(Parameter.CustPrivilegeApply apply);

        void onJoinedMeetingFailed(int errorCode);

        void onReJoinedMeeting();

    }

    /**
     * Every call made by this class passes null for message; the text is in getMessageList.
     */
    public interface ConferenceChatCallback {
        void onUserMessage(String rtcId, ConferenceChatMessage message, boolean notifyAll);
    }

    public interface ConferenceDataCallback {
        void onUserInfo(Parameter.MeetingUserInfo userInfo);
        void onNicknameModified(boolean result);
    }

    public interface AppointmentMeetingMessageCallback{
        void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo);
    }

    public interface ShortUrlCallback{
        void onGetShortUrl(String shortUrl);
    }

    /**
     * The broadcast methods run on the main thread through runOnUI; join, leave and response
     * methods run on the thread that delivered the signalling event.
     */
    public interface UserChangeEvent {
        void onUserJoin(int cId, int deviceType, String deviceId, String meetingName);

        void onUserLeave(int cId, int deviceType, String deviceId, int reason);

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response);

        void onMeetingPrivilegeManageBroadcast(Parameter.PrivelegeBroadcast broadcast,
                                               Parameter.ComCustomerInfo customerInfo);

        void onCustomerPrivilegeManageResponse(Parameter.PrivilegeResponse response,
                                               Parameter.ComCustomerInfo customerInfo);

        void onCustomerPrivilegeManageBroadcast(Parameter.PrivelegeBroadcast broadcast,
                                                Parameter.ComCustomerInfo customerInfo);

        void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse response);

        void onCustomerInfoUpdateBroadcast(Parameter.PrivelegeBroadcast broadcast);

        void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse response,
                                              Parameter.ComCustomerInfo customerInfo);

        void onCustomerPrivilegeApplyBroadcast(Parameter.PrivelegeBroadcast broadcast,
                                               Parameter.ComCustomerInfo customerInfo);
    }

    public interface DeviceChangeCallback {
        void onDeviceChange(String deviceId, HiCloudRTCBase.HiCloudRTCDeviceType type,
                            HiCloudRTCBase.HiCloudRTCDeviceState hiCloudRTCDeviceState);
    }

	public interface ConferenceInvitationCallBack{
		void onInvitation(String invitationUrl, String tipsAskService, long lastVersion);
	}
}
