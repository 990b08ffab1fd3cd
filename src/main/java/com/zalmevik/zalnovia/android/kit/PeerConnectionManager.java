/*
 * Owns the WebRTC peer connection factory and the set of local and remote streams for an Android
 * client, and moves most public calls onto one worker thread. Each public method posts a task to
 * peerConnectionThread. That task looks up a stream in mStreamList by id or by the main/screen
 * flag, creates the stream when needed, and forwards the call to it. Settings from setParameters
 * and the setEnableAudio methods are stored in fields and read later: when a stream is created,
 * when the factory is first built, or when an audio source is made. The factory is built lazily
 * under the instance lock, through the factory interface this class implements, and dispose tears
 * down streams, factory and EGL context in that order.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.WaterMark;
import com.zalmevik.zalnovia.android.kit.engine.audio.JavaAudioDeviceModule;
import com.zalmevik.zalnovia.android.kit.engine.vdec.DefaultVideoDecoderFactory;
import com.zalmevik.zalnovia.android.kit.engine.vdec.H264Utils;
import com.zalmevik.zalnovia.android.kit.engine.vdec.SimulcastVideoEncoderFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Each stream receives this manager both as its factory, for peer connections, sources and tracks,
 * and as the watermark source for its video processing. Watermark slot 0 serves the main stream
 * and slot 1 the screen stream.
 */
public class PeerConnectionManager implements HiCloudVideoProcessor.WaterMarkFetcher,
        PeerConnectionFactoryInterface {
    /**
     * Each field-trial string ends with a slash, so they can be appended one after another into
     * the single Name/Value/ sequence built in getPeerConnectionFactoryInternalLocked. The FlexFEC
     * string switches on two trials at once.
     */
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03" + "-Advertised" + "/Enabled/" + "WebRTC-FlexFEC-03" + "/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String ENABLESPSPPSIDR = "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
    /**
     * Appended only when agcEnable is false at the moment the factory is built. The trial it names
     * is the one that gets enabled.
     */
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    /**
     * Constraint keys filled in by createAudioSource. Echo cancellation, gain control and noise
     * suppression go into the mandatory set; high-pass and EFB go into the optional set.
     */
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_EFB_CONTROL_CONSTRAINT = "googEfbControl";
    /**
     * Defaults for camera capture and for the single fallback encoding layer. 1280x720 at 15 fps
     * with these bitrates is also the reference from which screen-share bitrates are scaled.
     */
    public static final int DefaultVideoWIDTH = 1280;
    public static final int DefaultVideoHeight = 720;
    public static final int DefaultFrameRate = 15;
    public static final int DefaultEncodeFps = 15;
    public static final int DefaultMinBitRate = 1000000;
    public static final int DefaultMaxBitRate = 2000000;
    private final String TAG = "PeerConnectionManager";
    /**
     * Built on first use by getPeerConnectionFactoryInternalLocked and cleared by
     * releasePeerConnectionFactory; both hold the instance lock.
     */
    private PeerConnectionFactory factory;
    /**
     * Holds every local and remote stream, and every access synchronizes on the list itself.
     * findOrCreateLocalStream adds at most one local stream per main/screen flag. Local streams
     * stay in the list after closeStream.
     */
    @NonNull
    private final List<BaseStream> mStreamList = new ArrayList<>();
    // 流与pc相关的操作都投递到HiCloudThreadHelper线程中执行
    @NonNull
    final HiCloudThreadHelper peerConnectionThread;
    @NonNull
    private final Context appContext;
    /**
     * Handed to each RTCConfiguration when a peer connection is created, so a new list affects
     * only connections created afterwards.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private final JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback;
    private final JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback;
    /**
     * Assigned when the factory is built and null before that. Until then, mic mute and the
     * custom-audio calls find null and do nothing.
     */
    private JavaAudioDeviceModule adm;
    /**
     * Indexed by stream slot, 0 for main and 1 for screen. setWaterMark pads it with null entries.
     */
    @NonNull
    private final List<WaterMark> mWaterMarkList = new ArrayList<>();
    private int audioSource = 7; // MediaRecorder.AudioSource.VOICE_COMMUNICATION
    /**
     * Stays -1 until setParameters supplies a positive rate. It is passed to the audio device
     * module when the factory is built.
     */
    private int audioInputSampleRate = -1;
    private int videoCaptureWidth = DefaultVideoWIDTH;
    private int videoCaptureHeight = DefaultVideoHeight;
    private int videoCaptureFps = DefaultFrameRate;
    private int screenCaptureWidth = DefaultVideoWIDTH;
    private int screenCaptureHeight = DefaultVideoHeight;
    private int screenCaptureFps = DefaultFrameRate;
    /**
     * Camera encoding layers from setParameters. When empty, getVideoEncodingLayerParameter falls
     * back to one default layer.
     */
    private List<VideoEncodingParameter> videoEncodingParameters = new ArrayList<>();
    private String preferredVideoCodec = null;
    private String preferredAudioCodec = null;
    /**
     * The hardware, x264 and FlexFEC flags are read once, when the factory is built, so they only
     * take effect if set before that.
     */
    private boolean videoHwEncoderEnable = false;
    private boolean videoHwDecoderEnable = false;
    private boolean videoX264EncoderEnable = false;
    private boolean flexFecEnable = false;
    /**
     * Audio processing flags. createAudioSource reads them each time a source is made, and
     * agcEnable also decides a field trial at factory creation.
     */
    private boolean agcEnable = true;
    private boolean aecEnable = true;
    private boolean nsEnable = true;
    private boolean efbControlEnable = true;
    /**
     * When non-null, it receives a copy of every captured PCM buffer; onAudioFrame checks it per
     * frame.
     */
    public HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback audioFrameCallback = null;

    /**
     * Creates the worker thread helper that every posted task runs on. The factory is not built
     * here.
     */
    PeerConnectionManager(Context appContext, JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback,
            JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback) {
        this.appContext = appContext;
        this.audioRecordErrorCallback = audioRecordErrorCallback;
        this.audioTrackErrorCallback = audioTrackErrorCallback;
        peerConnectionThread = new HiCloudThreadHelper("PeerConnectionManager");
    }

    /**
     * Runs as a posted task, so it follows any work already queued. Streams close first, then the
     * factory that created their connections is disposed, then the EGL context shared by renderers
     * and codec factories is released. The thread is told to quit last, from inside its own task.
     */
    public void dispose() {
        peerConnectionThread.postRunnable(() -> {
            closeInternal();
            releasePeerConnectionFactory();
            rootEglBase.release();
            peerConnectionThread.quitRunnableThread();
        });
    }

    /**
     * Uses the same lock as factory creation, so the getters never see a factory mid-dispose. A
     * second call finds factory null and does nothing. The tracer is stopped here because
     * initialization enabled the internal tracer.
     */
    private void releasePeerConnectionFactory() {
        synchronized (this) {
            if (factory != null) {
                HiCloudLog.d(TAG, "PeerConnectionFactory dispose");
                factory.dispose();
                factory = null;
                HiCloudLog.d(TAG, "Close PeerConnectionFactory done.");
                PeerConnectionFactory.stopInternalTracingCapture();
                PeerConnectionFactory.shutdownInternalTracer();
            }
        }
    }

    /**
     * Stores the reference as given; it is read when the next peer connection is created.
     */
    public void setIceServers(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public interface Callback {
        void onStatus(int kcpStatusCode);
    }

    /**
     * An unknown stream id is logged as a null stream and otherwise ignored.
     */
    public void setRemoteDescription(String streamId, String sdp) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            HiCloudLog.d(TAG, "setRemoteDescription:stream:" + stream);
            if (stream != null) {
                stream.setRemoteDescription(sdp);
            }
        });
    }

    /**
     * A remote stream is closed and removed, so a later startRemotePreview with the same id builds
     * a new one. A local stream is only closed.
     */
    public void closeStream(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.close();
                // local stream is kept in the list for reuse
                if (!stream.isLocalStream()) {
                    synchronized (mStreamList) {
                        mStreamList.remove(stream);
                    }
                }
            }
        });
    }

    /**
     * Runs on the worker thread, so tasks posted after it see the new values. A null dictionary
     * changes nothing, and each key that is absent or out of range keeps the current value.
     * Capture, encoding and codec values are handed to a stream when it is created. Audio source,
     * sample rate and the hardware, x264 and FlexFEC flags matter only to a factory not yet built.
     */
    public void setParameters(HiCloudRTCParameters dictionary, Callback callback) {
        peerConnectionThread.postRunnable(() -> {
            if (dictionary != null) {
                if (dictionary.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_SAMPLERATE) != null) {
                    int sampleRate = dictionary.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_SAMPLERATE);
                    // Zero or negative rates are logged and ignored, keeping -1 or the last good
                    // rate.
                    if (sampleRate > 0) {
                        audioInputSampleRate = sampleRate;
                    } else {
                        HiCloudLog.d(TAG, "wrong audio capture sampleRate setting:" + sampleRate);
                    }
                }

                if (dictionary.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_SOURCE) != null) {
                    int audioSource = dictionary.getIntegerParamters().get(HiCloudRTCParameters.KEY_AUDIO_SOURCE);
                    // Accepts 0 through 10; any other value keeps the current source.
                    if (audioSource >= 0 && audioSource <= 10) {
                        this.audioSource = audioSource;
                    } else {
                        HiCloudLog.d(TAG, "wrong audio capture source setting:" + audioSource);
                    }
                }

                if (dictionary.getStringParamters().get(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION) != null) {
                    String cameraSetting = dictionary.getStringParamters().get(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION);
                    try {
                        // Splits on the first uppercase X, so "640X480" gives 640 and 480.
                        // "640x480" has no uppercase X, so indexOf returns -1, substring(0, -1)
                        // throws StringIndexOutOfBoundsException, and the old size stays.
                        int width = Integer.parseInt(cameraSetting.substring(0, cameraSetting.indexOf("X")));
                        int height = Integer.parseInt(cameraSetting.substring(cameraSetting.indexOf("X") + 1));
                        if (width > 0 && height > 0) {
                            videoCaptureWidth = width;
                            videoCaptureHeight = height;
                        }
                    } catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
                        HiCloudLog.w(TAG, "wrong video capture resolution setting");
                    }
                }

                if (dictionary.getStringParamters().get(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION) != null) {
                    String screenCaptureSetting = dictionary.getStringParamters().get(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION);
                    HiCloudLog.d(TAG, "screen capture setting:" + screenCaptureSetting);
                    try {
                        // The class [x|X] matches x, X or a literal bar, and find() allows text
                        // around the match. For example, "1920x1080@30fps" yields 1920, 1080 and
                        // 30.
                        String regularExpressionForLevel = "(\\d+)[x|X](\\d+)@(\\d+)fps"; // eg：1280x720@15fps 分辨率x帧率
                        Pattern p = Pattern.compile(regularExpressionForLevel);
                        Matcher m = p.matcher(screenCaptureSetting);
                        if (m.find()) {
                            int screenWidth = Integer.parseInt(m.group(1));
                            int screenHeight = Integer.parseInt(m.group(2));
                            int fps = Integer.parseInt(m.group(3));
                            // All three values must be positive; otherwise they are only logged.
                            if (screenWidth > 0 && screenHeight > 0 && fps > 0) {
                                screenCaptureWidth = screenWidth;
                                screenCaptureHeight = screenHeight;
                                screenCaptureFps = fps;
                            }
                            HiCloudLog.d(TAG, "screen capture width:" + screenWidth + "x" + screenHeight + "@" + fps);
                        } else {
                            HiCloudLog.w(TAG, "wrong screen capture setting format, please use string like this: 1280x720@15fps");
                        }
                    } catch (NumberFormatException nfe) {
                        HiCloudLog.w(TAG, "wrong screen capture resolution setting");
                    }
                }

                // Changes only the camera capture fps. The encoding fps of each layer comes from
                // the layer array.
                if (dictionary.getIntegerParamters().get(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE) != null) {
                    int fps = dictionary.getIntegerParamters().get(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE);
                    if (fps > 0) {
                        videoCaptureFps = fps;
                    } else {
                        HiCloudLog.d(TAG, "wrong video capture fps setting:" + fps);
                    }
                }

                // 编码参数设置
                parseVideoEncodingLayerParameter(dictionary);
                // codec type
                String audioCodecSetting = dictionary.getStringParamters().get(HiCloudRTCParameters.KEY_AUDIO_CODEC_TYPE);
                // A missing or empty codec name keeps the previous choice. While a codec stays
                // null, streams get no preference.
                if (!TextUtils.isEmpty(audioCodecSetting)) {
                    preferredAudioCodec = audioCodecSetting;
                }
                String videoCodecSetting = dictionary.getStringParamters().get(HiCloudRTCParameters.KEY_VIDEO_CODEC_TYPE);
                if (!TextUtils.isEmpty(videoCodecSetting)) {
                    preferredVideoCodec = videoCodecSetting;
                }

                // feature config
                Boolean flexfecEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_FLEXFEC_ENABLED);
                // Boolean keys come back null when absent, so only keys that are present overwrite
                // the current flags.
                if (flexfecEnable != null) {
                    flexFecEnable = flexfecEnable;
                }
                Boolean agcEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL);
                if (agcEnable != null) {
                    this.agcEnable = agcEnable;
                }
                Boolean aecEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER);
                if (aecEnable != null) {
                    this.aecEnable = aecEnable;
                }
                Boolean nsEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR);
                if (nsEnable != null) {
                    this.nsEnable = nsEnable;
                }
                Boolean efbControlEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_EFB_CONTROL);
                if (efbControlEnable != null) {
                    this.efbControlEnable = efbControlEnable;
                }
                // soft/hardware
                Boolean videoHwEncoderEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_HW_ENCODEC_ENABLED);
                if (videoHwEncoderEnable != null) {
                    this.videoHwEncoderEnable = videoHwEncoderEnable;
                }
                Boolean videoHwDecoderEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_HW_DECODEC_ENABLED);
                if (videoHwDecoderEnable != null) {
                    this.videoHwDecoderEnable = videoHwDecoderEnable;
                }
                Boolean videoX264EncoderEnable = dictionary.getBoolParamters().get(HiCloudRTCParameters.KEY_ENCODEC_X264_ENABLED);
                if (videoX264EncoderEnable != null) {
                    this.videoX264EncoderEnable = videoX264EncoderEnable;
                }
            }
        });
    }

    /**
     * Reads the flat int array in groups of five and keeps each group whose values are all
     * positive. For example, [1280,720,15,800000,1500000, 640,360,0,300000,600000] keeps only the
     * first layer, because the second has fps 0. A null array, an empty array or a length that is
     * not a multiple of five adds nothing. The stored list is replaced only when at least one
     * layer survives, so rejected input never empties it.
     */
    private void parseVideoEncodingLayerParameter(HiCloudRTCParameters dictionary) {
        // 每层5个值: 宽 高 帧率 最小码率 最大码率
        List<VideoEncodingParameter> parameters = new ArrayList<>();
        int[] videoParameters = dictionary.getArrayParameters().get(HiCloudRTCParameters.KEY_VIDEO_ENCODING_PARAMETER);
        int encodingParametersSizePerLayer = 5;
        if (videoParameters != null && videoParameters.length % encodingParametersSizePerLayer == 0) {
            int size = videoParameters.length;
            for (int i = 0; i < size; i += encodingParametersSizePerLayer) {
                boolean isEncodingValid = true;
                // 每一个值都必须大于 0
                for (int j = 0; j < encodingParametersSizePerLayer; j++) {
                    // One non-positive value drops only that layer; later layers are still
                    // checked.
                    if (videoParameters[i + j] <= 0) {
                        isEncodingValid = false;
                        HiCloudLog.d(TAG, "encoding para error:" + videoParameters[i + j] + " index:" + (i + j));
                        break;
                    }
                }
                if (isEncodingValid) {
                    VideoEncodingParameter encodeParameter = VideoEncodingParameter.builder();
                    encodeParameter.videoParameter.width = videoParameters[i];
                    encodeParameter.videoParameter.height = videoParameters[i + 1];
                    encodeParameter.videoParameter.fps = videoParameters[i + 2];
                    encodeParameter.minBitrate = videoParameters[i + 3];
                    encodeParameter.maxBitrate = videoParameters[i + 4];
                    HiCloudLog.d(TAG, "encoding para " + encodeParameter.videoParameter.width + ":" + encodeParameter.videoParameter.height + ":" + encodeParameter.videoParameter.fps
                            + ":" + encodeParameter.minBitrate + ":" + encodeParameter.maxBitrate);
                    parameters.add(encodeParameter);
                }
            }
        }
        // Clears and refills the existing list object, which getVideoEncodingLayerParameter copies
        // from.
        if (!parameters.isEmpty()) {
            videoEncodingParameters.clear();
            videoEncodingParameters.addAll(parameters);
        }
    }

    private int getInputSampleRate() {
        return audioInputSampleRate;
    }

    /**
     * Closes and removes every stream, local ones included, but keeps the factory, EGL context and
     * thread for later use.
     */
    public void close() {
        peerConnectionThread.postRunnable(this::closeInternal);
    }

    /**
     * One EGL context, created with the manager and shared by local preview, remote rendering and
     * both codec factories. Only dispose releases it.
     */
    private final EglBase rootEglBase = EglBase.create();

    /**
     * The lookup uses only the main flag, so repeated calls reuse the same local stream. A new one
     * is created with a null id.
     */
    public void startLocalPreview(HiCloudCapture capture, View localRender, BaseStreamEvents streamEvent, LocalStream.LocalMediaCallback callback, boolean isMainStream) {
        HiCloudLog.d(TAG, "startLocalPreview isMain:" + isMainStream);
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findOrCreateLocalStream(isMainStream, null);
            if (stream != null) {
                stream.setEvents(streamEvent);
                stream.startLocalPreview(capture, localRender, rootEglBase, callback);
            }
        });
    }

    /**
     * @param isMainStream true: 摄像头采集参数, false: 屏幕采集参数
     */
    private VideoSpatialParameter getVideoCaptureParameter(boolean isMainStream) {
        // Returns a new object on each call, filled from the camera or screen fields.
        VideoSpatialParameter pVideoParameter = new VideoSpatialParameter();
        if (isMainStream) {
            pVideoParameter.width = videoCaptureWidth;
            pVideoParameter.height = videoCaptureHeight;
            pVideoParameter.fps = videoCaptureFps;
        } else {
            pVideoParameter.width = screenCaptureWidth;
            pVideoParameter.height = screenCaptureHeight;
            pVideoParameter.fps = screenCaptureFps;
        }
        return pVideoParameter;
    }

    /**
     * Screen streams always get one layer sized to the screen capture settings. Camera streams get
     * the configured layers, or one default 1280x720 layer at DefaultEncodeFps. The returned list
     * is new on each call, but its camera entries are the same objects held in
     * videoEncodingParameters.
     */
    public List<VideoEncodingParameter> getVideoEncodingLayerParameter(boolean isMainStream) {
        HiCloudLog.d(TAG, "getVideoEncodingLayerParameter:" + isMainStream);
        List<VideoEncodingParameter> encodeParameterList = new ArrayList<>();
        if (!isMainStream) {
            VideoEncodingParameter encodeParameter = VideoEncodingParameter.builder();
            encodeParameter.videoParameter.width = screenCaptureWidth;
            encodeParameter.videoParameter.height = screenCaptureHeight;
            encodeParameter.videoParameter.fps = screenCaptureFps;
            // screen capture encode param: 分辨率, 帧率对应码率限制
            encodeParameter.minBitrate = (int) (screenCaptureWidth * (long) DefaultMinBitRate * screenCaptureHeight * screenCaptureFps / DefaultVideoWIDTH / DefaultVideoHeight / DefaultFrameRate);
            encodeParameter.maxBitrate = (int) (screenCaptureWidth * (long) DefaultMaxBitRate * screenCaptureHeight * screenCaptureFps / DefaultVideoWIDTH / DefaultVideoHeight / DefaultFrameRate);
            encodeParameterList.add(encodeParameter);
            HiCloudLog.d(TAG, "getVideoEncodingLayerParameter:" + screenCaptureWidth + "x" + screenCaptureHeight + "@" + screenCaptureFps);
        } else {
            // camera输入
            if (videoEncodingParameters.isEmpty()) {
                VideoEncodingParameter encodeParameter = VideoEncodingParameter.builder();
                encodeParameter.videoParameter.width = DefaultVideoWIDTH;
                encodeParameter.videoParameter.height = DefaultVideoHeight;
                // Default lower encode fps: 15f
                encodeParameter.videoParameter.fps = DefaultEncodeFps;
                encodeParameter.minBitrate = DefaultMinBitRate;
                encodeParameter.maxBitrate = DefaultMaxBitRate;
                encodeParameterList.add(encodeParameter);
            } else {
                encodeParameterList.addAll(videoEncodingParameters);
            }
        }
        for (int i = 0; i < encodeParameterList.size(); i++) {
            VideoEncodingParameter encodeParameter = encodeParameterList.get(i);
            HiCloudLog.d(TAG, "encoding para " + encodeParameter.videoParameter.width + ":" + encodeParameter.videoParameter.height + ":" + encodeParameter.videoParameter.fps
                    + ":" + encodeParameter.minBitrate + ":" + encodeParameter.maxBitrate);
        }
        return encodeParameterList;
    }

    /**
     * @param audio true: 获取音频编码格式, false: 获取视频编码格式
     * @return 通过setParameters设置的编码格式, 未设置时为null
     */
    private String getCodecType(boolean audio) {
        if (audio)
            return preferredAudioCodec;
        else
            return preferredVideoCodec;
    }

    /**
     * Acts on the local stream for the flag; with no such stream it does nothing.
     */
    public void setLocalViewMode(boolean isMainStream, RendererCommon.ScalingType type) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.setViewMode(type);
            }
        });
    }

    /**
     * Looks up any stream with this id, local or remote.
     */
    public void setViewMode(String streamId, RendererCommon.ScalingType type) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setViewMode(type);
            }
        });
    }

    public void setLocalViewMirror(boolean isMainStream, boolean mirror) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.setViewMirror(mirror);
            }
        });
    }

    public void setViewMirror(String streamId, boolean mirror) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setViewMirror(mirror);
            }
        });
    }

    /**
     * Does nothing if no local stream exists for the flag. The stream stays in the list either
     * way.
     */
    public void stopLocalPreview(LocalStream.LocalMediaCallback callback, boolean isMainStream) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(isMainStream);
            if (stream != null) {
                stream.stopLocalPreview(callback);
            }
        });
    }

    /**
     * findOrCreateRemoteStream always returns a stream, so there is no null check. An unknown id
     * creates a remote stream that is bound to the view before any connection exists.
     */
    public void startRemotePreview(boolean isMainStream, String streamId, View renderView, Runnable vsizeencb) {
        peerConnectionThread.postRunnable(() -> {
            RemoteStream stream = findOrCreateRemoteStream(isMainStream, streamId);
            stream.bindView(renderView, rootEglBase, vsizeencb);
        });
    }

    /**
     * Only disables video on the stream; the stream stays in the list.
     */
    public void stopRemotePreview(String streamId) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setVideoEnabled(false);
            }
        });
    }

    /**
     * Uses the same lookup as muteLocalVideo; either method works on any stream with that id.
     */
    public void muteRemoteVideo(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setVideoEnabled(!mute);
            }
        });
    }

    /**
     * Audio always goes through the main local stream, which is created with a null id if none
     * exists. Even start=false creates that stream before stopping audio on it.
     */
    public void startLocalAudio(boolean start, HiCloudCapture capture, LocalStream.LocalMediaCallback callback) {
        // local stream is unique
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findOrCreateLocalStream(true, null);
            if (stream != null) {
                if (start) {
                    stream.startLocalAudio(callback, capture, rootEglBase);
                } else {
                    stream.stopLocalAudio(callback);
                }
            }
        });
    }

    public void muteLocalVideo(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setVideoEnabled(!mute);
            }
        });
    }

    /**
     * Matches only a local stream by id; a remote id is logged and ignored.
     */
    public void setMaxEncodedLayer(String streamId, int maxLayer) {
        peerConnectionThread.postRunnable(() -> {
            LocalStream stream = findLocalStream(streamId);
            if (stream == null) {
                HiCloudLog.d(TAG, "setMaxEncodedLayer not find stream");
                return;
            }
            stream.setMaxEncodedLayer(maxLayer);
        });
    }

    /**
     * The enabled state is the inverse of mute. Uses the same lookup as muteRemoteAudio, so either
     * method works on any stream with that id.
     */
    public void muteLocalAudio(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setAudioEnabled(!mute);
            }
        });
    }

    public void muteRemoteAudio(String streamId, boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.setAudioEnabled(!mute);
            }
        });
    }

    /**
     * Builds the watermark on the worker thread and stores it at streamIndex, padding with null.
     * For example, index 1 on an empty list gives [null, mark]. fetchWaterMarkedFrame reads index
     * 0 for the main stream and 1 for the screen stream. A negative index makes set throw inside
     * the task.
     */
    public void setWaterMark(int streamIndex, Bitmap origin, float relativeX, float relativeY, float watermarkScaleWidth, float watermarkScaleHeight) {
        peerConnectionThread.postRunnable(() -> {
            WaterMark waterMark = new WaterMark();
            waterMark.setWaterMark(origin, relativeX, relativeY, watermarkScaleWidth, watermarkScaleHeight);
            // Add LayerIndex in range
            while (mWaterMarkList.size() <= streamIndex) {
                mWaterMarkList.add(null);
            }
            mWaterMarkList.set(streamIndex, waterMark);
        });
    }

    public void enableCustomAudioCapture(boolean enable) {
        peerConnectionThread.postRunnable(() -> {
            // Copies the field into a local so the null check and the call use the same module.
            // Before the factory exists, the request is dropped.
            JavaAudioDeviceModule adm = this.adm;
            if (adm != null) {
                adm.enableCustomAudioCapture(enable);
            }
        });
    }

    public void sendCustomAudioData(HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame) {
        peerConnectionThread.postRunnable(() -> {
            JavaAudioDeviceModule adm = this.adm;
            if (adm != null) {
                adm.sendCustomAudioData(audioFrame);
            }
        });
    }

    /**
     * createAudioSource reads the flag, so it applies to audio sources made after this task runs.
     */
    public void setEnableAudioAGC(boolean enableAGC) {
        peerConnectionThread.postRunnable(() -> {
            agcEnable = enableAGC;
        });
    }

    public void setEnableAudioAEC(boolean enableAEC) {
        peerConnectionThread.postRunnable(() -> {
            aecEnable = enableAEC;
        });
    }

    public void setEnableAudioNS(boolean enableNS) {
        peerConnectionThread.postRunnable(() -> {
            nsEnable = enableNS;
        });
    }

    public void setEnableAudioEFB(boolean enableEFB) {
        peerConnectionThread.postRunnable(() -> {
            efbControlEnable = enableEFB;
        });
    }

    /**
     * Reads the field on the caller's thread, so it may not yet reflect a setEnableAudioEFB task
     * still queued.
     */
    public boolean isEnableAudioEFB() {
        return efbControlEnable;
    }

    /**
     * The stream fills the report on the worker thread; for an unknown id the report is not
     * touched.
     */
    public void getStats(String streamId, HiCloudRTCStatsReport report) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.getStatistics(report);
            }
        });
    }

    public void getSimpleAudioStats(String streamId, HiCloudRTCStatsReport report) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream = findStreamByStreamId(streamId);
            if (stream != null) {
                stream.getSimpleAudioStats(report);
            }
        });
    }

    /**
     * Unlike most methods here, it runs on the caller's thread instead of being posted; the list
     * lookup still holds the list lock.
     */
    public void setVideoEncodeParameters(String streamId) {
        // only local stream
        LocalStream stream = findLocalStream(streamId);
        if (stream != null) {
            stream.setVideoEncodeParameters();
        }
    }

    /**
     * Closes every stream while holding the list lock, then empties the list, so local streams are
     * recreated on next use.
     */
    private void closeInternal() {
        HiCloudLog.d(TAG, "Closing all stream.");
        synchronized (mStreamList) {
            for (BaseStream stream : mStreamList) {
                stream.close();
            }
            mStreamList.clear();
        }
        HiCloudLog.d(TAG, "Close all stream done.");
    }

    /**
     * Returns the first local stream whose main flag matches, or null.
     */
    private LocalStream findLocalStream(boolean isMainStream) {
        LocalStream localStream = null;
        synchronized (mStreamList) {
            for (BaseStream stream : mStreamList) {
                if (stream.isLocalStream() && stream.isMainStream() == isMainStream) {
                    localStream = (LocalStream) stream;
                    return localStream;
                }
            }
        }
        return localStream;
    }

    /**
     * streamId must be non-null, since equals is called on it.
     */
    private LocalStream findLocalStream(String streamId) {
        // 持有同一把锁, 保证单线程操作mStreamList
        synchronized (mStreamList) {
            for (BaseStream stream : mStreamList) {
                if (stream.isLocalStream() && streamId.equals(stream.getStreamId())) {
                    return (LocalStream) stream;
                }
            }
        }
        return null;
    }

    /**
     * @param isMainStream true: 主流(摄像头), false: 屏幕共享流
     */
    private LocalStream findOrCreateLocalStream(boolean isMainStream, String streamId) {
        // Matches by main flag only, so streamId is used only when a new stream is built. The new
        // stream gets this manager as its factory and watermark source, the current capture size,
        // the encoding layers for its kind and the preferred codecs. All of this happens under the
        // list lock, so two tasks cannot add two local streams for one flag.
        LocalStream localStream = null;
        synchronized (mStreamList) {
            for (BaseStream stream : mStreamList) {
                if (stream.isLocalStream() && stream.isMainStream() == isMainStream) {
                    localStream = (LocalStream) stream;
                    break;
                }
            }
            if (localStream == null) {
                localStream = new LocalStream(appContext, peerConnectionThread, this, isMainStream, streamId);
                localStream.setWaterMarkFetcher(this);
                // video param
                localStream.setVideoParameters(getVideoCaptureParameter(isMainStream), getVideoEncodingLayerParameter(isMainStream));
                // 编码格式
                localStream.setParameters(getCodecType(true), getCodecType(false));
                mStreamList.add(localStream);
                HiCloudLog.d(TAG, "create a new LocalStream");
            }
        }
        return localStream;
    }

    /**
     * Matches non-local streams by id. A miss creates one with the preferred codecs and adds it to
     * the list, so the result is never null.
     */
    private RemoteStream findOrCreateRemoteStream(boolean isMainStream, String streamId) {
        RemoteStream remoteStream = null;
        synchronized (mStreamList) {
            for (BaseStream stream : mStreamList) {
                if (stream.getStreamId().equals(streamId) && !stream.isLocalStream()) {
                    remoteStream = (RemoteStream) stream;
                    break;
                }
            }
            if (remoteStream == null) {
                remoteStream = new RemoteStream(peerConnectionThread, this, isMainStream, streamId);
                remoteStream.setParameters(getCodecType(true), getCodecType(false));
                mStreamList.add(remoteStream);
            }
        }
        return remoteStream;
    }

    /**
     * Returns the first stream of either kind with this id; callers treat null as unknown and skip
     * the call.
     */
    private BaseStream findStreamByStreamId(String streamId) {
        synchronized (mStreamList) {
            for (BaseStream stream : mStreamList) {
                if (stream.getStreamId().equals(streamId)) {
                    return stream;
                }
            }
        }
        return null;
    }

    private String findStreamId(BaseStream stream) {
        synchronized (mStreamList) {
            for (BaseStream s : mStreamList) {
                if (s == stream) {
                    return s.getStreamId();
                }
            }
        }
        return null;
    }

    /**
     * Indices past the end, and slots that were padded but never set, give null.
     */
    private WaterMark findWaterMarkByIndex(int streamIndex) {
        if (streamIndex < mWaterMarkList.size()) {
            return mWaterMarkList.get(streamIndex);
        }
        return null;
    }

    /**
     * Builds the factory once and returns the same instance afterwards. Field trials, hardware and
     * x264 flags, audio source and sample rate are read only here, so later changes do not reach
     * an existing factory. The encoder factory is sized by the current number of camera layers:
     * three configured layers give 3, none give 1. initialize runs before the builder creates the
     * factory.
     */
    private synchronized PeerConnectionFactory getPeerConnectionFactoryInternalLocked() {
        if (factory == null) {
            // With both flags off, the string holds just the Intel VP8 and SPS/PPS/IDR trials.
            // FlexFEC and the AGC-related trial are appended only when their flags call for them.
            String fieldTrials = "";
            fieldTrials += VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL;
            fieldTrials += ENABLESPSPPSIDR;
            if (flexFecEnable) {
                fieldTrials += VIDEO_FLEXFEC_FIELDTRIAL;
                HiCloudLog.d(TAG, "Enable FlexFEC field trial.");
            }
            if (!agcEnable) {
                fieldTrials += DISABLE_WEBRTC_AGC_FIELDTRIAL;
                HiCloudLog.d(TAG, "Disable WebRTC AGC field trial.");
            }

            PeerConnectionFactory.InitializationOptions initializationOptions =
                    PeerConnectionFactory.InitializationOptions.builder(appContext)
                            .setFieldTrials(fieldTrials).setEnableInternalTracer(true)
                            .setNativeLibraryName("hicloud_sdk_android")
                            .setInjectableLogger(HiCloudLog.sharedInstance(), Logging.Severity.LS_VERBOSE).createInitializationOptions();
            PeerConnectionFactory.initialize(initializationOptions);

            SimulcastVideoEncoderFactory encoderFactory =
                    new SimulcastVideoEncoderFactory(rootEglBase.getEglBaseContext(), getVideoEncodingLayerParameter(true).size(), videoHwEncoderEnable, DefaultEncodeFps);
            DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext(), videoHwDecoderEnable);
            // Kept in adm for mic mute, custom capture and the hardware checks in
            // createAudioSource.
            adm = createJavaAudioDevice();
            // 默认不使能x264
            H264Utils.enableRtcUseX264(videoX264EncoderEnable);
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // 忽略回环网络接口
            options.networkIgnoreMask = 1 << 4; //PeerConnectionFactory.Options.ADAPTER_TYPE_LOOPBACK;
            options.disableEncryption = false;
            factory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(adm).setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory();

            HiCloudLog.d(TAG, "Peer connection factory created.");
            adm.release();
        }
        return factory;
    }

    /**
     * Turns off the hardware echo canceler and noise suppressor in the builder and forwards each
     * recorded buffer to onAudioFrame. The two error callbacks are the ones given to the
     * constructor.
     */
    private JavaAudioDeviceModule createJavaAudioDevice() {
        HiCloudLog.d(TAG, "createJavaAudioDevice audioSource:" + audioSource);
        return JavaAudioDeviceModule.builder(appContext).setAudioSource(audioSource) // 默认VoIP模式
                .setInputSampleRate(getInputSampleRate()).setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                    @Override
                    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
                        onAudioFrame(audioSamples);
                    }
                }).setUseHardwareAcousticEchoCanceler(false).setUseHardwareNoiseSuppressor(false)
                .setAudioRecordErrorCallback(audioRecordErrorCallback).setAudioTrackErrorCallback(audioTrackErrorCallback).createAudioDeviceModule();
    }

    /**
     * Local streams are found by main flag and remote ones by id. Either way the events are set
     * before the connection is created, and the offer is requested right after, in the same task.
     */
    public void createPeerConnection(String streamId, boolean isMainStream, boolean isLocalStream, BaseStreamEvents connectionEvent) {
        peerConnectionThread.postRunnable(() -> {
            BaseStream stream;
            if (isLocalStream) {
                stream = findOrCreateLocalStream(isMainStream, streamId);
            } else {
                stream = findOrCreateRemoteStream(isMainStream, streamId);
            }
            if (stream != null) {
                stream.setEvents(connectionEvent);
                stream.createPeerConnection();
                stream.createOffer();
            }
        });
    }

    /**
     * Slot 0 serves the main stream and slot 1 the screen stream; returns null when no watermark
     * was set for that slot.
     */
    @Override
    public WaterMark fetchWaterMarkedFrame(boolean isMainStream) {
        return findWaterMarkByIndex(isMainStream ? 0 : 1);
    }

    /**
     * Called with a stream's observer, and may build the factory on first use. The configuration
     * uses Plan B SDP, one bundled transport with RTCP multiplexed, continuous ICE gathering and
     * no CPU-overuse adaptation. The ICE servers are whatever setIceServers last stored.
     */
    @Override
    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        // Create peer connection.
        final PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use EC Certificate with default parameters
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.enableDtlsSrtp = false;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B;
        rtcConfig.enableCpuOveruseDetection = false;
        // This lock is the same monitor as the synchronized getter, which Java lets the thread
        // re-enter.
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createPeerConnection(rtcConfig, observer);
        }
    }

    @Override
    public VideoSource createVideoSource(boolean isScreencast) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createVideoSource(isScreencast);
        }
    }

    @Override
    public VideoTrack createVideoTrack(String id, VideoSource source) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createVideoTrack(id, source);
        }
    }

    /**
     * Gets the factory first, so adm exists before its hardware flags are queried. Each flag is
     * read at this call. Echo cancellation is true only when aecEnable is set and adm reports no
     * hardware canceler, and noise suppression follows the same rule. Gain control copies
     * agcEnable. High-pass is always requested as optional true, and EFB as optional true or
     * false.
     */
    @Override
    public AudioSource createAudioSource() {
        MediaConstraints audioConstraints = new MediaConstraints();
        PeerConnectionFactory peerConnectionFactory = getPeerConnectionFactoryInternalLocked();
        if (aecEnable && (!aecEnable || !adm.isUseHardwareEchoCanceler())) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
        }
        if (agcEnable) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
        }
        if (nsEnable && (!nsEnable || !adm.isUseHardwareNoiseSuppressor())) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        } else {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        if (efbControlEnable) {
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "true"));
        } else {
            audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "false"));
        }
        synchronized (this) {
            return peerConnectionFactory.createAudioSource(audioConstraints);
        }
    }

    @Override
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createAudioTrack(id, source);
        }
    }

    @Override
    public MediaStream createMediaStream(String id) {
        synchronized (this) {
            return getPeerConnectionFactoryInternalLocked().createLocalMediaStream(id);
        }
    }

    /**
     * A plain field write with no thread hop; onAudioFrame reads the field on whatever thread
     * delivers samples.
     */
    public void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback) {
        audioFrameCallback = callback;
    }

    /**
     * Copies only when a callback is set, and hands it a PCM frame with timestamp 0 built from the
     * module's rate, channel count and sample size.
     */
    private void onAudioFrame(JavaAudioDeviceModule.AudioSamples audioSamples) {
        byte[] pcmBuffer = null;
        if (audioFrameCallback != null) {
            // manual copy buffer
            ByteBuffer dataBuffer = audioSamples.getData();
            // Sized to the buffer's capacity and filled from index 0, so the whole buffer is
            // copied whatever its position, and the callback gets its own array. The rewind goes
            // through Buffer so the call binds to the Buffer method rather than the ByteBuffer
            // override that older runtimes lack.
            pcmBuffer = new byte[dataBuffer.capacity()];
            ((Buffer) dataBuffer).position(0);
            dataBuffer.get(pcmBuffer);

            HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame = new HiCloudRTCBase.HiCloudRTCAudioFrame(HiCloudRTCBase.HiCloudRTCAudioFrameFormat.HiCloudRTCAudioFrameFormat_PCM, pcmBuffer, pcmBuffer.length, audioSamples.getSampleRate(), audioSamples.getChannelCount(), audioSamples.bytesPerSample(), 0L);
            audioFrameCallback.onCapturedAudioFrame(audioFrame);
        }
    }

    // 获取efb control快速切换检测结果
    public boolean getEfbControlResult() {
        // Both EFB methods build the factory on the caller's thread if it does not exist yet.
        return getPeerConnectionFactoryInternalLocked().getEfbControlDetectResult();
    }

    // 重置control fast switch detecting state.
    public void resetEfbControlState() {
        getPeerConnectionFactoryInternalLocked().resetEfbControlState();
    }

    /**
     * Runs on the caller's thread; an unknown id reports NEW.
     */
    public PeerConnection.PeerConnectionState PeerConnectionState(String streamId) {
        BaseStream stream = findStreamByStreamId(streamId);
        if (stream != null) {
            return stream.getPcState();
        }
        return PeerConnection.PeerConnectionState.NEW;
    }

    /**
     * A direct lookup on the caller's thread, so stream creations still queued on the worker are
     * not visible yet.
     */
    public boolean streamExist(String streamId) {
        BaseStream stream = findStreamByStreamId(streamId);
        return stream != null;
    }

    /**
     * Looks up the stream by the old id and passes newUid to it; an unknown id does nothing.
     */
    public void resetStreamId(String uid, String newUid) {
        BaseStream stream = findStreamByStreamId(uid);
        if (stream == null) {
            return;
        }
        stream.setPcStreamId(newUid);
    }

    /**
     * Posted like the other device calls; before the factory exists, adm is null and the request
     * is dropped.
     */
    public void setMicMute(boolean mute) {
        peerConnectionThread.postRunnable(() -> {
            JavaAudioDeviceModule adm = this.adm;
            if (adm != null) {
                adm.setMicrophoneMute(mute);
            }
        });
    }
}
