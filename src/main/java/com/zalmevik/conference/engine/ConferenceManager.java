/*
 * Couples a meeting signaling client with a real-time media engine behind one process-wide
 * singleton. Most public calls, and the callbacks that change state, are posted to one private
 * HandlerThread. That thread alone changes the two status machines, the participant models and the
 * cached engine user list, while a few getters read under the instance lock. A join runs as a
 * chain: the request moves signaling to Joining, its response moves it to Ready and sends the
 * join, and the joined response moves it to Meeting and enters the RTC room. Engine callbacks then
 * move RTC status to Meeting. Results reach the UI through EventBus events, model objects bound to
 * the worker looper, and optional toast callbacks.
 */
package com.zalmevik.conference.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.ConferenceEventId;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.event.RtcRoomEvent;
import com.zalmevik.conference.engine.event.SigPasswordEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.AudioDevices;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceMessage;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.DeviceStatus;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRightInfo;
import com.zalmevik.conference.engine.model.NotifyEvent;
import com.zalmevik.conference.engine.model.RejoinEvent;
import com.zalmevik.conference.engine.model.RtcUser;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.speechrecognize.CapturedAudioFrame;
import com.zalmevik.conference.speechrecognize.TranslRecognition;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.conferencebase.R;
import com.zalmevik.zalnovia.android.kit.HiCloudStreamParameters;
import com.zalmevik.zalnovia.android.kit.HiCloudUserInfo;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/*
 * This is core manager to all information from IMtgSignal and IHiCloudRTCEngine.
 * All interface, like IMtgSignal and IHiCloudRTCEngine function, are supplied to
 * caller to manage these two core library.
 * All callback from these two core library are processed and popup with one message
 * architecture.
 * */
public class ConferenceManager extends IMtgSignalCallback
        implements HiCloudRTCEventHandler {
    private static final String TAG = "ConferenceManager";

    /**
     * Cap on stored meeting records. Once the recorder holds this many, recordMeetingInternal
     * switches from insertOrReplaceByMeetingId to removeAndInsert.
     */
    private static final int MAX_DB_NUM = 100;

    /**
     * Singleton slot guarded by the class lock in sharedInstance and destroyInstance.
     * destroyInstance clears it at once, while the native release it starts runs later on the
     * worker thread.
     */
    private static ConferenceManager conferenceManager;

    /**
     * Receiver for getMeetingAppointments. Only the latest one is kept, and
     * onGetMeetingAppointment calls it directly on the signaling callback thread without posting
     * to the handler.
     */
    public interface AppointmentMeetingMessageCallback {
        void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo);
    }

    /**
     * Receiver for getMeetingHistory, kept in a single slot. onGetMeetingHistoryInfo calls it
     * directly on the signaling callback thread, not on the worker.
     */
    public interface HisetoryMeetingMessageCallback {
        void onGetMeetingHistory(Parameter.MeetingHistoryInfo meetingHistoryInfo);
    }

    /**
     * Receiver for getShortUrl results. There is one slot, so a second request made before the
     * first answer sends both results to the newer receiver.
     */
    public interface OnGetShortUrlCallback {
        void getShortUrl(String url);
    }

    public interface onGetInvitationCallback {
        void onInvitation(String invitation, String url, int code);
    }

    /**
     * Fired from onRemoteUsers after the engine's full remote-user list has been applied to the
     * models, but only while RTC status is Meeting.
     */
    public interface RtcAllUsersReportCallback {
        void onRtcAllUsersReport();
    }

    /**
     * Application context taken in the constructor, so the long-lived singleton does not keep the
     * Activity or Service that first asked for it.
     */
    private final Context context;
    /**
     * Encoding ladder handed whole as one int array to the engine on non-TV builds. The fifteen
     * values form three rows of five whose leading pairs are 320x180, 640x360 and 1280x720,
     * spanning the 180P-to-720P range named in setRtcParameters. The remaining columns are passed
     * through unchanged.
     */
    private static final int[] publishResolutions = {320, 180, 15, 250000, 300000,
            640, 360, 15, 500000, 600000,
            1280, 720, 15, 1000000, 1200000};
    /**
     * Values passed as the join-or-create field of the meeting request. createMeeting,
     * joinMeeting, makeNewMeeting and backToMeeting each pick one. It is declared as an annotation
     * type but used here only as a holder of int constants.
     */
    public @interface JoinType {
        int JOIN = 0;
        int CREATE = 1;
        int RECRATE = 2;
        int BACK = 3;
    }
    /**
     * RTC room state. onJoinedMeeting sets Entering when it calls enterRoom, onEnterRoom sets
     * Meeting, onConnectionLost sets Reconnecting and onConnectionRecovery sets ReMeeting.
     * quitRtcInternal sets Exiting, onExitRoom returns to Idle, and the fatal codes in onError set
     * Error. Only Meeting, Reconnecting and ReMeeting count as working for media calls.
     */
    private enum RtcStatus {
        Idle,
        Entering,
        Meeting,
        Reconnecting,
        ReMeeting,
        Exiting,
        Error
    }

    /**
     * Signaling state. A sent request sets Joining, onRequestMeeting sets Ready and a successful
     * joined response sets Meeting. leaveMeetingInternal sets Leaving. A successful leave
     * response, dissolve, creator finish, kick-out and several onStatus codes return it to Idle.
     * joinMeetingInternal starts a new request only from Idle or Error.
     */
    private enum SignalStatus {
        Idle,
        Joining,
        Ready,
        Meeting,
        Leaving,
        Error
    }
    /**
     * Engine-side view of remote participants keyed by RTC id, changed only on the worker thread.
     * It is kept apart from conferenceUsers so that media availability reported before signaling
     * creates the participant can be copied over later by updateRtcInfo.
     */
    private final List<RtcUser> rtcUsers = new ArrayList<>();
    /**
     * Signaling-side participant list. Every ConferenceUser this class adds is built on the worker
     * looper, and the list is reset by clearInternal before each new join.
     */
    private final ConferenceUsers conferenceUsers;
    private final ConferenceMessage conferenceMessage;
    private final ConferenceDeparture conferenceDeparture;
    private final NotifyEvent mNotifyEvent;
    private final DeviceStatus deviceStatus;
    /**
     * Handler on the private "ConferenceManager" HandlerThread. Posting through it serializes
     * public calls with engine and signaling callbacks, so the state fields below need no locking
     * when touched from tasks.
     */
    private final Handler handler;
    private final IMtgSignal signaling;
    private final IHiCloudRTCEngine engine;
    /**
     * Meeting settings built from the joined response. The field is null between clearInternal and
     * a successful join, and other threads read it through getConferenceInfo under the instance
     * lock.
     */
    private MeetingInformation meetingStatusInfo;
    /**
     * Holds the request-meeting response. onJoinedMeeting reads its service id and key to enter
     * the RTC room, so onRequestMeeting must have set it first.
     */
    private MeetingRightInfo meetingInfo;
    /**
     * Customer id from the last join request. Together with deviceId and deviceType it picks out
     * the local user in the joined response and forms the local RTC user id.
     */
    private int userId;
    /**
     * 1 when the package name contains "tv", otherwise 2. It is sent in every customer info this
     * client builds.
     */
    private final int deviceType;
    /**
     * Set by setDeviceId. If it is still empty at join time or when the joined response arrives,
     * the stored id from StoreUtil is loaded instead.
     */
    private String deviceId;
    private String conferenceId;
    /**
     * Current meeting password. Privilege responses and broadcasts update it, deleting the
     * password sets it to null, and getLongUrl and makeShortUrl read it through
     * getMeetingPassword.
     */
    private String conferenceKey;
    private final StoreUtil storeUtil;
    /**
     * isOpenAudio flag copied from the last joined response and exposed through
     * getLocalAudioFromServer.
     */
    private boolean mAudioEnableFromServer = false;
    private SignalStatus signalingStatus = SignalStatus.Idle;
    private RtcStatus rtcStatus = RtcStatus.Idle;
    private CapturedAudioFrame mCapturedAudioFrame;
    /**
     * Created only when SDK_INT is above 19, so it stays null on older devices.
     */
    private TranslRecognition translRecognition;
    private AppointmentMeetingMessageCallback mAppointMeetingCallback;
    private HisetoryMeetingMessageCallback mMeetingHistoryCallback;
    private OnGetShortUrlCallback mOnGetShortUrlCallback;
    private HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback audioFrameCallback;


    /**
     * Lets the UI present messages. Where no callback is set, showToast and the inline checks fall
     * back to ToastUtil with the application context.
     */
    public interface ToastCallback {
        void onToast(String msg, boolean longTime);
    }

    private ToastCallback mToastCallback;

    private RtcAllUsersReportCallback mRtcAllUsersReportCallback;

    /**
     * Lazily creates the single instance under the class lock. Only the first call uses the
     * context argument; later calls return the existing instance whatever context they pass.
     */
    public static ConferenceManager sharedInstance(Context context) {
        synchronized (ConferenceManager.class) {
            if (conferenceManager == null) {
                conferenceManager = new ConferenceManager(context);
            }
            return conferenceManager;
        }
    }

    /**
     * Hands the native release to dispose and drops the static reference. The next sharedInstance
     * call therefore builds a fresh manager with a new worker thread and new library instances.
     */
    public static void destroyInstance() {
        synchronized (ConferenceManager.class) {
            if (conferenceManager != null) {
                conferenceManager.dispose();
                conferenceManager = null;
            }
        }
    }

    /**
     * Posted so the assignment is ordered after work already queued. The lock publishes the new
     * callback to code outside the worker.
     */
    public void setToastCallback(ToastCallback callback) {
        handler.post(() -> {
            LogUtil.d(TAG, "setToastCallback");
            synchronized (ConferenceManager.this) {
                mToastCallback = callback;
            }
        });
    }

    /**
     * The new id applies to joins queued after this call. getDeviceId reads the field without
     * posting, so it can show the old value until this task has run.
     */
    public void setDeviceId(String deviceId) {
        handler.post(() -> {
            LogUtil.d(TAG, "setDeviceId:", deviceId);
            this.deviceId = deviceId;
        });
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Construction order matters. The worker thread and its looper come first because every model
     * object is bound to that looper. The signaling client is then initialised with the log
     * directory and this callback, and the engine is registered and configured last. Signaling
     * starts with license "0" until setPublicParameters supplies another.
     */
    private ConferenceManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        // The thread is started before its looper is read, since getLooper is only meaningful on a
        // started HandlerThread.
        HandlerThread ht = new HandlerThread("ConferenceManager");
        ht.start();
        handler = new Handler(ht.getLooper());
        conferenceUsers = new ConferenceUsers(handler.getLooper());
        conferenceMessage = new ConferenceMessage(handler.getLooper());
        conferenceDeparture = new ConferenceDeparture(handler.getLooper());
        mNotifyEvent = new NotifyEvent(handler.getLooper());
        deviceStatus = new DeviceStatus(handler.getLooper());
        String packageName = this.context.getPackageName();
        LogUtil.i(TAG, "pkg name:", packageName);
        // A package name containing "tv" selects the TV profile. Here that means an engine log
        // file on external storage and device type 1; setRtcParameters repeats the same test.
        Boolean isTv = packageName.contains("tv");
        storeUtil = StoreUtil.getInstance(ConferenceManager.this.context);
        signaling = IMtgSignal.getMtgSinalInstance();
        String log_path = this.context
                            .getExternalFilesDir("log").getAbsolutePath();
        LogUtil.i(TAG, "log path:", log_path);

        signaling.init(log_path);
        signaling.setCallback(this);
        // The initial public parameter block uses the stored customer, subscriber and token values
        // as they are at construction time.
        signaling.setPublicParameter(getPublicParameter("0"), false);

        String logFilePath = log_path;
        if (isTv) {
            // TV builds send engine logs to a single file at the external storage root instead of
            // the app-specific log directory shared with signaling.
            logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + "HiConferenceLog.txt";
            deviceType = 1;
        } else {
            deviceType = 2;
        }

        // init rtc engine
        engine = IHiCloudRTCEngine
                .sharedInstance(this.context);
        // Registering this object routes the engine's event callbacks to the on-prefixed methods
        // below. Most of them post their work to the handler before touching state.
        engine.addCallback(this);
        engine.setLogLevel(HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelDebug);
        engine.setLogDirPath(logFilePath);
        mCapturedAudioFrame = new CapturedAudioFrame();

        // The speech recognizer is built only above API level 19, and its callbacks here only log
        // what was recognized, translated or cancelled.
        if (Build.VERSION.SDK_INT > 19) {
            translRecognition = new TranslRecognition(mCapturedAudioFrame, new TranslRecognition.TranslRecoCallBack() {
                @Override
                public void recognizing(String hypothesis, Map<String, String> translation) {
                    // A null hypothesis is logged as no match. A non-null one is logged with each
                    // translation when a translation map is present, or with a not-translated line
                    // otherwise.
                    if (hypothesis == null) {
                        LogUtil.d(TAG,"NOMATCH: Speech could not be recognized.");

                    } else if (translation != null) {
                        LogUtil.d(TAG,"RECOGNIZING: Text=" + hypothesis);
                        for (String key : translation.keySet()) {
                            LogUtil.d(TAG,"    RECOGNIZING into '" + key + "'': " + translation.get(key));
                        }
                    } else {
                        LogUtil.d(TAG,"RECOGNIZING: Text=" + hypothesis);
                        LogUtil.d(TAG,"    Speech not translated.");
                    }
                }

                @Override
                public void recognized(String hypothesis, Map<String, String> translation) {
                    LogUtil.d(TAG,"RECOGNIZED in Text=" + hypothesis);
                    for (String key : translation.keySet()) {
                        LogUtil.d(TAG,"    RECOGNIZED into '" + key + "'': " + translation.get(key));
                    }
                }

                @Override
                public void canceled(int reason, CancellationErrorCode errorCode, String errorDetail) {
                    LogUtil.d(TAG,"CANCELED: ErrorCode=" + errorCode);
                    LogUtil.d(TAG,"CANCELED: ErrorDetails=" + errorDetail);
                    LogUtil.d(TAG,"CANCELED: Did you update the subscription info?");
                }
            });
        }

        // Applies the initial engine parameters. joinMeetingInternal reapplies them before each
        // new meeting, so audio preferences stored in between take effect.
        setRtcParameters();

    }

    /**
     * Builds one parameter set and applies it in a single setParameters call. Audio processing
     * switches come from StoreUtil. TV builds fix the preview at 1280X720 with 16 kHz sampling.
     * Other builds also set a screen-capture size from the real display, the encoding ladder in
     * publishResolutions and audio source 1.
     */
    private void setRtcParameters() {
        LogUtil.d(TAG, "setRtcParameters");
        HiCloudRTCParameters rtcParameters = new HiCloudRTCParameters();
        // Software x264 and hardware encoding are both enabled, while hardware decoding is
        // switched off.
        rtcParameters.setBoolean(HiCloudRTCParameters.KEY_ENCODEC_X264_ENABLED, true);
        rtcParameters.setBoolean(HiCloudRTCParameters.KEY_HW_ENCODEC_ENABLED, true);
        rtcParameters.setBoolean(HiCloudRTCParameters.KEY_HW_DECODEC_ENABLED, false);
        LogUtil.d(TAG, "storeUtil.getHowlingDetect()：", storeUtil.getHowlingDetect());
        // Howling detection, automatic gain and echo cancellation follow the user's stored
        // settings at the moment this runs, not at construction only.
        rtcParameters.setBoolean(HiCloudRTCParameters.KEY_EFB_CONTROL,
                storeUtil.getHowlingDetect());
        rtcParameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL,
                storeUtil.getVoiceGain());
        rtcParameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER,
                storeUtil.getEchoCancel());

        //音频关键帧间隔
        rtcParameters.setInteger(103, 800);
        //音频心跳超时时间
        rtcParameters.setInteger(104, 2000);
        //视频关键帧间隔
        rtcParameters.setInteger(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE, 15);

        String packageName = context.getPackageName();
        LogUtil.i(TAG, "pkg name:", packageName);
        // Same package-name test as the constructor, repeated because this method also runs on
        // each join.
        Boolean isTv = packageName.contains("tv");
        if (isTv) {
            /* set the publish video resolution to 1280x720 */
            rtcParameters.setString(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION,
                    "1280X720");
            //安卓TV音频采样率改为16khz
            rtcParameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_SAMPLERATE, 16000);

        } else {
            /* set the capture resolution using current display resolution
             * and changed video sending resolution to all
             * possible resolution from 180P to 720P
             */
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // getRealMetrics, available from API 17, reports the full panel size; older devices
            // fall back to getMetrics, which can report a smaller area. For a 1080 by 2340 panel
            // the capture setting becomes "1080x2340@15fps".
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            String captureSetting = displayMetrics.widthPixels + "x"
                    + displayMetrics.heightPixels + "@15fps";
            LogUtil.d(TAG, "setRtcParameters captureSetting:", captureSetting);
            rtcParameters.setString(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION,
                    captureSetting);
            rtcParameters.setString(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION,
                    "1280X720");
            rtcParameters.setArrayParameters(HiCloudRTCParameters.KEY_VIDEO_ENCODING_PARAMETER,
                    publishResolutions);
            // Set only on non-TV builds; TV builds leave the audio source at the engine's default.
            rtcParameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_SOURCE, 1);
        }
        engine.setParameters(rtcParameters);
    }

    /**
     * Rebuilds the public parameter block with this license and the current stored ids and token.
     * It replaces the block the constructor sent with license "0".
     */
    public void setPublicParameters(String license) {
        handler.post(() -> {
            LogUtil.d(TAG, "setPublicParameters:", license);
            signaling.setPublicParameter(getPublicParameter(license), false);
        });
    }

    public ConferenceMessage getChatMessage() {
        return conferenceMessage;
    }

    public ConferenceDeparture getConferenceDeparture() {
        return conferenceDeparture;
    }

    public NotifyEvent getConferenceEvent() {
        return mNotifyEvent;
    }

    /**
     * These clear helpers post the reset, so it runs on the worker thread in order with the events
     * that set the hints.
     */
    public void clearOpenVideoRequest() {
        handler.post(mNotifyEvent::resetCameraHint);
    }

    public void clearOpenAudioRequest() {
        handler.post(mNotifyEvent::resetMicHint);
    }

    public void clearSetHostHint() {
        handler.post(mNotifyEvent::resetSetHostByServer);
    }

    public void clearRecordHint() {
        handler.post(mNotifyEvent::resetRecordHint);
    }

    public void clearCloseRecordHint() {
        handler.post(mNotifyEvent::resetCloseRecordRequestHint);
    }

    public void clearReconnectStatus() {
        handler.post(mNotifyEvent::resetReconnectStatus);
    }

    public void clearMessage() {
        handler.post(conferenceMessage::clearMessage);
    }

    /**
     * Marks a chat message as read on the worker thread, where the message list itself is also
     * modified.
     */
    public void readChatMessageDone(ConferenceChatMessage message) {
        handler.post(() -> message.setNew(false));
    }

    /**
     * A selection change can alter which layer each remote stream should use, so every remote
     * layer is recomputed with no user excluded.
     */
    public void selectUser(ConferenceUser conferenceUser, boolean selected) {
        handler.post(() -> {
            if (conferenceUser != null) {
                conferenceUser.setSelectStatus(selected);
                updateLayersInternal(null);
            }
        });
    }

    /**
     * Keeps at most one mode-1 user. The current one is reset to 0 first, and the given user is
     * promoted only when mode is 1, so any other mode just clears it. Layers are recomputed
     * afterwards because selectLayerIndexInternal treats mode-1 users differently.
     */
    public void setUserMode(ConferenceUser conferenceUser, int mode) {
        handler.post(() -> {
            ConferenceUser modeOneUser = ConferenceManager.this.getUsersAll().getModeOneUser();

            if (modeOneUser != null) {
                modeOneUser.setUserMode(0);
            }

            if (conferenceUser != null && mode == 1) {
                conferenceUser.setUserMode(mode);
            }

            updateLayersInternal(null);
        });
    }

    /**
     * Lookups read the participant list directly without posting. Callers see whatever the worker
     * thread has written so far.
     */
    public ConferenceUser getUser(String rtcUserId) {
        return conferenceUsers.findUser(rtcUserId);
    }

    public ConferenceUser getLocalUser() {
        return conferenceUsers.getLocalUser();
    }

    public ConferenceUsers getUsersAll() {
        return conferenceUsers;
    }

    public MeetingInformation getConferenceInfo() {
        synchronized (ConferenceManager.this) {
            return meetingStatusInfo;
        }
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Returns the id only while signaling is in Meeting, and an empty string otherwise.
     * recordMeetingInternal, onJoinedMeeting and the invitation helpers use that empty result to
     * skip work outside a meeting.
     */
    public String getMeetingId() {
        synchronized (ConferenceManager.this) {
            return signalingStatus == SignalStatus.Meeting ? conferenceId : "";
        }
    }

    /**
     * createMeeting, joinMeeting, backToMeeting and makeNewMeeting differ only in the JoinType
     * they pass to joinMeetingInternal.
     */
    public void createMeeting(int meetingMode, int maxUsers,
                              int rightId, int appointmentId, boolean isTempMeeting,
                              int customerId, String meetingId, String meetingPassword,
                              String meetingNickName, int joinMeetingMute) {
        joinMeetingInternal(meetingMode, maxUsers, rightId, appointmentId, isTempMeeting, customerId,
                JoinType.CREATE, meetingId, meetingPassword, meetingNickName, joinMeetingMute);
    }

    public void joinMeeting(int meetingMode, int maxUsers, int rightId, int appointmentId,
                            boolean isTempMeeting, int customerId,
                            String meetingId, String meetingPassword,
                            String meetingNickName, int joinMeetingMute) {
        joinMeetingInternal(meetingMode, maxUsers, rightId, appointmentId, isTempMeeting, customerId,
                JoinType.JOIN, meetingId, meetingPassword, meetingNickName, joinMeetingMute);
    }

    public void backToMeeting(int meetingMode, int maxUsers, int rightId, int appointmentId,
                              boolean isTempMeeting, int customerId,
                              String meetingId, String meetingPassword,
                              String meetingNickName, int joinMeetingMute) {
        joinMeetingInternal(meetingMode, maxUsers, rightId, appointmentId, isTempMeeting, customerId,
                JoinType.BACK, meetingId, meetingPassword, meetingNickName, joinMeetingMute);
    }

    public void makeNewMeeting(int meetingMode, int maxUsers, int rightId, int appointmentId,
                               boolean isTempMeeting, int customerId,
                               String meetingId, String meetingPassword,
                               String meetingNickName, int joinMeetingMute) {
        joinMeetingInternal(meetingMode, maxUsers, rightId, appointmentId, isTempMeeting, customerId,
                JoinType.RECRATE, meetingId, meetingPassword, meetingNickName, joinMeetingMute);
    }

    /**
     * Leaves signaling and exits the RTC room in the same worker task. Each step does nothing if
     * its own state machine shows nothing to leave.
     */
    public void leaveMeeting() {
        handler.post(() -> {
            leaveMeetingInternal();
            quitRtcInternal();
        });
    }

    /**
     * Meeting-level commands accept event codes 1 to 25. A target is optional, but if an id is
     * given and not found among the participants, the command is dropped rather than sent without
     * a target.
     */
    public void manageMeetingRight(int event, String toRtcUserId, String param) {
        handler.post(() -> {
            LogUtil.d(TAG, "manageMeetingRight, event:", event,
                    "toUser:", toRtcUserId, ", param:", param);
            if (event < 1 ||
                    event > 25) {
                LogUtil.d(TAG, "manageMeetingRight, wrong meeting event:", event);
                return;
            }
            Parameter.ComCustomerInfo customerInfo = null;
            if (!TextUtils.isEmpty(toRtcUserId)) {
                ConferenceUser toConferenceUser =
                        conferenceUsers.findUser(toRtcUserId);
                if (toConferenceUser == null) {
                    LogUtil.d(TAG, "manageMeetingRight, unknown user:", toRtcUserId);
                    return;
                }
                // The server addresses participants by customer id, device id and device type, not
                // by the RTC id used locally.
                customerInfo = new Parameter.ComCustomerInfo(toConferenceUser.getCustomerId(),
                        toConferenceUser.getDeviceId(),
                        toConferenceUser.getDeviceType());
            }

            Parameter.RequestParameter request =
                    new Parameter.RequestParameter(event, param);
            signaling.meetingPrivilegeManage(request, customerInfo);
        });
    }

    /**
     * Share commands are limited to event codes 200 to 211 and sent as customer info updates. The
     * outcome arrives in onCustomerInfoUpdateResponse, and other participants see it through
     * onCustomerInfoUpdateBroadcast.
     */
    public void applyShareRight(int event, String param) {
        handler.post(() -> {
            LogUtil.d(TAG, "applyShareRight, event:", event, ", param:", param);
            if (event < 200 ||
                    event > 211) {
                LogUtil.d(TAG, "applyShareRight, wrong share event:", event);
                return;
            }

            Parameter.RequestParameter request =
                    new Parameter.RequestParameter(event, param);
            signaling.customerInfoUpdate(request);
        });
    }

    /**
     * Same range and signaling call as applyShareRight. For event 203, the local board-share owner
     * is also cleared right after sending rather than only when the response arrives.
     */
    public void applyChangeUserInfo(int event, String param) {
        handler.post(() -> {
            LogUtil.d(TAG, "applyChangeUserInfo, event:", event, ", param:", param);
            if (event < 200 ||
                    event > 211) {
                LogUtil.d(TAG, "applyShareRight, wrong UserInfo event:", event);
                return;
            }

            Parameter.RequestParameter request =
                    new Parameter.RequestParameter(event, param);
            signaling.customerInfoUpdate(request);
            // 203: close board share
            if (event == 203)
                meetingStatusInfo.setBoardSharedRtcId(null);
        });
    }

    /**
     * Both overloads defer to manageUserRightInternal. The id overload resolves the user on the
     * worker thread, and a null result is logged and ignored there.
     */
    public void manageUserRight(int event, ConferenceUser toConferenceUser, String param) {
        handler.post(() ->
                manageUserRightInternal(event, toConferenceUser, param));
    }

    public void manageUserRight(int event, String toRtcUserId, String param) {
        handler.post(() -> {
            ConferenceUser toConferenceUser =
                    conferenceUsers.findUser(toRtcUserId);
            manageUserRightInternal(event, toConferenceUser, param);
        });
    }

    /**
     * Answers another participant's request. Only event 300, the one onCustomerPrivilegeApply
     * turns into a record hint, passes the check. Granted maps to result 1 and rejected to 2, and
     * requestId is the id carried at the front of that hint.
     */
    public void responseOthersRight(int event, String requestId, boolean granted) {
        handler.post(() -> {
            LogUtil.d(TAG, "responseOthersRight, event:", event,
                    ", requestId:", requestId,
                    granted ? " granted" : " rejected");
            if (event < 300 ||
                    event > 300) {
                LogUtil.d(TAG, "responseOthersRight wrong event:", event);
                return;
            }

            int result;
            String detail;
            if (granted) {
                result = 1;
                detail = "granted";
            } else {
                result = 2;
                detail = "rejected";
            }
            Parameter.ResponseParameter response =
                    new Parameter.ResponseParameter(result, detail);

            signaling.custPrivilegeReply(response, requestId);
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike most methods here. A right outside 0 to 21
     * returns false without asking signaling.
     */
    public boolean checkUserRight(int right) {
        boolean valid = false;

        if (right >= 0 &&
                right <= 21) {
            valid = signaling.checkPrivilege(right);
        } else {
            LogUtil.d(TAG, "checkUserRight wrong right:", right);
        }
        LogUtil.d(TAG, "checkUserRight:", right, ", ", valid);
        return valid;
    }

    /**
     * A private chat is a one-element recipient list; publicChat passes an empty list instead.
     */
    public void privateChat(String toRtcUserId, ConferenceChatMessage message) {
        List<String> toWhom = new ArrayList<>(1);
        toWhom.add(toRtcUserId);
        chatTo(toWhom, message);
    }

    public void publicChat(ConferenceChatMessage message) {
        chatTo(new ArrayList<String>(0), message);
    }

    /**
     * Sends only while RTC is Meeting, Reconnecting or ReMeeting; otherwise the message is neither
     * stored nor sent. When sent, the message is first added to the local list, so the sender's
     * own copy appears there.
     */
    public void chatTo(List<String> toWhom, ConferenceChatMessage message) {
        handler.post(() -> {
            if (isRtcWorkingInternal()) {
                conferenceMessage.addMessage(message);
                String chatMessage = MessageParser.packChatMessage(message);
                engine.sendMessage(toWhom, chatMessage);
            }
        });
    }

    public void setLocalViewMode(boolean fillMode) {
        handler.post(() -> setLocalViewModeInternal(fillMode));
    }

    public void setRemoteViewMode(String rtcUserId, boolean fillMode) {
        handler.post(() -> setRemoteViewModeInternal(rtcUserId, fillMode));
    }

    /**
     * Unlike most media calls this does not require a working RTC state, so the preview can start
     * before the room is entered. The engine's current camera id is parsed as an integer, and a
     * negative id is replaced by the first front camera found. A non-numeric id is logged and kept
     * as is.
     */
    public void startLocalVideo(HiCloudTextureView videoView) {
        handler.post(() -> {
            LogUtil.d(TAG, "startLocalVideo:", videoView);
            ConferenceUser conferenceUser = conferenceUsers.getLocalUser();
            if (!conferenceUser.isVideoStart()) {
                setLocalViewModeInternal(true);
                HiCloudRTCBase.IHiCloudRTCDeviceCollection
                        deviceCollection = engine.getCameraDevicesList();
                String id = engine.getCurrentCameraDeviceId();
                LogUtil.d(TAG, "startLocalVideo:", id);
                int count = deviceCollection.getCount();
                try {
                    int cameraId = Integer.parseInt(id);
                    if (cameraId < 0) {
                        for (int i = 0; i < count; i++) {
                            if (deviceCollection.isFront(i)) {
                                id = deviceCollection.getDeviceID(i);
                                engine.setCurrentCameraDeviceId(id, false);
                                break;
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    LogUtil.d(TAG, "startLocalVideo wrong default cameraId:", id);
                }
                // Mirroring is reset and then enabled only if the active id matches a front-facing
                // device, so a rear or unmatched camera preview is not mirrored.
                videoView.setMirror(false);
                for (int i = 0; i < count; i++) {
                    if (TextUtils.equals(deviceCollection.getDeviceID(i), id)) {
                        if (deviceCollection.isFront(i)) {
                            videoView.setMirror(true);
                        }
                        break;
                    }
                }
                engine.startLocalPreview(videoView);
                conferenceUser.setVideoStart(true);
                conferenceUser.setVideoMute(false);
                conferenceUser.setVideoView(videoView);
            } else {
                // camera disconnected before: restart the preview
                if (deviceStatus.getCameraStatus() == 2) {
                    engine.startLocalPreview(videoView);
                    // Resetting to 0 keeps the next call from restarting a preview that is already
                    // running again.
                    deviceStatus.setCameraStatus(0);
                }
            }
        });
    }

    /**
     * A second call while the local sub stream is running is ignored, as is any call outside a
     * working RTC state. The result Intent is passed to the engine untouched.
     */
    public void startScreenShare(HiCloudTextureView videoView, Intent mResultData) {
        LogUtil.d(TAG, "startScreenShare");
        handler.post(() -> {
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser = conferenceUsers.getLocalUser();
                if (!conferenceUser.isSubStreamStart()) {
                    engine.startLocalSubview(videoView, mResultData);
                    conferenceUser.setSubStreamStart(true);
                    conferenceUser.setSubStreamMute(false);
                }
            }
        });
    }

    public void stopScreenCapture() {
        handler.post(() -> {
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser = conferenceUsers.getLocalUser();
                if (conferenceUser.isSubStreamStart()) {
                    engine.stopLocalSubview();
                    conferenceUser.setSubStreamStart(false);
                    conferenceUser.setSubStreamMute(true);
                }
            }
        });
    }

    public void startLocalAudio() {
        handler.post(this::startLocalAudioInternal);
    }

    public void stopLocalAudio() {
        handler.post(this::stopLocalAudioInternal);
    }

    /**
     * Besides the start flag, stopping marks the local video muted, clears its video status and
     * drops the stored view, so switchCamera finds no view to re-mirror.
     */
    public void stopLocalVideo() {
        handler.post(() -> {
            LogUtil.d(TAG, "stopLocalVideo");
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser = conferenceUsers.getLocalUser();
                if (conferenceUser.isVideoStart()) {
                    engine.stopLocalPreview();
                    conferenceUser.setVideoStart(false);
                    conferenceUser.setVideoMute(true);
                    conferenceUser.setVideoStatus(false);
                    conferenceUser.setVideoView(null);
                }
            }
        });
    }

    /**
     * Requires the remote video to be announced available and not yet started. The layer is chosen
     * before the view starts, then the other remote users are re-layered with this one excluded,
     * since its layer was just given to startRemoteView. The view is finally set to fill mode.
     */
    public void startRemoteVideo(String rtcUserId, HiCloudTextureView videoView) {
        handler.post(() -> {
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(rtcUserId);
                if (conferenceUser != null) {
                    if (!conferenceUser.isLocal()) {
                        if (conferenceUser.getVideoStatus() && !conferenceUser.isVideoStart()) {
                            int selectedLayerIndex = selectLayerIndexInternal(conferenceUser);
                            LogUtil.d(TAG, "startRemoteVideo:", videoView, ",layerIndex:", selectedLayerIndex);
                            engine.startRemoteView(rtcUserId, videoView, selectedLayerIndex);
                            updateLayersInternal(conferenceUser);
                            conferenceUser.setVideoMute(false);
                            conferenceUser.setVideoStart(true);
                            conferenceUser.setVideoView(videoView);
                            setRemoteViewModeInternal(rtcUserId, true);
                        } else if (!conferenceUser.getVideoStatus()) {
                            LogUtil.w(TAG, "startRemoteVideo: remote video not prepared");
                        } else {
                            LogUtil.w(TAG, "startRemoteVideo: ", rtcUserId, " already started");
                        }
                    } else {
                        LogUtil.w(TAG, "startRemoteVideo: not remote user");
                    }
                } else {
                    LogUtil.w(TAG, "startRemoteVideo: unknown user:", rtcUserId);
                }
            }
        });
    }

    /**
     * resetVideoResolution drops the size recorded by onFirstRemoteVideoFrame, so a restarted view
     * records the size of its own first frame.
     */
    public void stopRemoteVideo(String rtcUserId) {
        handler.post(() -> {
            LogUtil.d(TAG, "stopRemoteVideo:", rtcUserId);
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(rtcUserId);
                if (conferenceUser != null && conferenceUser.isVideoStart()) {
                    engine.stopRemoteView(rtcUserId);
                    conferenceUser.setVideoStart(false);
                    conferenceUser.setVideoMute(true);
                    conferenceUser.setVideoView(null);
                    conferenceUser.resetVideoResolution();
                }
            }
        });
    }

    /**
     * Requires the sub stream to be announced available by onUserSubStreamAvailable or
     * onRemoteUsers. A started remote sub stream view is set to fill mode right away.
     */
    public void startRemoteSubStream(String rtcUserId, HiCloudTextureView videoView) {
        handler.post(() -> {
            LogUtil.d(TAG, "startRemoteSubStream:", videoView, "@", rtcUserId);
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(rtcUserId);
                if (conferenceUser != null) {
                    if (!conferenceUser.isLocal()) {
                        if (conferenceUser.getSubStreamStatus() && !conferenceUser.isSubStreamStart()) {
                            engine.startRemoteSubStreamView(rtcUserId, videoView);
                            engine.setRemoteSubStreamViewFillMode(rtcUserId,
                                    HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fill);
                            conferenceUser.setSubStreamStart(true);
                            conferenceUser.setSubStreamMute(false);
                            LogUtil.d(TAG, "startRemoteSubStream:", videoView);
                        } else if (!conferenceUser.getSubStreamStatus()) {
                            LogUtil.w(TAG, "startRemoteSubStream: substream not prepared");
                        } else {
                            LogUtil.w(TAG, "startRemoteSubStream: ", rtcUserId, " already started");
                        }
                    } else {
                        LogUtil.w(TAG, "startRemoteSubStream: not remote user");
                    }
                } else {
                    LogUtil.w(TAG, "startRemoteSubStream: unknown user:", rtcUserId);
                }
            }
        });
    }

    public void stopRemoteSubStream(String rtcUserId) {
        handler.post(() -> {
            LogUtil.d(TAG, "stopRemoteSubStream:", rtcUserId);
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(rtcUserId);
                if (conferenceUser != null) {
                    if (!conferenceUser.isLocal()) {
                        if (conferenceUser.isSubStreamStart()) {
                            engine.stopRemoteSubStreamView(rtcUserId);
                            conferenceUser.setSubStreamStart(false);
                            conferenceUser.setSubStreamMute(true);
                            LogUtil.d(TAG, "stopRemoteSubStream");
                        } else if (!conferenceUser.getSubStreamStatus()) {
                            LogUtil.w(TAG, "stopRemoteSubStream: substream not prepared");
                        } else {
                            LogUtil.w(TAG, "stopRemoteSubStream: ", rtcUserId, " already started");
                        }
                    } else {
                        LogUtil.w(TAG, "stopRemoteSubStream: not remote user");
                    }
                } else {
                    LogUtil.w(TAG, "stopRemoteSubStream: unknown user:", rtcUserId);
                }
            }
        });
    }

    /**
     * All checks live in muteLocalAudioInternal, which the server-driven mute in
     * onCustomerPrivilegeManageBroadcast also calls directly on the worker.
     */
    public void muteLocalAudio(boolean mute) {
        handler.post(() -> {
            LogUtil.d(TAG, "muteLocalAudio:", mute);
            muteLocalAudioInternal(mute);
        });
    }

    /**
     * Used for audio focus changes. It mutes or unmutes the engine only, without touching the
     * user's mute flag, and only when local audio is running and the user has not muted it, so the
     * user's own choice is preserved.
     */
    public void muteLocalAudioFocusChanged(boolean mute) {
        handler.post(() -> {
            LogUtil.d(TAG, "muteLocalAudioFocusChanged:", mute);
            ConferenceUser conferenceUser =
                    conferenceUsers.getLocalUser();
            if (isRtcWorkingInternal() && conferenceUser.isAudioStart() && !conferenceUser.isAudioMute()) {
                engine.muteLocalAudio(mute);
            }
        });

    }

    public void muteLocalVideo(boolean mute) {
        handler.post(() -> {
            LogUtil.d(TAG, "muteLocalVideo:", mute);
            muteLocalVideoInternal(mute);
        });
    }

    /**
     * Needs the remote audio to be available. A request for the mute state already held is logged
     * and not sent.
     */
    public void muteRemoteAudio(String rtcUserId, boolean mute) {
        handler.post(() -> {
            LogUtil.d(TAG, "muteRemoteAudio:", mute, "@", rtcUserId);
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(rtcUserId);
                if (conferenceUser != null) {
                    if (conferenceUser.getAudioStatus()) {
                        if (conferenceUser.isAudioMute() != mute) {
                            engine.muteRemoteAudio(rtcUserId, mute);
                            conferenceUser.setAudioMute(mute);
                        } else {
                            LogUtil.w(TAG, "muteRemoteAudio: in the same mute state:", mute);
                        }
                    } else {
                        LogUtil.w(TAG, "muteRemoteAudio: remote audio not prepared, can not be mute/unmute");
                    }
                } else {
                    LogUtil.w(TAG, "muteRemoteAudio: unknown user:", rtcUserId);
                }
            }
        });
    }

    /**
     * Goes straight to the engine without changing any per-user mute flags, so the participant
     * models do not reflect this.
     */
    public void muteAllRemoteAudio(boolean mute) {
        handler.post(() -> {
            LogUtil.d(TAG, "muteAllRemoteAudio:", mute);
            if (isRtcWorkingInternal()) {
                engine.muteAllRemoteAudio(mute);
            }
        });
    }

    /**
     * Unlike muteRemoteAudio, this requires the remote video view to be started, not merely
     * available.
     */
    public void muteRemoteVideo(String rtcUserId, boolean mute) {
        handler.post(() -> {
            LogUtil.d(TAG, "muteRemoteVideo:", mute, "@", rtcUserId);
            if (isRtcWorkingInternal()) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(rtcUserId);
                if (conferenceUser != null) {
                    if (conferenceUser.isVideoStart()) {
                        if (conferenceUser.isVideoMute() != mute) {
                            engine.muteRemoteVideo(rtcUserId, mute);
                            conferenceUser.setVideoMute(mute);
                        } else {
                            LogUtil.w(TAG, "muteRemoteVideo: in the same mute state:", mute);
                        }
                    } else {
                        LogUtil.w(TAG, "muteRemoteVideo: remote video not prepared, can not be mute/unmute");
                    }
                } else {
                    LogUtil.w(TAG, "muteRemoteVideo: unknown user:", rtcUserId);
                }
            }
        });
    }

    /**
     * Picks the first listed camera whose id differs from the current one. With cameras A and B
     * this toggles. With A, B and C it moves A to B, B to A and C to A, so C is reached only some
     * other way. Mirroring then follows whether the new camera faces front.
     */
    public void switchCamera() {
        handler.post(() -> {
            LogUtil.d(TAG, "switchCamera");
            HiCloudRTCBase.IHiCloudRTCDeviceCollection
                    deviceCollection = engine.getCameraDevicesList();
            int count = deviceCollection.getCount();
            String nextId = null;
            boolean isFront = false;
            if (count > 1) {
                String currentId = engine.getCurrentCameraDeviceId();
                for (int i = 0; i < count; i++) {
                    String candidateDeviceId = deviceCollection.getDeviceID(i);
                    if (!TextUtils.equals(candidateDeviceId, currentId)) {
                        nextId = candidateDeviceId;
                        isFront = deviceCollection.isFront(i);
                        break;
                    }
                }
            }
            if (nextId != null) {
                engine.setCurrentCameraDeviceId(nextId, false);
                ConferenceUser user = getLocalUser();
                if (user != null) {
                    HiCloudTextureView videoView = user.getVideoView();
                    if (videoView != null) {
                        videoView.setMirror(isFront);
                    }
                }
            }
        });
    }

    /**
     * audioDeviceList is a priority order. The first entry present in the available set last
     * reported by onAudioDeviceChanged is selected. If none is present, or no device report has
     * arrived yet, nothing changes.
     */
    public void selectAudioDevice(@NonNull List<HiCloudRTCBase.AudioDevice> audioDeviceList) {
        handler.post(() -> {
            LogUtil.d(TAG, "selectAudioDevice:", audioDeviceList);
            AudioDevices devices = deviceStatus.getAudioDevices();
            if (devices != null) {
                Set<HiCloudRTCBase.AudioDevice> deviceSet = devices.getAvailableDevices();
                for (HiCloudRTCBase.AudioDevice device : audioDeviceList) {
                    if (deviceSet.contains(device)) {
                        engine.selectAudioDevice(device);
                        LogUtil.d(TAG, "selectAudioDevice:", device);
                        break;
                    }
                }
            }
        });
    }

    //获取会议预约列表信息
    public void getMeetingAppointments(int days, long version, AppointmentMeetingMessageCallback callback) {
        // The receiver is stored before the request is sent, so the reply delivered to
        // onGetMeetingAppointment finds it.
        handler.post(() -> {
            mAppointMeetingCallback = callback;
            signaling.getMeetingAppointments(days,version);
        });
    }

    /**
     * Logged on the caller's thread and forwarded to signaling on the worker thread.
     */
    public void releaseMemory(int type) {
        LogUtil.d(TAG, "releaseMemory:", type);
        handler.post(() -> signaling.releaseMemory(type));
    }

    /**
     * Same single-slot pattern as appointments: the receiver is replaced, then the history request
     * is sent.
     */
    public void getMeetingHistory(int dayInterval, String nickName, int meetType, HisetoryMeetingMessageCallback callback) {
        handler.post(() -> {
            mMeetingHistoryCallback = callback;
            signaling.getMeetingHistoryInfo(dayInterval, nickName,meetType);
        });
    }

    /**
     * Requests the system configuration. The reply lands in onGetSysConfig, which stores the
     * invitation url that getLongUrl builds on.
     */
    public void getMeetingInvitation(long lastVersion, boolean isFirstLogin) {
        handler.post(() -> {
            LogUtil.d(TAG, "getMeetingInvitation:lastVersion ", lastVersion,
                    ",", "isFirst ", isFirstLogin);
            signaling.getSysConfig(lastVersion, isFirstLogin);
        });
    }

    /**
     * The reply comes back through onGetUserInfo, which stores the account fields and then posts a
     * MeetingDataApiEvent.
     */
    public void getUserInfo(int failureTimes, boolean isFirst) {
        handler.post(() -> {
            LogUtil.d(TAG, "getUserInfo:", failureTimes + ",first:" + isFirst);
            signaling.getUserInfo(failureTimes,isFirst);
        });
    }

    /**
     * The reply arrives in onModifyNickname and is forwarded as a MeetingDataApiEvent carrying the
     * boolean result.
     */
    public void modifyNickname(int failureTimes, String newName) {
        handler.post(() -> {
            LogUtil.d(TAG, "modifyNickname: id[", failureTimes, "]'s name to ", newName);
            signaling.modifyNickname(failureTimes,newName);
        });
    }

    /**
     * Participant-level commands use event codes 100 to 113 and need a known target; a null target
     * is logged and nothing is sent. Results come back in onCustomerPrivilegeManageResponse, and
     * other clients see them in onCustomerPrivilegeManageBroadcast.
     */
    private void manageUserRightInternal(int event,
                                         ConferenceUser toConferenceUser, String param) {
        if (toConferenceUser != null) {
            LogUtil.d(TAG, "manageUserRight, event:", event,
                    ", param:", param, ", toUserId", toConferenceUser);
            if (event < 100 ||
                    event > 113) {
                LogUtil.d(TAG, "manageUserRight, wrong Customer Privilege event:", event);
                return;
            }

            Parameter.ComCustomerInfo customerInfo =
                    new Parameter.ComCustomerInfo(toConferenceUser.getCustomerId(),
                            toConferenceUser.getDeviceId(),
                            toConferenceUser.getDeviceType());
            Parameter.RequestParameter request =
                    new Parameter.RequestParameter(event, param);
            signaling.customerPrivilegeManage(request, customerInfo);
        } else {
            LogUtil.d(TAG, "manageUserRight, without user with event:", event);

        }
    }

    /**
     * The release runs as a worker task so it comes after work already queued. Inside it,
     * removeCallbacksAndMessages drops anything posted after dispose. quitSafely on API 18 and
     * later, or quit before that, then stops the looper and ends the thread.
     */
    private void dispose() {
        handler.post(() -> {
            IMtgSignal.releaseMtgSinalInstance();
            IHiCloudRTCEngine.destroyInstance();
            handler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= 18) {
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
        });

    }

    /**
     * Media operations require one of these three states. Entering is excluded, so chat and mute
     * calls made after enterRoom but before onEnterRoom are ignored.
     */
    private boolean isRtcWorkingInternal() {
        boolean working;
        switch (rtcStatus) {
            case Meeting:
            case Reconnecting:
            case ReMeeting:
                working = true;
                break;
            default:
                working = false;
                break;
        }
        return working;
    }

    /**
     * Wider than isRtcWorkingInternal because it includes Entering, so a leave during room entry
     * still calls exitRoom.
     */
    private boolean isRtcEnterCalled() {
        boolean enterCalled;
        switch (rtcStatus) {
            case Meeting:
            case Reconnecting:
            case ReMeeting:
            case Entering:
                enterCalled = true;
                break;
            default:
                enterCalled = false;
                break;
        }
        return enterCalled;
    }

    /**
     * A new request starts only from Idle or Error. Joining, Leaving and Meeting are logged and
     * ignored, and Ready has no case, so it is ignored too. Starting clears all per-meeting
     * models, records id, customer and password under the lock, and reapplies engine parameters.
     * The request is then built from the arguments plus stored account data and preferences.
     */
    private void joinMeetingInternal(int meetingMode, int maxUsers, int mRightId,
                                     int appointmentId,
                                     boolean embedRTC, int customerId, int joinOrCreate,
                                     String meetingId, String meetingPassword,
                                     String meetingNickName, int joinMeetingMute) {
        handler.post(() -> {
            LogUtil.d(TAG, "joinMeeting, create:", joinOrCreate,
                    ",meetingId:", meetingId,
                    ",nickName:", meetingNickName,
                    ",signalingStatus:", signalingStatus,
                    ",appointId:", appointmentId);

            ConferenceErrorEvent errorEvent = null;
            switch (signalingStatus) {
                case Idle:
                case Error:
                    // clearInternal resets the models right away, but its hint resets are posted,
                    // so they run after this task has sent the request.
                    clearInternal();
                    synchronized (ConferenceManager.this) {
                        conferenceId = meetingId;
                        userId = customerId;
                        conferenceKey = meetingPassword;
                    }

                    // set all rtc parameters to known mtg parameters
                    setRtcParameters();
                    // Company, right type, right id, token and subscriber id are those stored by
                    // onUserInfo and account code, not values passed by the caller.
                    int companyId = storeUtil.getCompanyId();
                    int rightType = storeUtil.getRightType();
                    int rightId = storeUtil.getRightId();
                    String token = storeUtil.getToken();
                    int subscribeId = NumberUtil.str2Int(storeUtil.getSubscriberId());
                    //是否提示进出会议
                    int hintInOut = storeUtil.getHintMeetingInOut() ? 1 : 0;
                    // 是否直接开启共享屏幕
                    boolean isDirectlyScreenShare = storeUtil.getShareScreenDirectly();
                    //是否允许自主开关音频及视频
                    boolean setAudioVideoMute = storeUtil.getAllowRemoveMute();
                    // An id given through setDeviceId wins; the stored one is only a fallback.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = storeUtil.getDeviceId();
                    }
                    LogUtil.d(TAG, "companyId:", companyId, ", rightType:", rightType
                            , ", rightId:", rightId, ", userId:", customerId,
                            ", meetingNickname:", meetingNickName,
                            ", subscribeId:", subscribeId,
                            "joinMeetingMute:",joinMeetingMute,
                            "hintMeetingInOut:",hintInOut != 0,"shareScreenDirectly:",isDirectlyScreenShare);
                    // This customer id, device id and device type triple is what onJoinedMeeting
                    // later compares to find the local user.
                    Parameter.ComCustomerInfo usr = new Parameter.ComCustomerInfo(customerId, deviceId, deviceType);
                    Parameter.MInfoReqParamsExpand mInfoReqParamsExpand = new Parameter.MInfoReqParamsExpand(
                            meetingMode, maxUsers, mRightId, appointmentId, embedRTC, subscribeId,
                            //版本号，版本名称，手机型号
                            BaseUtil.getVersionCode(), BaseUtil.getVersionName(), BaseUtil.getPhoneModel(), token,
                            joinMeetingMute, hintInOut, isDirectlyScreenShare, setAudioVideoMute, 0);
                    Parameter.MeetingInfoReqParams meetingInfoReqParams = new Parameter.MeetingInfoReqParams(usr, meetingId,
                            meetingPassword, companyId, joinOrCreate, rightId, rightType, meetingNickName,mInfoReqParamsExpand);
                    // requestMeeting only reports whether the request went out. The meeting data
                    // arrives later in onRequestMeeting, which expects status Joining.
                    boolean ret = signaling.requestMeeting(meetingInfoReqParams);
                    LogUtil.d(TAG, "result:", ret);
                    if (ret) {
                        signalingStatus = SignalStatus.Joining;
                    } else {
                        signalingStatus = SignalStatus.Error;
                        //请求会议失败
                        if (mToastCallback != null) {
                            mToastCallback.onToast(context.getString(R.string.requestMeetingFail), false);
                        } else {
                            ToastUtil.toast(context, context.getString(R.string.requestMeetingFail), false);
                        }
                        // Built inside the switch but posted after it. It carries detail 200 with
                        // the text "join meeting failed"; onRequestMeeting uses the same group
                        // with 201.
                        errorEvent = new ConferenceErrorEvent(0, 0x00010001,
                                200,
                                "join meeting failed");
                    }
                    break;
                case Joining:
                    LogUtil.d(TAG, "signalingStatus:Joining");
                    break;
                case Leaving:
                    LogUtil.d(TAG, "signalingStatus:Leaving");
                    break;
                case Meeting:
                    LogUtil.d(TAG, "signalingStatus:Meeting");
                    break;
            }
            LogUtil.d(TAG, "signalingStatus:", signalingStatus);
            if (errorEvent != null) {
                EventBus.getDefault().post(errorEvent);
            }
        });
    }

    /**
     * Synchronized because the worker thread rewrites conferenceKey. Returns null when no password
     * is set.
     */
    public synchronized String getMeetingPassword() {
        return conferenceKey;
    }

    public synchronized boolean getLocalAudioFromServer() {
        return mAudioEnableFromServer;
    }
    /**
     * Acts only when signaling is Joining, Ready, Meeting or Leaving. leaveMeeting then posts a
     * second task, so the leave runs after anything queued in between.
     */
    public void resetMeetingStatus() {
        handler.post(() -> {
            LogUtil.d(TAG, "resetMeetingStatus");
            if (signalingStatus != SignalStatus.Error
                    && signalingStatus != SignalStatus.Idle) {
                LogUtil.d(TAG, "quit meeting");
                ConferenceManager.this.leaveMeeting();
            }
        });
    }

    public void getShortUrl(String longUrl, OnGetShortUrlCallback receiver) {
        handler.post(() -> {
            mOnGetShortUrlCallback = receiver;
            signaling.getShortUrl(longUrl);
        });
    }

    //离开会议的逻辑，只管IMtgSignal.leaveMeetingReq()
    private boolean leaveMeetingInternal() {
        // Sends the leave request from Ready, Joining or Meeting and moves to Leaving, so repeated
        // leaves are ignored. The result is true only when a request was sent. Idle and Error fall
        // to the default branch and send nothing.
        LogUtil.d(TAG, "leaveMeetingInternal:", signalingStatus);
        boolean result = false;
        switch (signalingStatus) {
            case Ready:
            case Joining:
            case Meeting:
                LogUtil.d(TAG, "signalingStatus:Ready | Joining | Meeting");
                signalingStatus = SignalStatus.Leaving;
                signaling.leaveMeetingReq();
                result = true;
                break;
            case Leaving:
                LogUtil.d(TAG, "signalingStatus:Leaving");
                break;
            default:
                LogUtil.d(TAG, "signalingStatus:Error");
                break;
        }
        LogUtil.d(TAG, "signalingStatus:", signalingStatus);
        return result;
    }

    /**
     * Used when the server ends the session (dissolve, creator finish, kick-out). No leave request
     * is sent in those cases.
     */
    private void resetSignalingStatus() {
        signalingStatus = SignalStatus.Idle;
    }

    /**
     * Guarded by the started flag, so repeated starts do not restart the engine. Starting also
     * marks audio unmuted.
     */
    private void startLocalAudioInternal() {
        ConferenceUser myself = conferenceUsers.getLocalUser();
        if (!myself.isAudioStart()) {
            engine.startLocalAudio();
            myself.setAudioStart(true);
            myself.setAudioMute(false);
            LogUtil.d(TAG, "startLocalAudioInternal");
        }
    }

    /**
     * Stopping marks audio muted as well, which is what muteLocalAudioInternal later sees when
     * deciding whether an unmute must restart audio.
     */
    private void stopLocalAudioInternal() {
        ConferenceUser myself = conferenceUsers.getLocalUser();
        if (myself.isAudioStart()) {
            engine.stopLocalAudio();
            myself.setAudioStart(false);
            myself.setAudioMute(true);
            LogUtil.d(TAG, "stopLocalAudioInternal");
        }
    }

    /**
     * When audio is already running the mute is applied in place. When it is not, an unmute starts
     * audio instead, and a mute does nothing. Nothing happens outside a working RTC state.
     */
    private void muteLocalAudioInternal(boolean mute) {
        LogUtil.d(TAG, "muteLocalAudioInternal:", mute);
        if (isRtcWorkingInternal()) {
            ConferenceUser myself = conferenceUsers.getLocalUser();
            if (myself.isAudioStart()) {
                engine.muteLocalAudio(mute);
                myself.setAudioMute(mute);
            } else {
                if (!mute) {
                    startLocalAudioInternal();
                }
            }
        }
    }

    /**
     * The XOR is true only when the requested state differs from the stored one. The engine is
     * told only while the camera runs, but the flag is stored either way, and startLocalVideo sets
     * it back to false when it starts the camera.
     */
    private void muteLocalVideoInternal(boolean mute) {
        boolean isRtcWork = isRtcWorkingInternal();
        LogUtil.d(TAG, "muteLocalVideoInternal:", mute, ",isRtcWork:", isRtcWork);
        if (isRtcWork) {
            ConferenceUser myself = conferenceUsers.getLocalUser();
            LogUtil.d(TAG, "localUser isVideoMute:", myself.isVideoMute(),
                    ",isVideoStart:", myself.isVideoStart(), ",mute:", mute);
            boolean muteChanged = myself.isVideoMute() ^ mute;
            if (muteChanged) {
                if (myself.isVideoStart()) {
                    engine.muteLocalVideoStream(mute);
                }
                myself.setVideoMute(mute);
            } else {
                LogUtil.d(TAG, "muteLocalVideoInternal already muted");
            }
        }
    }

    /**
     * exitRoom is called only if enterRoom was. Status then stays at Exiting until onExitRoom sets
     * Idle.
     */
    private void quitRtcInternal() {
        LogUtil.d(TAG, "quitRtcInternal:", rtcStatus);
        if (isRtcEnterCalled()) {
            engine.exitRoom();
            rtcStatus = RtcStatus.Exiting;
        }
    }

    /**
     * Only these two engine errors end the meeting in onError; microphone errors are handled
     * separately and everything else is ignored.
     */
    private boolean rtcConnectedError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode) {
        boolean ret;
        switch (errorCode) {
            case ERR_ROOM_REQUEST_TOKEN_ERROR:
            case ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    private void setLocalViewModeInternal(boolean fillMode) {
        HiCloudRTCBase.HiCloudRTCVideoFillMode mode = fillMode ? HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fill : HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fit;
        engine.setLocalViewFillMode(mode);
    }

    private void setRemoteViewModeInternal(String rtcUserId, boolean fillMode) {
        LogUtil.d(TAG, "setRemoteViewModeInternal userId:", rtcUserId,
                " to " + (fillMode ? "full" : "fit"));
        HiCloudRTCBase.HiCloudRTCVideoFillMode mode = fillMode ? HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fill : HiCloudRTCBase.HiCloudRTCVideoFillMode.HiCloudRTCVideoFillMode_Fit;
        engine.setRemoteViewFillMode(rtcUserId, mode);
    }

    /**
     * Incoming chat carries only user ids. Nicknames are looked up here and left unset for users
     * no longer in the list.
     */
    private void rePackageChatMessage(ConferenceChatMessage message) {
        ConferenceUser toUser =
                conferenceUsers.findUser(message.getToUserId());
        if (toUser != null) {
            message.setToCustomerNickName(toUser.getMeetingNickName());
        }
        ConferenceUser fromUser =
                conferenceUsers.findUser(message.getFromUserId());
        if (fromUser != null) {
            message.setFromCustomerNickName(fromUser.getMeetingNickName());
        }
    }

    /**
     * Runs from onEnterRoom. getMeetingId is empty unless signaling is in Meeting, and nothing is
     * stored without meeting settings, so a room entry outside a meeting leaves no record.
     */
    private void recordMeetingInternal() {
        LogUtil.d(TAG, "recordMeetingInternal()");
        String meetingId = getMeetingId();
        if (!TextUtils.isEmpty(meetingId)) {
            MeetingRecord meetingRecord = new MeetingRecord();
            meetingRecord.setCustomerId(String.valueOf(userId));
            meetingRecord.setMeetingId(NumberUtil.str2Long(meetingId));
            meetingRecord.setDate(new Date());
            if (meetingStatusInfo != null) {
                meetingRecord.setMeetingTheme(meetingStatusInfo.getMeetingTheme());
                MeetingRecorder meetingRecorder =
                        MeetingRecorder.sharedInstance(context);

                LogUtil.d(TAG, "record:", meetingRecord.toString());
                if (meetingRecorder.getCount() >= MAX_DB_NUM) {
                    meetingRecorder.removeAndInsert(meetingRecord);
                } else {
                    meetingRecorder.insertOrReplaceByMeetingId(meetingRecord);
                }
            }
        }
    }

    /**
     * Only status 1 stores the account fields. Status 0 and any other value leave StoreUtil
     * unchanged, and the second log shows what is stored either way.
     */
    private void onUserInfo(Parameter.MeetingUserInfo userInfo) {
        LogUtil.d(TAG, "onUserInfo status:", userInfo.status,
                ",roomId:", userInfo.roomId,
                ",nickName:", userInfo.nickName,
                ",companyId:", userInfo.companyId,
                ",companyName:", userInfo.companyName,
                ",rightType:", userInfo.rightType,
                ",rightId:", userInfo.rightId,
                ",rightExpired:", userInfo.rightExpired,
                ",rightCapacity:", userInfo.rightCapacity);
        switch (userInfo.status) {
            case 0:
                break;
            case 1:
                storeUtil.setMeetingId(userInfo.roomId);
                storeUtil.setCompanyId(userInfo.companyId);
                storeUtil.setCompanyName(userInfo.companyName);
                storeUtil.setRightType(userInfo.rightType);
                storeUtil.setRightId(userInfo.rightId);
                storeUtil.setExpiredTime(userInfo.rightExpired);
                storeUtil.setCapacity(userInfo.rightCapacity);
                break;
        }
        LogUtil.d(TAG,
                "meetingNickname:",storeUtil.getNickName(),
                ",meetingId:",storeUtil.getMeetingId(),
                ",companyId:",storeUtil.getCompanyId(),
                ",companyName:"+storeUtil.getCompanyName(),
                ",setRightType:",storeUtil.getRightType(),
                ",rightId:",storeUtil.getRightId(),
                ",rightExpired:"+storeUtil.getExpiredTime(),
                ",rightCapacity:",storeUtil.getCapacity());
    }

    /**
     * Host and admin get their own labels; every other role reads as participant. A null user
     * gives an empty string, which callers join into toast texts.
     */
    public String getRoleString(ConferenceUser user) {
        if (user == null) {
            return "";
        }
        LogUtil.d(TAG, "getRoleString:", "customerId:", user.getCustomerId()
                , ",deviceType:", user.getDeviceType(), ",deviceId:", user.getDeviceId());
        String role = context.getResources().getString(R.string.participant);
        if (user.getRole() == Parameter.Role.UserRoleHost) {
            role = context.getResources().getString(R.string.conference_host);
        } else if (user.getRole() == Parameter.Role.UserRoleAdmin) {
            role = context.getResources().getString(R.string.manager);
        }
        return role;
    }

    /**
     * Any parsing failure, including a missing key or text that is not JSON, is logged and yields
     * an empty string, so callers test with TextUtils.isEmpty. For {"meeting_nick_name":"abc"} and
     * that key, the result is "abc".
     */
    private String parseSignalingParam(String oriPram, String key) {
        String parseValue = "";
        try {
            JSONObject json = new JSONObject(oriPram);
            parseValue = json.getString(key);
        }catch (Exception e) {
            LogUtil.e(TAG, "wrong parameter :", oriPram, " for key ", key);
        }
        return parseValue;
    }

    /**
     * Clears per-meeting state before a new join: departures, users and chat, the meeting settings
     * with their monitors, the right info, and the notification hints with their monitors.
     */
    private void clearInternal() {
        conferenceDeparture.reset();
        conferenceUsers.reset();
        conferenceMessage.reset();
        synchronized (ConferenceManager.this) {
            if (meetingStatusInfo != null) {
                meetingStatusInfo.unregisterAllMonitors();
            }
            meetingStatusInfo = null;
        }
        meetingInfo = null;
        clearOpenAudioRequest();
        clearOpenVideoRequest();
        clearRecordHint();
        clearSetHostHint();
        clearReconnectStatus();
        mNotifyEvent.unregisterAllMonitors();
    }

    /**
     * Walks every participant and pushes a freshly chosen layer to each remote user with video
     * available, skipping notInCheckUser when given. Callers run it after selection, mode, focus
     * or participant-count changes, all of which feed selectLayerIndexInternal.
     */
    private void updateLayersInternal(ConferenceUser notInCheckUser) {
        LogUtil.d(TAG, "updateLayersInternal");
        conferenceUsers.getModels(model -> {
            ConferenceUser user = (ConferenceUser) model;
            LogUtil.d(TAG, "updateLayersInternal usermode:", user.getUserMode());
            // The exclusion compares RTC ids, so it holds even if the passed object and the listed
            // one are different instances.
            if (notInCheckUser != null && UserUtil.equals(user.getRtcUserId(), notInCheckUser.getRtcUserId())) {
                LogUtil.d(TAG, "ignore user:", notInCheckUser.getRtcUserId());
            } else if (!user.isLocal() && user.getVideoStatus()) {
                int layerIndex = selectLayerIndexInternal(user);
                updateRemoteLayerInternal(user.getRtcUserId(), layerIndex);
            }
        });
    }

    /**
     * layer is the number of layers the remote stream offers, and the result is an index into
     * them. With three layers, a mode-1 user gets 2. With no mode-1 user anywhere, a meeting of
     * two or fewer participants gets 2 and a larger one gets 1. When a mode-1 user exists,
     * everyone else stays at 0.
     */
    private int selectLayerIndexInternal(ConferenceUser user) {
        int layerIndex;
        int layer = user.getStreamLayer();
        LogUtil.d(TAG, "selectLayerIndexInternal layer:", layer);
        LogUtil.d(TAG, "user focusstatus", user.getFocusStatus(), "  select status:", user.getSelectStatus(),
                "  usermode:", user.getUserMode());
        LogUtil.d(TAG, "conferenceUsers.getModeOneUser() == null:", conferenceUsers.getModeOneUser() == null);
        // a mode 1 user gets the layer just below the total layer count, others start at layer 0
        layerIndex = ((user.getUserMode() == 1) ? (layer - 1) : 0);
        // no mode 1 user at all: choose by the number of users and layers
        if ((layerIndex == 0) && (ConferenceManager.this.conferenceUsers.getModeOneUser() == null)) {
            if (conferenceUsers.getSize() > 2) {
                if (layer == 3) {
                    layerIndex = layerIndex + 1;
                }
            } else {
                layerIndex = layer - 1;
            }
        }
        // A stream reporting no layers gives layer minus one equal to -1, which is raised to 0
        // here.
        if (layerIndex < 0) {
            layerIndex = 0;
        }
        LogUtil.d(TAG, "select layer ", layerIndex, " for user ", user.getRtcUserId(),
                ",total layer:", conferenceUsers.getSize());
        return layerIndex;
    }

    private void updateRemoteLayerInternal(String rtcUserId, int selectedLayerIndex) {
        LogUtil.d(TAG, "updateRemoteLayerInternal: ", rtcUserId,
                " to layer ", selectedLayerIndex);
        engine.updateRemoteViewLayer(rtcUserId, selectedLayerIndex);
    }

    /**
     * Linear search by RTC id. Returns null if the engine never reported the user or has removed
     * it.
     */
    private RtcUser findRtcUserById(String rtcUserId) {
        RtcUser targetUser = null;
        for (RtcUser user : this.rtcUsers) {
            if (TextUtils.equals(rtcUserId, user.getRtcId())) {
                targetUser = user;
                break;
            }
        }
        return targetUser;
    }

    /**
     * Updates both views of the user. The engine cache takes the layer count every time, but the
     * participant takes it only when video becomes available, so a video-off report keeps the last
     * known count.
     */
    private void setUserVideoStatusInternal(String rtcUserId,
                                            boolean available, int layer) {
        LogUtil.d(TAG, "setUserVideoStatusInternal:", rtcUserId,
                ",available:", available, ",total layer:", layer);
        RtcUser rtcUser = findRtcUserById(rtcUserId);
        if (rtcUser != null) {
            rtcUser.setVideoStatus(available);
            rtcUser.setVideoLayer(layer);
        } else {
            LogUtil.w(TAG, "can not find RtcUser by ", rtcUserId);
        }
        // If signaling has not created this participant yet, only the cache changes, and
        // updateRtcInfo copies it over when the participant appears.
        ConferenceUser user = conferenceUsers.findUser(rtcUserId);
        if (user != null) {
            user.setVideoStatus(available);
            if (available) {
                user.setStreamLayer(layer);
            }
        }
    }

    /**
     * For remote participants, audio availability also sets the start and mute flags: available
     * means started and unmuted. The local user's flags stay under its own start and mute calls.
     */
    private void setUserAudioStatusInternal(String rtcUserId, boolean available) {
        LogUtil.d(TAG, "setUserAudioStatusInternal:", rtcUserId,
                ",available:", available);
        RtcUser rtcUser = findRtcUserById(rtcUserId);
        if (rtcUser != null) {
            rtcUser.setAudioStatus(available);
        } else {
            LogUtil.w(TAG, "can not find RtcUser by ", rtcUserId);
        }
        ConferenceUser user = conferenceUsers.findUser(rtcUserId);
        if (user != null) {
            user.setAudioStatus(available);
            if (!user.isLocal()) {
                user.setAudioMute(!available);
                user.setAudioStart(available);
            }
        }
    }

    /**
     * Losing the sub stream also clears its recorded frame size, so a later share records its own.
     */
    private void setUserSubStreamStatusInternal(String rtcUserId, boolean available) {
        LogUtil.d(TAG, "setUserSubStreamStatusInternal:", rtcUserId,
                ",available:", available);
        RtcUser rtcUser = findRtcUserById(rtcUserId);
        if (rtcUser != null) {
            rtcUser.setSubStreamStatus(available);
        } else {
            LogUtil.w(TAG, "can not find RtcUser by ", rtcUserId);
        }
        ConferenceUser user = conferenceUsers.findUser(rtcUserId);
        if (user != null) {
            user.setSubStreamStatus(available);
            if (!available) {
                user.resetSubVideoResolution();
            }
        }
    }

    /**
     * Copies cached engine state to a participant that signaling has just created, covering media
     * callbacks that arrived before the participant existed. This happens only while RTC is
     * Meeting or ReMeeting, not while Entering or Reconnecting.
     */
    private void updateRtcInfo(ConferenceUser user) {
        if (user != null) {
            RtcUser rtcUser = findRtcUserById(user.getRtcUserId());
            if (rtcStatus == RtcStatus.Meeting ||
                    rtcStatus == RtcStatus.ReMeeting) {
                if (rtcUser != null) {
                    LogUtil.d(TAG, "updateRtcInfo:", user);
                    user.setAudioStatus(rtcUser.getAudioStatus());
                    user.setVideoStatus(rtcUser.getVideoStatus());
                    user.setStreamLayer(rtcUser.getVideoLayer());
                    user.setSubStreamStatus(rtcUser.getSubStreamStatus());
                }
            }
        }
    }

    //以下为IHiCloudRTCEngine回调接口
    @Override
    public void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warningCode, String message) {
        handler.post(() -> {
        });
    }

    @Override
    public void onError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode, String message) {
        // Fatal room errors end both sides. The room is exited, RTC is marked Error (overriding
        // Exiting, so a later quit will not call exitRoom again), the signaling leave is sent, the
        // error is shown and departure 2 is recorded. Microphone start or occupation errors only
        // stop local audio.
        handler.post(() -> {
            LogUtil.d(TAG, "onError, code:", errorCode, ",message:", message);
            if (rtcConnectedError(errorCode)) {
                quitRtcInternal();
                rtcStatus = RtcStatus.Error;
                leaveMeetingInternal();
                if (mToastCallback != null) {
                    mToastCallback.onToast(context.getString(R.string.error_23), false);
                } else {
                    ToastUtil.toast(context, context.getString(R.string.error_23), false);
                }
                conferenceDeparture.setDeparture(2, "");
            } else {
                switch (errorCode) {
                    case ERR_MIC_START_FAIL:
                    case ERR_MIC_OCCUPY:
                        // microphone could not be started or is occupied
                        stopLocalAudioInternal();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onEnterRoom(long elapsed) {
        // Entering the room completes the join: status becomes Meeting, RtcRoomEvent(true) is
        // posted and the meeting is written to history.
        handler.post(() -> {
            LogUtil.d(TAG, "onEnterRoom elapsed:", elapsed,
                    ",rtcStatus:", rtcStatus);
            rtcStatus = RtcStatus.Meeting;
            EventBus.getDefault().post(new RtcRoomEvent(true));
            recordMeetingInternal();
            LogUtil.d(TAG, "onEnterRoom done");
        });
    }

    @Override
    public void onExitRoom(int failCode) {
        handler.post(() -> {
            LogUtil.d(TAG, "onExitRoom:rtcStatus:", rtcStatus, ",reason:", failCode);
            // Any exit, requested or not, returns status to Idle and posts RtcRoomEvent(false).
            rtcStatus = RtcStatus.Idle;
            EventBus.getDefault().post(new RtcRoomEvent(false));
            LogUtil.d(TAG, "onExitRoom done");
        });
    }

    @Override
    public void onUserJoin(String rtcUserId) {
        // Each join report adds a cache entry. A repeated report for the same id adds a second
        // one, and findRtcUserById returns the first.
        handler.post(() -> rtcUsers.add(new RtcUser(rtcUserId)));
    }

    @Override
    public void onUserOffline(String rtcUserId, int leaveType) {
        // If the id is unknown, findRtcUserById returns null, and remove(null) leaves the list
        // unchanged.
        handler.post(() -> rtcUsers.remove(findRtcUserById(rtcUserId)));
    }

    @Override
    public void onUserVideoAvailable(String rtcUserId, boolean available, int totalLayerCount) {
        handler.post(() -> setUserVideoStatusInternal(rtcUserId, available, totalLayerCount));
    }

    @Override
    public void onUserSubStreamAvailable(String rtcUserId, boolean available) {
        handler.post(() -> setUserSubStreamStatusInternal(rtcUserId, available));
    }

    @Override
    public void onUserAudioAvailable(String rtcUserId, boolean available) {
        handler.post(() -> setUserAudioStatusInternal(rtcUserId, available));
    }

    @Override
    public void onRemoteUsers(List<HiCloudUserInfo> hiCloudUserInfoList) {
        // Parses the engine's list on the calling thread into new RtcUser objects. It then swaps
        // the whole cache on the worker thread and replays each entry into the participant models.
        // No work is posted for a null list.
        LogUtil.d(TAG, "onRemoteUsers size:", hiCloudUserInfoList != null ? hiCloudUserInfoList.size() : 0);
        if (hiCloudUserInfoList != null) {
            final List<RtcUser> userList = new ArrayList<>();
            for (HiCloudUserInfo hiCloudUserInfo : hiCloudUserInfoList) {
                String rtcUserId = hiCloudUserInfo.getUserId();
                RtcUser rtcUser = new RtcUser(rtcUserId);
                userList.add(rtcUser);
                List<HiCloudStreamParameters> parameters = hiCloudUserInfo.getParameters();
                for (HiCloudStreamParameters parameter : parameters) {
                    if (parameter.isMainStream()) {
                        // Main-stream availability means enabled and not muted, for both video and
                        // audio; the layer count is the size of the stream's layer list.
                        rtcUser.setVideoStatus(parameter.isVideoEnable() && !parameter.isVideoMute());
                        rtcUser.setVideoLayer(parameter.getVideoLayers().size());
                        rtcUser.setAudioStatus(parameter.isAudioEnable() && !parameter.isAudioMute());
                    } else {
                        // Every non-main stream in the list writes the sub stream flag, so the
                        // last such stream decides it.
                        rtcUser.setSubStreamStatus(parameter.isVideoEnable() && !parameter.isVideoMute());
                    }
                }
            }
            handler.post(() -> {
                // The cache is replaced as a whole, so users missing from this report are dropped
                // from it.
                rtcUsers.clear();
                rtcUsers.addAll(userList);
                for (RtcUser user : userList) {
                    setUserVideoStatusInternal(user.getRtcId(), user.getVideoStatus(), user.getVideoLayer());
                    setUserAudioStatusInternal(user.getRtcId(), user.getAudioStatus());
                    setUserSubStreamStatusInternal(user.getRtcId(), user.getSubStreamStatus());
                }
                // The report callback fires only in Meeting. A replacement list during
                // Reconnecting or ReMeeting updates the models silently.
                if (rtcStatus == RtcStatus.Meeting) {
                    if (mRtcAllUsersReportCallback != null) {
                        mRtcAllUsersReportCallback.onRtcAllUsersReport();
                    }
                }
            });
        }
    }


    @Override
    public void onUserAudioVolume(List<HiCloudRTCBase.HiCloudRTCAudioVolumeInfo> volumeInfos, int totalVolume, String userIds){

    }


    /**
     * Runs on the engine's thread. The toast is shown right away, and muteLocalAudio posts the
     * actual mute to the worker.
     */
    @Override
    public void onAudioHowling() {
        LogUtil.d(TAG, "onAudioHowling");
        if (mToastCallback != null) {
            mToastCallback.onToast(context.getString(R.string.detect_scream_mute), false);
        } else {
            ToastUtil.toast(context, context.getString(R.string.detect_scream_mute), false);
        }
        muteLocalAudio(true);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        handler.post(() -> {
            LogUtil.d(TAG, "onFirstLocalVideoFrame:", rtcStatus,
                    ",width:", width, ",height:", height);
            ConferenceUser user = conferenceUsers.getLocalUser();
            if (user != null) {
                user.setVideoResolution(width, height);
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(String rtcUserId, int width, int height, int elapsed) {
        handler.post(() -> {
            LogUtil.d(TAG, "onFirstRemoteVideoFrame:", rtcStatus,
                    ",userId:", rtcUserId, ",width:", width, ",height:", height);
            ConferenceUser user = conferenceUsers.findUser(rtcUserId);
            if (user != null) {
                user.setVideoResolution(width, height);
            }
        });
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        handler.post(() -> LogUtil.d(TAG, "onFirstLocalAudioFrame:", rtcStatus));
    }

    @Override
    public void onFirstRemoteAudioFrame(String rtcUserId, int elapsed) {
        handler.post(() -> LogUtil.d(TAG, "onFirstRemoteAudioFrame:", rtcStatus));

    }

    @Override
    public void onFirstSubStreamVideoFrame(String rtcUserId, int width, int height, int elapsed) {
        handler.post(() -> {
            LogUtil.d(TAG, "onFirstSubStreamVideoFrame:", rtcStatus,
                    ",userId:", rtcUserId, ",width:", width, ",height:", height);
            ConferenceUser user = conferenceUsers.findUser(rtcUserId);
            if (user != null) {
                user.setSubVideoResolution(width, height);
            }
        });
    }

    /**
     * Only RTC state changes here. Signaling reconnection is reported separately through onStatus
     * code 103.
     */
    @Override
    public void onConnectionLost() {
        handler.post(() -> {
            LogUtil.d(TAG, "onConnectionLost:" + rtcStatus);
            rtcStatus = RtcStatus.Reconnecting;
        });
    }

    /**
     * ReMeeting counts as working, so media calls resume. onRemoteUsers does not fire its report
     * callback in this state.
     */
    @Override
    public void onConnectionRecovery() {
        handler.post(() -> {
            LogUtil.d(TAG, "onConnectionRecovery");
            rtcStatus = RtcStatus.ReMeeting;
        });
    }

    @Override
    public void onTryToReconnect() {

    }

    /**
     * Camera changes matter only while RTC is working. Disconnect is stored as 2, removal as 1 and
     * any other state as 0; startLocalVideo restarts the preview when it finds 2.
     */
    @Override
    public void onDeviceChange(
            String deviceId, HiCloudRTCBase.HiCloudRTCDeviceType hiCloudRTCDeviceType,
            HiCloudRTCBase.HiCloudRTCDeviceState hiCloudRTCDeviceState) {
        LogUtil.d(TAG, "onDeviceChange deviceId:", deviceId,
                ",hiCloudRTCDeviceType:", hiCloudRTCDeviceType,
                ",hiCloudRTCDeviceState:", hiCloudRTCDeviceState);
        handler.post(() -> {
            if (isRtcWorkingInternal() && hiCloudRTCDeviceType == HiCloudRTCBase.HiCloudRTCDeviceType.HiCloudRTCDeviceTypeCamera) {
                int type = 0;

                switch (hiCloudRTCDeviceState) {
                    case HiCloudRTCStateDisconnect:
                        type = 2;
                        break;
                    case HiCloudRTCStateRemove:
                        type = 1;
                        break;
                    default:
                        break;
                }

                deviceStatus.setCameraStatus(type);
            }
        });
    }

    /**
     * Stores the selected and available devices together; selectAudioDevice checks its requests
     * against this set.
     */
    @Override
    public void onAudioDeviceChanged(HiCloudRTCBase.AudioDevice audioDevice,
                                     Set<HiCloudRTCBase.AudioDevice> deviceSet) {
        LogUtil.d(TAG, "onAudioDeviceChanged selectDevice:", audioDevice,
                ",availableDevices:", deviceSet);
        handler.post(() -> deviceStatus.setAudioDevice(new AudioDevices(audioDevice, deviceSet)));
    }

    /**
     * Parsed messages get a local timestamp and nicknames before joining the list. A null parse
     * result is dropped without notice.
     */
    @Override
    public void onUserMessage(String fromUserId, String message, boolean privateMsg) {
        handler.post(() -> {
            LogUtil.d(TAG, "onUserMessage:", message, " from ", fromUserId,
                    " to ", privateMsg ? "me" : "all");
            ConferenceChatMessage chatMessage =
                    MessageParser.parseChatMessage(message);
            LogUtil.d(TAG, "onUserMessage parsed:", chatMessage);
            if (chatMessage != null) {
                chatMessage.setTimestamp(TimeUtil.getTimeStamp());
                rePackageChatMessage(chatMessage);
                conferenceMessage.addMessage(chatMessage);
            }
        });
    }

    //IMtgSigApi signaling callback
    @Override
    public void onRequestMeeting(Parameter.MeetingInfo requestMeetingResponse) {
        // Accepted only while Joining. The response is kept as MeetingRightInfo for the RTC
        // credentials, then the join is sent at once with an empty password argument. A send
        // failure sets Error and posts detail 201.
        handler.post(() -> {
            LogUtil.d(TAG, "OnRequestMeeting");
            if (signalingStatus == SignalStatus.Joining) {
                signalingStatus = SignalStatus.Ready;
                meetingInfo = new MeetingRightInfo(requestMeetingResponse,
                        handler.getLooper());
                boolean result = signaling.joinMeetingWithPassword("");
                if (!result) {
                    signalingStatus = SignalStatus.Error;
                    ConferenceErrorEvent errorEvent = new ConferenceErrorEvent(0,
                            0x00010001, 201,
                            "set password failed");
                    EventBus.getDefault().post(errorEvent);
                }
            } else {
                LogUtil.e(TAG, "wrong status when receiving request meeting response!!");
            }
        });
    }

    @Override
    public void onJoinedMeeting(Parameter.JoinedMeetingResponse joinedMeetingResponse) {
        // A null response is dropped before posting, so it neither changes state nor posts events.
        if(joinedMeetingResponse == null){
            return;
        }
        handler.post(() -> {
            //入会成功后配置是否默认开启音频
            mAudioEnableFromServer =  joinedMeetingResponse.isOpenAudio;
            Parameter.CurMeetingInfo currMeetingInfo = joinedMeetingResponse.curMeetingInfo;
            int resultCode = joinedMeetingResponse.resultCode;
            LogUtil.i(TAG, "OnJoinedMeeting:", currMeetingInfo, "-", resultCode);
            LogUtil.d(TAG, "response.isOpenAudio:",joinedMeetingResponse.isOpenAudio);
            LogUtil.d(TAG, "signalingStatus:", signalingStatus);

            // Ready means the first join. Meeting means the server resent the join result, which
            // is handled as a rejoin that resyncs the participant list.
            if (signalingStatus == SignalStatus.Ready) {
                if (resultCode == 0) {
                    signalingStatus = SignalStatus.Meeting;
                    LogUtil.d(TAG, "room user number:" + joinedMeetingResponse.customerInfoArray.length);

                    if (currMeetingInfo != null) {
                        LogUtil.d(TAG, "joinMeetingMute:",currMeetingInfo.joinMeetingMute,",eventRemind:",
                                currMeetingInfo.joinAndLeaveRemind, ",shareScreenDirectly:",currMeetingInfo.setShareScrnDirectly,
                                ",audioSwitchEnable:",currMeetingInfo.removeAudioMute,",meetingType:",currMeetingInfo.meetingType,
                                ",meetingTheme:",currMeetingInfo.meetingTheme);
                    }
                    // Built before the participant loop, because the loop reads the focused RTC id
                    // from these settings.
                    meetingStatusInfo = new MeetingInformation(currMeetingInfo, handler.getLooper());
                    LogUtil.d(TAG, "meetingTheme:", currMeetingInfo != null ? currMeetingInfo.meetingTheme : null);
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = storeUtil.getDeviceId();
                    }
                    // Only entries with deviceStatus 1 become participants. The local user is the
                    // entry whose customer, device id and device type match this client's, and
                    // focus comes from the meeting settings.
                    for (Parameter.FullCustomerInfo user : joinedMeetingResponse.customerInfoArray) {
                        if (user.deviceStatus == 1) {
                            ConferenceUser conferenceUser =
                                    new ConferenceUser(user, handler.getLooper());
                            Parameter.ComCustomerInfo me =
                                    new Parameter.ComCustomerInfo(userId, deviceId, deviceType);
                            if (UserUtil.equals(me, user.customerInfo)) {
                                conferenceUser.setLocal(true);
                                LogUtil.d(TAG, "self in response");
                            }
                            if (UserUtil.equals(meetingStatusInfo.getFocusedRtcId(),
                                    user.customerInfo)) {
                                conferenceUser.setFocusStatus(true);
                            }
                            conferenceUsers.addUser(conferenceUser);
                            LogUtil.d(TAG, "users rtcId:", conferenceUser.getRtcUserId());
                        }
                    }
                    // getMeetingId returns the id now because status was just set to Meeting. The
                    // RTC user id is derived from device id, device type and customer id, the same
                    // way findUserFromRejoinJoiners matches users.
                    String meetingId = getMeetingId();
                    if (!TextUtils.isEmpty(meetingId)) {
                        engine.enterRoom(meetingInfo.getServiceId(), meetingId,
                                RtcUserUtil.getRtcUserId(deviceId, deviceType,
                                        userId), meetingInfo.getServiceKey());
                        rtcStatus = RtcStatus.Entering;
                        LogUtil.d(TAG, "rtc enterRoom:", meetingId);
                    } else {
                        LogUtil.w(TAG, "invalid meetingId:", meetingId);
                    }
                }
                // Posted on both success and failure in the Ready case. The flags tell the UI this
                // is a join and whether it succeeded.
                EventBus.getDefault().post(new SignalingRoomEvent(true,
                        resultCode == 0,
                        joinedMeetingResponse.resultDetail));
            } else if (signalingStatus == SignalStatus.Meeting) {
                LogUtil.d(TAG, "RejoinEvent");
                // already in the meeting: re-sync all user infos with the server list
                if (meetingStatusInfo == null) return;
                checkNewUserList(joinedMeetingResponse.customerInfoArray);
                meetingStatusInfo.setData(currMeetingInfo);
                // Focus is applied after the merge, so it lands on the participant object that
                // survived it.
                String rtcId = getConferenceInfo().getFocusedRtcId();
                if (!TextUtils.isEmpty(rtcId)) {
                    ConferenceUser user = getUsersAll().findUser(rtcId);
                    if (user != null) {
                        user.setFocusStatus(true);
                    }
                }
                LogUtil.d(TAG, "meetingTheme:",currMeetingInfo.meetingTheme);
                EventBus.getDefault().post(new RejoinEvent());
            } else {
                LogUtil.e(TAG, "wrong status when receiving join response!!");
            }
        });

    }

    /**
     * Diffs the current participants against the server list. removeAll relies on ConferenceUser
     * equality, so matching follows however that class defines it. Example: current A and B with
     * server B and C removes A and adds C, leaving B and C. Each remaining participant then gets
     * cached engine state and its server entry.
     */
    private void checkNewUserList(Parameter.FullCustomerInfo[] fullCustomerInfos) {
        List<ConferenceUser> newUsers = new ArrayList<>();
        List<ConferenceUser> removeUsers = new ArrayList<>();
        List<ConferenceUser> oldUsers = new ArrayList<>();
        conferenceUsers.getModels(model -> {
            ConferenceUser user = (ConferenceUser) model;
            oldUsers.add(user);
            removeUsers.add(user);
        });
        for (Parameter.FullCustomerInfo userInfo : fullCustomerInfos) {
            if (userInfo.deviceStatus == 1) {
                ConferenceUser newUser = new ConferenceUser(userInfo, handler.getLooper());
                newUsers.add(newUser);
            }
        }
        LogUtil.d("checkNewUserList", "信令返回最新的参会用户列表 ： " + newUsers.size() + "个     " + newUsers.toString());
        removeUsers.removeAll(newUsers);
        newUsers.removeAll(oldUsers);
        LogUtil.d("checkNewUserList", "需要删除的用户 ： " + removeUsers.size() + "个     " + removeUsers.toString());
        LogUtil.d("checkNewUserList", "需要添加的用户 ： " + newUsers.size() + "个     " + newUsers.toString());
        for (ConferenceUser newUser : newUsers) {
            conferenceUsers.addUser(newUser);
        }
        for (ConferenceUser removeUser : removeUsers) {
            conferenceUsers.removeUser(removeUser);
        }
        conferenceUsers.getModels(model -> {
            ConferenceUser conferenceUser = (ConferenceUser) model;
            updateRtcInfo(conferenceUser);
            Parameter.FullCustomerInfo customerInfo = findUserFromRejoinJoiners(fullCustomerInfos, conferenceUser);
            conferenceUser.updateUser(customerInfo);
        });
    }

    /**
     * Returns the first entry whose derived RTC id equals the participant's, or null when none
     * does.
     */
    private Parameter.FullCustomerInfo findUserFromRejoinJoiners(Parameter.FullCustomerInfo[] customerInfoArray, ConferenceUser user) {
        for (Parameter.FullCustomerInfo customerInfo : customerInfoArray) {
            if (TextUtils.equals(RtcUserUtil.getRtcUserId(customerInfo.customerInfo.deviceId,
                    customerInfo.customerInfo.deviceType,
                    customerInfo.customerInfo.customerId), user.getRtcUserId())) {
                return customerInfo;
            }
        }
        return null;
    }

    /**
     * Collects the identity and app details that accompany signaling requests. These are the
     * stored customer and subscriber ids converted to int, device and package data from BaseUtil,
     * a fixed version string, the license and the stored token.
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String license) {
        String customerId = storeUtil.getCustomerId();
        String subscriberId = storeUtil.getSubscriberId();
        Parameter.MeetingPublicParameter publicParameter =
                new Parameter.MeetingPublicParameter(NumberUtil.str2Int(customerId),
                        NumberUtil.str2Int(subscriberId),
                        BaseUtil.getDeviceId(),
                        0,
                        BaseUtil.getPkgName(),
                        BaseUtil.getVersionName(),
                        BaseUtil.getVersionCode(),
                        "t.54.01.000.001",
                        license,
                        BaseUtil.getDeviceModel(),
                        storeUtil.getToken());
        LogUtil.i(TAG, "getPublicParameter license:", license);
        return publicParameter;
    }

    @Override
    public void onStatus(int status, int errorCode, int methodId) {
        // Handles connection-level status from signaling. Code 100 ends the meeting with departure
        // 2. Code 104 ends an active or leaving meeting with departure 4, or posts error 6 if none
        // was up, then resets to Idle. Code 103 only reports reconnect start and end and returns
        // early.
        handler.post(() -> {

            LogUtil.d(TAG, "OnStatus: ", status, " ", errorCode, ",methodId:",
                    methodId);
            LogUtil.d(TAG, "OnStatus: " + signalingStatus);

            ConferenceErrorEvent errorEvent = null;

            switch (status) {
                case 100:
                    quitRtcInternal();
                    signalingStatus = SignalStatus.Idle;
                    conferenceDeparture.setDeparture(2, "");
                    break;
                case 104:
                    LogUtil.d(TAG, "StatusDisconnected");
                    if (signalingStatus == SignalStatus.Ready ||
                            signalingStatus == SignalStatus.Meeting ||
                            signalingStatus == SignalStatus.Leaving) {
                        quitRtcInternal();
                        conferenceDeparture.setDeparture(4, "");
                    } else {
                        ConferenceErrorEvent disconnectEvent = new ConferenceErrorEvent(0,
                                0x00010004,
                                6,
                                "signaling error event");
                        LogUtil.d(TAG, "post ConferenceErrorEvent:", disconnectEvent.errorEvent);
                        EventBus.getDefault().post(disconnectEvent);
                    }
                    signalingStatus = SignalStatus.Idle;
                    break;
                case 103:
                    //断线重连与Rtc无关，和信令链接有关
                    if (errorCode == 150) {
                        LogUtil.d(TAG, "Parameter.ReconnectStatus.ReconnectStart");
                        mNotifyEvent.setReconnectStatus(1);
                    } else if (errorCode == 151) {
                        LogUtil.d(TAG, "Parameter.ReconnectStatus.ReconnectEnd");
                        mNotifyEvent.setReconnectStatus(0);
                    }
                    return;
                case 101:
                    // 24 posts a password request event. The listed codes reset to Idle and pass
                    // the code on in the error event. Any other code ends the meeting once, unless
                    // signaling is already in Error or the failing call was a data API.
                    if (errorCode == 24) {
                        EventBus.getDefault().post(new SigPasswordEvent());
                        signalingStatus = SignalStatus.Idle;
                    } else if (errorCode == 5
                            || errorCode == 6
                            || errorCode == 2
                            || errorCode == 22
                            || errorCode == 23
                            || errorCode == 8) {
                        signalingStatus = SignalStatus.Idle;
                        ConferenceErrorEvent rightErrorEvent = new ConferenceErrorEvent(0,
                                0x00010004,
                                errorCode,
                                "signaling error event");
                        LogUtil.d(TAG, "post ConferenceErrorEvent:", rightErrorEvent.errorEvent);
                        EventBus.getDefault().post(rightErrorEvent);
                    } else {
                        // Setting Error before the quit makes repeated failures skip this branch,
                        // so the toast, departure and event happen once per failure run.
                        if (signalingStatus != SignalStatus.Error && !isDataApi(methodId)) {
                            signalingStatus = SignalStatus.Error;
                            quitRtcInternal();
                            errorEvent = new ConferenceErrorEvent(0,
                                    0x00010004,
                                    203,
                                    "signaling error event");
                            ToastUtil.errorToast(context, errorCode);
                            conferenceDeparture.setDeparture(2, "");
                        }
                    }
                    break;
            }

            if (errorEvent != null) {
                EventBus.getDefault().post(errorEvent);
            }
        });

    }

    //data api不触发inner_error事件
    private boolean isDataApi(int methodId) {
        // Method ids 3, 4, 5 and 12 to 19 are treated as data calls, so their failures do not end
        // the meeting in onStatus.
        switch (methodId) {
            case 3:
            case 4:
            case 5:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return true;
        }
        return false;
    }

    @Override
    public void onJoinedMTGBroadcast(Parameter.JoinedMeetingBroadcast joinedMeetingBroadcast) {
        // Adds the new participant only while in Meeting, copies any engine state already cached
        // for it, and logs a system chat line. A toast is shown for remote joiners when the local
        // user is host or admin, or when the meeting has event reminders on.
        handler.post(() -> {
            LogUtil.d(TAG, "OnJoinedMTGBroadcast:",
                    joinedMeetingBroadcast.addCustomerInfo.customerInfo.deviceId,
                    "-", joinedMeetingBroadcast.addCustomerInfo.meetingNickName,
                    "-", joinedMeetingBroadcast.addCustomerInfo.customerInfo.customerId);
            LogUtil.d(TAG, "signalingStatus:", signalingStatus);

            if (signalingStatus == SignalStatus.Meeting) {
                ConferenceUser conferenceUser =
                        new ConferenceUser(joinedMeetingBroadcast.addCustomerInfo, handler.getLooper());
                conferenceUsers.addUser(conferenceUser);
                updateRtcInfo(conferenceUser);
                makeSystemEventMessage(conferenceUser.getMeetingNickName() + " " + context.getResources().getString(R.string.add_conference));
                if (getLocalUser() != null && (getLocalUser().getRole() == Parameter.Role.UserRoleHost || getLocalUser().getRole() == Parameter.Role.UserRoleAdmin
                        || meetingStatusInfo != null && meetingStatusInfo.isEventRemind())) {
                    if (!conferenceUser.isLocal()) {
                        if (mToastCallback != null) {
                            mToastCallback.onToast(conferenceUser.getMeetingNickName() + context.getString(R.string.add_conference), false);
                        } else {
                            ToastUtil.toast(context, conferenceUser.getMeetingNickName() + context.getString(R.string.add_conference), false);
                        }
                    }
                }
                LogUtil.d(TAG, "addUser rtcId:", conferenceUser.getRtcUserId());
            } else {
                LogUtil.e(TAG, "wrong status when receiving user join broadcast!!");
            }
        });

    }

    @Override
    public void onLeaveMTGResponse(Parameter.ResponseParameter responseParameter) {
        handler.post(() -> {
            LogUtil.d(TAG, "OnLeaveMTGResponse:", responseParameter.resultCode,
                    "-", responseParameter.resultDetail);
            if (responseParameter.resultCode == 0) {
                signalingStatus = SignalStatus.Idle;
                quitRtcInternal();
            }
            EventBus.getDefault().post(new SignalingRoomEvent(false,
                    responseParameter.resultCode == 0,
                    responseParameter.resultDetail));
            LogUtil.d(TAG, "OnLeaveMTGResponse done");
        });

    }

    @Override
    public void onLeftMTGBroadcast(Parameter.LeftMeetingBroadcast leftMeetingBroadcast) {
        // Handled only in Meeting. The departed user is toasted and removed, a system line is
        // logged, and layers are recomputed because the participant count changes
        // selectLayerIndexInternal's result around two participants.
        handler.post(() -> {
            LogUtil.i(TAG, "OnLeftMTGBroadcast:", leftMeetingBroadcast.customerInfo.deviceId,
                    "-", leftMeetingBroadcast.customerInfo.customerId, "-", leftMeetingBroadcast.leaveType);
            if (signalingStatus == SignalStatus.Meeting) {
                ConferenceUser conferenceUser =
                        conferenceUsers.findUser(leftMeetingBroadcast.customerInfo);
                if (conferenceUser != null) {
                    MeetingInformation conferenceInfo = getConferenceInfo();
                    //如果是管理员/主持人或会议设置提醒其他人，就显示Toast
                    if ((conferenceInfo !=null && conferenceInfo.isEventRemind())||getLocalUser().getRole() == Parameter.Role.UserRoleHost || getLocalUser().getRole() == Parameter.Role.UserRoleAdmin) {
                        //如果离会的不是本地用户才toast
                        if (!UserUtil.equals(conferenceUser.getRtcUserId(),getLocalUser().getRtcUserId())){
                            if (mToastCallback != null) {
                                mToastCallback.onToast(conferenceUser.getMeetingNickName() + context.getString(R.string.leave_meeting), false);
                            } else {
                                ToastUtil.toast(context, conferenceUser.getMeetingNickName() + context.getString(R.string.leave_meeting), false);
                            }
                        }
                    }
                    // Removal uses the broadcast's customer info rather than the found object, so
                    // the list's own matching decides which entry goes.
                    conferenceUsers.removeUser(leftMeetingBroadcast.customerInfo);
                    makeSystemEventMessage(conferenceUser.getMeetingNickName() + " " + context.getResources().getString(R.string.leave_meeting));
                    updateLayersInternal(null);
                } else {
                    LogUtil.w(TAG, "OnLeftMTGBroadcast can not find leave user. deviceId:",
                            leftMeetingBroadcast.customerInfo.deviceId,
                            ",deviceType:", leftMeetingBroadcast.customerInfo.deviceType,
                            ",customerId:", leftMeetingBroadcast.customerInfo.customerId);
                }
            } else {
                LogUtil.e(TAG, "wrong status when receiving user left broadcast!!");
            }
        });

    }

    //会议锁、密码等权限管理返回
    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse
                                                         privilegeResponse) {
        // Applies results of meeting commands this client sent. Only zero results in Meeting state
        // change anything: password set or delete, dissolve, and the join-mute, reminder,
        // direct-share and audio-switch settings. Other event codes are ignored.
        handler.post(() -> {
            LogUtil.d(TAG, "OnMeetingPrivilegeManageResponse:",
                    "eventCode:", privilegeResponse.eventCode,
                    ",resultCode:", privilegeResponse.resultCode,
                    ",eventParam:", privilegeResponse.eventParam,
                    ",resultDetail:", privilegeResponse.resultDetail);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onMeetingPrivilegeManageResponse wrong signalingStatus:", signalingStatus);
                return;
            }
            if (privilegeResponse.resultCode == 0) {
                switch (privilegeResponse.eventCode) {
                    case 1:
                        // set password
                        String password = parseSignalingParam(privilegeResponse.eventParam, "password");
                        if (!TextUtils.isEmpty(password)) {
                            conferenceKey = password;
                        }
                        break;
                    case 2:
                        // delete password
                        conferenceKey = null;
                        break;
                    case 3:
                        // dissolve meeting
                        resetSignalingStatus();
                        quitRtcInternal();
                        conferenceDeparture.setDeparture(2, "");
                        break;
                    case 4:
                        meetingStatusInfo.setJoinMute(0);
                        break;
                    case 5:
                        meetingStatusInfo.setJoinMute(1);
                        break;
                    case 6:
                        meetingStatusInfo.setEventRemind(0);
                        break;
                    case 7:
                        meetingStatusInfo.setEventRemind(1);
                        break;
                    case 8:
                        meetingStatusInfo.setShareScreenDirectly(false);
                        break;
                    case 9:
                        meetingStatusInfo.setShareScreenDirectly(true);
                        break;
                    case 10:
                        meetingStatusInfo.setAudioSwitchEnable(false);
                        break;
                    case 11:
                        meetingStatusInfo.setAudioSwitchEnable(true);
                        break;
                    case 15:
                        meetingStatusInfo.setJoinMute(2);
                        break;
                }
            }
        });

    }

    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.PrivelegeBroadcast privilegeBroadcast,
                                                  Parameter.ComCustomerInfo customerInfo) {
        // Applies meeting commands issued by any participant, resolving the issuer to label
        // toasts. Unlike the response handler, it also handles creator finish (14) and the
        // all-mute pair 16 and 17. It builds toasts for password and direct-share changes, shown
        // once at the end.
        handler.post(() -> {
            LogUtil.d(TAG, "onMeetingPrivilegeManageBroadcast:", "eventCode:",
                    privilegeBroadcast.eventCode,
                    ",resultCode:", privilegeBroadcast.resultCode,
                    ",eventParam:", privilegeBroadcast.eventParam,
                    ",resultDetail:", privilegeBroadcast.resultDetail,
                    ",applyCustomerInfo:",privilegeBroadcast.applyCustomerInfo,
                    ",comCustomerInfo:",customerInfo);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onMeetingPrivilegeManageBroadcast wrong signalingStatus:", signalingStatus);
                return;
            }
            ConferenceUser localUser = conferenceUsers.getLocalUser();
            //控制人
            ConferenceUser conferenceUser = conferenceUsers.findUser(privilegeBroadcast.applyCustomerInfo);
            String roleString = getRoleString(conferenceUser);
            //会议被控制参数
            String eventParam = privilegeBroadcast.eventParam;
            MeetingInformation meetingInfo = this.meetingStatusInfo;
            String toastString = null;
            switch (privilegeBroadcast.eventCode) {
                case 1:
                    // set password
                    String password = parseSignalingParam(eventParam, "password");
                    // The toast depends on the old password: none before gives the set notice, the
                    // same one gives none, and a different one gives the modify notice. Example:
                    // null then "A" shows set; "A" then "B" shows modify.
                    if (!TextUtils.isEmpty(password)) {
                        if (TextUtils.isEmpty(conferenceKey)) {
                            toastString = String.format(context.getResources().getString(R.string.setting_password_notice), roleString);
                        } else if (TextUtils.equals(conferenceKey, password)) {
                            LogUtil.d(TAG, "set same password");
                        } else {
                            toastString = String.format(context.getResources().getString(R.string.modify_password_notice), roleString);
                        }
                        conferenceKey = password;
                    }
                    break;
                case 2:
                    // delete password
                    conferenceKey = null;
                    toastString = String.format(context.getResources().getString(R.string.delete_password_notice), roleString);
                    break;
                case 3:
                    // dissolve meeting
                    resetSignalingStatus();
                    quitRtcInternal();
                    //不是本地解散会议

                    if (!UserUtil.equals(localUser.getRtcUserId(), privilegeBroadcast.applyCustomerInfo)) {
                        String useString = "";
                        if(conferenceUser != null && conferenceUser.getRole() == Parameter.Role.UserRoleHost){
                            useString = context.getResources().getString(R.string.host);
                        }else if(conferenceUser != null && conferenceUser.getRole() == Parameter.Role.UserRoleAdmin){
                            useString = context.getResources().getString(R.string.manager);
                        }
                        String formatString = String.format(context.getResources().getString(R.string.dissolution_conference_notice), StringUtils.jointString(useString,conferenceUser == null ? "" : conferenceUser.getMeetingNickName()));
                        LogUtil.d(TAG, "setDeparture:", formatString);
                        conferenceDeparture.setDeparture(2, formatString);
                    }
                    break;
                case 4:
                    meetingInfo.setJoinMute(0);
                    break;
                case 5:
                    meetingInfo.setJoinMute(1);
                    break;
                case 6:
                    meetingInfo.setEventRemind(0);
                    break;
                case 7:
                    meetingInfo.setEventRemind(1);
                    break;
                case 8:
                    meetingInfo.setShareScreenDirectly(false);
                    if (!UserUtil.equals(localUser.getRtcUserId(), conferenceUser)) {
                        toastString = String.format(context.getResources().getString(R.string.allow_screen_share_close_format), roleString);
                    }
                    break;
                case 9:
                    meetingInfo.setShareScreenDirectly(true);
                    if (!UserUtil.equals(localUser.getRtcUserId(), conferenceUser)) {
                        toastString = String.format(context.getResources().getString(R.string.allow_screen_share_open), roleString);
                    }
                    break;
                case 10:
                    meetingInfo.setAudioSwitchEnable(false);
                    break;
                case 11:
                    meetingInfo.setAudioSwitchEnable(true);
                    break;
                case 14:
                    // meeting finished by its creator
                    resetSignalingStatus();
                    quitRtcInternal();
                    // Creator finish records departure type 3 with a fixed text, unlike dissolve,
                    // which uses 2.
                    conferenceDeparture.setDeparture(3,
                            context.getResources().getString(R.string.creator_finish_meeting));
                    break;
                case 15:
                    meetingInfo.setJoinMute(2);
                    break;
                case 16:
                    LogUtil.d(TAG,"CloseAllMute");
                    // Event 16 asks the local user to unmute only when someone else sent it and
                    // local audio is not available.
                    if(!UserUtil.equals(localUser.getRtcUserId(),conferenceUser) && !localUser.getAudioStatus()){
                        mNotifyEvent.requestMic(StringUtils.jointString(roleString,context.getResources().getString(R.string.request_audio)));
                        LogUtil.d(TAG,"CloseAllMute","local no host,no admin,audioStatus false");
                    }
                    break;
                case 17:
                    LogUtil.d(TAG,"OpenAllMute");
                    if(!UserUtil.equals(localUser.getRtcUserId(),conferenceUser)) {

                        if (mToastCallback != null) {
                            mToastCallback.onToast(StringUtils.jointString(roleString, context.getResources().getString(R.string.all_mute_by)), false);
                        } else {
                            ToastUtil.toast(context, StringUtils.jointString(roleString, context.getResources().getString(R.string.all_mute_by)), false);
                        }
                    }

                    // Event 17 mutes the local user only when someone else sent it and the local
                    // role is normal. A "remove_audio_mute" value of "0" disables self-unmuting,
                    // any other non-empty value enables it, and join mute becomes 1.
                    if(!UserUtil.equals(localUser.getRtcUserId(),conferenceUser)&&localUser.getRole() == Parameter.Role.UserRoleNormal) {
                        muteLocalAudio(true);
                    }

                    MeetingInformation meetingInformation = getConferenceInfo();
                    LogUtil.d(TAG,"param:",eventParam);
                    String removeAudioMute = parseSignalingParam(eventParam, "remove_audio_mute");
                    if(!TextUtils.isEmpty(removeAudioMute)){
                        LogUtil.d(TAG,"removeAudioMute:",removeAudioMute);
                        LogUtil.d(TAG,"audioSwitchEnable before:",meetingInformation.isAudioSwitchEnable());

                        meetingInformation.setAudioSwitchEnable(!removeAudioMute.equals("0"));
                        LogUtil.d(TAG,"audioSwitchEnable after",meetingInformation.isAudioSwitchEnable());
                        meetingInformation.setJoinMute(1);
                    }
                    break;
            }
            if (toastString != null) {
                showToast(toastString);
            }

        });


    }

    @Override
    public void onCustomerPrivilegeManageResponse(Parameter.PrivilegeResponse privilegeResponse,
                                                  Parameter.ComCustomerInfo toCustomerInfo) {
        // Applies results of participant commands this client sent, with toCustomerInfo resolved
        // to the target. A transfer makes the local user normal and the target host. Focus changes
        // also clear any manual selection, and cancel clears the current focus.
        handler.post(() -> {
            LogUtil.d(TAG, "OnCustomerPrivilegeManageResponse:",
                    "eventCode:", privilegeResponse.eventCode,
                    ",resultCode:", privilegeResponse.resultCode,
                    ",eventParam:", privilegeResponse.eventParam,
                    ",resultDetail:", privilegeResponse.resultDetail);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onCustomerPrivilegeManageResponse signalingStatus:", signalingStatus);
                return;
            }
            ConferenceUser me = conferenceUsers.getLocalUser();
            ConferenceUser to = null;
            if (toCustomerInfo != null) {
                LogUtil.d(TAG, " to customerId:", toCustomerInfo.customerId,
                        ",deviceId:", toCustomerInfo.deviceId,
                        ",deviceType:", toCustomerInfo.deviceType);
                to = conferenceUsers.findUser(toCustomerInfo);
            }
            if (privilegeResponse.resultCode == 0) {
                switch (privilegeResponse.eventCode) {
                    case 100:
                        // transfer host
                        me.setRole(Parameter.Role.UserRoleNormal);
                        if (to != null) {
                            to.setRole(Parameter.Role.UserRoleHost);
                        }
                        break;
                    case 101:
                        // set manager
                        if (to != null) {
                            to.setRole(Parameter.Role.UserRoleAdmin);
                        }
                        break;
                    case 112:
                        ConferenceUser oldFocused = conferenceUsers.getFocusedUser();
                        if (oldFocused != null) {
                            oldFocused.setFocusStatus(false);
                        }
                        ConferenceUser selectedUser = conferenceUsers.getSelectUser();
                        if (selectedUser != null) {
                            selectedUser.setSelectStatus(false);
                        }

                        if (to != null) {
                            //设置用户焦点
                            to.setFocusStatus(true);
                        }
                        break;
                    case 111:
                        ConferenceUser focused = conferenceUsers.getFocusedUser();
                        if (focused != null) {
                            focused.setFocusStatus(false);
                        }
                        break;
                }
            }
        });

    }

    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.PrivelegeBroadcast privilegeBroadcast,
                                                   Parameter.ComCustomerInfo comCustomerInfo) {
        // Applies participant commands from any sender. conferenceUser is the issuer and to is the
        // target. A toast built in a case is shown only when the target is the local user.
        handler.post(() -> {
            LogUtil.d(TAG, "onCustomerPrivilegeManageBroadcast:", "eventCode:",
                    privilegeBroadcast.eventCode,
                    ",resultCode:", privilegeBroadcast.resultCode,
                    ",eventParam:", privilegeBroadcast.eventParam,
                    ",resultDetail:", privilegeBroadcast.resultDetail);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onCustomerPrivilegeManageBroadcast signalingStatus:", signalingStatus);
                return;
            }
            ConferenceUser me = conferenceUsers.getLocalUser();
            ConferenceUser conferenceUser = null;
            if (privilegeBroadcast.applyCustomerInfo != null) {
                conferenceUser = conferenceUsers.findUser(privilegeBroadcast.applyCustomerInfo);
            }
            ConferenceUser to = null;
            if (comCustomerInfo != null) {
                LogUtil.d(TAG, " to customerId:", comCustomerInfo.customerId,
                        ",deviceId:", comCustomerInfo.deviceId,
                        ",deviceType:", comCustomerInfo.deviceType);
                to = conferenceUsers.findUser(comCustomerInfo);
            }
            String toastString = null;
            String nickName = "";
            if (privilegeBroadcast.resultCode == 0) {
                switch (privilegeBroadcast.eventCode) {
                    case 100:
                        // transfer host
                        if (conferenceUser != null) {
                            conferenceUser.setRole(Parameter.Role.UserRoleNormal);
                            toastString = String.format(context.getResources().getString(R.string.transfer_notice), conferenceUser.getMeetingNickName());
                        } else {
                            // If the issuer is unknown but the target is this client, the new host
                            // role is announced through NotifyEvent instead of a toast.
                            if(UserUtil.equals(me.getRtcUserId(),comCustomerInfo)){//被转移主持人权限到我本身上
                                mNotifyEvent.setSetHostByServer(context.getResources().getString(R.string.you_become_host));
                            }
                        }
                        if (to != null) {
                            to.setRole(Parameter.Role.UserRoleHost);
                        }
                        break;

                    case 101:
                        // set manager: only one manager at a time
                        conferenceUsers.getModels(model -> {
                            ConferenceUser user = (ConferenceUser) model;
                            if (user.getRole() == Parameter.Role.UserRoleAdmin) {
                                user.setRole(Parameter.Role.UserRoleNormal);
                            }
                        });
                        if (to != null) {
                            to.setRole(Parameter.Role.UserRoleAdmin);
                        }
                        toastString = context.getResources().getString(R.string.set_manager_notice);
                        break;
                    case 102:
                        // close audio
                        if (comCustomerInfo != null&&UserUtil.equals(me.getRtcUserId(),comCustomerInfo)) {
                            // Runs the internal mute directly because this code is already on the
                            // worker thread.
                            muteLocalAudioInternal(true);
                            toastString = String.format(context.getResources().getString(R.string.mute_other_notice), getRoleString(conferenceUser));
                        }
                        break;
                    case 103:
                        // request to open audio
                        if (comCustomerInfo != null&&UserUtil.equals(me.getRtcUserId(),comCustomerInfo)) {
                            mNotifyEvent.requestMic(StringUtils.jointString(getRoleString(conferenceUser),context.getResources().getString(R.string.request_audio)));
                            LogUtil.d(TAG,"OpenOtherAudio");
                        }
                        break;
                    case 104:
                        // close video
                        if (UserUtil.equals(me.getRtcUserId(),comCustomerInfo)) {
                            muteLocalVideoInternal(true);
                            if(conferenceUser!= null) {
                                to.setMuteVideoByRtcUserId(conferenceUser.getRtcUserId());
                                toastString = String.format(context.getResources().getString(R.string.close_camera_other_notice), getRoleString(conferenceUser));
                            }
                        }
                        break;
                    case 105:
                        // request to open video
                        if (comCustomerInfo != null&&UserUtil.equals(me.getRtcUserId(),comCustomerInfo)) {
                            ConferenceUser participant = getUsersAll().findUser(comCustomerInfo);
                            if(conferenceUser!= null) {
                                participant.setMuteVideoByRtcUserId("");
                            }
                            mNotifyEvent.requestCamera(StringUtils.jointString(getRoleString(conferenceUser),context.getResources().getString(R.string.request_video)));
                            LogUtil.d(TAG,"OpenOtherVideo");
                        }
                        break;
                    case 109:
                        // kick out
                        if(UserUtil.equals(me.getRtcUserId(),comCustomerInfo)) {//本地被踢
                            resetSignalingStatus();
                            quitRtcInternal();
                            String roleString = "";
                            if(conferenceUser != null && conferenceUser.getRole() == Parameter.Role.UserRoleHost){
                                roleString = context.getResources().getString(R.string.host);
                            }else if(conferenceUser != null && conferenceUser.getRole() == Parameter.Role.UserRoleAdmin){
                                roleString = context.getResources().getString(R.string.manager);
                            }
                            String formatString = String.format(context.getResources().getString(R.string.remove_notice),roleString);
                            conferenceDeparture.setDeparture(1,formatString);
                        }else{//其他人被踢
                            if(to != null) {
                                conferenceUsers.removeUser(to);
                            }
                        }
                        break;
                    case 110:
                        // update nickname
                        nickName = parseSignalingParam(privilegeBroadcast.eventParam, "meeting_nick_name");
                        if (!TextUtils.isEmpty(nickName)) {
                            if(to != null) {
                                to.setMeetingNickName(nickName);
                            }
                        }
                        if (to != null) {
                            toastString = String.format(context.getResources().getString(R.string.modify_nickname_notice), getRoleString(conferenceUser), to.getMeetingNickName());
                        }
                        break;
                    case 112:
                        // set focus
                        ConferenceUser oldFocused = conferenceUsers.getFocusedUser();
                        if (oldFocused != null) {
                            oldFocused.setFocusStatus(false);
                        }
                        ConferenceUser selectedUser = conferenceUsers.getSelectUser();
                        if (selectedUser != null) {
                            selectedUser.setSelectStatus(false);
                        }
                        if (to != null) {
                            to.setFocusStatus(true);
                            // Relayering after focus moves lets selectLayerIndexInternal see the
                            // new focus state for every remote stream.
                            updateLayersInternal(null);
                        }
                        if(!UserUtil.equals(me.getRtcUserId(),conferenceUser)) {
                            toastString = String.format(context.getResources().getString(R.string.set_focus_notice), getRoleString(conferenceUser));
                        }
                        break;
                    case 111:
                        // cancel focus
                        if (to != null) {
                            to.setFocusStatus(false);
                            updateLayersInternal(null);
                        }
                        break;
//                        停止屏幕共享
                    case 106:
                        LogUtil.d(TAG, "close share screen by host/manager");
                        if (meetingStatusInfo != null) {
                            meetingStatusInfo.setScreenSharedRtcId(null);
                        }
                        if (conferenceUser == null) return;
                        if (!UserUtil.equals(conferenceUser.getRtcUserId(), getLocalUser())) {
                            String conferenceString = conferenceUser.getMeetingNickName() + context.getResources().getString(R.string.close_share_screen);
                            showToast(conferenceString);
                        }
                        makeSystemEventMessage(conferenceUser.getMeetingNickName() + context.getResources().getString(R.string.close_share_screen));
                        return;
//                        停止应用共享
                    case 107:
                        if (meetingStatusInfo != null) {
                            meetingStatusInfo.setWindowSharedRtcId(null);
                        }
                        if (conferenceUser == null) break;
                        if (!UserUtil.equals(conferenceUser.getRtcUserId(), getLocalUser())) {
                            String conferenceString = conferenceUser.getMeetingNickName() + context.getResources().getString(R.string.close_share_screen);
                            showToast(conferenceString);
                        }
                        makeSystemEventMessage(conferenceUser.getMeetingNickName() + context.getResources().getString(R.string.close_share_screen));
                        break;
//                        关闭白板共享：
                    case 108:
                        if (meetingStatusInfo != null) {
                            meetingStatusInfo.setBoardSharedRtcId(null);
                        }
                        if (conferenceUser == null) break;
                        if (!UserUtil.equals(conferenceUser.getRtcUserId(), getLocalUser())) {
                            String conferenceString = conferenceUser.getMeetingNickName() + context.getResources().getString(R.string.close_share_board);
                            showToast(conferenceString);
                        }
                        makeSystemEventMessage(conferenceUser.getMeetingNickName() + context.getResources().getString(R.string.close_share_board));
                        break;
                }
                if (toastString != null && to!= null&& to.isLocal()) {
                    showToast(toastString);
                }
            }
        });

    }

    private void muteLocalOrRemote(ConferenceUser user, boolean mute, boolean audio) {
        if (user == null) return;
        LogUtil.d(TAG, "muteLocalOrRemote mute:", mute,
                "-->audio:", audio);
        if (audio) {
            if (user.isLocal()) {
                muteLocalAudio(mute);
            } else {
                muteRemoteAudio(user.getRtcUserId(), mute);
            }
        } else {
            if (user.isLocal()) {
                muteLocalVideo(mute);
            } else {
                muteRemoteVideo(user.getRtcUserId(), mute);
            }
        }
    }

    @Override
    public void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse customerInfoUpdateResponse) {
        // Applies results of this client's own info updates: the nickname and the screen, window
        // and board share owners. Results 25 and 26 give fixed toasts; other failures are only
        // logged.
        handler.post(() -> {
            String eventParam;
            LogUtil.d(TAG, "OnCustomerInfoUpdateResponse:",
                    "eventCode:", customerInfoUpdateResponse.eventCode,
                    ",resultCode:", customerInfoUpdateResponse.resultCode,
                    ",eventParam:", customerInfoUpdateResponse.eventParam,
                    ",resultDetail:", customerInfoUpdateResponse.resultDetail,
                    ",shareCode:", customerInfoUpdateResponse.shareCode);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onCustomerInfoUpdateResponse signalingStatus:", signalingStatus);
                return;
            }
            ConferenceUser me = conferenceUsers.getLocalUser();
            if (customerInfoUpdateResponse.resultCode == 0) {
                switch (customerInfoUpdateResponse.eventCode) {
                    case 200:
//                        {"meeting_nick_name":"xxxx"}
                        eventParam = customerInfoUpdateResponse.eventParam;
                        String nickName = parseSignalingParam(eventParam, "meeting_nick_name");
                        if (!TextUtils.isEmpty(nickName)) {
                            me.setMeetingNickName(nickName);
                        }
                        break;
                    case 201:
                        meetingStatusInfo.setScreenSharedRtcId(null);
                        break;
                    case 202:
                        meetingStatusInfo.setWindowSharedRtcId(null);
                        break;
                    case 203:
                        meetingStatusInfo.setBoardSharedRtcId(null);
                        break;
                    case 204:
                        meetingStatusInfo.setScreenSharedRtcId(me.getRtcUserId());
                        break;
                    case 206:
                        meetingStatusInfo.setBoardSharedRtcId(me.getRtcUserId());
                        break;
                }
            } else if (customerInfoUpdateResponse.resultCode ==
                    25) {
                if (mToastCallback != null) {
                    mToastCallback.onToast(context.getString(R.string.block_share), false);
                } else {
                    ToastUtil.toast(context, context.getString(R.string.block_share), false);
                }
            } else if (customerInfoUpdateResponse.resultCode ==
                    26) {
                if (mToastCallback != null) {
                    mToastCallback.onToast(context.getString(R.string.share_all_close), false);
                } else {
                    ToastUtil.toast(context, context.getString(R.string.share_all_close), false);
                }
            } else {
                LogUtil.d(TAG, "onCustomerInfoUpdateResponse fail");
            }
        });

    }

    @Override
    public void onCustomerInfoUpdateBroadcast(Parameter.PrivelegeBroadcast privelegeBroadcast) {
        // Mirrors share and nickname changes made by any participant, naming the executor in a
        // system chat line and a toast. Stop events clear the owner even when the executor is
        // unknown; start events need a known executor.
        handler.post(() -> {
            LogUtil.d(TAG, "onCustomerInfoUpdateBroadcast:",
                    "eventCode:", privelegeBroadcast.eventCode,
                    ",resultCode:", privelegeBroadcast.resultCode,
                    ",eventParam:", privelegeBroadcast.eventParam,
                    ",resultDetail:", privelegeBroadcast.resultDetail);

            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onCustomerInfoUpdateBroadcast signalingStatus:", signalingStatus);
                return;
            }
            if (privelegeBroadcast.resultCode == 0) {
                ConferenceUser executeCustomer =
                        conferenceUsers.findUser(privelegeBroadcast.applyCustomerInfo);
                LogUtil.d(TAG, "executeCustomer:", executeCustomer != null ? executeCustomer.getRtcUserId() : null);
                String eventParam;
                String toastString = null;
                switch (privelegeBroadcast.eventCode) {
                    case 200:
//                        {"meeting_nick_name":"xxxx"}
                        eventParam = privelegeBroadcast.eventParam;
                        String nickName = parseSignalingParam(eventParam, "meeting_nick_name");
                        if (!TextUtils.isEmpty(nickName)&&executeCustomer!= null) {
                            executeCustomer.setMeetingNickName(nickName);
                        }
                        break;

                    case 201:
                        meetingStatusInfo.setScreenSharedRtcId(null);
                        if (executeCustomer == null) break;
                        toastString = executeCustomer.getMeetingNickName() + context.getResources().getString(R.string.close_share_screen);
                        makeSystemEventMessage(toastString);
                        break;

                    case 202:
                        meetingStatusInfo.setWindowSharedRtcId(null);
                        if (executeCustomer == null) break;
                        toastString = executeCustomer.getMeetingNickName() + context.getResources().getString(R.string.close_share_screen);
                        makeSystemEventMessage(toastString);
                        break;

                    case 203:
                        meetingStatusInfo.setBoardSharedRtcId(null);
                        if (executeCustomer == null) break;
                        makeSystemEventMessage(StringUtils.jointString(executeCustomer.getMeetingNickName()," " ,context.getResources().getString(R.string.close_share_board)));
                        break;

                    case 204:
                        if (executeCustomer == null) break;
                        meetingStatusInfo.setScreenSharedRtcId(executeCustomer.getRtcUserId());
                        toastString = executeCustomer.getMeetingNickName() + context.getResources().getString(R.string.open_share_screen);
                        makeSystemEventMessage(toastString);
                        break;

                    case 205:
                        if (executeCustomer == null) break;
                        meetingStatusInfo.setWindowSharedRtcId(executeCustomer.getRtcUserId());
                        toastString = executeCustomer.getMeetingNickName() + context.getResources().getString(R.string.open_share_screen);
                        makeSystemEventMessage(toastString);
                        break;

                    case 206:
                        if (executeCustomer == null) break;
                        makeSystemEventMessage(StringUtils.jointString(executeCustomer.getMeetingNickName()," " ,context.getResources().getString(R.string.open_share_board)));
                        meetingStatusInfo.setBoardSharedRtcId(executeCustomer.getRtcUserId());
                        break;

                }
                if (toastString != null) {
                    showToast(toastString);
                }

            } else {
                LogUtil.d(TAG, "onCustomerInfoUpdateBroadcast fail");
            }

        });


    }

    //插入一个系统消息
    private void makeSystemEventMessage(String message) {
        // Uses the current thread's looper, which is the worker looper when called from the
        // handler tasks here. The message is marked not new, so system lines are not flagged like
        // fresh chat.
        ConferenceChatMessage chatMessage = new ConferenceChatMessage(Looper.myLooper());
        chatMessage.setTimestamp(TimeUtil.getTimeStamp());
        chatMessage.setMessage(message);
        chatMessage.setSystem(true);
        chatMessage.setNew(false);
        conferenceMessage.addMessage(chatMessage);
    }

    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse privilegeResponse,
                                                 Parameter.ComCustomerInfo comCustomerInfo) {
        handler.post(() -> {
            LogUtil.d(TAG, "OnCustomerPrivilegeApplyResponse:",
                    "event:", privilegeResponse.eventCode,
                    ",resultCode:", privilegeResponse.resultCode,
                    ",param:", privilegeResponse.eventParam,
                    ",detail:", privilegeResponse.resultDetail);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "OnCustomerPrivilegeApplyResponse signalingStatus:", signalingStatus);
                return;
            }
            int resultCode = privilegeResponse.resultCode;
        });

    }

    @Override
    public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivelegeBroadcast privelegeBroadcast,
                                                  Parameter.ComCustomerInfo comCustomerInfo) {
        // Shows the focus notice only for event 112, and only when the applicant and the target
        // are the same participant.
        handler.post(() -> {
            LogUtil.d(TAG, "onCustomerPrivilegeApplyBroadcast:",
                    "event:", privelegeBroadcast.eventCode,
                    ",resultCode:", privelegeBroadcast.resultCode,
                    ",param:", privelegeBroadcast.eventParam,
                    ",detail:", privelegeBroadcast.resultDetail);
            if (signalingStatus != SignalStatus.Meeting) {
                LogUtil.w(TAG, "onCustomerPrivilegeApplyBroadcast signalingStatus:", signalingStatus);
                return;
            }
            //执行申请的用户
            ConferenceUser conferenceUser = conferenceUsers.findUser(privelegeBroadcast.applyCustomerInfo);
            String roleString = getRoleString(conferenceUser);

            String toastString = null;
            if (privelegeBroadcast.resultCode == 0) {
                // 112: set focus
                if (privelegeBroadcast.eventCode == 112 && comCustomerInfo != null
                        && conferenceUser != null && UserUtil.equals(conferenceUser.getRtcUserId(), comCustomerInfo)) {
                    toastString = String.format(
                            context.getResources().getString(R.string.set_focus_notice),
                            roleString);
                }
                if (toastString != null) {
                    showToast(toastString);
                }
            }
        });

    }

    /**
     * Single toast path: the UI callback if one is set, otherwise ToastUtil with the application
     * context.
     */
    private void showToast(String toast) {
        if (mToastCallback != null) {
            mToastCallback.onToast(toast, false);
        } else {
            ToastUtil.toast(context, toast, false);
        }
    }

    @Override
    public void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply custPrivilegeApply) {
        // Only event 300 is handled. The hint puts the request id first, then a space, then the
        // formatted message, so the receiver can split off the id and pass it back through
        // responseOthersRight.
        handler.post(() -> {
            LogUtil.d(TAG, "onPrivilegeApply:", custPrivilegeApply,
                    ",event", custPrivilegeApply.applyEvent
                    , ",requestId:", custPrivilegeApply.requestId);
            String rtcUserId = "";
            if (custPrivilegeApply.applyCustomerInfo != null) {
                rtcUserId = com.zalmevik.conference.rtc.RtcUserUtil.getRtcUserId(custPrivilegeApply.applyCustomerInfo.deviceId,
                        custPrivilegeApply.applyCustomerInfo.deviceType,
                        custPrivilegeApply.applyCustomerInfo.customerId);
            }
            switch (custPrivilegeApply.applyEvent) {
                case 300:
                    // record permission request: notify with "requestId hint"
                    ConferenceUser conferenceUser = getUsersAll().findUser(rtcUserId);
                    String userNickName = conferenceUser == null ? "" : conferenceUser.getMeetingNickName();
                    String user_msg = context.getString(R.string.request_record_permission);
                    String idHint = StringUtils.jointString(custPrivilegeApply.requestId, " ",
                            String.format(user_msg, userNickName));
                    LogUtil.d(TAG, "idHint:", idHint);
                    mNotifyEvent.requestRecord(idHint);
                    break;
            }
        });

    }

    @Override
    public void onGetSysConfig(Parameter.MeetingSysConfig sysConfig) {
        // Stores the invitation url that getLongUrl builds on, and the service tip text, in
        // StoreUtil.
        handler.post(() -> {
            LogUtil.d(TAG, "OnGetSysConfig:", sysConfig.invitationUrl,
                    "-", sysConfig.invitationUrl,
                    "-", sysConfig.lastVersion,
                    "-", sysConfig.maxMembers);
            if (sysConfig != null) {
                //存储用户的分享和邀请信息
                StoreUtil.getInstance(context)
                         .setInvitationUrl(sysConfig.invitationUrl);
                //存储用户的询问提示
                StoreUtil.getInstance(context)
                         .setTipAskService(sysConfig.tipsAskService);
            }
        });

    }

    @Override
    public void onDecodeEncryptKey(int resultCode, String resultDetail) {
    }

    @Override
    public void onGetUserInfo(Parameter.MeetingUserInfo userInfo) {
        // Stores the account fields through onUserInfo before posting, so subscribers reading
        // StoreUtil see the new values.
        handler.post(() -> {
            LogUtil.d(TAG, "OnGetUserInfo:nickname:", userInfo.nickName,
                    ",meetingId:", userInfo.roomId);
            onUserInfo(userInfo);
            EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.UserInfoEvent,
                    userInfo));
        });
    }

    @Override
    public void onMicReady() {
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onMessageChannelOpened(boolean isReconnect) {

    }

    @Override
    public void onMessageChannelClosed(boolean isReconnect) {
    }

    @Override
    public void onModifyNickname(boolean result) {
        handler.post(() -> {
            LogUtil.d(TAG, "OnModifyNickname:", result);
            EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.ModifyUserName,
                    result));
        });
    }

    @Override
    public void onUpdateMeetingAppointment(int meetingID, boolean bRet) {

    }

    @Override
    public void onAddMeetingAppointment(boolean bRet) {

    }

    @Override
    public void onDeleteMeetingAppointment(boolean bRet) {

    }

    /**
     * Called on the signaling thread directly, not posted. If getMeetingAppointments has not set a
     * receiver, the result is dropped.
     */
    @Override
    public void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo) {
        LogUtil.d(TAG, "onGetMeetingAppointment:",
                "AppointmentsInfo:", appointmentsInfo);
        if (null != mAppointMeetingCallback){
            mAppointMeetingCallback.onGetMeetingAppointment(appointmentsInfo);
        }
    }

    @Override
    public void onGetContactsInfo(Parameter.ContactsInfo contactsInfo) {

    }

    @Override
    public void onTestMicVolume(int i) {

    }

    @Override
    public void onTestSpeakerVolume(int i) {
    }

    @Override
    public void onNetworkTypeChanged(HiCloudRTCBase.HiCloudRTCNetworkType networkType) {
    }

    /**
     * Same direct delivery as appointments; without a receiver from getMeetingHistory, the result
     * is dropped.
     */
    @Override
    public void onGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo meetingHistoryInfo) {
        LogUtil.d(TAG, "onGetMeetingHistoryInfo:",
                "meetingHistoryInfo:", meetingHistoryInfo);
        if(null != mMeetingHistoryCallback){
            mMeetingHistoryCallback.onGetMeetingHistory(meetingHistoryInfo);
        }
    }

    @Override
    public void onRTCStatistics(HiCloudRTCStats hiCloudRTCStats) {

    }

    @Override
    public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast customerMessageBroadcast) {

    }

    @Override
    public void onCustomerMessageResponse(Parameter.CustomerMessageResponse customerMessageResponse) {

    }

    @Override
    public void onDownLoadHistoryInfo(boolean bRet) {

    }

    /**
     * Delivers on the worker thread to the latest receiver from getShortUrl.
     */
    @Override
    public void onGetShortUrl(String shortUrl, long seqId) {
        handler.post(() -> {
            if (mOnGetShortUrlCallback != null) {
                mOnGetShortUrlCallback.getShortUrl(shortUrl);
            }
        });

    }

    /**
     * Builds the invitation link from the stored invitation url plus meetingId, nickname, pwd and
     * title query parameters. Returns an empty string when no meeting settings exist.
     */
    public String getLongUrl() {
        String longUrl;
        MeetingInformation mMeetingStatusInfo = getConferenceInfo();
        if (mMeetingStatusInfo == null) {
            return "";
        }
        // HashMap order decides the parameter order in the link, so it is not fixed to the put
        // order.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("meetingId", getMeetingId());
        paramMap.put("nickname", getLocalUser() == null ?
                "" : URLEncoder.encode(getLocalUser().getMeetingNickName()).replaceAll("\\+", "%20"));
        // A null password becomes an empty pwd value, so the parameter is present either way.
        String key = getMeetingPassword() == null? "": getMeetingPassword();
        paramMap.put("pwd", URLEncoder.encode(key).replaceAll("\\+", "%20"));
        String conferenceInfoTheme = mMeetingStatusInfo.getMeetingTheme();

        // An empty theme, or one containing the launch-meeting text while a local user exists, is
        // replaced by the creator's nickname plus that text. This happens only if the creator is
        // still in the list.
        if(TextUtils.isEmpty(conferenceInfoTheme)||(getLocalUser()!=null)&&(conferenceInfoTheme.contains(context.getResources().getString(R.string.launch_meeting)))){
            if(getUser(mMeetingStatusInfo.getCreatorRtcId())!= null){
                conferenceInfoTheme = getUser(mMeetingStatusInfo.getCreatorRtcId()).getMeetingNickName()+context.getResources().getString(R.string.launch_meeting);
            }
        }
        LogUtil.d(TAG, "meetingTheme:",conferenceInfoTheme);
        // URLEncoder turns spaces into "+", which is then rewritten to "%20", so "a b" becomes
        // "a%20b".
        String theme = URLEncoder.encode(conferenceInfoTheme);
        paramMap.put("title", theme.replaceAll("\\+", "%20"));
        LogUtil.d(TAG, "meetingTheme:", theme.replaceAll("\\+", "%20"));
        String url = StoreUtil.getInstance(context).getInvitationUrl();
        LogUtil.d(TAG,"original url：", url);
        StringBuilder encodeUrl = new StringBuilder(url);
        encodeUrl.append('?');
        for (Map.Entry<String, String> item : paramMap.entrySet()) {
            encodeUrl.append(item.getKey());
            encodeUrl.append('=');
            encodeUrl.append(item.getValue());
            encodeUrl.append('&');
        }

        LogUtil.d(TAG,"url :", url);
        // Drops the trailing "&" left by the loop; with no parameters it would drop the "?"
        // instead.
        longUrl =
                encodeUrl.substring(0, encodeUrl.length() - 1);
        LogUtil.d(TAG, "encode longUrl after :", longUrl);
        return longUrl;

    }

    /**
     * Composes the invitation text from the nickname and invite line, the meeting number, the
     * password line only when a password is set, the hint, the given url and the closing line. The
     * pieces are joined with the separator string resources.
     */
    public String makeShortUrl(String url){
        String meetingPassword = getMeetingPassword();
        if(!TextUtils.isEmpty(getMeetingPassword())){
            meetingPassword = StringUtils.jointString(context.getResources().getString(R.string.join_conference_password),context.getResources().getString(R.string.colon),getMeetingPassword(),context.getResources().getString(R.string.enter));
        }

        String nickName = getLocalUser() == null ? "" : getLocalUser().getMeetingNickName();

        String shortUrl = StringUtils.jointString(nickName,
                context.getResources().getString(R.string.invite_launcher),//邀请您加入
                context.getResources().getString(R.string.enter),
                context.getResources().getString(R.string.conference_num),//会议号
                getMeetingId(),
                context.getResources().getString(R.string.enter),

                TextUtils.isEmpty(meetingPassword) ? "" : meetingPassword,
                context.getResources().getString(R.string.invite_hint),//或者直接点击该链接加入会议:
                url,
                context.getResources().getString(R.string.enter),
                context.getString(R.string.invite_tail));
        LogUtil.d(TAG, "shortUrl:", shortUrl);
        return shortUrl;
    }

    @Override
    public void onWriteLog(int level, String message) {
        // Maps library log levels 1, 2 and 3 to debug, warning and error; other levels are
        // dropped.
        switch (level) {
            case 2:
                LogUtil.w(TAG, message);
                break;
            case 3:
                LogUtil.e(TAG, message);
                break;
            case 1:
                LogUtil.d(TAG, message);
                break;
        }
    }

    /**
     * Assigned directly on the caller's thread, unlike the other setters, which post.
     */
    public void setRtcAllUsersReport(RtcAllUsersReportCallback mRtcAllUsersReportCallback){
        this.mRtcAllUsersReportCallback = mRtcAllUsersReportCallback;
    }
}
