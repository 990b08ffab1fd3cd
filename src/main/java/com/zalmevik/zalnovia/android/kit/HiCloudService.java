/*
 * Implements the engine interface of a real-time audio/video SDK on top of WebRTC peer
 * connections. Most public API calls are queued onto serviceThread, while callbacks from the token
 * client, signaling client, peer connections, local media, statistics and device monitors drive
 * room and stream state. Entering a room runs token request → onToken → signaling connect →
 * onConnectedToRoom → onRemoteUsers, after which local streams are published and remote ones
 * subscribed. Each stream is known by its label (the local peer-connection id), a server publishId
 * and, for subscriptions, a subscribeId. usersInfo keeps these per user, including the local one,
 * and hiCloudState keeps each label's phase: publishing → published → publish-streaming, or
 * subscribing → subscribed → subscribe-streaming. Mute requests are stored as mute actions on the
 * stream parameters and are sent to the server once the stream is streaming.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.AudioDevice;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCAudioFrame;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCAudioInspireInfo;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCAudioVolumeInfo;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCDeviceState;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCDeviceType;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCLogLevel;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCVideoEncodeParam;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCVideoFillMode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCVideoFrame;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCVideoPixelFormat;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.HiCloudRTCVideoStreamType;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.IHiCloudRTCDeviceCollection;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode.HiCloudRTCErrorCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode.HiCloudRTCWarningCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler.IHiCloudRTCLogCallback;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats.HiCloudSimpleAudioStatistics;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudState;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.android.kit.engine.audio.JavaAudioDeviceModule;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudAudioManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudUsbDevice.UsbChangedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;

/**
 * Every collaborator built in the constructor gets this instance as its callback: the token
 * client, signaling client, network monitor and statistics. Peer connections and local media get
 * it through createPeerConnection, startLocalPreview and startLocalAudio, so the SignalingEvents,
 * BaseStreamEvents and LocalMediaCallback methods below are the inbound half of each outbound
 * call.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback, SignalingEvents,
		BaseStreamEvents,
		HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, LocalStream.LocalMediaCallback {

	private final String TAG = HiCloudService.class.getSimpleName();
	/**
	 * Bandwidth sent with a subscribe when the token carries no maxVideoBW, either because it is
	 * zero or because there is no token yet.
	 */
	private static final int DEFAULT_VIDEO_BANDWIDTH = 3000;
	/**
	 * Floor for the summed minimum bitrate in sendPublish; layer minimums adding up to 200 are
	 * raised to 300.
	 */
	private static final int MIN_VIDEO_BANDWIDTH = 300;
	/**
	 * Default period passed to hiCloudStatistics.startStatistics on room entry; setParameters can
	 * replace it, taking a value in seconds.
	 */
	private static final int DEFAULT_STATISTICS_INTERVAL = 3000;
	/**
	 * Default period in ms between simple audio reports; onSimpleAudioStatsReport also adds it to
	 * each user's speaking and silence counters once per report.
	 */
	private static final int DEFAULT_SIMPLE_AUDIO_STATS_INTERVAL = 200;
	/**
	 * Poll period in ms given to startCheckEfbControl when the room is entered.
	 */
	private static final int DEFAULT_GET_EFB_CONTROL_RESULT_INTERVAL = 100;
	/**
	 * Turns the seconds value of KEY_STATS_REPORT_INTERVAL into milliseconds.
	 */
	private static final int SECOND_TO_MILLISECOND_FACTOR = 1000;
	/**
	 * The network, area, server and crypto constants below are the token client's settings at
	 * construction; setParameters falls back to the first four when a key is missing, and always
	 * passes false for both crypto flags.
	 */
	private static final boolean NETWORK_TYPE_DEFAULT = true;
	private static final String AREA_DEFAULT = "";
	private static final String ROOM_SERVER_DEFAULT = "";
	private static final String AREA_SERVER_DEFAULT = "";
	private static final boolean AREA_SERVER_CRYPTO = false;
	private static final boolean ROOM_SERVER_CRYPTO = false;

	/**
	 * Fetches room tokens; results come back through onToken or onTokenError.
	 */
	private final HiCloudTokenClient tokenServiceClient;
	/**
	 * Outbound signaling for publish, subscribe, SDP, ICE, stream attributes and messages; its
	 * events arrive through the SignalingEvents methods of this class.
	 */
	private HiCloudSignalingClient signalingClient;
	/**
	 * Room phase (idle, entering, entered) plus the publish and subscribe phase of each stream
	 * label; the code reads and changes it inside synchronized (hiCloudState) blocks.
	 */
	@NonNull
	private final HiCloudState hiCloudState = new HiCloudState();
	/**
	 * Session data from the signaling connect: local userId, meetingId, ICE servers, maxVideoBW
	 * and privateID. It is null until the first onConnectedToRoom and is reset by enterRoom. A
	 * non-null value marks a later connect as a reconnection, and while it is null the mute
	 * methods only update localStreamPara.
	 */
	private HiCloudTokenParams tokenParams = null;
	@NonNull
	private final Context mContext;
	/**
	 * Worker that runs almost all state changes; public calls and most callbacks post runnables to
	 * it instead of acting on the caller's thread.
	 */
	@NonNull
	private final HiCloudThreadHelper serviceThread;
	/**
	 * The single application callback; it is null-checked before most uses because addCallback and
	 * removeCallback can change it from any thread.
	 */
	private HiCloudRTCEventHandler eventHandler;
	@NonNull
	private final HiCloudNetworkMonitor networkMonitor;
	@NonNull
	private final HiCloudAudioManager audioManager;
	@NonNull
	private final HiCloudCameraManager cameraManager;
	@NonNull
	private final PeerConnectionManager peerConnectionManager;
	/**
	 * Every known room member including the local user, each with its list of stream parameters;
	 * guarded by synchronized (usersInfo) and cleared by enterRoom.
	 */
	@NonNull
	private final List<HiCloudUserInfo> usersInfo = new ArrayList<>();
	/**
	 * SystemClock uptime when enterRoomInternal starts; onConnectedToRoom reports the difference
	 * as the entry time.
	 */
	private long roomEnterStartTime;
	private long beginTime = 0;
	/**
	 * Wall-clock time of room entry, only logged against the first publish confirmation in
	 * onPublish.
	 */
	private long secondBeginTime = 0;
	/**
	 * Keyed by stream label. startRemoteViewInternal sets it, and onReceiverFirstVideoPacket logs
	 * it and then resets it, so the two TIMECOST logs measure view start → first packet and first
	 * packet → first rendered frame.
	 */
	private HashMap<String, Long> remoteBeginTimeMap = new HashMap<>();
	/**
	 * Keyed by label: when startRemoteViewInternal ran, logged against the later onSubscribe.
	 */
	private HashMap<String, Long> remoteSecondBeginTimeMap = new HashMap<>();
	/**
	 * Index into cameraManager's list, with -1 meaning none chosen. Any value outside [0, count)
	 * is replaced by the last index before a capture is created.
	 */
	private int currentCameraId = -1;
	/**
	 * Scaling for the local views, applied again each time a local preview starts.
	 */
	private RendererCommon.ScalingType localScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
	/**
	 * Remote scaling keyed by userId concatenated with the main-stream flag, e.g. user "u1" main
	 * stream gives "u1true". Because it is kept per key, a fill mode set before the view exists
	 * still applies when the view starts.
	 */
	private ConcurrentHashMap<String, RendererCommon.ScalingType> remoteScalingType = new ConcurrentHashMap<>();
	/**
	 * Periodic statistics driver built with this instance as its hook: it asks getStatistics and
	 * getSimpleAudioStats to collect, and delivers through onStatistics and
	 * onSimpleAudioStatsReport.
	 */
	@NonNull
	private final HiCloudStatistics hiCloudStatistics;
	@NonNull
	private final HiCloudUsbDevice mUsbDevice;

	/**
	 * Credentials from the last enterRoom, kept so reGetTokenRunnable and onTokenError can request
	 * a token again without the caller.
	 */
	private String appId;
	private String roomId;
	private String userId;
	private String userToke;
	/**
	 * Holds a local stream that started before the local user was in usersInfo. onRemoteUsers
	 * publishes it and sets this back to null.
	 */
	private LocalStreamPara localStreamPara = null;
	private int statisticInterval = DEFAULT_STATISTICS_INTERVAL;
	private int simpleAudioStatsInterval = DEFAULT_SIMPLE_AUDIO_STATS_INTERVAL;
	/**
	 * Interval handed to startCheckEfbControl on entry; checkEfbControlInterval is the one the
	 * running poll actually uses.
	 */
	private int getCheckEfbControlInterval = DEFAULT_GET_EFB_CONTROL_RESULT_INTERVAL;
	private int checkEfbControlInterval;
	/**
	 * Set once onAudioHowling has been reported, so the EFB poll reports only once; muteLocalAudio
	 * and the start of the poll reset it.
	 */
	private boolean isMuteLocalAudioChecked = false;
	/**
	 * efbCheckStarted keeps the EFB poll rescheduling itself; efbNeedCheck only pauses the check
	 * while the loop keeps running.
	 */
	private boolean efbCheckStarted = false;
	private boolean efbNeedCheck = false;
	/**
	 * Guards audioInspireInfoMap, the per-userId speaking and silence counters that
	 * onSimpleAudioStatsReport uses to pick the inspired speaker.
	 */
	private Object audioInspireInfoLock = new Object();
	private HashMap<String, HiCloudRTCAudioInspireInfo> audioInspireInfoMap = new HashMap<>();


	/**
	 * pcStreamId is the stream label, hasVideo and hasAudio record which tracks have started, and
	 * mainOrSub is true for the main stream.
	 */
	private class LocalStreamPara {
		String pcStreamId = null; boolean hasVideo = false; boolean hasAudio = false; boolean mainOrSub = false; }

	public HiCloudService(@NonNull Context appContext) {
		// The shared logger is created before anything logs through it.
		HiCloudLog.sharedInstance();
		// Only the application context is stored, so an Activity passed in is not held.
		mContext = appContext.getApplicationContext();
		serviceThread = new HiCloudThreadHelper(TAG);
		networkMonitor = new HiCloudNetworkMonitor(mContext);
		networkMonitor.setNetworkCallBack(this);
		audioManager = HiCloudAudioManager.sharedInstance(mContext, serviceThread);
		// Audio routing changes are forwarded to the handler as they arrive, if one is set.
		audioManager.start((device, devices) -> {
			HiCloudLog.d(TAG, "onAudioManagerDevicesChanged: " + devices + ", selected: " + device);
			if (eventHandler != null) {
				eventHandler.onAudioDeviceChanged(device, devices);
			}
		});
		cameraManager = new HiCloudCameraManager(mContext);
		// mCameraEventHandler and the two audio error callbacks are field initializers, which Java
		// runs before this constructor body, so they are already non-null here.
		peerConnectionManager = new PeerConnectionManager(mContext, audioRecordErrorCallback, audioTrackErrorCallback);
		hiCloudStatistics = new HiCloudStatistics(mContext, this);

		// USB changes are posted to serviceThread. Unplugging a camera, a mic or both raises
		// WARNING_LOCAL_MEDIA_STREAM_STOPPED, and every change is then reported through
		// onDeviceChange as Add or Remove.
		mUsbDevice = new HiCloudUsbDevice(mContext, new UsbChangedCallback() {
			@Override
			public void onUsbChanged(boolean plugIn, final HiCloudRTCDeviceType deviceType) {
				HiCloudLog.d(TAG, "Test onUsbChanged plugIn=" 
						+ plugIn + ",deviceType=" + deviceType);
				serviceThread.postRunnable(() -> {
					switch (deviceType) {
						case HiCloudRTCDeviceTypeCamera:
							if (!plugIn) {
								if (eventHandler != null) {
									eventHandler.onWarning(HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED, 
										"stop media streaming if it is started because system dose not recognize which device is unpluged:HiCloudRTCDeviceTypeCamera");
								}
							} else {
								int camIndex = currentCameraId;
							}
							break;
						case HiCloudRTCDeviceTypeMic:
							if (!plugIn) {
								if (eventHandler != null) {
									eventHandler.onWarning(HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED, 
										"stop media streaming if it is started because system dose not recognize which device is unpluged");
								}
							}
							break;
						case HiCloudRTCDeviceTypeCameraMic:
							if (!plugIn) {
								if (eventHandler != null) {
									eventHandler.onWarning(HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED, 
										"stop media streaming if it is started because system dose not recognize which device is unpluged:HiCloudRTCDeviceTypeCameraMic");
								}
							} else {
								int camIndex = currentCameraId;
							}
							break;
						default:
							break;
					}
					if (eventHandler != null) {
						eventHandler.onDeviceChange(null, deviceType, plugIn ? HiCloudRTCDeviceState.HiCloudRTCDeviceStateAdd : HiCloudRTCDeviceState.HiCloudRTCStateRemove);
					}
				});
			}
		});
		// The signaling and token clients are built last, with this instance as their callback;
		// the token client starts with the default constants and the monitor's DNS.
		signalingClient = new HiCloudSignalingClient(this);
		tokenServiceClient = new HiCloudTokenClient(this);
		tokenServiceClient.init(NETWORK_TYPE_DEFAULT, AREA_DEFAULT, AREA_SERVER_DEFAULT, ROOM_SERVER_DEFAULT, networkMonitor.getDns(), AREA_SERVER_CRYPTO, ROOM_SERVER_CRYPTO);
	}


	@Override
	public void addCallback(HiCloudRTCEventHandler handler) {
		// Replaces any earlier handler, since only one is kept.
		HiCloudLog.d(TAG, "add callback");
		eventHandler = handler;
		audioManager.getDeviceInfo();
	}

	@Override
	public void removeCallback(HiCloudRTCEventHandler handler) {
		// Clears the handler no matter which one is passed in.
		HiCloudLog.d(TAG, "remove callback");
		eventHandler = null;
	}

	@Override
	public void enterRoom(String appId, String roomId, String userId, String userToken) {
		HiCloudLog.d(TAG, "enterRoom VERSION_NAME:1.0.1.18 BUILD_TIME:2020-11-20 02:07:25 BUILD_COMMIT:1a66507c");
		// Runs on serviceThread. All per-room caches are cleared, the retry count is reset and
		// tokenParams and localStreamPara are dropped before the new credentials are stored. Any
		// previous signaling session is then dropped before the token request starts.
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				usersInfo.clear();
			}
			remoteBeginTimeMap.clear();
			remoteSecondBeginTimeMap.clear();
			remoteScalingType.clear();
			synchronized (audioInspireInfoLock) {
				audioInspireInfoMap.clear();
			}
			reGetTokenTimes = 0;
			this.appId = appId;
			this.roomId = roomId;
			this.userId = userId;
			this.userToke = userToken;
			tokenParams = null;
			localStreamPara = null;
			signalingClient.forceLeaveRoom(false);
			// Acts only if the room is idle, so calling enterRoom while an entry is in progress
			// just overwrites the stored credentials.
			enterRoomInternal(appId, roomId, userId, userToken);
		});
	}

	@Override
	public void exitRoom() {
		HiCloudLog.d(TAG, "enterRoom VERSION_NAME:1.0.1.18 BUILD_TIME:2020-11-20 02:07:25 BUILD_COMMIT:1a66507c");
		// removeAllCallbacks is called on the caller's thread before exitRoomInternal is posted,
		// so the exit task is queued after the clear.
		serviceThread.removeAllCallbacks();
		serviceThread.postRunnable(this::exitRoomInternal);
	}

	@Override
	public void sendMessage(List<String> destinationUserIds, String message) {
		// sendMessageTo sends only while the room is entered and treats a null list as empty.
		serviceThread.postRunnable(() -> sendMessageTo(destinationUserIds, message));
	}

	@Override
	public void startLocalPreview(final HiCloudSurfaceView view) {
		serviceThread.postRunnable(() -> startLocalPreviewInternal(view));
	}

	@Override
	public void startLocalPreview(HiCloudTextureView view) {
		serviceThread.postRunnable(() -> startLocalPreviewInternal(view));
	}

	@Override
	public void startLocalSubview(final HiCloudSurfaceView view, final Intent screenCaptureIntent) {
		serviceThread.postRunnable(() -> {
			// A null screen-capture intent skips the sub view without any error.
			if (screenCaptureIntent != null)
				startLocalSubviewInternal(view, screenCaptureIntent);
		});
	}

	@Override
	public void startLocalSubview(HiCloudTextureView view, final Intent screenCaptureIntent) {

		serviceThread.postRunnable(() -> {
			if (screenCaptureIntent != null)
				startLocalSubviewInternal(view, screenCaptureIntent);

		});
	}

	@Override
	public void stopLocalPreview() {
		// Both stop calls share stopLocalPreviewInternal: true selects the main camera stream,
		// false the sub stream.
		serviceThread.postRunnable(() -> stopLocalPreviewInternal(true));
	}

	@Override
	public void stopLocalSubview() {
		serviceThread.postRunnable(() -> stopLocalPreviewInternal(false));
	}

	@Override
	public void startRemoteView(final String remoteUserId, final HiCloudSurfaceView view, final int layerIndex) {
		// These overloads always target the main stream; sub streams go through
		// startRemoteSubStreamView, which requests layer 0.
		serviceThread.postRunnable(() -> startRemoteViewInternal(remoteUserId, true, view, layerIndex));
	}

	@Override
	public void startRemoteView(final String remoteUserId, final HiCloudTextureView view, final int layerIndex) {
		serviceThread.postRunnable(() -> startRemoteViewInternal(remoteUserId, true, view, layerIndex));
	}

	@Override
	public void updateRemoteViewLayer(String remoteUserId, int layerIndex) {

		// Changes the layer of the user's main stream only; see updateLayerInternal for what
		// happens in each subscribe phase.
		serviceThread.postRunnable(() -> updateRemoteLayerInternal(remoteUserId, true, layerIndex));
	}


	@Override
	public void stopRemoteView(final String remoteUserId) {
		serviceThread.postRunnable(() -> stopRemoteViewInternal(remoteUserId, true));
	}

	@Override
	public void stopAllRemoteView() {
		// For each stream of each listed user, this stops the preview, drops the subscription and
		// closes the peer connection. The parameters stay in usersInfo, so a later startRemoteView
		// can still find them.
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				for (HiCloudUserInfo userInfo : usersInfo) {
					for (HiCloudStreamParameters parameters : userInfo.getParameters()) {
						peerConnectionManager.stopRemotePreview(parameters.getLabel());
						unSubscribe(userInfo.getUserId(), parameters);
						closeStream(parameters.getLabel());
					}
				}
			}
		});
	}

	@Override
	public void muteRemoteVideo(String remoteUserId, boolean mute) {
		// Only the user's main stream is affected. The peer connection track is muted at once,
		// while the server attribute is sent now only if the subscription is streaming; otherwise
		// it is kept as the mute action.
		serviceThread.postRunnable(() -> {
			HiCloudStreamParameters parameters = null;
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					if (!info.getUserId().equals(remoteUserId))
						continue;
					for (HiCloudStreamParameters temp : info.getParameters()) {
						if (!temp.isMainStream())
							continue;
						parameters = temp;
						peerConnectionManager.muteRemoteVideo(parameters.getLabel(), mute);
						HiCloudLog.d(TAG, "mute remote video, uID:" + remoteUserId + ",mute:" + mute);
						break;
					}
					break;
				}
			}
			if (parameters != null) {
				updateRemoteStreamVideoAttributes(parameters, mute);
			}
		});
	}

	@Override
	public void muteLocalVideoStream(boolean mute) {
		// Before the room connection exists there is no stream to mute. The choice goes into
		// localStreamPara if a local stream is waiting and is dropped otherwise, and tokenParams
		// is read under the state lock.
		synchronized (hiCloudState) {
			if (tokenParams == null) {
				if (localStreamPara == null) {
					return;
				} else {
					localStreamPara.hasVideo = !mute;
				}
				return;
			}
		}
		// Applied to each main stream of the local user that has a label: the peer connection
		// track first, then the mute action or server attribute through
		// updateVideoAttributeInternal.
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					if (!info.getUserId().equals(tokenParams.userId))
						continue;
					for (HiCloudStreamParameters temp : info.getParameters()) {
						String streamId = temp.getLabel();
						boolean isMain = temp.isMainStream();
						HiCloudLog.d(TAG, "mute Local video, streamId:" + streamId + ",isMain:" + isMain + ",mute:" + mute);
						if (!isMain || streamId == null)
							continue;

						peerConnectionManager.muteLocalVideo(streamId, mute);
						updateVideoAttributeInternal(temp, streamId, mute);

					}
					break;
				}
			}
		});
	}

	@Override
	public void setLocalViewFillMode(HiCloudRTCVideoFillMode mode) {
		serviceThread.postRunnable(() -> {
			// Any mode other than Fill maps to aspect-fit.
			switch (mode) {
				case HiCloudRTCVideoFillMode_Fill:
					localScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
					break;
				default:
					localScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
			}
			peerConnectionManager.setLocalViewMode(true, localScalingType);
		});
	}

	@Override
	public void setRemoteViewFillMode(String remoteUserId, HiCloudRTCVideoFillMode mode) {
		serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(remoteUserId, true, mode));
	}

	@Override
	public void setLocalViewMirror(boolean mirror) {
		serviceThread.postRunnable(() -> peerConnectionManager.setLocalViewMirror(true, mirror));
	}

	@Override
	public void setEnableAudioAGC(boolean enable) {
		serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioAGC(enable));
	}

	@Override
	public void setEnableAudioAEC(boolean enable) {
		serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioAEC(enable));
	}

	@Override
	public void setEnableAudioNS(boolean enable) {
		serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioNS(enable));
	}

	@Override
	public void setEnableAudioEFB(boolean enable) {
		serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioEFB(enable));
	}

	@Override
	public void startLocalAudio() {
		serviceThread.postRunnable(() -> {
			// While the room is idle this refuses with ERR_SERVER_APPID_NOT_FOUND, so local audio
			// can only start after enterRoom.
			synchronized (hiCloudState) {
				if (hiCloudState.isRoomIdle()) {
					if (eventHandler != null) {
						eventHandler.onError(HiCloudRTCErrorCode.ERR_SERVER_APPID_NOT_FOUND, "please enter room before start local audio!");
					}
				} else {
					// An unset (-1) or stale index falls back to the last camera; with two cameras
					// that is index 1. The audio start is also handed the main camera capture.
					if (currentCameraId < 0 || currentCameraId >= cameraManager.getCount()) {
						currentCameraId = cameraManager.getCount() - 1;
					}
					HiCloudCaptureProxy capture = cameraManager.createMainCapture(currentCameraId, mCameraEventHandler);
					peerConnectionManager.setMicMute(false);
					peerConnectionManager.startLocalAudio(true, capture, HiCloudService.this);
				}
			}
		});
	}

	@Override
	public void stopLocalAudio() {
		// Stopping passes no capture and runs the same call with false.
		serviceThread.postRunnable(() -> peerConnectionManager.startLocalAudio(false, null, HiCloudService.this));
	}

	@Override
	public void muteLocalAudio(boolean mute) {
		// Same buffering as muteLocalVideoStream: without tokenParams only
		// localStreamPara.hasAudio changes.
		synchronized (hiCloudState) {
			if (tokenParams == null) {
				if (localStreamPara == null) {
					return;
				} else {
					localStreamPara.hasAudio = !mute;
				}
				return;
			}
		}
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					if (!info.getUserId().equals(tokenParams.userId))
						continue;
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						String streamId = parameters.getLabel();
						boolean isMain = parameters.isMainStream();
						HiCloudLog.d(TAG, "mute Local audio, streamId:" + streamId + ",isMain:" + isMain + "uid:" + info.getUserId() + ",mute:" + mute);
						if (!isMain || streamId == null)
							continue;
						// The microphone is muted at the device level as well as on the stream
						// track.
						peerConnectionManager.setMicMute(mute);
						peerConnectionManager.muteLocalAudio(streamId, mute);
						updateAudioAttributeInternal(parameters, streamId, mute);
						// With EFB enabled, muting stops the howling check until unmute. Unmuting
						// resets the control state and turns the check back on 100 ms later,
						// clearing the reported-once flag so a new howling event can be raised.
						if (mute && peerConnectionManager.isEnableAudioEFB()) {
							HiCloudLog.d(TAG, "reset efb control state");
							efbNeedCheck = false;
							peerConnectionManager.resetEfbControlState();
							isMuteLocalAudioChecked = false;
						} else if (!mute && peerConnectionManager.isEnableAudioEFB()) {
							HiCloudLog.d(TAG, "resume efb check");
							peerConnectionManager.resetEfbControlState();
							serviceThread.postRunnableDelayed(() -> {
								isMuteLocalAudioChecked = false;
								efbNeedCheck = true;
							}, 100);
						}
						break;
					}
					break;
				}
			}
		});
	}

	@Override
	public void muteRemoteAudio(String remoteUserId, boolean mute) {
		// Same lookup as muteRemoteVideo: the first main stream of the user is muted locally, then
		// the server is updated or the action is saved.
		serviceThread.postRunnable(() -> {
			HiCloudStreamParameters parameters = null;
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					if (!info.getUserId().equals(remoteUserId))
						continue;
					for (final HiCloudStreamParameters temp : info.getParameters()) {
						if (!temp.isMainStream())
							continue;
						parameters = temp;
						peerConnectionManager.muteRemoteAudio(parameters.getLabel(), mute);
						HiCloudLog.d(TAG, "muteRemoteAudio, streamId:" + parameters.getSubscribeId() + ",uid:" + remoteUserId + ",mute:" + mute);
						break;
					}
					break;
				}
			}
			if (parameters != null) {
				updateRemoteStreamAudioAttributes(parameters, mute);
			}
		});
	}

	@Override
	public void muteAllRemoteAudio(boolean mute) {
		// Skips the local user. For every remote stream the server attribute is sent at once with
		// the current video state (disabled video counts as muted), without the streaming check
		// muteRemoteAudio uses, and local playout is muted too.
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					if (info.getUserId().equals(tokenParams.userId))
						continue;
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						boolean videoMute = !parameters.isVideoEnable() || parameters.isVideoMute();
						updateStreamAttributes(parameters.getSubscribeId(), mute, videoMute);
						peerConnectionManager.muteRemoteAudio(parameters.getLabel(), mute);
					}

				}
			}
		});
	}

	@Override
	public void selectAudioDevice(@NonNull final AudioDevice device) {
		serviceThread.postRunnable(() -> {
			HiCloudLog.d(TAG, "selectAudioDevice:" + device);
			audioManager.selectAudioDevice(device);
		});
	}

	@Override
	public void startRemoteSubStreamView(final String remoteUserId, final HiCloudSurfaceView view) {
		serviceThread.postRunnable(() -> startRemoteViewInternal(remoteUserId, false, view, 0));
	}

	@Override
	public void startRemoteSubStreamView(final String remoteUserId, final HiCloudTextureView view) {
		serviceThread.postRunnable(() -> startRemoteViewInternal(remoteUserId, false, view, 0));
	}

	@Override
	public void stopRemoteSubStreamView(final String remoteUserId) {
		serviceThread.postRunnable(() -> stopRemoteViewInternal(remoteUserId, false));
	}

	@Override
	public void setRemoteSubStreamViewFillMode(String remoteUserId, HiCloudRTCVideoFillMode mode) {
		serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(remoteUserId, false, mode));
	}

	@Override
	public IHiCloudRTCDeviceCollection getCameraDevicesList() {
		return cameraManager;
	}

	@Override
	public IHiCloudRTCDeviceCollection getMicDevicesList() {

		return null;
	}

	@Override
	public IHiCloudRTCDeviceCollection getSpeakerDevicesList() {

		return null;
	}

	@Override
	public void setCurrentCameraDeviceId(final String deviceId, boolean forceOpenThisOne) {
		// deviceId is the decimal camera index as text, e.g. "1" gives 1, and it must lie in [0,
		// count). An empty, unparsable or out-of-range id is reported as ERR_UNSUPPORTED_PARAM.
		// Picking the current camera again only logs unless forceOpenThisOne is set.
		serviceThread.postRunnable(() -> {
			if (!TextUtils.isEmpty(deviceId)) {
				int cameraId;
				try {
					cameraId = Integer.parseInt(deviceId);
					if (cameraId >= 0 && cameraId < cameraManager.getCount()) {
						if (currentCameraId == cameraId && !forceOpenThisOne) {
							HiCloudLog.w(TAG, "switch camera " + currentCameraId + " but this camera is already used");
						} else {
							currentCameraId = cameraId;
							HiCloudLog.d(TAG, "switch camera to " + currentCameraId + "--forceOpenThisOne:" + forceOpenThisOne);
							switchCameraInternal(currentCameraId, forceOpenThisOne);
						}
					} else {
						if (eventHandler != null) {
							eventHandler.onError(HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad camera deviceId");
						}
					}
				} catch (NumberFormatException e) {
					if (eventHandler != null) {
						eventHandler.onError(HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "please get camera deviceId from IHiCloudRTCDeviceCollection");
					}
				}
			} else {
				if (eventHandler != null) {
					eventHandler.onError(HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "no camera id to switch");
				}
			}
		});
	}

	@Override
	public String getCurrentCameraDeviceId() {
		// The index as text, so "-1" before any camera has been chosen.
		return String.valueOf(currentCameraId);
	}

	@Override
	public String getCurrentMicDeviceID() {
		return null;
	}

	@Override
	public void setCurrentMicDeviceID(String mic) {

	}

	@Override
	public int getCurrentMicDeviceVolume() {
		return 0;
	}

	@Override
	public void setCurrentMicDeviceVolume(int volume) {

	}

	@Override
	public String getCurrentSpeakerDevice() {

		return null;
	}

	@Override
	public void setCurrentSpeakerDevice(String name) {

	}

	@Override
	public int getCurrentSpeakerVolume() {
		return 0;
	}

	@Override
	public void setCurrentSpeakerVolume(int volume) {

	}

	@Override
	public void setWaterMark(HiCloudRTCVideoStreamType streamType, Bitmap bitmap, float xPos, float yPos, float width, float height) {
		// The main stream maps to watermark slot 0 and any other type to 1; this runs on the
		// caller's thread, not on serviceThread.
		peerConnectionManager.setWaterMark(streamType == HiCloudRTCVideoStreamType.HiCloudRTCVideoStreamTypeMain ? 0 : 1, bitmap, xPos, yPos, width, height);
	}

	@Override
	public void setVideoEncoderParam(HiCloudRTCVideoEncodeParam param) {

	}

	@Override
	public void setVideoPostProcessCallback(HiCloudRTCVideoPixelFormat format, IHiCloudRTCVideoPostProcessCallback callback) {

	}

	@Override
	public int setLocalVideoRenderCallback(HiCloudRTCVideoPixelFormat format, IHiCloudRTCVideoRenderCallback callback) {
		return 0;
	}

	@Override
	public int setRemoteVideoRenderCallback(String prefUid, HiCloudRTCVideoPixelFormat format, IHiCloudRTCVideoRenderCallback callback) {
		return 0;
	}

	@Override
	public String getSDKVersion() {
		return "1.0.1.18";
	}

	@Override
	public void setBeautyStyle(int style, int beautyLevel, int whiteLevel) {

	}

	@Override
	public void showDebugView(int enable) {

	}

	@Override
	public void setVideoEncoderMirror(boolean mirror) {

	}

	@Override
	public void enableCustomVideoCapture(boolean enable) {
		// The custom-capture and logging setters below act directly on the caller's thread.
		cameraManager.enableCustomizedMainStream(enable);
	}

	@Override
	public void sendCustomVideoData(HiCloudRTCVideoFrame hiCloudRTCVideoFrame) {
		cameraManager.sendCustomVideoData(hiCloudRTCVideoFrame, true);
	}

	@Override
	public void enableSubCustomVideoCapture(boolean enable) {
		cameraManager.enableCustomizedSubStream(enable);
	}

	@Override
	public void sendSubCustomVideoData(HiCloudRTCVideoFrame hiCloudRTCVideoFrame) {
		cameraManager.sendCustomVideoData(hiCloudRTCVideoFrame, false);
	}

	@Override
	public void enableCustomAudioCapture(boolean enable) {
		peerConnectionManager.enableCustomAudioCapture(enable);
	}

	@Override
	public void sendCustomAudioData(HiCloudRTCAudioFrame hiCloudRTCAudioFrame) {
		peerConnectionManager.sendCustomAudioData(hiCloudRTCAudioFrame);
	}

	@Override
	public void setAudioFrameCallback(IHiCloudRTCAudioFrameCallback callback) {
		peerConnectionManager.setAudioFrameCallback(callback);
	}

	@Override
	public void setLogLevel(HiCloudRTCLogLevel level) {
		HiCloudLog.sharedInstance().setLogLevel(level);
	}

	@Override
	public void setConsoleEnabled(boolean enabled) {
		HiCloudLog.sharedInstance().setConsoleEnabled(enabled);
	}

	@Override
	public void setLogCompressEnabled(boolean enabled) {
		HiCloudLog.sharedInstance().setLogCompressEnabled(enabled);
	}

	@Override
	public void setLogDirPath(String directoryPath) {
		HiCloudLog.sharedInstance().setLogDirPath(directoryPath);
		HiCloudLog.i(TAG, "setLogDirPath: " + directoryPath);
	}

	@Override
	public void setLogCallback(IHiCloudRTCLogCallback callback) {
		HiCloudLog.sharedInstance().setLogCallback(callback);
	}

	public void dispose() {
		HiCloudLog.d(TAG, "dispose");
		// The teardown is posted so it runs after work already queued, and quitting the thread is
		// its final step. The logger instance is destroyed at once on the caller's thread, without
		// waiting for the posted teardown.
		serviceThread.postRunnable(() -> {
			audioManager.stop();
			networkMonitor.dispose();
			peerConnectionManager.dispose();
			mUsbDevice.dispose();
			signalingClient.dispose();
			tokenServiceClient.dispose();
			hiCloudStatistics.dispose();
			serviceThread.quitRunnableThread();
		});

		HiCloudLog.destroyInstance();
	}

	private void startLocalPreviewInternal(View previewView) {
		// With no cameras, the count-minus-one fallback leaves -1, which is reported as
		// ERR_CAMERA_NOT_EXIST.
		if (currentCameraId < 0 || currentCameraId >= cameraManager.getCount()) {
			currentCameraId = cameraManager.getCount() - 1;
		}
		HiCloudLog.d(TAG, "startLocalPreview currentCameraId=" + currentCameraId);
		if (currentCameraId < 0) {
			if (eventHandler != null) {
				eventHandler.onError(HiCloudRTCErrorCode.ERR_CAMERA_NOT_EXIST, "no camera found, please check");
			}
			return;
		}
		// The capture is created before the room check, so it exists even when the preview is
		// refused for an idle room.
		HiCloudCaptureProxy capture = cameraManager.createMainCapture(currentCameraId, mCameraEventHandler);
		synchronized (hiCloudState) {
			if (hiCloudState.isRoomIdle()) {
				if (eventHandler != null) {
					eventHandler.onError(HiCloudRTCErrorCode.ERR_SERVER_APPID_NOT_FOUND, "please enter room before start local preview!");
				}
				return;
			} else {
				beginTime = System.currentTimeMillis();
				// The final true selects the main stream; the scaling is applied again because the
				// view is new.
				peerConnectionManager.startLocalPreview(capture, previewView, HiCloudService.this, HiCloudService.this, true);
				peerConnectionManager.setLocalViewMode(true, localScalingType);
			}
		}

	}

	private void startLocalSubviewInternal(View previewView, Intent screenCaptureIntent) {
		HiCloudLog.d(TAG, "startLocalSubviewInternal: " + screenCaptureIntent + " to show at " + previewView);
		// The sub stream captures the screen through the given intent instead of a camera.
		HiCloudCaptureProxy capture = cameraManager.createSubCapture(screenCaptureIntent);
		synchronized (hiCloudState) {
			if (hiCloudState.isRoomIdle()) {
				if (eventHandler != null) {
					eventHandler.onError(HiCloudRTCErrorCode.ERR_SERVER_APPID_NOT_FOUND, "please enter room before start local preview!");
				}
				return;
			} else {
				beginTime = System.currentTimeMillis();
				peerConnectionManager.startLocalPreview(capture, previewView, HiCloudService.this, HiCloudService.this, false);
				peerConnectionManager.setLocalViewMode(false, localScalingType);
			}
		}

	}

	private void stopLocalPreviewInternal(boolean isMain) {
		peerConnectionManager.stopLocalPreview(HiCloudService.this, isMain);
	}

	private void startRemoteViewInternal(final String remoteUserId, final boolean isMainStream, final View view, int layerIndex) {
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				if (!info.getUserId().equals(remoteUserId))
					continue;
				HiCloudLog.d(TAG, "startRemoteViewInternal: userId =" + remoteUserId + ",main stream:" + isMainStream + ",layer:" + layerIndex);
				for (final HiCloudStreamParameters parameters : info.getParameters()) {
					boolean isMain = parameters.isMainStream();
					if (isMainStream != isMain)
						continue;
					// Uses the user's first stream of the matching kind. The callback passed to
					// the preview is posted back to serviceThread: it requests the wanted layer if
					// the stream has that many (layer 2 needs at least 3 layers), then clears
					// video mute on the server or in the saved action.
					remoteBeginTimeMap.put(parameters.getLabel(), System.currentTimeMillis());

					peerConnectionManager.startRemotePreview(isMainStream,parameters.getLabel(), view, () -> serviceThread.postRunnable(() -> {
						int layers = parameters.getVideoLayers().size();
						HiCloudLog.d(TAG, "startRemoteViewInternal: remoteLayers:" + layers + ",subscribe index:" + layerIndex);
						if (layers > layerIndex) {
							updateRemoteLayerInternal(remoteUserId, isMainStream, layerIndex);
						}
						updateRemoteStreamVideoAttributes(parameters, false);
					}));
					// onRemoteUsers seeds aspect-fit for every listed stream key, so the lookup is
					// null only for streams that never appeared there.
					RendererCommon.ScalingType scalingType = remoteScalingType.get(remoteUserId + isMain);
					HiCloudLog.d(TAG, "startRemoteViewInternal userId =" + remoteUserId + ",label:" + parameters.getLabel() + ",type=" + scalingType);
					if (scalingType != null) {
						peerConnectionManager.setViewMode(parameters.getLabel(), scalingType);
					}
					remoteSecondBeginTimeMap.put(parameters.getLabel(), System.currentTimeMillis());
					break;
				}
			}
		}
	}

	private void updateRemoteLayerInternal(final String remoteUserId, final boolean isMainStream, int layerIndex) {
		// Picks the first stream of the user whose main/sub kind matches and hands it to
		// updateLayerInternal; nothing happens if there is none.
		HiCloudStreamParameters Parameters = null;
		synchronized (usersInfo) {
			endLoop: for (HiCloudUserInfo info : usersInfo) {
				if (info.getUserId().equals(remoteUserId)) {
					HiCloudLog.d(TAG, "updateRemoteLayerInternal: userId =" + remoteUserId + ",layerIndex:" + layerIndex);
					for (HiCloudStreamParameters p : info.getParameters()) {
						if (isMainStream == p.isMainStream()) {
							Parameters = p;
							break endLoop;
						}
					}
				}

			}
		}
		if (Parameters != null) {
			updateLayerInternal(Parameters, layerIndex);
		}

	}

	private void updateLayerInternal(HiCloudStreamParameters p, int layerIndex) {
		if (p != null) {
			HiCloudLog.d(TAG, "updateLayer: layerIndex:" + layerIndex + " for stream:" + p.getLabel());
			int maxLayerIndex = p.getVideoLayers().size();
			// layerIndex must be below the layer count, so with 3 layers 0–2 are valid. While
			// streaming, an update is sent only if there is more than one layer. If the stream can
			// still be subscribed, subscribing starts at that layer. Otherwise, with a subscribe
			// in flight, the index is saved and setSubscribeStreamingInternal applies it once
			// streaming.
			if (maxLayerIndex > layerIndex) {
				synchronized (hiCloudState) {
					if (hiCloudState.isSubscribeStreaming(p.getLabel())) {

						if (maxLayerIndex > 1) {
							updateSubscribedLayer(tokenParams.userId, p.getLabel(), p.getSubscribeId(), layerIndex);
						}
					} else if (hiCloudState.canSubscribe(p.getLabel())) {
						startSubscribe(p, layerIndex);
					} else {
						if (maxLayerIndex > 1) {
							p.setSubscribedLayer(layerIndex);
							HiCloudLog.d(TAG, "updateLayer: layerIndex:" + layerIndex + " saved");
						}
					}
				}
			} else {
				HiCloudLog.w(TAG, "updateLayer: wrong layerIndex:" + layerIndex + ",total layer:" + p.getVideoLayers().size());
			}
		} else {
			HiCloudLog.w(TAG, "updateLayer: userId =" + userId + ",layerIndex:" + layerIndex + ",but stream not found");
		}
	}

	private void stopRemoteViewInternal(String remoteUserId, boolean isMainStream) {
		HiCloudLog.d(TAG, "stopRemoteViewInternal " + remoteUserId + " " + isMainStream);
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				if (!info.getUserId().equals(remoteUserId))
					continue;
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					boolean isMain = parameters.isMainStream();
					if (isMainStream != isMain)
						continue;
					// A main stream only loses its view and gets a video mute, and its
					// subscription stays. A sub stream is closed and unsubscribed completely.
					if (isMainStream) {
						peerConnectionManager.stopRemotePreview(parameters.getLabel());
						updateRemoteStreamVideoAttributes(parameters, true);
					} else {
						peerConnectionManager.closeStream(parameters.getLabel());
						unSubscribe(tokenParams.userId, parameters);
					}
					break;
				}
				break;
			}
		}
	}

	private void setRemoteViewFillModeInternal(String remoteUserId, boolean isMainStream, HiCloudRTCVideoFillMode mode) {
		RendererCommon.ScalingType type;
		switch (mode) {
			case HiCloudRTCVideoFillMode_Fill:
				type = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
				break;
			default:
				type = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
		}
		// Stored even when the user or stream is not known yet, so a later startRemoteViewInternal
		// picks it up.
		remoteScalingType.put(remoteUserId + isMainStream, type);
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				if (!info.getUserId().equals(remoteUserId))
					continue;
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					boolean isMain = parameters.isMainStream();
					if (isMainStream != isMain)
						continue;
					peerConnectionManager.setViewMode(parameters.getLabel(), type);
					break;
				}
				break;
			}
		}
	}

	private void switchCameraInternal(int cameraId, boolean restToThisOne) {
		cameraManager.switchCamera(cameraId, restToThisOne);
	}

	private void startGetRoomToken(String appId, String roomId, String userId, String userToken) {
		// Each token request gets a fresh UUID with the dashes stripped (32 hex characters) as its
		// track id; the role sent is always "presenter".
		String trackId = UUID.randomUUID().toString().replaceAll("-", "");
		tokenServiceClient.startGetRoomToken(trackId, appId, userToken, userId, "presenter", roomId);
	}

	private void enterRoomInternal(String appId, String roomId, String userId, String userToken) {
		synchronized (hiCloudState) {
			// The state moves to entering before the request, so onConnectedToRoom accepts the
			// first connect and enterRoomInternal ignores repeats.
			if (hiCloudState.isRoomIdle()) {
				hiCloudState.setEnteringRoom();
				roomEnterStartTime = SystemClock.uptimeMillis();
				startGetRoomToken(appId, roomId, userId, userToken);
			}
		}
	}

	private void exitRoomInternal() {
		synchronized (hiCloudState) {
			HiCloudLog.d(TAG, "exitRoomInternal: room idle:" + hiCloudState.isRoomIdle());
			// Only a non-idle room is torn down: token requests stop and all peer connections
			// close. The server is told to leave when meetingId and userId are known; otherwise
			// the signaling session is just dropped. Publish and subscribe state is then cleared
			// and the room is marked left.
			if (!hiCloudState.isRoomIdle()) {
				tokenServiceClient.stopGetRoomToken();
				peerConnectionManager.close();
				if (tokenParams != null && !TextUtils.isEmpty(tokenParams.meetingId) && !TextUtils.isEmpty(tokenParams.userId)) {
					signalingClient.leaveRoom(tokenParams.meetingId, tokenParams.userId);
				} else {
					signalingClient.forceLeaveRoom(true);
				}
				hiCloudState.resetPublish();
				hiCloudState.cancelAllSubscribe();
				hiCloudState.setLeaveRoom();
			}
		}
		// The steps after the lock run even if the room was already idle, so the camera and
		// statistics timers are always released.
		if (efbCheckStarted) {
			stopCheckEfbControl();
		}
		cameraManager.release();
		hiCloudStatistics.stopSimpleAudioStatsReport();
		hiCloudStatistics.stopStatistics();
		HiCloudLog.flush();
	}


	private void sendMessageTo(List<String> userIds, String message) {
		// A null recipient list is replaced with an empty one before sending, and nothing is sent
		// unless the room is entered.
		if (userIds == null) {
			userIds = new ArrayList<>();
		}
		synchronized (hiCloudState) {
			if (hiCloudState.isRoomEntered()) {
				signalingClient.sendMessageTo(tokenParams.userId, userIds, message);
			}
		}
	}

	private void sendPublish(String streamId, boolean isMainStream, boolean hasVideo, boolean hasAudio, List<VideoEncodingParameter> videoEncodeParam) {
		int maxBitrate = 0;
		int minBitrate = 0;
		// Bitrates are summed over the layers and then bounded. For layers (max 1500, min 300) and
		// (max 500, min 100) with maxVideoBW 3000: max 2000 is raised to 3000, and min 400 stays
		// because it is above 300. With no layers and no token, max stays 0 and min becomes 300.
		for (VideoEncodingParameter parameter : videoEncodeParam) {
			maxBitrate += parameter.maxBitrate;
			minBitrate += parameter.minBitrate;
		}
		maxBitrate = tokenParams != null && tokenParams.maxVideoBW > maxBitrate ? tokenParams.maxVideoBW : maxBitrate;
		minBitrate = minBitrate > MIN_VIDEO_BANDWIDTH ? minBitrate : MIN_VIDEO_BANDWIDTH;
		// the larger of the two bitrates is sent first, the smaller second
		int upperBitrate = maxBitrate < minBitrate ? minBitrate : maxBitrate;
		int lowerBitrate = maxBitrate < minBitrate ? maxBitrate : minBitrate;
		signalingClient.sendPublish(tokenParams.userId, streamId, isMainStream, hasVideo, hasAudio, upperBitrate, lowerBitrate, videoEncodeParam);
	}

	private void sendUnPublish(String userId, String publishId) {
		signalingClient.sendUnPublish(userId, publishId);
	}

	/**
	 * Maps a server id to a label: the local user's streams match by publishId and remote ones by
	 * subscribeId. It calls streamId.equals, so streamId must not be null, and it returns null
	 * when nothing matches.
	 */
	private String findPcStreamIdByStreamId(String streamId) {
		String pcStreamId = null;
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					if (streamId.equals(TextUtils.equals(info.getUserId(), tokenParams.userId) ? parameters.getPublishId() : parameters.getSubscribeId())) {
						pcStreamId = parameters.getLabel();
						break;
					}
				}
				if (pcStreamId != null)
					break;
			}
		}
		return pcStreamId;
	}

	/**
	 * Same mapping as findPcStreamIdByStreamId, but it returns the whole parameters and tolerates
	 * a null streamId through TextUtils.equals.
	 */
	private HiCloudStreamParameters findStreamParametersByStreamId(String streamId) {
		HiCloudStreamParameters resultParameters = null;
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				for (HiCloudStreamParameters parameters : info.getParameters()) {

					if (TextUtils.equals(streamId, TextUtils.equals(info.getUserId(), tokenParams.userId) ? parameters.getPublishId() : parameters.getSubscribeId())) {
						resultParameters = parameters;
						break;
					}
				}
				if (resultParameters != null)
					break;
			}
		}
		return resultParameters;
	}


	private String findUserByPcStreamId(String pcStreamId) {
		String user = null;
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					if (pcStreamId.equals(parameters.getLabel())) {
						user = info.getUserId();
						break;
					}
				}
				if (user != null)
					break;
			}
		}

		return user;
	}

	private void rePublish(String streamId) {
		HiCloudLog.d(TAG, "rePublish: " + streamId);
		// The unpublish work is only posted, so the loop below still sees the stream's parameters
		// and reads its mute choices from them.
		unPublish(streamId);
		synchronized (usersInfo) {
			endLoop: for (HiCloudUserInfo info : usersInfo) {
				if (tokenParams == null || !info.getUserId().equals(tokenParams.userId))
					continue;
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					if (!TextUtils.equals(parameters.getLabel(), streamId))
						continue;
					// A saved mute action, when present, wins over the server-reported mute flag.
					boolean muteAudio = parameters.getMuteAudioAction()!=null?parameters.getMuteAudioAction():parameters.isAudioMute();
					boolean muteVideo = parameters.getMuteVideoAction()!=null?parameters.getMuteVideoAction():parameters.isVideoMute();
					HiCloudLog.d(TAG, "rePublish do publish:" + streamId + ",muteAudio:" + muteAudio + ",muteVideo:" + muteVideo);
					startPublish(streamId, parameters.isMainStream(), !muteVideo, !muteAudio, peerConnectionManager.getVideoEncodingLayerParameter(parameters.isMainStream()));
					break endLoop;
				}
			}
		}
	}

	private void checkAndTryReconnect(HiCloudStreamParameters parameters, String uid) {
		if (parameters == null)
			return;
		if (tokenParams == null)
			return;
		// Acts only on a peer connection that still exists for the label.
		if (!peerConnectionManager.streamExist(parameters.getLabel())) {
			HiCloudLog.d(TAG, "checkAndTryReconnect, stream not exit:" + parameters.getLabel());
			return;
		}
		PeerConnection.PeerConnectionState connectionState = peerConnectionManager.PeerConnectionState(parameters.getLabel());
		// A connecting or connected peer connection is kept. Its attributes are synced again, or,
		// if it has no server id yet, it is subscribed or published again. Any other state tears
		// the stream down through rePublish or reSubScribe.
		if (connectionState == PeerConnection.PeerConnectionState.CONNECTING || connectionState == PeerConnection.PeerConnectionState.CONNECTED) {
			HiCloudLog.d(TAG, "checkAndTryReconnect, pc normal:" + parameters.getLabel());
			final boolean muteAudio;
			final boolean muteVideo;
			if(parameters.getMuteAudioAction()!=null) {
				muteAudio = parameters.getMuteAudioAction();
			}else {
				muteAudio = parameters.isAudioMute();
			}
			if(parameters.getMuteVideoAction()!=null) {
				muteVideo = parameters.getMuteVideoAction();
			}else {
				muteVideo = parameters.isVideoMute();
			}
			if (!TextUtils.equals(uid, tokenParams.userId)) {
				if (parameters.getSubscribeId() != null) {
					updateStreamAttributes(parameters.getSubscribeId(), muteAudio, muteVideo);
				} else {
					startSubscribe(parameters, parameters.getSubscribedLayer());
				}
			} else {
				if (parameters.getPublishId() != null) {
					updateStreamAttributes(parameters.getPublishId(), muteAudio, muteVideo);
				} else {
					startPublish(parameters.getLabel(), parameters.isMainStream(), !parameters.isVideoMute(), !parameters.isAudioMute(), peerConnectionManager.getVideoEncodingLayerParameter(parameters.isMainStream()));
				}
			}
		} else {
			if (TextUtils.equals(uid, tokenParams.userId)) {
				rePublish(parameters.getLabel());
			} else {
				reSubScribe(parameters.getLabel());
			}
		}
	}

	private void startPublish(final String streamId, final boolean mainStream, final boolean hasVideo, final boolean hasAudio, final List<VideoEncodingParameter> videoEncodeParam) {
		// The publish is sent only if the room is entered and the label's state allows it, and the
		// label is marked publishing first. onPublish later accepts the server's answer only in
		// that phase.
		serviceThread.postRunnable(() -> {
			synchronized (hiCloudState) {
				if (hiCloudState.isRoomEntered() && hiCloudState.canPublish(streamId)) {
					hiCloudState.setPublishing(streamId);
					sendPublish(streamId, mainStream, hasVideo, hasAudio, videoEncodeParam);
				}
			}
		});
	}

	private void rePublishOnThread(HiCloudStreamParameters parameters) {
		// Used when the server removes one of the local streams. A label the state still records
		// as published is marked publishing and announced again at once, using its server-reported
		// mute flags.
		HiCloudLog.w(TAG, "rePublishOnThread:" + parameters);
		if (parameters != null) {
			String streamId = parameters.getLabel();
			synchronized (hiCloudState) {
				if (hiCloudState.isRoomEntered()) {
					if (hiCloudState.isPublished(streamId)) {
						hiCloudState.setPublishing(streamId);
						sendPublish(streamId, parameters.isMainStream(), !parameters.isVideoMute(), !parameters.isAudioMute(), peerConnectionManager.getVideoEncodingLayerParameter(parameters.isMainStream()));
					} else {
						HiCloudLog.w(TAG, "wrong state, do not republish:" + streamId);
					}
				}
			}
		}
	}

	private void unPublish(String streamId) {
		serviceThread.postRunnable(() -> {
			synchronized (hiCloudState) {
				HiCloudLog.d(TAG, "isPublished:" + hiCloudState.isPublished(streamId)
						+ ",publishing:" + hiCloudState.isPublishing(streamId)
						+ ",publishStreaming:" + hiCloudState.isPublishStreaming(streamId)
				);
				// If the label is in any publish phase, the unpublish is sent with the local
				// user's publishId and the parameters are dropped from usersInfo. The publish
				// state is reset in every case, so a new publish can follow.
				if (hiCloudState.isPublished(streamId) || hiCloudState.isPublishStreaming(streamId) || hiCloudState.isPublishing(streamId)) {
					synchronized (usersInfo) {
						HiCloudUserInfo foundInfo = null;
						HiCloudStreamParameters foundParameters = null;
						for (HiCloudUserInfo info : usersInfo) {
							if (info.getUserId().equals(tokenParams.userId)) {
								HiCloudLog.d(TAG, "localUserId:" + tokenParams.userId);
								for (HiCloudStreamParameters parameters : info.getParameters()) {
									if (TextUtils.equals(parameters.getLabel(), streamId)) {
										HiCloudLog.d(TAG, "will unpublish stream: streamId:" + parameters.getPublishId() + ",connectionId:" + parameters.getSubscribeId());
										sendUnPublish(info.getUserId(), parameters.getPublishId());
										foundInfo = info;
										foundParameters = parameters;
										break;
									}
								}

							}
						}
						if (foundInfo != null && foundParameters != null) {
							foundInfo.removeParameters(foundParameters);
						}
					}
				}
				hiCloudState.resetPublish(streamId);
			}
		});
	}

	private void startSubscribe(final HiCloudStreamParameters parameters, final int layerIndex) {
		String streamId = parameters.getLabel();
		// The layer is saved before the state check, so a refused call still records the wanted
		// layer for a later subscribe.
		parameters.setSubscribedLayer(layerIndex);
		HiCloudLog.d(TAG, "startSubscribe for " + parameters.getPublishId());
		synchronized (hiCloudState) {
			if (hiCloudState.canSubscribe(streamId)) {
				hiCloudState.setSubscribing(streamId);
				int subscribeBandWidth = DEFAULT_VIDEO_BANDWIDTH;
				// maxVideoBW from the token overrides the 3000 default unless it is zero.
				if (tokenParams != null && tokenParams.maxVideoBW != 0) {
					subscribeBandWidth = tokenParams.maxVideoBW;
				}
				signalingClient.sendSubscribe(tokenParams.userId, subscribeBandWidth, parameters, layerIndex);
			} else {
				HiCloudLog.d(TAG, "startSubscribe  state error:" + parameters);
			}
		}

	}

	private void unSubscribe(String remoteDstId, HiCloudStreamParameters parameters) {
		if (parameters != null) {
			String streamId = parameters.getLabel();
			synchronized (hiCloudState) {
				// Only a subscribed or streaming label is unsubscribed, and its state is reset
				// before the request goes out.
				if (hiCloudState.isSubscribed(streamId) || hiCloudState.isSubscribeStreaming(streamId)) {
					hiCloudState.resetSubscribe(streamId);
					signalingClient.sendUnSubscribe(remoteDstId, parameters.getSubscribeId());
				}
			}
		}
	}

	private void reSubScribe(final String streamId) {
		// The first stream with the label, in any user, is unsubscribed and subscribed again at
		// its saved layer; the return ends the whole search.
		serviceThread.postRunnable(() -> {
			HiCloudLog.d(TAG, "reSubScribe: " + streamId);
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						if (!TextUtils.equals(parameters.getLabel(), streamId))
							continue;

						unSubscribe(info.getUserId(), parameters);
						startSubscribe(parameters, parameters.getSubscribedLayer());
						return;
					}
				}
			}
		});
	}

	private void updateSubscribedLayer(String uid, String streamId, String subscribeId, int layerIndex) {
		synchronized (hiCloudState) {
			// Sent only when the subscription exists on the server, as subscribed or streaming.
			if (hiCloudState.isSubscribed(streamId) || hiCloudState.isSubscribeStreaming(streamId)) {
				signalingClient.sendUpdateSubscribedLayer(uid, subscribeId, layerIndex);
			}
		}
	}

	private void reportRoomDisconnect(String errMsg) {
		// errMsg is only logged; the handler just receives onConnectionLost.
		HiCloudLog.d(TAG, "reportRoomDisconnect:" + errMsg);
		serviceThread.postRunnable(() -> {
			if (eventHandler != null) {
				eventHandler.onConnectionLost();
			}
		});
	}

	private void stopStreamStatistics(String streamId) {
		// Finds the user and main/sub kind of the closed label and drops that entry's last
		// statistics.
		serviceThread.postRunnable(() -> {
			String uId = null;
			boolean isMainStream = true;
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						if (streamId.equals(parameters.getLabel())) {
							uId = info.getUserId();
							isMainStream = parameters.isMainStream();
							break;
						}
					}
					if (!TextUtils.isEmpty(uId))
						break;
				}
			}
			if (uId != null) {
				hiCloudStatistics.removeLastStatistics(uId, isMainStream);
				HiCloudLog.d(TAG, "stopStreamStatistics:" + streamId + ",isMainStream:" + isMainStream);
			}
		});


	}

	private void removeStreamForBadConnection(String streamId) {
		serviceThread.postRunnable(() -> {
			HiCloudStreamParameters resultParameters = null;
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						info.getUserId().equals(tokenParams.userId);
						if (streamId.equals(parameters.getLabel())) {
							info.getUserId();
							resultParameters = parameters;
							break;
						}
					}
					if (resultParameters != null)
						break;
				}
			}
			HiCloudLog.d(TAG, "removeStreamForBadConnection:" + resultParameters);
		});


	}

	/**
	 * Counts immediate token retries during entry; onTokenError resets it when it gives up, and
	 * enterRoom resets it when starting over.
	 */
	private int reGetTokenTimes = 0;
	/**
	 * Delayed token re-request used after a signaling disconnect or a token error while entered;
	 * it reuses the credentials saved by enterRoom.
	 */
	private final Runnable reGetTokenRunnable = new Runnable() {
		@Override
		public void run() {
			startGetRoomToken(appId, roomId, userId, userToke);
			HiCloudLog.i(TAG, "signal client disconnected, delay 3s and retry");
		}
	};

	private static final int GET_TOKEN_RETRY_TIMES = 3;

	@Override
	public void onToken(String token, String ip, int port, boolean secure, String path, String tokenId, String signature) {
		// The token's endpoint goes to the signaling client. privateID comes from the previous
		// session on a reconnection and is 0 on the first entry.
		signalingClient.connectToRoom(token, ip, port, secure, path, tokenId, signature, tokenParams == null?0:tokenParams.privateID);
	}

	@Override
	public void onTokenError(final Exception e) {
		// Runs on serviceThread under the state lock. The giving-up branch resets the count and
		// exits the room before it reports ERR_ROOM_REQUEST_TOKEN_ERROR.
		serviceThread.postRunnable(() -> {
			synchronized (hiCloudState) {
				// While the room is entered, a retry 3000 ms later replaces any pending one, so
				// at most one retry is queued. The count check allows retries at counts 0 to 3, so
				// four immediate retries happen before the error is reported and the room is
				// exited.
				if (hiCloudState.isRoomEntered()) {
					serviceThread.removeCallback(reGetTokenRunnable);
					serviceThread.postRunnableDelayed(reGetTokenRunnable, 3000);
				} else if (hiCloudState.isRoomEntering() && reGetTokenTimes <= GET_TOKEN_RETRY_TIMES) {
					startGetRoomToken(appId, roomId, userId, userToke);
					reGetTokenTimes++;
					HiCloudLog.e(TAG, "get token error, retry " + reGetTokenTimes);
				} else {
					reGetTokenTimes = 0;
					HiCloudLog.e(TAG, "room service error:" + e);
					exitRoomInternal();
					if (eventHandler != null) {
						eventHandler.onError(HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR, e.getMessage());
					}
				}
			}
		});
	}

	private boolean iceServerEqual(List<PeerConnection.IceServer> iceServerList1, List<PeerConnection.IceServer> iceServerList2) {
		// The comparison depends on order: the lists must match element by element through
		// toString. A null list on either side counts as different, so it always leads to
		// setIceServers.
		if (iceServerList1 == null || iceServerList2 == null)
			return false;
		if (iceServerList1.size() != iceServerList2.size())
			return false;
		for (int i = 0; i < iceServerList1.size(); i++) {
			PeerConnection.IceServer server1 = iceServerList1.get(i);
			PeerConnection.IceServer server2 = iceServerList2.get(i);
			if (server1 == null && server2 == null)
				continue;
			if (server1 == null || server2 == null)
				return false;
			if (!server1.toString().equals(server2.toString()))
				return false;
		}
		return true;
	}

	@Override
	public void onConnectedToRoom(final HiCloudTokenParams params, boolean reEnterInTime) {
		// A null params is rejected on the caller's thread before anything is posted.
		if (params == null) {
			HiCloudLog.e(TAG, "onConnectedToRoom param error");
			return;
		}
		serviceThread.postRunnable(() -> {
			synchronized (hiCloudState) {
				// A non-null tokenParams means a reconnection. New ICE servers are applied only if
				// they changed, the new params replace the old, and the handler gets either
				// onConnectionRecovery or ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR. Timers and
				// statistics are not restarted on this path.
				if (tokenParams != null) {
					if (!hiCloudState.isRoomEntered()) {
						HiCloudLog.e(TAG, "reEnter room status error");
						return;
					}
					if (!iceServerEqual(tokenParams.iceServers, params.iceServers)) {
						HiCloudLog.e(TAG, "reEnter room error");
						peerConnectionManager.setIceServers(params.iceServers);
					} else {
						HiCloudLog.d(TAG, "reEnter room normal");
					}
					tokenParams = params;
					if (!reEnterInTime) {
						if (eventHandler != null) {
							eventHandler.onError(HiCloudRTCErrorCode.ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR, "you've been offline too long");
						}
						HiCloudLog.e(TAG, "reEnter room error:you've been offline too long");
					} else {
						if (eventHandler != null) {
							eventHandler.onConnectionRecovery();
						}
					}
					return;
				}
				// First entry is accepted only while entering, so a connect that arrives after
				// exitRoom is ignored. It marks the room entered, reports the uptime since
				// enterRoomInternal, and starts EFB polling and both statistics timers.
				if (hiCloudState.isRoomEntering()) {
					hiCloudState.setEnteredRoom();
					tokenParams = params;
					peerConnectionManager.setIceServers(tokenParams.iceServers);
					if (eventHandler != null) {
						eventHandler.onEnterRoom(SystemClock.uptimeMillis() - roomEnterStartTime);
					}
					secondBeginTime = System.currentTimeMillis();
					if (peerConnectionManager.isEnableAudioEFB()) {
						startCheckEfbControl(getCheckEfbControlInterval);
					}
					hiCloudStatistics.startStatistics(statisticInterval);
					hiCloudStatistics.startGetSimpleAudioStats(simpleAudioStatsInterval);
				}
			}
		});
	}


	private HiCloudUserInfo findUserInfoById(List<HiCloudUserInfo> info, String id) {
		// Matches userId ignoring case, unlike the equals checks elsewhere; a null list or no
		// match gives null.
		if (info == null) {
			return null;
		}
		for (HiCloudUserInfo i : info) {
			if (i.getUserId() != null && i.getUserId().equalsIgnoreCase((id))) {
				return i;
			}
		}
		return null;
	}

	@Override
	public void onRemoteUsers(List<HiCloudUserInfo> remoteUsers) {
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				if (tokenParams == null) {
					HiCloudLog.d(TAG, "onRemoteUsers error param null");
					return;
				}
				// On a reconnection, known remote users missing from the new list are handled as
				// if they left. The local user is never removed this way.
				if (usersInfo.size() > 0) {
					HiCloudLog.d(TAG, "reEnter room and update usersInfo");
					List<HiCloudUserInfo> removeUserInfo = new ArrayList<>();
					for (HiCloudUserInfo originInfo : usersInfo) {
						HiCloudUserInfo newInfo = findUserInfoById(remoteUsers, originInfo.getUserId());
						if (newInfo == null) {
							if (originInfo.getUserId() != null && !originInfo.getUserId().equals(tokenParams.userId)) {
								removeUserInfo.add(originInfo);
							}
						}
					}
					for (HiCloudUserInfo info : removeUserInfo) {
						remoteUserLeaveOnThread(info.getUserId());
					}
				}


				// The local user is added on first entry. On later calls each of its streams is
				// checked and reconnected if needed.
				if (!TextUtils.isEmpty(tokenParams.userId)) {
					HiCloudUserInfo localInfo = findUserInfoById(usersInfo, tokenParams.userId);
					if (localInfo == null) {
						localInfo = new HiCloudUserInfo();
						localInfo.setUserId(tokenParams.userId);
						usersInfo.add(localInfo);
						HiCloudLog.d(TAG, "add local user:" + tokenParams.userId);
					} else {
						for (HiCloudStreamParameters parameters : localInfo.getParameters()) {
							checkAndTryReconnect(parameters, tokenParams.userId);
						}
					}

					// Streams the server still lists for the local user but that have no local
					// publishId are unpublished.
					HiCloudUserInfo remoteInfo = findUserInfoById(remoteUsers, tokenParams.userId);
					if (remoteInfo != null) {
						for (HiCloudStreamParameters newParameters : remoteInfo.getParameters()) {
							boolean exit = false;
							for (HiCloudStreamParameters localParameters : localInfo.getParameters()) {
								if (TextUtils.equals(newParameters.getPublishId(), localParameters.getPublishId())) {
									exit = true;
								}
							}
							if (!exit) {
								HiCloudLog.d(TAG, "unpublish unexits stream" + newParameters.getPublishId());
								sendUnPublish(tokenParams.userId, newParameters.getPublishId());
							}
						}
					}

				}
				if (eventHandler == null) {
					HiCloudLog.d(TAG, "callback error, return");
					return;
				}

				for (HiCloudUserInfo info : remoteUsers) {
					String userId = info.getUserId();
					HiCloudUserInfo existInfo = findUserInfoById(usersInfo, userId);
					List<HiCloudStreamParameters> pub = info.getParameters();
					if (pub != null) {
						for (HiCloudStreamParameters p : pub) {
							if (p == null) {
								continue;
							}
							boolean isMainStream = p.isMainStream();
							// Every listed stream key gets aspect-fit unless a fill mode was
							// already set for it.
							if (!remoteScalingType.containsKey(userId + isMainStream)) {
								remoteScalingType.put(userId + isMainStream, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
							}
						}
					}
					if (TextUtils.equals(userId, tokenParams.userId)) {
						continue;
					}
					// A new user is announced, stored and has all its streams subscribed at layer
					// 0. The pub list is stored as-is, so the server's parameters objects become
					// the tracked ones.
					if (existInfo == null) {
						HiCloudLog.d(TAG, "add new user " + userId);
						eventHandler.onUserJoin(userId);
						usersInfo.add(info);
						for (HiCloudStreamParameters parameters : pub) {
							startSubscribe(parameters, 0);
						}
					} else {
						// For a known user, streams are matched by publishId. Matches take the new
						// mute flags and actions and are reconnected if needed; streams that
						// vanished are unsubscribed, closed and removed.
						List<HiCloudStreamParameters> oldToRemove = new ArrayList<>();
						for (HiCloudStreamParameters old : existInfo.getParameters()) {
							boolean exit = false;
							for (HiCloudStreamParameters temp : pub) {
								if (TextUtils.equals(old.getPublishId(), temp.getPublishId())) {
									exit = true;
									old.setVideoMute(temp.isVideoMute());
									old.setMuteVideoAction(temp.getMuteVideoAction());
									old.setAudioMute(temp.isAudioMute());
									old.setMuteAudioAction(temp.getMuteAudioAction());
									checkAndTryReconnect(old, info.getUserId());
								}
							}
							if (!exit) {
								unSubscribe(existInfo.getUserId(), old);
								closeStream(old.getLabel());
								HiCloudLog.d(TAG, "clear old streams for " + userId + " " + old.getLabel());
								oldToRemove.add(old);
							}
						}
						for (HiCloudStreamParameters removeP : oldToRemove) {
							existInfo.getParameters().remove(removeP);
						}

						// Streams with a publishId the user did not have before are subscribed at
						// layer 0 and added to the user.
						List<HiCloudStreamParameters> newToAdd = new ArrayList<>();
						for (HiCloudStreamParameters temp : pub) {
							boolean exit = false;
							for (HiCloudStreamParameters old : existInfo.getParameters()) {
								if (TextUtils.equals(temp.getPublishId(), old.getPublishId())) {
									exit = true;
								}
							}
							if (!exit) {
								startSubscribe(temp, 0);
								HiCloudLog.d(TAG, "add new streams for " + userId + " " + temp.getPublishId());
								newToAdd.add(temp);
							}
						}
						for (HiCloudStreamParameters addP : newToAdd) {
							existInfo.getParameters().add(addP);
						}
						// After the merge the user's stream count should equal the server's; a
						// difference is only logged.
						if (existInfo.getParameters().size() != pub.size()) {
							HiCloudLog.d(TAG, "fatal error for" + userId + ", may lost stream");
						}
					}
				}
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters p : info.getParameters()) {
						HiCloudLog.d(TAG, "callback " + info.getUserId() + " " + p.isMainStream() + " " + p.isVideoEnable());
					}
				}

				// The handler receives the live usersInfo list, not a copy.
				eventHandler.onRemoteUsers(usersInfo);
			}
			// A local stream buffered before the local user existed is now added as placeholder
			// parameters and published. For a main stream the local video availability is
			// reported, and the buffer is then cleared.
			if (localStreamPara != null) {
				HiCloudStreamParameters parameters = new HiCloudStreamParameters();
				parameters.setLabel(localStreamPara.pcStreamId);
				parameters.setMainStream(localStreamPara.mainOrSub);
				parameters.setVideoMute(!localStreamPara.hasVideo);
				parameters.setAudioMute(!localStreamPara.hasAudio);
				preAddPublishParameters(tokenParams.userId, parameters);
				startPublish(localStreamPara.pcStreamId, localStreamPara.mainOrSub, localStreamPara.hasVideo, localStreamPara.hasAudio, peerConnectionManager.getVideoEncodingLayerParameter(localStreamPara.mainOrSub));

				HiCloudLog.d(TAG, "callback" + tokenParams.userId + ",main:" + localStreamPara.mainOrSub + " " + localStreamPara.hasVideo);
				if (localStreamPara.mainOrSub) {
					eventHandler.onUserVideoAvailable(tokenParams.userId,
							localStreamPara.hasVideo, peerConnectionManager.getVideoEncodingLayerParameter(localStreamPara.mainOrSub).size());
				}
				localStreamPara = null;
			}

		});
	}

	@Override
	public void onRemoteUser(String userId) {
		serviceThread.postRunnable(() -> {
			HiCloudLog.i(TAG, "onRemoteUser:" + userId);
			// Adds a stream-less entry only if the id is not listed yet, but onUserJoin fires
			// either way.
			synchronized (usersInfo) {
				boolean canAdd = true;
				for (HiCloudUserInfo temp : usersInfo) {
					if (!TextUtils.isEmpty(userId) && userId.equals(temp.getUserId())) {
						canAdd = false;
						break;
					}
				}
				if (canAdd) {
					HiCloudUserInfo userInfo = new HiCloudUserInfo();
					userInfo.setUserId(userId);
					usersInfo.add(userInfo);
				}
			}

			if (eventHandler != null) {
				eventHandler.onUserJoin(userId);
			}
		});

	}

	@Override
	public void onRemoteUserLeave(final String userId) {
		HiCloudLog.i(TAG, "onRemoteUserLeave:" + userId);
		serviceThread.postRunnable(() -> remoteUserLeaveOnThread(userId));
	}

	private void remoteUserLeaveOnThread(final String userId) {
		HiCloudUserInfo userInfo = null;
		synchronized (usersInfo) {
			for (HiCloudUserInfo temp : usersInfo) {
				if (!TextUtils.isEmpty(userId) && userId.equals(temp.getUserId())) {
					userInfo = temp;
					// The break right after remove stops the for-each from advancing over the
					// modified list, which would throw ConcurrentModificationException.
					usersInfo.remove(temp);
					break;
				}
			}
		}
		if (userInfo != null) {
			for (HiCloudStreamParameters parameters : userInfo.getParameters()) {
				closeStream(parameters.getLabel());
			}
		}
		// Peer connections of all the user's streams are closed; onUserOffline is not raised for
		// the local user.
		if (eventHandler != null && tokenParams != null && !TextUtils.equals(userId, tokenParams.userId)) {
			HiCloudLog.d(TAG, "callback onUserLeave:" + userId);
			eventHandler.onUserOffline(userId, 0);
		}
	}

	@Override
	public void onUserLeave(int reason) {
		HiCloudLog.e(TAG, "onUserLeave:" + reason);
		serviceThread.postRunnable(() -> {
			// Reason 0 only stops the statistics timers, while any other reason runs the full
			// exitRoomInternal. Both paths release the camera and report onExitRoom.
			switch (reason) {
				case 0:
					hiCloudStatistics.stopSimpleAudioStatsReport();
					hiCloudStatistics.stopStatistics();
					break;
				default:
					exitRoomInternal();
					break;
			}

			cameraManager.release();
			if (eventHandler != null) {
				eventHandler.onExitRoom(reason);
			}
		});
	}

	@Override
	public void onAddStream(final String remoteUid, final HiCloudStreamParameters newParameters) {
		serviceThread.postRunnable(() -> {
			HiCloudLog.d(TAG, "onAddStream userId:" + remoteUid + ": label:" + newParameters.getLabel() + ",publishId:" + newParameters.getPublishId() + " main:" + newParameters.isMainStream());
			boolean added = false;
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					if (!TextUtils.isEmpty(remoteUid) && remoteUid.equals(info.getUserId())) {
						HiCloudStreamParameters streamToRemove = null;
						// A user holds at most one stream per kind here: an existing main or sub
						// stream is replaced by the new one of the same kind.
						for (HiCloudStreamParameters parameters : info.getParameters()) {
							if (parameters.isMainStream() != newParameters.isMainStream())
								continue;
							streamToRemove = parameters;
							break;
						}
						if (streamToRemove != null) {
							info.removeParameters(streamToRemove);
							// If a peer connection still exists under the old publishId, it is
							// renamed to the new one instead of being rebuilt.
							if (peerConnectionManager.streamExist(streamToRemove.getPublishId())) {
								HiCloudLog.d(TAG, "reset old stream to new publishId");
								peerConnectionManager.resetStreamId(streamToRemove.getPublishId(), newParameters.getPublishId());
							}
						}
						info.addParameters(newParameters);
						added = true;
						break;
					}
				}
				if (!added) {
					HiCloudUserInfo newInfo = new HiCloudUserInfo();
					newInfo.setUserId(remoteUid);
					newInfo.addParameters(newParameters);
					usersInfo.add(newInfo);
					HiCloudLog.d(TAG, "create user and onAddStream:label:" + newParameters.getLabel() + ",publishId:" + newParameters.getPublishId());
				}
			}
			// Always subscribed at the base layer 0; the layer a view wants is requested later
			// through updateLayerInternal.
			startSubscribe(newParameters, 0);

			if (eventHandler != null) {
				if (newParameters.isMainStream()) {
					eventHandler.onUserVideoAvailable(remoteUid,
							newParameters.isVideoEnable() && !newParameters.isVideoMute(), newParameters.getVideoLayers().size());
					// Audio counts as available only when it is enabled and not muted.
					eventHandler.onUserAudioAvailable(remoteUid,
							!newParameters.isAudioEnable() || newParameters.isAudioMute() ? false : true);
				} else {
					eventHandler.onUserSubStreamAvailable(remoteUid,
							!newParameters.isVideoMute());
				}
			}

		});
	}

	@Override
	public void onRemoteDescription(final String remoteUserId, String publishId, final String description) {
		serviceThread.postRunnable(() -> {
			// The server's publishId is mapped to the local label; an unknown id is ignored.
			String pcStreamId = findPcStreamIdByStreamId(publishId);
			HiCloudLog.d(TAG, "onRemoteDescription pcStreamId:" + pcStreamId + " for streamId " + publishId);
			if (pcStreamId != null)
				peerConnectionManager.setRemoteDescription(pcStreamId, description);
		});

	}

	@Override
	public void onStreamReady(String userId, String streamId) {
		serviceThread.postRunnable(() -> {
			// The id can be a publishId or a subscribeId, so both setters are tried; each acts
			// only if the id resolves to a stream in the matching phase.
			HiCloudLog.d(TAG, "onStreamReady: streamId " + streamId);
			setPublishStreamingInternal(streamId);
			setSubscribeStreamingInternal(streamId);
		});
	}

	@Override
	public void onStreamFail(String uId, String streamId) {
		HiCloudLog.d(TAG, "onStreamFail: userId:" + uId + " streamId:" + streamId);
		// Runs on the caller's thread. Each stream whose subscribeId or publishId matches is
		// restarted through onPeerConnectionError, as subscriber or publisher.
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				List<HiCloudStreamParameters> pParameters = info.getParameters();
				if (pParameters != null) {
					for (HiCloudStreamParameters parameters : pParameters) {
						if (parameters == null)
							continue;
						boolean isMainStream = parameters.isMainStream();
						if (streamId.equals(parameters.getSubscribeId())) {
							onPeerConnectionError(parameters.getLabel(), false, isMainStream);
						} else if (streamId.equals(parameters.getPublishId())) {
							onPeerConnectionError(parameters.getLabel(), true, isMainStream);
						}
					}
				}
			}
		}
	}

	@Override
	public void onChannelError(String description) {
		HiCloudLog.d(TAG, "onChannelError:" + description);
	}

	@Override
	public void onMaxEncodedLayer(String publishId, int layerIndex) {
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				// Only the local user's stream with this publishId is affected; it tells the
				// encoder which layer is the highest to produce.
				if (usersInfo.isEmpty() || tokenParams == null)
					return;
				userLoop:
				for (HiCloudUserInfo info : usersInfo) {
					if (info.getUserId().equals(tokenParams.userId)) {
						for (HiCloudStreamParameters parameters : info.getParameters()) {
							if (TextUtils.equals(parameters.getPublishId(), publishId)) {
								peerConnectionManager.setMaxEncodedLayer(parameters.getLabel(), layerIndex);
								break userLoop;
							}
						}
					}
				}
			}
		});

	}

	@Override
	public void onChannelDisconnect(String reason) {
		// Drops the session and reports the lost connection. Unless the room is idle, one token
		// re-request is scheduled 3000 ms later, replacing any pending one, which leads back into
		// onConnectedToRoom's reconnection path.
		signalingClient.forceLeaveRoom(false);
		reportRoomDisconnect(reason);
		synchronized (hiCloudState) {
			if (!hiCloudState.isRoomIdle()) {
				serviceThread.removeCallback(reGetTokenRunnable);
				serviceThread.postRunnableDelayed(reGetTokenRunnable, 3000);
			} else {
				HiCloudLog.d(TAG, "onChannelDisconnect, exit room");
			}
		}
	}

	@Override
	public void onPublish(final HiCloudStreamParameters p) {
		serviceThread.postRunnable(() -> {
			synchronized (hiCloudState) {
				String label = p.getLabel();
				HiCloudLog.d(TAG, "idle:" + hiCloudState.canPublish(label) + ",publishing:" + hiCloudState.isPublishing(label) + ",publishID:" + p.getPublishId());
				// Accepted only while the label is still publishing.
				if (hiCloudState.isPublishing(label)) {
					HiCloudLog.d("TIMECOST", "requestPublish_to_published  usetime:" + (System.currentTimeMillis() - secondBeginTime));
					synchronized (usersInfo) {
						userLoop:
						for (HiCloudUserInfo info : usersInfo) {
							HiCloudLog.d(TAG, "userId:" + info.getUserId());
							if (info.getUserId().equals(tokenParams.userId)) {
								for (HiCloudStreamParameters parameters : info.getParameters()) {
									// The server's parameters replace the local placeholder,
									// keeping the stream info and mute actions stored on the
									// placeholder.
									if (parameters.getLabel().equals(p.getLabel())) {
										p.setStreamInfo(parameters.getStreamInfo());
										p.setMuteVideoAction(parameters.getMuteVideoAction());
										p.setMuteAudioAction(parameters.getMuteAudioAction());

										info.removeParameters(parameters);

										break;
									}
								}
								HiCloudLog.d(TAG, "addParameters for:" + p.getLabel() + ",publishID:" + p.getPublishId() + ",streamParameters:" + p);
								info.addParameters(p);

								break userLoop;
							}
						}
					}
					// Only after the label is marked published is the publisher peer connection
					// created; its SDP then travels through onLocalDescription.
					hiCloudState.setPublished(label);
					if (p != null) {
						createPeerConnection(label, p.isMainStream(), true);
					}
				} else {
					// A confirmation for a label that is no longer publishing is answered with an
					// unpublish of the server's publishId.
					sendUnPublish(tokenParams.userId, p.getPublishId());
				}
			}
		});

	}

	/**
	 * unPublish already dropped the stream's parameters and publish state before sending the
	 * request, so the server's confirmation is only logged.
	 */
	@Override
	public void onUnPublish(String publishId) {
		HiCloudLog.d(TAG, "onUnPublish publishId:" + publishId);
	}

	@Override
	public void onSubscribe(String publishId, String connectId) {
		HiCloudLog.d(TAG, "publishId:" + publishId + ",subscribeId:" + connectId);
		serviceThread.postRunnable(() -> {
			String streamId = null;
			boolean isMainStream = true;
			synchronized (usersInfo) {
				for (HiCloudUserInfo info : usersInfo) {
					// Only remote users' streams can match a subscription; the local user is
					// skipped.
					if (info.getUserId().equals(tokenParams.userId)) {
						continue;
					}
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						String tempPublishId = parameters.getPublishId();
						if (publishId.equals(tempPublishId)) {
							parameters.setSubscribeId(connectId);
							streamId = parameters.getLabel();
							isMainStream = parameters.isMainStream();
							if (isMainStream) {
								HiCloudLog.d(TAG, "onSubscribe:" + parameters.getPublishId());
								// For a main stream the last known audio mute is applied again
								// through muteRemoteAudio, which posts its own task.
								muteRemoteAudio(info.getUserId(), parameters.isAudioMute());
							}
							break;
						}
					}
				}
			}
			synchronized (hiCloudState) {
				if (streamId != null) {
					if (remoteSecondBeginTimeMap.get(streamId) != null) {
						HiCloudLog.e("TIMECOST", "requestSubscribe_to_Subscribed  usetime:" + (System.currentTimeMillis() - remoteSecondBeginTimeMap.get(streamId)));
					}
					// A subscriber peer connection is created for the label and the state becomes
					// subscribed; onStreamReady later moves it to streaming.
					createPeerConnection(streamId, isMainStream, false);
					hiCloudState.setSubscribed(streamId);
				}
			}
		});
	}

	/**
	 * Removes a remote stream from the management context; a local stream is published again.
	 */
	void removeStream(final String streamId) {

		if (TextUtils.isEmpty(streamId)) {
			return;
		}
		String remoteId = null;
		HiCloudStreamParameters parameters = null;
		boolean isMainStream;
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				for (HiCloudStreamParameters temp : info.getParameters()) {
					// Matched by publishId in every user. A local stream is announced again
					// through rePublishOnThread and stays listed, while a remote one is removed,
					// unsubscribed and closed.
					if (streamId.equals(temp.getPublishId())) {
						if (TextUtils.equals(info.getUserId(), tokenParams.userId)) {
							rePublishOnThread(temp);
						} else {
							parameters = temp;
							info.removeParameters(parameters);
							remoteId = info.getUserId();
							unSubscribe(remoteId, parameters);
							closeStream(parameters.getLabel());
						}
						break;
					}
				}
			}
		}
		// Only the remote case fills these in, so only removed remote streams lead to availability
		// callbacks.
		if (parameters != null && !TextUtils.isEmpty(remoteId)) {
			if (eventHandler != null) {
				if (!remoteId.equals(tokenParams.userId)) {
					eventHandler.onWarning(HiCloudRTCWarningCode.WARNING_REMOTE_MEDIA_STREAM_STOPPED,
							"remote stream is removed for:" + remoteId);
				}
				isMainStream = parameters.isMainStream();
				if (!isMainStream) {
					eventHandler.onUserSubStreamAvailable(remoteId, false);
				} else {
					eventHandler.onUserAudioAvailable(remoteId, false);
					eventHandler.onUserVideoAvailable(remoteId,
							false, parameters.getVideoLayers().size());
				}
			}
		}
	}

	@Override
	public void onRemoveStream(final String streamId) {
		serviceThread.postRunnable(() -> {
			HiCloudLog.d(TAG, "onRemoveStream streamId=" + streamId);
			removeStream(streamId);
		});
	}

	@Override
	public void onUpdateStreamAttributes(String publishId, boolean muteAudio, boolean muteVideo, boolean isLocal) {
		serviceThread.postRunnable(() -> {
			synchronized (usersInfo) {
				userLoop:
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						// Matched by publishId, and only the first match in any user is updated.
						if (!publishId.equals(parameters.getPublishId()))
							continue;
						final String remoteUid = info.getUserId();
						HiCloudLog.d(TAG, "muteAudio:" + muteAudio + ",isAudioEnable:" + parameters.isAudioEnable() + ",isAudioMute:" + parameters.isAudioMute());
						// A mute change is stored only for an enabled track; a change to a
						// disabled one is logged and otherwise ignored.
						if (parameters.isAudioEnable()) {
							parameters.setAudioMute(muteAudio);
						} else if (muteAudio != parameters.isAudioMute()) {
							HiCloudLog.w(TAG, "audio is not enabled, can not be muted/unmuted!!!");
						}
						HiCloudLog.d(TAG, "muteVideo:" + muteVideo + ",isVideoEnable:" + parameters.isVideoEnable() + ",isVideoMute:" + parameters.isVideoMute());
						if (parameters.isVideoEnable()) {
							parameters.setVideoMute(muteVideo);
						} else if (muteVideo != parameters.isVideoMute()) {
							HiCloudLog.w(TAG, "video is not enabled, can not be muted/unmuted!!!");
						}
						// return leaves the whole posted task, so with no handler only the flags
						// of the first match change.
						if (eventHandler == null)
							return;
						if (parameters.isMainStream()) {
							eventHandler.onUserVideoAvailable(remoteUid,
									!muteVideo, parameters.getVideoLayers().size());
							eventHandler.onUserAudioAvailable(remoteUid,
									!muteAudio);
							// For a remote main stream, the server's audio mute is also applied
							// locally through muteRemoteAudio, which posts again.
							if (!remoteUid.equals(tokenParams.userId)) {
								muteRemoteAudio(remoteUid, muteAudio);
							}
						} else {
							eventHandler.onUserSubStreamAvailable(remoteUid,
									!muteVideo);
						}
						break userLoop;
					}
				}
			}
		});
	}

	@Override
	public void onUserMessage(String uid, boolean unicast, boolean multicast, final String message) {
		HiCloudLog.d(TAG, "receive message:" + message + " from " + uid + ",unicast:" + unicast + ",multicast:" + multicast);
		serviceThread.postRunnable(() -> {
			if (eventHandler != null) {
				if (unicast) {
					// The unicast flag is passed on as the last argument; multicast is only
					// logged.
					eventHandler.onUserMessage(uid, message, true);
				} else {
					eventHandler.onUserMessage(uid, message, false);
				}
			}
		});
	}

	@Override
	public void onLocalDescription(final String streamId, final SessionDescription description, final boolean isRenego) {
		serviceThread.postRunnable(() -> {
			// The SDP is sent under the stream's server id, and the video encoding parameters are
			// applied to its peer connection after that.
			sendOfferSdp(streamId, description.description, isRenego);
			peerConnectionManager.setVideoEncodeParameters(streamId);
		});
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate, final String streamId) {
		serviceThread.postRunnable(() -> {
			// An "end" marker is sent unchanged; any other line gets an "a=" prefix, so
			// "candidate:1 1 udp …" becomes "a=candidate:1 1 udp …". The m-line index is sent as
			// text.
			String sdp = "end".equals(candidate.sdp)?candidate.sdp:"a=" + candidate.sdp;
			sendLocalIceCandidate(streamId, candidate.sdpMid, String.valueOf(candidate.sdpMLineIndex), sdp);
		});
	}

	@Override
	public void onIceCandidatesRemoved(String streamId, IceCandidate[] candidates) {

	}

	@Override
	public void onIceConnected(String streamId) {

	}

	@Override
	public void onIceDisconnected(String streamId) {

	}

	@Override
	public void onIceTimeout(String streamId) {
		// An ICE timeout takes the same retry path as ICE failure.
		reConnectForIceFailed(streamId);
	}

	private void reConnectForIceFailed(String streamId) {
		HiCloudLog.d(TAG, "reConnectForIceFailed:" + streamId);
		serviceThread.postRunnable(() -> {
			// No retry without a connected signaling channel.
			if (!signalingClient.isConnected()) {
				HiCloudLog.d(TAG, "reConnectForIceFailed:" + streamId + ", but can not restart");
				return;
			}
			synchronized (hiCloudState) {
				// Only a stream that reached subscribed or published but never streaming is
				// retried, by resubscribing or republishing.
				if (hiCloudState.isSubscribed(streamId) && !hiCloudState.isSubscribeStreaming(streamId)) {
					HiCloudLog.w(TAG, "subscribed streamId " + streamId + " ice timeout. retry...");
					reSubScribe(streamId);
				} else if (hiCloudState.isPublished(streamId) && !hiCloudState.isPublishStreaming(streamId)) {
					HiCloudLog.w(TAG, "publish streamId " + streamId + " ice timeout. retry...");
					rePublish(streamId);
				}
			}
		});
	}

	@Override
	public void onConnected(String streamId) {

	}

	@Override
	public void onDisconnected(String streamId) {
		HiCloudLog.d(TAG, "onDisconnected:" + streamId);
	}

	@Override
	public void onPeerConnectionClosed(String streamId) {
		final HiCloudRTCEventHandler eventHandler = this.eventHandler;
		HiCloudLog.d(TAG, "onPeerConnectionClosed:" + streamId);
		// Statistics for the closed stream's user and kind are dropped on serviceThread.
		stopStreamStatistics(streamId);
	}

	@Override
	public void onPeerConnectionError(String streamId, boolean isPublisher, boolean isMainStream) {
		// Restarts only while signaling is connected: publishers republish and subscribers
		// resubscribe. onStreamFail calls this directly as well.
		if (!signalingClient.isConnected()) {
			HiCloudLog.d(TAG, "onPeerConnectionError:" + streamId + ", but can not restart");
			return;
		}
		HiCloudLog.d(TAG, "onPeerConnectionError:" + streamId + ", try restart");
		if (isPublisher) {
			rePublish(streamId);
		} else {
			reSubScribe(streamId);
		}
	}

	@Override
	public void onReceiverFirstAudioPacket(String streamId, long elapsedTime) {
		HiCloudLog.d(TAG, "streamId:" + streamId + ",elapsed time:" + elapsedTime);
		serviceThread.postRunnable(() -> {
			if (eventHandler != null) {
				// The server id is mapped to a label, which may be null, and the elapsed time is
				// cast to int for the handler.
				String pcStreamId = findPcStreamIdByStreamId(streamId);
				eventHandler.onFirstRemoteAudioFrame(pcStreamId, (int) elapsedTime);
			}
		});
	}

	@Override
	public void onReceiverFirstVideoPacket(String streamId, long elapsedTime) {
		HiCloudLog.d(TAG, "onReceiverFirstVideoPacket streamId:" + streamId + ",elapsed time:" + elapsedTime);
		// Runs on the caller's thread and logs only if startRemoteViewInternal recorded a start
		// for this label; the reset starts the packet-to-render measurement.
		if (remoteBeginTimeMap.get(streamId) != null) {
			HiCloudLog.e("TIMECOST", "startRemoteView_to_firstVideoPacket  usetime:" + (System.currentTimeMillis() - remoteBeginTimeMap.get(streamId)));
			remoteBeginTimeMap.put(streamId, System.currentTimeMillis());
		}
	}

	@Override
	public void onFirstRenderedVideoFrame(String streamId, boolean isLocal, boolean isMain, int elapsedTime) {

		serviceThread.postRunnable(() -> {

			HiCloudLog.d(TAG, " onFirstRenderedVideoFrame streamId:" + streamId + ",isLocal:" + isLocal + ",elapsed:" + elapsedTime);
			synchronized (usersInfo) {
				Boolean resolutionReported = false;
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters parameters : info.getParameters()) {
						// When the stream has a stored StreamInfo, its size is reported through
						// reportResolutionChangedInternal with this frame's elapsed time.
						if (streamId.equals(parameters.getLabel())) {
							HiCloudLog.d(TAG, " onFirstRenderedVideoFrame userInfo:" + info.getUserId() + ",isMain:" + parameters.isMainStream());
							if (eventHandler != null) {
								StreamInfo info3 = parameters.getStreamInfo();
								if (info3 != null) {
									reportResolutionChangedInternal(info.getUserId(), info3.videoWidth, info3.videoHeigt, info3.videoRotation, elapsedTime, isLocal, isMain);
									resolutionReported = true;
								}
								if (remoteBeginTimeMap.get(streamId) != null) {
									HiCloudLog.e("TIMECOST", "firstVideoPacket_to_onFirstRemoteVideoFrameRendered  usetime:" + (System.currentTimeMillis() - remoteBeginTimeMap.get(streamId)));
								}
							}
							break;
						}
					}
				}
				// A local frame with no stored size is reported as 0×0 with its elapsed time.
				if (!resolutionReported && isLocal) {
					if (eventHandler != null) {
						eventHandler.onFirstLocalVideoFrame(0, 0, elapsedTime);
					}
				}
			}
		});
	}

	@Override
	public void onFrameResolutionChanged(String streamId, boolean isLocal, boolean isMain, int videoWidth, int videoHeight, int rotation) {
		serviceThread.postRunnable(() -> {
			HiCloudLog.d(TAG, " onFrameResolutionChanged streamId:" + streamId + ",width:" + videoWidth + ",height:" + videoHeight + ",rotation:" + rotation);
			String userId = null;
			HiCloudStreamParameters parameters = null;
			synchronized (usersInfo) {
				endLoop: for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters p : info.getParameters()) {
						if (streamId.equals(p.getLabel())) {
							userId = info.getUserId();
							parameters = p;
							break endLoop;
						}
					}
				}
			}
			HiCloudLog.d(TAG, " onFrameResolutionChanged userId:" + userId + ",parameter:" + parameters);
			if (userId != null && parameters != null) {
				StreamInfo info = parameters.getStreamInfo();
				HiCloudLog.d(TAG, " onFrameResolutionChanged info:" + info);
				// A size is reported only if one was already stored, and the new size is stored
				// afterwards, so the first size seen here is stored without a report.
				if (info != null) {
					reportResolutionChangedInternal(userId, videoWidth, videoHeight, rotation, 0, isLocal, isMain);
				}
				parameters.setStreamInfo(new StreamInfo(videoWidth, videoHeight, rotation));
			} else {
				// A local frame for an unknown label is reported directly with sides swapped for
				// 90° or 270°, e.g. 640×480 at 90 becomes 480×640.
				if (isLocal) {
					if (eventHandler != null) {
						int width = rotation == 90 || rotation == 270 ? videoHeight : videoWidth;
						int height = rotation == 90 || rotation == 270 ? videoWidth : videoHeight;
						eventHandler.onFirstLocalVideoFrame(width, height, 0);
					}
				}
			}
		});
	}

	@Override
	public boolean setParameters(HiCloudRTCParameters rtcParameters) {
		serviceThread.postRunnable(() -> {
			if (rtcParameters != null) {
				if (rtcParameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_STATS_REPORT_INTERVAL) != null) {
					// Interval given in seconds: 5 becomes 5000 ms.
					statisticInterval = rtcParameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_STATS_REPORT_INTERVAL) * SECOND_TO_MILLISECOND_FACTOR;
				}
				if (rtcParameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_STATS_SIMPLE_AUDIO_REPORT_INTERVAL) != null) {
					// The simple-audio interval is already in milliseconds and is used as is.
					simpleAudioStatsInterval = rtcParameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_STATS_SIMPLE_AUDIO_REPORT_INTERVAL);
				}
				String area = rtcParameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREA_SETTING) != null ? rtcParameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREA_SETTING) : AREA_DEFAULT;
				boolean isInternet = rtcParameters.getBoolParamters().get(HiCloudRTCParameters.KEY_CONNECT_INTERNET) != null ? rtcParameters.getBoolParamters().get(HiCloudRTCParameters.KEY_CONNECT_INTERNET) : NETWORK_TYPE_DEFAULT;
				String roomServer = rtcParameters.getStringParamters().get(HiCloudRTCParameters.KEY_ROOMSERVER_IP) != null ? rtcParameters.getStringParamters().get(HiCloudRTCParameters.KEY_ROOMSERVER_IP) : ROOM_SERVER_DEFAULT;
				String areaServer = rtcParameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREASERVER_IP) != null ? rtcParameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREASERVER_IP) : AREA_SERVER_DEFAULT;
				String dns = networkMonitor.getDns();
				HiCloudLog.d(TAG, "server setting:" + ",isInternet:" + isInternet + ",area:" + area + ",areaServerIp:" + areaServer + ",roomServerIp:" + roomServer);
				// The token client is set up again with the given or default settings, crypto off
				// on both servers.
				tokenServiceClient.init(isInternet, area, areaServer, roomServer, dns, false,false );

			}
			// Parameters always go to the peer connection manager too, even null, and its result
			// callback does nothing. setParameters has already returned true by the time any of
			// this runs.
			peerConnectionManager.setParameters(rtcParameters, aBoolean -> {
			});
		});


		return true;
	}


	private void reportResolutionChangedInternal(String userId, int videoWidth, int videoHeight, int rotation, int elapsedTime, boolean isLocal, boolean isMain) {
		HiCloudLog.d(TAG, "reportResolutionChangedInternal:"
				+ userId + ",resolution:"
				+ videoWidth + "x" + videoHeight
				+ ",elapsed:" + elapsedTime
				+ ",isLocal:" + isLocal
				+ ",isMain:" + isMain
		);
		// Width and height are swapped for 90° and 270° rotations. Local sub streams are not
		// reported.
		if (rotation == 90 || rotation == 270) {
			int tmp = videoWidth;
			videoWidth = videoHeight;
			videoHeight = tmp;
		}
		if (isLocal) {
			if (isMain)
				eventHandler.onFirstLocalVideoFrame(videoWidth, videoHeight, elapsedTime);
		} else {
			if (isMain)
				eventHandler.onFirstRemoteVideoFrame(userId, videoWidth, videoHeight, elapsedTime);
			else eventHandler.onFirstSubStreamVideoFrame(userId, videoWidth, videoHeight, elapsedTime);
		}
	}

	private void createPeerConnection(String streamId, boolean isMainStream, boolean isPublisher) {
		peerConnectionManager.createPeerConnection(streamId, isMainStream, isPublisher, this);
	}

	private void closeStream(String streamId) {
		HiCloudLog.d(TAG, "closeStream streamId:" + streamId);
		peerConnectionManager.closeStream(streamId);
	}

	private void setPublishStreamingInternal(String streamId) {

		HiCloudLog.d(TAG, "setPublishStreamingInternal for streamId:" + streamId);
		synchronized (hiCloudState) {
			if (eventHandler == null) {
				return;
			}
			// The server id resolves only to a local publishId on this side; a subscribeId
			// resolves to remote parameters, which then fail the published check. With no handler
			// it returns before touching state.
			HiCloudStreamParameters foundParameters = findStreamParametersByStreamId(streamId);
			if (foundParameters != null) {
				if (hiCloudState.isPublished(foundParameters.getLabel())) {
					hiCloudState.setPublishStreaming(foundParameters.getLabel());

					HiCloudLog.d(TAG, "setPublishStreamingInternal done");
					Boolean muteAudio = foundParameters.getMuteAudioAction();
					Boolean mudeVideo = foundParameters.getMuteVideoAction();
					// Mute actions saved before streaming are now sent to the server and reported.
					// Without any, the server-reported flags are reported as they are.
					if (muteAudio != null || mudeVideo != null) {
						boolean videoMute = mudeVideo != null ? mudeVideo : foundParameters.isVideoMute();
						boolean audioMute = muteAudio != null ? muteAudio : foundParameters.isAudioMute();
						updateStreamAttributes(foundParameters.getPublishId(), audioMute, videoMute);

						if (foundParameters.isMainStream()) {
							eventHandler.onUserAudioAvailable(tokenParams.userId, !audioMute);
							eventHandler.onUserVideoAvailable(tokenParams.userId, !videoMute,
									foundParameters.getVideoLayers().size());
						} else {
							eventHandler.onUserSubStreamAvailable(tokenParams.userId, !videoMute);
						}
					} else {
						if (foundParameters.isMainStream()) {
							eventHandler.onUserAudioAvailable(tokenParams.userId, !foundParameters.isAudioMute());
							eventHandler.onUserVideoAvailable(tokenParams.userId, !foundParameters.isVideoMute(), foundParameters.getVideoLayers().size());
						} else {
							eventHandler.onUserSubStreamAvailable(tokenParams.userId, !foundParameters.isVideoMute());
						}
					}
				}
			} else {
				HiCloudLog.w(TAG, "it should be subscribed stream:" + streamId);
			}
		}
	}

	private void setSubscribeStreamingInternal(String streamId) {
		HiCloudLog.d(TAG, "setSubscribeStreamingInternal for streamId:" + streamId);
		synchronized (hiCloudState) {
			HiCloudStreamParameters foundParameters = findStreamParametersByStreamId(streamId);
			if (foundParameters != null) {
				if (hiCloudState.isSubscribed(foundParameters.getLabel())) {
					hiCloudState.setSubscribeStreaming(foundParameters.getLabel());
					HiCloudLog.d(TAG, "setSubscribeStreamingInternal done: for stream pcId:" + foundParameters.getLabel());

					Boolean muteAudio = foundParameters.getMuteAudioAction();
					Boolean mudeVideo = foundParameters.getMuteVideoAction();
					if (muteAudio != null || mudeVideo != null) {
						boolean audioMute = muteAudio != null ? muteAudio : foundParameters.isAudioMute();
						boolean videoMute = mudeVideo != null ? mudeVideo : foundParameters.isVideoMute();
						updateStreamAttributes(foundParameters.getSubscribeId(), audioMute, videoMute);
					}
					// A layer saved while the subscribe was in flight is requested now; layer 0 is
					// skipped because the subscribe already asked for it.
					Integer layerIndex = foundParameters.getSubscribedLayer();
					if (layerIndex != null && layerIndex > 0) {
						updateLayerInternal(foundParameters, layerIndex);
					}
				}
			} else {
				HiCloudLog.w(TAG, "it should be published stream:" + streamId);
			}
		}
	}

	private void updateAudioAttributeInternal(HiCloudStreamParameters parameters, String streamId, boolean muteAudio) {
		HiCloudLog.d(TAG, "updateAudioAttributeInternal for streamId:" + streamId + ",parameters:" + parameters + ",muteAudio:" + muteAudio);
		boolean isStreaming = false;
		// The mute action is always recorded, but the server is told only while the stream is
		// publish-streaming; otherwise setPublishStreamingInternal sends it later, paired with the
		// stored video choice.
		if (parameters != null && !TextUtils.isEmpty(parameters.getLabel())) {
			synchronized (hiCloudState) {
				isStreaming = hiCloudState.isPublishStreaming(parameters.getLabel());
			}
		}
		if (parameters != null) {
			parameters.setMuteAudioAction(muteAudio);
			if (isStreaming) {
				boolean videoMute = parameters.getMuteVideoAction() != null ? parameters.getMuteVideoAction() : parameters.isVideoMute();
				updateStreamAttributes(parameters.getPublishId(), muteAudio, videoMute);
			}
		} else {
			HiCloudLog.w(TAG, "ignore updateAudioAttributeInternal for streamId:" + streamId);
		}
	}

	private void updateVideoAttributeInternal(HiCloudStreamParameters parameters, String streamId, boolean muteVideo) {
		HiCloudLog.d(TAG, "updateVideoAttributeInternal for streamId:" + streamId + ",parameters:" + parameters + ",muteVideo:" + muteVideo);
		boolean isStreaming = false;
		// Mirror of updateAudioAttributeInternal for video, paired with the stored audio choice.
		if (parameters != null && !TextUtils.isEmpty(parameters.getLabel())) {
			synchronized (hiCloudState) {
				isStreaming = hiCloudState.isPublishStreaming(parameters.getLabel());
			}
		}
		if (parameters != null) {
			parameters.setMuteVideoAction(muteVideo);
			if (isStreaming) {
				boolean audioMute = parameters.getMuteAudioAction() != null ? parameters.getMuteAudioAction() : parameters.isAudioMute();
				updateStreamAttributes(parameters.getPublishId(), audioMute, muteVideo);
			}
		} else {
			HiCloudLog.w(TAG, "ignore updateVideoAttributeInternal for streamId:" + streamId);
		}
	}

	private void updateAudioAttributes(final String streamId, final boolean muteAudio) {
		// Finds the stream by label in any user and records or sends the audio mute under the
		// usersInfo lock.
		serviceThread.postRunnable(() -> {
			HiCloudStreamParameters parameters = null;
			synchronized (usersInfo) {
				endLoop:
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters temp : info.getParameters()) {
						HiCloudLog.d(TAG, temp.getLabel() + " for user:" + info.getUserId() + ",local userId: " + tokenParams.userId);
						if (streamId.equals(temp.getLabel())) {
							parameters = temp;
							break endLoop;
						}
					}
				}
				updateAudioAttributeInternal(parameters, streamId, muteAudio);
			}
		});
	}

	private void updateVideoAttributes(final String streamId, final boolean muteVideo) {
		serviceThread.postRunnable(() -> {
			HiCloudStreamParameters parameters = null;
			synchronized (usersInfo) {
				endLoop:
				for (HiCloudUserInfo info : usersInfo) {
					for (HiCloudStreamParameters temp : info.getParameters()) {
						if (streamId.equals(temp.getLabel())) {
							parameters = temp;
							break endLoop;
						}
					}
				}
				updateVideoAttributeInternal(parameters, streamId, muteVideo);
			}
		});
	}

	/**
	 * Remote counterpart: the attribute goes under the subscribeId only while subscribe-streaming,
	 * with video counted as muted when it is disabled or muted. The action is saved in both cases.
	 */
	private void updateRemoteStreamAudioAttributes(HiCloudStreamParameters parameters, boolean muteAudio) {
		if (parameters != null) {
			String streamId = parameters.getLabel();
			boolean isStreaming = false;
			synchronized (hiCloudState) {
				if (!TextUtils.isEmpty(streamId) && hiCloudState.isSubscribeStreaming(streamId)) {
					isStreaming = true;
				}
			}
			HiCloudLog.d(TAG, "updateRemoteStreamAudioAttributes:" + isStreaming + ",streamId:" + streamId + ",muteAudio:" + muteAudio);
			if (isStreaming) {
				boolean videoMute = !parameters.isVideoEnable() || parameters.isVideoMute() ? true : false;
				updateStreamAttributes(parameters.getSubscribeId(), muteAudio, videoMute);
			}
			parameters.setMuteAudioAction(muteAudio);
		} else {
			HiCloudLog.d(TAG, "updateRemoteStreamAudioAttributes, stream not found");
		}

	}

	/**
	 * Mirror of updateRemoteStreamAudioAttributes for video, with disabled audio counted as muted.
	 */
	private void updateRemoteStreamVideoAttributes(HiCloudStreamParameters parameters, boolean muteVideo) {
		if (parameters != null) {
			String streamId = parameters.getLabel();
			boolean isStreaming = false;
			synchronized (hiCloudState) {
				if (!TextUtils.isEmpty(streamId) && hiCloudState.isSubscribeStreaming(streamId)) {
					isStreaming = true;
				}
			}
			HiCloudLog.d(TAG, "updateRemoteStreamVideoAttributes:" + isStreaming + ",streamId:" + streamId + ",muteVideo:" + muteVideo);
			if (isStreaming) {
				boolean audioMute = !parameters.isAudioEnable() || parameters.isAudioMute() ? true : false;
				updateStreamAttributes(parameters.getSubscribeId(), audioMute, muteVideo);
			}
			parameters.setMuteVideoAction(muteVideo);
		} else {
			HiCloudLog.d(TAG, "updateRemoteStreamVideoAttributes, stream not found");
		}
	}


	/**
	 * Takes a server id, not a label: callers pass a publishId for local streams and a subscribeId
	 * for subscriptions.
	 */
	private void updateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo) {
		signalingClient.updateStreamAttributes(tokenParams.userId, streamId, muteAudio, muteVideo);
	}

	/**
	 * Locks this instance as well as usersInfo. The label resolves to the publishId for a local
	 * stream or the subscribeId for a remote one, and nothing is sent if neither is known yet.
	 */
	private synchronized void sendOfferSdp(final String localStreamId, final String description, boolean isRenego) {
		String remoteStreamId = null;
		HiCloudLog.d(TAG, "sendOfferSdp streamId:" + localStreamId);
		synchronized (usersInfo) {
			boolean isLocal;
			endLoop:
			for (HiCloudUserInfo info : usersInfo) {
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					if (!localStreamId.equals(parameters.getLabel()))
						continue;
					isLocal = info.getUserId().equals(tokenParams.userId);
					remoteStreamId = isLocal ? parameters.getPublishId() : parameters.getSubscribeId();
					HiCloudLog.d(TAG, "sendOfferSdp streamId:" + remoteStreamId + ",label:" + parameters.getLabel() + ",parameters:" + parameters);
					break endLoop;
				}
			}
		}
		if (remoteStreamId != null) {
			HiCloudLog.d(TAG, "sendOfferSdp real uid:" + tokenParams.userId + " streamId:" + remoteStreamId);
			signalingClient.sendOfferSdp(tokenParams.userId, remoteStreamId, description, isRenego);
		}
	}

	private void sendLocalIceCandidate(final String streamId, final String label, final String id, final String candidate) {
		// Same label-to-server-id mapping as sendOfferSdp; a candidate for a stream without a
		// server id is dropped.
		String remoteStreamId = null;
		boolean isLocal;
		synchronized (usersInfo) {
			endLoop:
			for (HiCloudUserInfo info : usersInfo) {
				for (HiCloudStreamParameters parameters : info.getParameters()) {
					if (!streamId.equals(parameters.getLabel()))
						continue;
					isLocal = info.getUserId().equals(tokenParams.userId);
					remoteStreamId = isLocal ? parameters.getPublishId() : parameters.getSubscribeId();
					break endLoop;
				}
			}
		}
		HiCloudLog.d(TAG, "sendLocalIceCandidate: " + streamId + " " + remoteStreamId);
		if (remoteStreamId != null) {
			signalingClient.sendLocalIceCandidate(tokenParams.userId, remoteStreamId, label, id, candidate);
		}
	}

	private void preAddPublishParameters(String uId, HiCloudStreamParameters temp) {
		// Placeholder parameters (label, kind, mute flags, no publishId) are attached to the user
		// so that lookups by label find the stream. onPublish replaces them with the server's
		// copy, and nothing is added if the user is not listed.
		HiCloudLog.d(TAG, "preAddPublishParameters for user:" + uId);
		synchronized (usersInfo) {
			for (HiCloudUserInfo info : usersInfo) {
				if (TextUtils.equals(uId, info.getUserId())) {
					info.addParameters(temp);
					break;
				}
			}
		}
	}

	@Override
	public void onNetworkChanged(HiCloudNetworkMonitor.NetworkType oldType, boolean oldNetworkAvailable, HiCloudNetworkMonitor.NetworkType newType, boolean newNetworkAvailable) {
		if (eventHandler != null) {
			HiCloudRTCBase.HiCloudRTCNetworkType networkType = HiCloudRTCBase.HiCloudRTCNetworkType.HiCloudRTC_Network_Type_UNKNOWN;
			// Mobile maps to 4G, Wi-Fi to WIFI and Ethernet to LAN; anything else stays UNKNOWN.
			switch (newType) {
				case NETWORK_TYPE_MOBILE:
					networkType = HiCloudRTCBase.HiCloudRTCNetworkType.HiCloudRTC_Network_Type_4G;
					break;
				case NETWORK_TYPE_WIFI:
					networkType = HiCloudRTCBase.HiCloudRTCNetworkType.HiCloudRTC_Network_Type_WIFI;
					break;
				case NETWORK_TYPE_ETHERNET:
					networkType = HiCloudRTCBase.HiCloudRTCNetworkType.HiCloudRTC_Network_Type_LAN;
					break;
			}
			eventHandler.onNetworkTypeChanged(networkType);
		}
		// The token client hears of the change even when there is no handler.
		tokenServiceClient.networkChange();
	}

	@Override
	public void getStatistics() {
		// For each labelled stream of each user a report is prepared and filled by the peer
		// connection. Its stream id is the publishId for the local user and the subscribeId for
		// others, set only once tokenParams exists.
		synchronized (usersInfo) {
			for (HiCloudUserInfo userInfo : usersInfo) {
				for (HiCloudStreamParameters p : userInfo.getParameters()) {
					final String userId = userInfo.getUserId();
					boolean isMainStream = p.isMainStream();
					String streamId = p.getLabel();
					if (!TextUtils.isEmpty(streamId)) {
						HiCloudRTCStatsReport statsReport = hiCloudStatistics.prepareStatistics(userId, isMainStream);
						if (statsReport != null && tokenParams != null) {
							statsReport.setStreamId(TextUtils.equals(userId, tokenParams.userId) ? p.getPublishId() : p.getSubscribeId());
						}
						peerConnectionManager.getStats(streamId, statsReport);
					}
				}
			}
		}
	}

	@Override
	public void getSimpleAudioStats() {
		// Same walk as getStatistics, filling only the audio level without setting a stream id.
		synchronized (usersInfo) {
			for (HiCloudUserInfo userInfo : usersInfo) {
				for (HiCloudStreamParameters p : userInfo.getParameters()) {
					final String userId = userInfo.getUserId();
					boolean isMainStream = p.isMainStream();
					String streamId = p.getLabel();
					if (!TextUtils.isEmpty(streamId)) {
						HiCloudRTCStatsReport statsReport = hiCloudStatistics.prepareStatistics(userId, isMainStream);
						peerConnectionManager.getSimpleAudioStats(streamId, statsReport);
					}


				}
			}
		}

	}

	@Override
	public void onStatistics(HiCloudRTCStats stats) {
		// The handler is read once into a local so it cannot turn null between the check and the
		// call.
		HiCloudRTCEventHandler handler = eventHandler;
		if (handler != null) {
			handler.onRTCStatistics(stats);
		}
	}

	@Override
	public void onSimpleAudioStatsReport(HiCloudRTCStats stats) {
		if (eventHandler != null) {
			List<HiCloudSimpleAudioStatistics> localAudioStatsReportList = stats.localSimpleAudioStatistics;
			List<HiCloudSimpleAudioStatistics> remoteAudioStatsReportList = stats.remoteSimpleAudioStatistics;
			List<HiCloudRTCAudioVolumeInfo> rtcAudioVolumeInfoList = new ArrayList<>();
			synchronized (audioInspireInfoLock) {
				// The volume list is still empty here, so whenever the map has entries every entry
				// is flagged as left; each user seen in this report clears its own flag below.
				if (rtcAudioVolumeInfoList.size() != audioInspireInfoMap.size()) {

					for (Map.Entry<String, HiCloudRTCAudioInspireInfo> inspireInfo : audioInspireInfoMap.entrySet()) {
						String uid = inspireInfo.getKey();
						if (audioInspireInfoMap.containsKey(uid)) {
							audioInspireInfoMap.get(uid).isExit = true;
						}
					}
				}
			}
			// Each level becomes volume = audioLevel × 32767 and index = floor(volume / 1000),
			// clamped to 0–32. Index 0 gives floor(volume / 100); a higher index gives table value
			// × 10. For 0.5: 16383.5 → index 16 → 7 → 70. For 0.02: 655.34 → index 0 → 6.
			int[] volumeArray = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};

			String loudestUid = "";
			String inspiredUid = "";
			boolean isExitinspiredUSer = false;
			int maxContinueTime = 0;
			// Local levels feed the list and the speaker counters but not totalVolume.
			for (HiCloudSimpleAudioStatistics statsReport : localAudioStatsReportList) {
				HiCloudRTCAudioVolumeInfo rtcSpeakerVolumeInfo = new HiCloudRTCAudioVolumeInfo();
				rtcSpeakerVolumeInfo.userId = statsReport.userId;
				double volume = statsReport.audioLevel * 32767;
				int index = (int) Math.floor(volume / 1000);
				int size = volumeArray.length - 1;
				if (index >= volumeArray.length) {
					index = size;
				} else if (index < 0) {
					index = 0;
				}
				if (index < 1) {
					rtcSpeakerVolumeInfo.volume = (int) Math.floor(volume / 100);
				} else {
					rtcSpeakerVolumeInfo.volume = volumeArray[index] * 10;
				}
				rtcAudioVolumeInfoList.add(rtcSpeakerVolumeInfo);
				synchronized (audioInspireInfoLock) {
					if (!audioInspireInfoMap.containsKey(rtcSpeakerVolumeInfo.userId)) {
						audioInspireInfoMap.put(rtcSpeakerVolumeInfo.userId, new HiCloudRTCAudioInspireInfo());
					}
					HiCloudRTCAudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(rtcSpeakerVolumeInfo.userId);
					if (audioInspireInfo != null) {
						audioInspireInfo.isExit = false;
						// Above 5 counts as speaking: the interval is added to audioContinueTime
						// and silence restarts. Silence adds to audioMuteTime and keeps extending
						// a running speaking streak. With 200 ms reports, three silent reports
						// after five loud ones leave the streak at 1600 ms.
						if (rtcSpeakerVolumeInfo.volume > 5) {
							audioInspireInfo.audioContinueTime = audioInspireInfo.audioContinueTime + simpleAudioStatsInterval;
							audioInspireInfo.audioMuteTime = 0;
						} else {
							audioInspireInfo.audioMuteTime = audioInspireInfo.audioMuteTime + simpleAudioStatsInterval;
							if (audioInspireInfo.audioContinueTime > 0) {
								audioInspireInfo.audioContinueTime = audioInspireInfo.audioContinueTime + simpleAudioStatsInterval;
							}
						}
						if (audioInspireInfo.isInspired) {                        //检测 前一个激励用户，是否超时无音频
							if (audioInspireInfo.audioMuteTime > 1500) {    //超时 去掉激励
								audioInspireInfo.isInspired = false;
								audioInspireInfo.audioMuteTime = 0;
								audioInspireInfo.audioContinueTime = 0;
							} else {
								inspiredUid = rtcSpeakerVolumeInfo.userId;    //未超时 继续激励
								isExitinspiredUSer = true;
							}
						} else {
							// For a speaker who is not inspired, more than 1500 ms of silence,
							// i.e. 8 silent reports at 200 ms, discards the streak.
							if (audioInspireInfo.audioMuteTime > 1500) {
								audioInspireInfo.audioContinueTime = 0;
							}
						}
					}

					// The longest current streak across all users so far wins loudestUid.
					if (audioInspireInfo.audioContinueTime > maxContinueTime) {
						maxContinueTime = audioInspireInfo.audioContinueTime;
						loudestUid = rtcSpeakerVolumeInfo.userId;
					}
				}
			}


			// totalVolume sums only the remote volumes.
			int totalVolume = 0;
			for (HiCloudSimpleAudioStatistics statsReport : remoteAudioStatsReportList) {
				HiCloudRTCAudioVolumeInfo rtcSpeakerVolumeInfo = new HiCloudRTCAudioVolumeInfo();
				rtcSpeakerVolumeInfo.userId = statsReport.userId;
				double volume = statsReport.audioLevel * 32767;
				int index = (int) Math.floor(volume / 1000);
				int size = volumeArray.length - 1;
				if (index >= volumeArray.length) {
					index = size;
				} else if (index < 0) {
					index = 0;
				}
				if (index < 1) {
					rtcSpeakerVolumeInfo.volume = (int) Math.floor(volume / 100);
				} else {
					rtcSpeakerVolumeInfo.volume = volumeArray[index] * 10;
				}
				totalVolume = totalVolume + rtcSpeakerVolumeInfo.volume;
				rtcAudioVolumeInfoList.add(rtcSpeakerVolumeInfo);
				synchronized (audioInspireInfoLock) {
					if (!audioInspireInfoMap.containsKey(rtcSpeakerVolumeInfo.userId)) {
						audioInspireInfoMap.put(rtcSpeakerVolumeInfo.userId, new HiCloudRTCAudioInspireInfo());
					}
					HiCloudRTCAudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(rtcSpeakerVolumeInfo.userId);
					if (audioInspireInfo != null) {
						audioInspireInfo.isExit = false;
						if (rtcSpeakerVolumeInfo.volume > 5) {
							audioInspireInfo.audioContinueTime = audioInspireInfo.audioContinueTime + simpleAudioStatsInterval;
							audioInspireInfo.audioMuteTime = 0;
						} else {
							audioInspireInfo.audioMuteTime = audioInspireInfo.audioMuteTime + simpleAudioStatsInterval;
							if (audioInspireInfo.audioContinueTime > 0) {
								audioInspireInfo.audioContinueTime = audioInspireInfo.audioContinueTime + simpleAudioStatsInterval;
							}
						}
						if (audioInspireInfo.isInspired) {                        //检测 前一个激励用户，是否超时无音频
							if (audioInspireInfo.audioMuteTime > 1500) {    //超时 去掉激励
								audioInspireInfo.isInspired = false;
								audioInspireInfo.audioMuteTime = 0;
								audioInspireInfo.audioContinueTime = 0;
							} else {
								inspiredUid = rtcSpeakerVolumeInfo.userId;    //未超时 继续激励
								isExitinspiredUSer = true;
							}
						} else {
							if (audioInspireInfo.audioMuteTime > 1500) {
								audioInspireInfo.audioContinueTime = 0;
							}
						}
					}

					if (audioInspireInfo.audioContinueTime > maxContinueTime) {
						maxContinueTime = audioInspireInfo.audioContinueTime;
						loudestUid = rtcSpeakerVolumeInfo.userId;
					}
				}
			}
			// Entries still flagged left, for users absent from this report, are removed when the
			// counts differ.
			synchronized (audioInspireInfoLock) {
				if (rtcAudioVolumeInfoList.size() != audioInspireInfoMap.size()) {

					Iterator<Map.Entry<String, HiCloudRTCAudioInspireInfo>> it = audioInspireInfoMap.entrySet().iterator();

					while (it.hasNext()) {
						Map.Entry<String, HiCloudRTCAudioInspireInfo> entr = it.next();
						if (entr.getValue().isExit) {
							it.remove();
						}
					}
					HiCloudLog.d(TAG, "delete exit user done user num:" + audioInspireInfoMap.size());
				}
			}

			synchronized (audioInspireInfoLock) {
				// Only when nobody is inspired and the longest streak exceeds 2500 ms, e.g. 13
				// loud reports at 200 ms giving 2600, does that speaker become inspired with
				// counters cleared. They stay inspired until more than 1500 ms of silence.
				if (!isExitinspiredUSer && maxContinueTime > 2500) {
					if (audioInspireInfoMap.containsKey(loudestUid)) {
						audioInspireInfoMap.get(loudestUid).audioContinueTime = 0;
						audioInspireInfoMap.get(loudestUid).audioMuteTime = 0;
						audioInspireInfoMap.get(loudestUid).isInspired = true;
					}
					inspiredUid = loudestUid;
				}
			}


			eventHandler.onUserAudioVolume(rtcAudioVolumeInfoList, totalVolume, inspiredUid);
		}
	}

	@Override
	public void onLocalMediaStart(final String streamId, boolean isVideoOrAudio, boolean isMainOrSub, boolean request, @NonNull List<VideoEncodingParameter> streamInfo) {
		HiCloudLog.d(TAG, "onLocalMediaStart:streamId:" + streamId
				+ ",videoOrAudio:" + isVideoOrAudio
				+ ",mainOrSub:" + isMainOrSub
				+ ",request:" + request
				+ ",videoEncParam:" + streamInfo
		);
		synchronized (usersInfo) {
			// Before the local user is in usersInfo, the start is buffered: each call marks its
			// track, and the last call's label and kind win. onRemoteUsers publishes the buffer
			// later.
			if (tokenParams == null || findUserInfoById(usersInfo, tokenParams.userId) == null) {
				if (localStreamPara == null) {
					localStreamPara = new LocalStreamPara();
				}
				localStreamPara.pcStreamId = streamId;
				if (isVideoOrAudio)
					localStreamPara.hasVideo = true;
				else localStreamPara.hasAudio = true;
				localStreamPara.mainOrSub = isMainOrSub;
				return;
			}
		}

		// Local main video availability is reported at once with the main layer count.
		if (isMainOrSub && isVideoOrAudio && eventHandler != null) {
			eventHandler.onUserVideoAvailable(tokenParams.userId,
					true, peerConnectionManager.getVideoEncodingLayerParameter(true).size());
		}
		if (request) {
			serviceThread.postRunnable(() -> {
				HiCloudStreamParameters parameters = new HiCloudStreamParameters();
				parameters.setLabel(streamId);
				parameters.setMainStream(isMainOrSub);
				parameters.setVideoMute(!isVideoOrAudio);
				// request marks a new stream, which starts with one track: a video start marks
				// audio muted and the reverse. A start without request only unmutes that track on
				// an existing stream.
				parameters.setAudioMute(isVideoOrAudio);
				preAddPublishParameters(tokenParams.userId, parameters);
			});
			startPublish(streamId, isMainOrSub, isVideoOrAudio, !isVideoOrAudio, streamInfo);
		} else {

			HiCloudLog.d(TAG, "unmute:" + streamId + " ,videoOrAudio:" + isVideoOrAudio);
			if (isVideoOrAudio) {
				updateVideoAttributes(streamId, false);
			} else {
				updateAudioAttributes(streamId, false);
			}
		}
	}

	@Override
	public void onLocalMediaStop(String streamId, boolean isVideoOrAudio, boolean isMainOrSub, boolean request) {
		HiCloudLog.d(TAG, "onLocalMediaStop:streamId:" + streamId
				+ ",videoOrAudio:" + isVideoOrAudio
				+ ",mainOrSub:" + isMainOrSub
				+ ",request:" + request
		);
		// request ends the whole stream by unpublishing; otherwise only that track is marked
		// muted.
		if (request) {
			unPublish(streamId);
		} else {
			HiCloudLog.d(TAG, "mute:" + streamId + " ,videoOrAudio:" + isVideoOrAudio);
			if (isVideoOrAudio) {
				updateVideoAttributes(streamId, true);
			} else {
				updateAudioAttributes(streamId, true);
			}
		}
	}

	private void checkEfbControl() {
		// Once stopped, the loop resets the reported-once flag and does not reschedule itself, so
		// stopCheckEfbControl takes effect at the next tick.
		if (!efbCheckStarted) {
			isMuteLocalAudioChecked = false;
			return;
		}
		if (efbNeedCheck) {
			synchronized (hiCloudState) {
				// Howling is reported at most once per reset, only while the room is entered and
				// the control result is set.
				if (hiCloudState.isRoomEntered() && peerConnectionManager != null && peerConnectionManager.getEfbControlResult() && !isMuteLocalAudioChecked) {
					HiCloudLog.e(TAG, "mute localaudio for efb control");
					if (eventHandler != null) {
						eventHandler.onAudioHowling();
					}
					isMuteLocalAudioChecked = true;
				}
			}
		}
		// The loop reschedules itself every checkEfbControlInterval ms even while efbNeedCheck
		// pauses the check.
		serviceThread.postRunnableDelayed(this::checkEfbControl, checkEfbControlInterval);
	}

	private void startCheckEfbControl(int checkIntervalMs) {
		if (efbCheckStarted)
			return;
		// Ignored if already running or if the interval is not positive; otherwise it arms the
		// flags and posts the first tick.
		if (checkIntervalMs <= 0)
			return;
		checkEfbControlInterval = checkIntervalMs;
		isMuteLocalAudioChecked = false;
		efbCheckStarted = true;
		efbNeedCheck = true;
		serviceThread.postRunnable(this::checkEfbControl);
	}

	private void stopCheckEfbControl() {
		// Only clears the flag; the loop sees it on its next tick.
		efbCheckStarted = false;
		HiCloudLog.d(TAG, "stopCheckEfbControl done");
	}

	/**
	 * Camera errors and disconnects are both reported as a camera Disconnect and release the main
	 * capture; each frame is signalled to the handler as onLocalFrameAvailable.
	 */
	private CameraVideoCapturer.CameraEventsHandler mCameraEventHandler = new CameraVideoCapturer.CameraEventsHandler() {
		@Override
		public void onCameraError(String error) {
			HiCloudLog.e(TAG, "onCameraError" + error);
			if (eventHandler != null) {
				eventHandler.onDeviceChange(null, HiCloudRTCDeviceType.HiCloudRTCDeviceTypeCamera, HiCloudRTCDeviceState.HiCloudRTCStateDisconnect);
			}
			cameraManager.releaseMainCapture();
		}

		@Override
		public void onCameraDisconnected() {
			HiCloudLog.e(TAG, "onCameraDisconnected");
			if (eventHandler != null) {
				eventHandler.onDeviceChange(null, HiCloudRTCDeviceType.HiCloudRTCDeviceTypeCamera, HiCloudRTCDeviceState.HiCloudRTCStateDisconnect);
			}
			cameraManager.releaseMainCapture();
		}

		@Override
		public void onCameraOpening(String cameraName) {
			HiCloudLog.d(TAG, "onCameraOpening" + cameraName);

		}

		@Override
		public void onFirstFrameAvailable() {
			HiCloudLog.i(TAG, "onFirstFrameAvailable");

		}

		@Override
		public void onFrame() {
			if (eventHandler != null) {
				eventHandler.onLocalFrameAvailable();
			}
		}

		@Override
		public void onCameraFreezed(String errorDescription) {
		}

		@Override
		public void onCameraClosed() {
			HiCloudLog.i(TAG, "onCameraClosed");

		}
	};

	/**
	 * Given to the peer connection manager in the constructor. Init and start failures of
	 * recording reach the app as ERR_MIC_OCCUPY and ERR_MIC_START_FAIL, while other recording
	 * errors are only logged.
	 */
	JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
		@Override
		public void onWebRtcAudioRecordInitError(String errorMessage) {
			HiCloudLog.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
			if (eventHandler != null) {
				eventHandler.onError(HiCloudRTCErrorCode.ERR_MIC_OCCUPY, errorMessage);
			}
		}

		@Override
		public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
			HiCloudLog.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
			if (eventHandler != null) {
				eventHandler.onError(HiCloudRTCErrorCode.ERR_MIC_START_FAIL, errorMessage);
			}
		}

		@Override
		public void onWebRtcAudioRecordError(String errorMessage) {
			HiCloudLog.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
		}
	};

	/**
	 * Playback errors are only logged and never reach the handler.
	 */
	JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
		@Override
		public void onWebRtcAudioTrackInitError(String errorMessage) {
			HiCloudLog.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
		}

		@Override
		public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
			HiCloudLog.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
		}

		@Override
		public void onWebRtcAudioTrackError(String errorMessage) {
			HiCloudLog.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
		}
	};
}
