/*
 * Builds and tears down the local send pipeline, running capturer into a VideoSource (with a
 * HiCloudVideoProcessor attached) into a VideoTrack into an RtpSender, and an AudioSource into an
 * AudioTrack into an RtpSender, on a peer connection from the base class. Most public methods post
 * their work through streamThread so that state changes happen there. The exception is
 * startLocalPreview with a null view, which runs the setup on the caller's thread. The
 * videoStarted and audioStarted flags decide what stopping one kind of media does: the connection
 * is closed only when the other kind is not running. setVideoParameters must have run before
 * capture starts or an offer is made, since captureParameter and encodingParameters are read then.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.UUID;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;

/**
 * The LocalStream class is the local media stream or broadcast object that represents the audio and video captured by
 * the local device.
 *
 * @see org.webrtc.AudioSource
 * @see org.webrtc.VideoSource
 * @see EglBase
 *
 */
public class LocalStream extends BaseStream {

    /**
     * Appended to the stream id to form track ids, so stream "abc" gets video track "abcv0" and
     * audio track "abca0".
     */
    public static final String VIDEO_TRACK_ID = "v0";
    public static final String AUDIO_TRACK_ID = "a0";

    private final String TAG = "LocalStream";
    private AudioSource mAudioSource;
    private VideoSource mVideoSource;
    private HiCloudCapture mVideoCapturer;

    /**
     * Both senders belong to the current peer connection and are cleared whenever it is replaced
     * or closed.
     */
    private RtpSender mVideoSender;
    private RtpSender mAudioSender;

    private final Context context;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * These two flags tell each stop path whether the other medium still needs the connection.
     */
    private boolean videoStarted = false;
    private boolean audioStarted = false;

    private VideoSpatialParameter captureParameter;
    private List<VideoEncodingParameter> encodingParameters;

    /**
     * Created once per stream and attached to each new video source when a new capturer is
     * initialized.
     */
    private HiCloudVideoProcessor videoProcessor;

    private final boolean isMainStream;


    public interface LocalMediaCallback{
        void onLocalMediaStop(String streamId,boolean isVideo,boolean isMainStream,boolean isOnlyTrack);
        void onLocalMediaStart(String streamId,boolean isVideo,boolean isMainStream,boolean isOnlyTrack,@NonNull List<VideoEncodingParameter> encodingParameters);
    }

    private Context getContext(){
        return context;
    }

    @Override
    protected boolean isMainStream(){
        return isMainStream;
    }


    /**
     * Only stores the fetcher on the processor; it takes effect from the next captured frame.
     */
    public void setWaterMarkFetcher(HiCloudVideoProcessor.WaterMarkFetcher fetcher){
        videoProcessor.setWaterMark(fetcher);
    }

    LocalStream(Context context, HiCloudThreadHelper streamThread, PeerConnectionFactoryInterface peerConnectionFactoryInterface, boolean isMainStream, String streamId) {
        // A null id is replaced by a random UUID, so every stream ends up with a non-null id.
        super(streamThread, peerConnectionFactoryInterface, streamId == null ? UUID.randomUUID().toString() : streamId);
        this.context = context;
        this.isMainStream=isMainStream;
        this.videoProcessor=new HiCloudVideoProcessor(this.isMainStream);
    }
    /**
     * Configure video Encoding Parameter.
     */
    public void setVideoEncodeParameters() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                setVideoEncodeParametersInternal();
            }
        });
        // Audio bitrate limits are posted alongside the video ones, so one call configures both
        // senders.
        setAudioEncodeParameters();
    }

    public void setAudioEncodeParameters(){
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Arguments are in kbps, so 40 and 30 become 40000 and 30000 bps below.
                setAudioEncodeParametersInternal(40,30);
            }
        });
    }
    private void setAudioEncodeParametersInternal(Integer maxBitrateKbps,Integer minBitrateKbps){
        if (mAudioSender != null) {
            RtpParameters parameters = mAudioSender.getParameters();
            // An empty encodings list means negotiation has not produced encodings yet, so nothing
            // is changed.
            if (parameters.encodings.size() == 0) {
                HiCloudLog.w(TAG, "RtpParameters are not ready.");
                return;
            }
            // Every audio encoding receives the same limits; a null argument would clear the limit
            // on that side.
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                // Null value means no limit.
                HiCloudLog.d(TAG,"max audio bitrate:"+encoding.maxBitrateBps+",min audio bitrate:"+encoding.minBitrateBps);
                encoding.maxBitrateBps =
                        maxBitrateKbps == null ? null: maxBitrateKbps * 1000;
                encoding.minBitrateBps = minBitrateKbps == null ? null: minBitrateKbps * 1000;
            }
            // A rejected update is only logged, and the sender keeps its previous parameters.
            if (!mAudioSender.setParameters(parameters)) {
                HiCloudLog.e(TAG, "mAudioSender setParameters failed.");
            }
            HiCloudLog.d(
                    TAG, "Configured max audio bitrate to: " + maxBitrateKbps+",minBitrateKbps:"+minBitrateKbps);
        } else {
            HiCloudLog.d(TAG, "No mAudioSender");
        }
    }

    private void setVideoEncodeParametersInternal() {
        if (mVideoSender != null) {
            RtpParameters parameters = mVideoSender.getParameters();
            if (parameters.encodings.size() == 0) {
                HiCloudLog.w(TAG, "RtpParameters are not ready.");
                return;
            }
            // Encodings are paired with encodingParameters by index, so both lists must have the
            // same length. For example, three simulcast layers need three entries, and any
            // mismatch leaves every layer unchanged.
            if(parameters.encodings.size()==encodingParameters.size()) {
                HiCloudLog.d(TAG, "layer size: " + parameters.encodings.size());
                for (int i = 0; i < parameters.encodings.size(); i++) {
                    RtpParameters.Encoding encoding = parameters.encodings.get(i);
                    VideoEncodingParameter parameter = encodingParameters.get(i);
                    encoding.maxBitrateBps = parameter.maxBitrate;
                    encoding.minBitrateBps = parameter.minBitrate;
                    encoding.maxFramerate = parameter.videoParameter.fps;
                }

                if (!mVideoSender.setParameters(parameters)) {
                    HiCloudLog.e(TAG, "RtpSender.setParameters failed.");
                }
            }else{
                HiCloudLog.w(TAG,"wrong encoding parameter size: set to "+encodingParameters.size()+" ,system require:"+parameters.encodings.size());
            }
        } else {
            HiCloudLog.d(TAG, "No RtpSender");
        }
    }

    private void createVideoSourceInternal(HiCloudCapture capturer, EglBase rootEglBase, boolean start) {
        HiCloudLog.d(TAG, "createVideoSourceInternal:capturer:"+capturer+",start:"+start);
        if (capturer != null) {
            capturer.initCapture(localCapturer -> {
                // Computed before mVideoCapturer is reassigned below, so it compares the incoming
                // capturer with the previous one.
                boolean newCapture=mVideoCapturer!=capturer;
                if (surfaceTextureHelper == null) {
                    // The helper and the video source are created once and reused. The screencast
                    // flag therefore comes from whichever capturer first created the source.
                    surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                }
                if (mVideoSource == null) {
                    mVideoSource = peerConnectionFactoryInterface.createVideoSource(localCapturer.isScreencast());
                }
                // if mVideoCapturer is already inited, skip.
                if(newCapture) {
                    // Here is the logic to open local capturer for Android.
                    HiCloudLog.d(TAG,"new capture, reInit video capture ");
                    // The previous capturer is released before the new one is initialized against
                    // the same source observer.
                    stopCapture();
                    mVideoSource.setVideoProcessor(videoProcessor);
                    localCapturer.initialize(surfaceTextureHelper, getContext(), mVideoSource.getCapturerObserver());
                }
                if(start) {
                    // startCapture reads captureParameter, so setVideoParameters must have run
                    // first.
                    localCapturer.startCapture(captureParameter.width, captureParameter.height, captureParameter.fps);
                }
                mVideoCapturer = capturer;

                // The track is created once per stream; later capturers feed the same source, so
                // only the renderer is re-bound.
                if (mVideoTrack == null) {
                    mVideoTrack = peerConnectionFactoryInterface.createVideoTrack(getStreamId() + VIDEO_TRACK_ID, mVideoSource);
                    setVideoTrackInternal(mVideoTrack);

                    HiCloudLog.d(TAG, "localVideoTrack:" + mVideoTrack);
                } else {
                    bindVideoRenderToTrackInternal();
                }
                // With start false, the capturer and track are prepared but not attached to a
                // sender.
                if(start) {
                    bindVideoTrackToSender();
                }
            });
        }
    }

    private void createAudioSourceInternal(boolean start) {
        HiCloudLog.d(TAG, "createAudioSourceInternal start:" +start+" "+mAudioSource+" "+mAudioTrack+" "+mPc);
        // Source and track are reused if they already exist, so repeated calls do not create
        // duplicates.
        if (mAudioSource == null) {
            mAudioSource = peerConnectionFactoryInterface.createAudioSource();
        }
        if (mAudioTrack == null) {
            AudioTrack audioTrack =
                    peerConnectionFactoryInterface.createAudioTrack(getStreamId() + AUDIO_TRACK_ID, mAudioSource);
            setAudioTrackInternal(audioTrack);
        }
        // Attaching to a sender also creates the sender, and the connection if missing, through
        // createAudioSenderIfNeeded.
        if(start) {
            bindAudioTrackToSender();
        }
    }

    /**
     * Create a new PeerConnection for the local stream to make the connection.
     */
    @Override
    public void createPeerConnection() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Any old connection is released first; its senders are then nulled because they
                // cannot be used on the new one.
                releasePeerConnectionInternal();
                createPeerConnectionInternal();
                mVideoSender = null;
                mAudioSender = null;

                // Media that is already running is re-attached to fresh senders. Otherwise an
                // empty sender of that kind is still created on the new connection.
                if (videoStarted) {
                    bindVideoTrackToSender();
                } else {
                    createVideoSenderIfNeeded();
                }
                if (audioStarted) {
                    bindAudioTrackToSender();
                } else {
                    createAudioSenderIfNeeded();
                }
            }
        });
    }

    private void createVideoSenderIfNeeded() {
        HiCloudLog.d(TAG, "createVideoSenderIfNeeded mVideoSender:" + mVideoSender + ",mPc:" + mPc);
        // Unlike the audio path, this does nothing when there is no connection.
        if (mVideoSender == null && mPc != null) {
            mVideoSender = mPc.createSender("video", getStreamId());
        }
    }

    private void createAudioSenderIfNeeded() {
        HiCloudLog.d(TAG, "createAudioSenderIfNeeded mAudioSender:" + mAudioSender + ",mPc:" + mPc);
        // An audio sender request creates the connection if it is missing.
        if(mPc==null){
            createPeerConnectionInternal();
        }
        if (mAudioSender == null && mPc != null) {
            mAudioSender = mPc.createSender("audio", getStreamId());
            HiCloudLog.d(TAG, "createAudioSender successful");
        }
    }

    private void bindVideoTrackToSender() {
        HiCloudLog.d(TAG, "bindVideoTrackToSender mVideoTrack:" + mVideoTrack + ",mVideoSender:" + mVideoSender);
        createVideoSenderIfNeeded();
        if (mVideoTrack != null && mVideoSender != null) {
            // Passing false means the sender does not take ownership of the track, so the track is
            // still released by this class.
            mVideoSender.setTrack(mVideoTrack, false);
        }
    }

    private void bindAudioTrackToSender() {
        HiCloudLog.d(TAG, "bindAudioTrackToSender mAudioTrack:" + mAudioTrack + ",mAudioSender:" + mAudioSender);
        createAudioSenderIfNeeded();
        if (mAudioTrack != null && mAudioSender != null) {
            mAudioSender.setTrack(mAudioTrack, false);
        }
    }
    /**
     * Reset the maximum number of encoded layers.
     *
     * @param maxLayer The maximum number of encoded layers you expect to set.
     */
    public void setMaxEncodedLayer(int maxLayer) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mVideoSender != null) {
                    HiCloudLog.d(TAG, "setMaxEncodedLayer " + maxLayer);
                    mVideoSender.setMaxEncoderLayer(maxLayer);
                }
            }
        });
    }

    /**
     * Pause or resume the track of local stream.
     *
     * @param mute If true, pause the track.
     */
    public void muteLocalVideo(final boolean mute) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Muting only detaches the track from the sender. Capture and the track keep
                // running, so unmuting re-attaches the same track.
                if (mVideoTrack != null && mVideoSender != null) {
                    if (mute) {
                        HiCloudLog.d(TAG, "muteLocalVideo true");
                        mVideoSender.setTrack(null, false);
                    } else {
                        HiCloudLog.d(TAG, "muteLocalVideo false");
                        mVideoSender.setTrack(mVideoTrack, false);
                    }
                }
            }
        });
    }

    public void muteLocalAudio(final boolean mute){
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if(mAudioTrack!=null&&mAudioSender!=null){
                    if(mute){
                        mAudioSender.setTrack(null, false);
                    }else{
                        mAudioSender.setTrack(mAudioTrack, false);
                    }
                }
            }
        });
    }

    public void setVideoParameters(VideoSpatialParameter capParameter,List<VideoEncodingParameter> encParameter){
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Stored on the stream thread, so these values are visible to later posted work in
                // order.
                captureParameter=capParameter;
                encodingParameters=encParameter;
            }
        });
    }

    /**
     * Start a local preview.
     *  @param capturer    Use this method to render a local preview to "view".
     * @param view The view renderer for the local stream.
     * @param rootEglBase EGL base interface for SDKs that use Context.
     * @param callback  forward local stream event
     */
    public void startLocalPreview(HiCloudCapture capturer, View view, EglBase rootEglBase, LocalMediaCallback callback) {
        HiCloudLog.d(TAG, "startLocalPreview: " + this.getStreamId());
        // Without a view, setup runs immediately on the calling thread; with a view it runs after
        // bindView has finished.
        if(view==null){
            processMediaStream(capturer,rootEglBase,callback);
        }else{
            this.bindView(view, rootEglBase, new Runnable() {
                @Override
                public void run() {
                    // A close posted in the meantime sets mStreamClose, and the deferred setup is
                    // then skipped.
                    if (mStreamClose) {
                        return;
                    }
                    // Here is the logic to open local capturer for Android.
                    processMediaStream(capturer,rootEglBase,callback);
                }
            });
        }
    }

    private void processMediaStream(HiCloudCapture capturer, EglBase rootEglBase,LocalMediaCallback callback){
        HiCloudLog.d(TAG,"initMediaStream: videoStarted:"+videoStarted);
        // If the same capturer is already running, capture is only restarted with the current
        // parameters, and no start callback fires.
        if(videoStarted&&mVideoCapturer==capturer){
            // Same capturer already running: just restart capturing.
            mVideoCapturer.initCapture(localCapturer -> {
                localCapturer.startCapture(captureParameter.width, captureParameter.height, captureParameter.fps);

            });
        }else {
            createVideoSourceInternal(capturer, rootEglBase, true);
            if(!audioStarted){
                // Audio source and track are prepared without a sender, so a later startLocalAudio
                // only has to bind them.
                createAudioSourceInternal(false);
            }
            videoStarted = true;
            HiCloudLog.d(TAG, "startLocalPreview: done");
            if (null!=callback){
                // The last flag is true when video is the only running medium, and it is computed
                // before any audio start.
                callback.onLocalMediaStart(getStreamId(), true,isMainStream,!audioStarted,encodingParameters);
            }
        }
    }
    /**
     * Stop the local preview.
     * For example, to release the renderer when you stop rendering a view.
     * @param callback  forward local stream event
     *
     */
    public void stopLocalPreview(LocalMediaCallback callback) {
        HiCloudLog.d(TAG, "stopLocalPreview");
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                HiCloudLog.d(TAG, "stopLocalPreview, videoStarted:" + videoStarted + ",streamId:" + getStreamId());
                if (videoStarted) {
                    // The track is detached from the sender before the capturer, source and track
                    // are released.
                    if (mVideoSender != null) {
                        mVideoSender.setTrack(null, false);
                    }
                    releaseLocalVideoInternal();
                    releaseVideoTrackInternal();
                    releaseRender();
                    // The connection is closed only if audio is not using it.
                    if (!audioStarted) {
                        closeStreamConnectionInternal();
                    }
                    videoStarted = false;
                    HiCloudLog.d(TAG, "stopLocalPreview done");
                    if (null!=callback){
                        callback.onLocalMediaStop(getStreamId(), true,isMainStream,!audioStarted);
                    }
                }
            }
        });
    }

    public void startLocalAudio( LocalMediaCallback callback, HiCloudCapture capture, EglBase rootEglBase) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (!audioStarted) {
                    HiCloudLog.d(TAG, "startLocalAudio on thread");
                    if(!videoStarted){
                        // Without running video, the capturer and video track are prepared with
                        // start false. Capture is not started and the track is not bound to a
                        // sender.
                        createVideoSourceInternal(capture, rootEglBase, false);
                    }
                    createAudioSourceInternal(true);
                    audioStarted = true;
                    HiCloudLog.d(TAG, "startLocalAudio done:"+mAudioSource+" "+mAudioTrack+" "+mPc);
                    if (null!=callback){
                        callback.onLocalMediaStart(getStreamId(), false,isMainStream,!videoStarted,encodingParameters);
                    }
                }
            }
        });
    }

    public void stopLocalAudio(LocalMediaCallback callback) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (audioStarted) {
                    if (mAudioSender != null) {
                        mAudioSender.setTrack(null, false);
                    }
                    releaseLocalAudioInternal();
                    releaseAudioTrackInternal();
                    // Mirrors stopLocalPreview: the connection stays open while video is running.
                    if(!videoStarted){
                        closeStreamConnectionInternal();
                    }
                    audioStarted = false;
                    HiCloudLog.d(TAG, "stopLocalAudio:"+mAudioSource+" "+mAudioTrack+" "+mPc);
                    if (null!=callback){
                        callback.onLocalMediaStop(getStreamId(), false,isMainStream,!videoStarted);
                    }
                }

            }
        });
    }

    private void stopCapture(){
        if (mVideoCapturer != null) {
            mVideoCapturer.releaseCapture();
            // Clearing the field makes the next createVideoSourceInternal treat any capturer as
            // new and initialize it.
            mVideoCapturer = null;
        }
    }

    private void releaseLocalVideoInternal() {

        stopCapture();

        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    private void releaseLocalAudioInternal() {
        HiCloudLog.d(TAG,"releaseLocalAudioInternal");
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
    }

    @Override
    public void createOffer() {
        // The layer count comes from encodingParameters, so setVideoParameters must have run
        // before an offer.
        createOffer(false, false, encodingParameters.size());
    }

    /**
     * Close the local stream and release resources.
     */
    @Override
    public void close() {
        HiCloudLog.d(TAG, "Close local stream");
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Set first so that pending preview setups posted through bindView bail out.
                mStreamClose = true;
                releaseLocalVideoInternal();
                releaseLocalAudioInternal();
                closeStreamConnectionInternal();
            }
        });
    }

    private void closeStreamConnectionInternal() {
        HiCloudLog.d(TAG, "closeStreamConnectionInternal");
        releaseRender();
        closeStreamInternal();
        // Senders are dropped with the connection, so later binds create new ones on whatever
        // connection exists then.
        mVideoSender = null;
        mAudioSender = null;
    }

    @Override
    protected boolean isLocalStream() {
        return true;
    }
}
