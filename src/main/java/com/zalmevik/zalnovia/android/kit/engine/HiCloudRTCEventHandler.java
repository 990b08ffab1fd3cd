package com.zalmevik.zalnovia.android.kit.engine;

import com.zalmevik.zalnovia.android.kit.HiCloudUserInfo;

import java.util.List;
import java.util.Set;

/**
 * Every method except onLocalFrameAvailable is abstract, so an implementer must supply all of
 * them. A new method added without a default body breaks every existing implementation. The nested
 * callback interfaces are implicitly public and static, and they are implemented separately from
 * this handler.
 */
public interface HiCloudRTCEventHandler {

    /**
     * This callback is triggered when an error occurs.
     * @param errcode      Error code.
     * @param msg         Error message.
     */
    void onError(HiCloudRTCCode.HiCloudRTCErrorCode errcode, String msg);

    /**
     * This callback is triggered when a non-critical fault occurs.
     *
     * @param warncode     Warning code.
     * @param msg          Warning message.
     */
    void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warncode, String msg);


    /**
     * This callback is triggered when the SDK tries to reconnect to the server.
     */
    void onTryToReconnect();

    /**
     * This callback executes once an SDK requests and enters a room.
     *
     * @param elapsedMs Milliseconds from the request to entering the room.
     */
    void onEnterRoom(long elapsedMs);

    /**
     * This callback is triggered when the connection between the SDK and the server is lost.
     */
    void onConnectionLost();

    /**
     * This callback is triggered when the connection between the SDK and the server is recovered.
     */
    void onConnectionRecovery();

    /**
     * This callback reports the users who were in the room before the local user entered it.
     */
    void onRemoteUsers(List<HiCloudUserInfo> users);

    /**
     * This callback is executed when a remote user joins the room.
     * @param hiCloudUserID  User ID of a remote user.
     */
    void onUserJoin(String hiCloudUserID);

    /**
     * This callback is triggered when a user leaves the room.
     * @param userID the user that left the room.
     * @param reason reason for leaving.
     */
    void onUserOffline(String userID, int reason);

    /**
     * This callback is triggered when the local user exits the room.
     *
     * @param reason reason for exiting.
     */
    void onExitRoom(int reason);

    /**
     * Audio counterpart of onFirstLocalVideoFrame. It carries only the elapsed time, with no frame
     * size.
     */
    void onFirstLocalAudioFrame(int elapsed);

    /**
     * This callback is triggered when the first frame of the local video is displayed on the local video view.
     *
     * @param width              Width of the local video frame, measured in pixels.
     * @param height             Height of the local video frame, measured in pixels.
     * @param elapsed            Elapsed time.
     */
    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    /**
     * This callback is executed when the first frame of a remote video is rendered.
     *
     * @param userId             User ID corresponding to the current video stream.
     * @param width              Video stream width measured in pixels.
     * @param height             Video stream height measured in pixels.
     * @param elapsed            Elapsed time.
     */
    void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed);

    /**
     * This callback is executed when the first frame of the substream video is displayed.
     *
     * @param userId             Indicates the ID of the remote user who sends the substream video.
     * @param width              The width (px) of the video.
     * @param height             The height (px) of the video.
     * @param elapsed            Elapsed time.
     */
    void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed);

    /**
     * This callback is executed when the first remote audio frame is received.
     * @param uid     User ID of the remote user.
     * @param elapsed Elapsed time.
     */
    void onFirstRemoteAudioFrame(String uid, int elapsed);

    /**
     * This callback is triggered when the status of the device being used is changed (for example, unplugged or removed).
     * @param deviceId       Indicates the device ID.
     *
     * @param deviceType     Indicates the device type.
     *
     * @param deviceState    Indicates the device status.
     */
    void onDeviceChange(String deviceId, HiCloudRTCBase.HiCloudRTCDeviceType deviceType,
                        HiCloudRTCBase.HiCloudRTCDeviceState deviceState);

    /**
     * This callback is executed to report real-time statistics of data transmission.
     * @param hiCloudRTCStats HiCloudRTCStats
     */
    void onRTCStatistics(HiCloudRTCStats hiCloudRTCStats);

    /**
     * This callback is triggered when the network type changes.
     */
    void onNetworkTypeChanged(HiCloudRTCBase.HiCloudRTCNetworkType networkType);

    /**
     * On the test volume of the microphone.
     *
     * @param volume Volume.
     */
    void onTestMicVolume(int volume);

    /**
     * Tests the volume of the speaker.
     *
     * @param volume Volume.
     */
    void onTestSpeakerVolume(int volume);

    /**
     * This callback is executed to report the volume of the users.
     *
     * @param volumeInfos The volume of the participant.
     * @param totalVolume The overall sound level.
     * @param userId  User ID.
     */
    void onUserAudioVolume(List<HiCloudRTCBase.HiCloudRTCAudioVolumeInfo> volumeInfos, int totalVolume, String userId);

    /**
     * On a remote user enabling or disabling the substream.
     *
     * @param userid User ID for substream.
     * @param isOpen Whether the sub-stream is on or not.
     */
    void onUserSubStreamAvailable(String userid, boolean isOpen);

    /**
     * On a remote user enabling or disabling the video flow.
     *
     * @param userid User ID of the remote user.
     * @param isOpen Whether the media stream is turned on or off.
     * @param layerCount Number of video layers of the stream.
     */
    void onUserVideoAvailable(String userid, boolean isOpen, int layerCount);

    /**
     * On a remote user enabling or disabling the audio stream.
     *
     * @param userid User ID of the remote user.
     * @param isOpen Whether the media stream is turned on or off.
     */
    void onUserAudioAvailable(String userid, boolean isOpen);

    /**
     * You will receive this event if you receive messages from other clients.
     *
     * @param userId User ID of the message sender.
     * @param msg Message content.
     * @param unicast Whether it was sent to this user alone: Yes/No.
     */
    void onUserMessage(String userId, String msg, boolean unicast);

    /**
     * This callback is triggered when audio howling is detected.
     */
    void onAudioHowling();

    /**
     * This callback is executed when the local user uses the device for camera capture for the first time.
     */
    void onCameraReady();

    /**
     * This callback is executed when the local user uses the device for microphone capturing for the first time.
     */
    void onMicReady();

    /**
     * This callback is triggered when the audio device changes.
     * @param audioDevice The current using audio device, see {@link HiCloudRTCBase.AudioDevice}
     * @param availableDevices  All available audio device, see {@link HiCloudRTCBase.AudioDevice}
     */
    void onAudioDeviceChanged(HiCloudRTCBase.AudioDevice audioDevice, Set<HiCloudRTCBase.AudioDevice> availableDevices);

    /**
     * Log sink kept apart from the event handler, so logging can be hooked without implementing
     * every room event.
     */
    interface IHiCloudRTCLogCallback {
        /**
         * SDK 日志回调接口
         * @param tag 日志标签
         * @param level 日志等级
         * @param msg 日志消息内容
         */
        void onLog(String tag, HiCloudRTCBase.HiCloudRTCLogLevel level, String msg);
    }

    /**
     * Receives the frame object itself, whose fields are all public and assignable. Nothing in
     * this interface copies the frame or its buffer.
     */
    interface IHiCloudRTCVideoPostProcessCallback {
        void onVideoPostProcess(HiCloudRTCBase.HiCloudRTCVideoFrame videoFrame);
    }

    /**
     * Has an empty default body, the only one in this interface, so implementations that predate
     * it still compile without overriding it.
     */
    default void onLocalFrameAvailable() {

    }

    /**
     * A single user can deliver both a main stream and a substream. Rendering state must therefore
     * be keyed by user ID and stream type together, not by user ID alone.
     */
    interface IHiCloudRTCVideoRenderCallback {
        /**
         * The callback says that the user video data is ready to be rendered.
         * @param hiCloudUserId The user ID of stream be rendered
         * @param streamType The type of stream be rendered
         * @param videoFrame Rendering video stream data structure
         */
        void onRenderVideoFrame(String hiCloudUserId, HiCloudRTCBase.HiCloudRTCVideoStreamType streamType, HiCloudRTCBase.HiCloudRTCVideoFrame videoFrame);
    }

    /**
     * Both methods share HiCloudRTCAudioFrame. Only the remote callback carries a user ID, because
     * captured frames come from the local user.
     */
    interface IHiCloudRTCAudioFrameCallback {
        /**
         * 本地音频采集帧数据回调
         * @param audioFrame 本地音频采集帧数据
         */
        void onCapturedAudioFrame(HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame);


        /**
         * 接收到远端音频帧数据回调
         * @param audioFrame 远端音频帧数据
         * @param hiCloudUserId 远端用户 ID
         */
        void onPlayRemoteAudioFrame(HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame, String hiCloudUserId);
    }
}
