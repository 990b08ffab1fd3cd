/*
 * Wraps one WebRTC peer connection, its audio and video tracks and an optional render view, and
 * reports connection, ICE, SDP and rendering events to a BaseStreamEvents listener. Most public
 * methods post their work to streamThread, view changes are posted to the main looper, and both
 * paths lock the instance while touching mRender. A connection is built by createPeerConnection,
 * then createOffer, whose SDPObserver rewrites the SDP, hands it to the listener and applies it
 * locally. setRemoteDescription then applies the answer. Callbacks compare their own connection
 * with mPc so that events from a replaced connection are dropped, and mStreamClose turns pending
 * work into no-ops once close is called.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public abstract class BaseStream {
    private final String TAG = "BaseStream";
    @NonNull
    protected final HiCloudThreadHelper streamThread;
    @NonNull
    protected final PeerConnectionFactoryInterface peerConnectionFactoryInterface;
    /**
     * Identifier passed back with every listener event so the listener can tell streams apart; it
     * starts as the constructor's uniqueID and can be replaced later.
     */
    private String pcStreamId = "";

    public void setPcStreamId(String newId) {
        HiCloudLog.d(TAG, "setsid:" + pcStreamId + " to " + newId + " " + this);
        pcStreamId = newId;
    }

    /**
     * The preferences are stored on the stream thread so that they are in place before any
     * later-posted offer or answer is rewritten by sdpCodec; a null for both leaves SDP untouched.
     */
    public void setParameters(final String preferAudioCodecs, final String preferVideoCodecs) {
        streamThread.postRunnable(Looper.myLooper(),
                () -> {
                    preferredAudioCodec = preferAudioCodecs;
                    preferredVideoCodec = preferVideoCodecs;
                });
    }

    public String getStreamId() {
        return pcStreamId;
    }
    /**
     * Last signaling state seen from the connection, updated on the stream thread; onSetSuccess
     * reads it to decide whether queued candidates may be sent.
     */
    private PeerConnection.SignalingState signalingState = PeerConnection.SignalingState.CLOSED;
    private String preferredAudioCodec;
    private String preferredVideoCodec;
    /**
     * Replaced on every createOffer so it is bound to the connection current at that time;
     * setRemoteDescription reuses the same observer for the answer.
     */
    private SDPObserver sdpObserver;
    protected PeerConnection mPc;

    private SDPObserver getSdpObserver() {
        return sdpObserver;
    }

    protected BaseStreamEvents events;

    protected AudioTrack mAudioTrack;
    /**
     * Candidates held until the signaling state is STABLE, then handed to the listener in
     * onSetSuccess and cleared; it is also cleared whenever the connection is released or rebuilt.
     */
    private final List<IceCandidate> queuedIceCandidate = new ArrayList<>();
    protected VideoTrack mVideoTrack;
    /**
     * Receiver of the remote video track, kept so setVideoEnabled can turn the incoming stream on
     * or off at the receiver as well as at the track.
     */
    RtpReceiver mVideoReceiver = null;

    /**
     * Main-thread handler used for every change to the render view, since view init, release,
     * scaling and mirroring are done on the UI thread.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    private View mRender;

    BaseStream(@NonNull HiCloudThreadHelper streamThread, @NonNull PeerConnectionFactoryInterface peerConnectionFactoryInterface,
               String uniqueID) {
        this.streamThread = streamThread;
        this.peerConnectionFactoryInterface = peerConnectionFactoryInterface;
        pcStreamId=uniqueID;
        HiCloudLog.d(TAG, "new stream " + pcStreamId + " " + this + "");
    }

    public void setEvents(BaseStreamEvents e) {
        events = e;
    }


    /**
     * Binding runs in two hops: the view is initialised on the main thread, then the sink is
     * attached and video enabled on the stream thread, where the track lives. runOnBind is posted
     * after that task.
     */
    public void bindView(View render, EglBase flowEglBase, Runnable runOnBind) {
        HiCloudLog.d(TAG, "bindView:" + render + " sid:" + pcStreamId + " " + this);
        uiHandler.post(() -> {
            synchronized (this) {
                HiCloudLog.d(TAG, "mRender op bind:" + mRender);
                // Binding the same view again skips re-initialisation, but the track is still
                // re-attached and video re-enabled below.
                if (mRender != render) {
                    // Resetting the start time here makes onFirstFrameRendered report the delay
                    // from binding to the first frame, for example bind at 1000 ms and first frame
                    // at 1350 ms gives 350.
                    beginTime = System.currentTimeMillis();
                    if (render instanceof HiCloudSurfaceView) {
                        ((HiCloudSurfaceView) render).init(flowEglBase.getEglBaseContext(), rendererEvents);
                        ((HiCloudSurfaceView) render).clearImage(44.f / 255, 48.f / 255, 55.f / 255, 0);
                    }
                    if (render instanceof HiCloudTextureView) {
                        ((HiCloudTextureView) render).init(flowEglBase.getEglBaseContext(), rendererEvents);
                    }
                    mRender = render;
                }
            }
            // Skipped once the stream is closed, so a bind that races with close does not attach
            // the sink to a track being torn down.
            streamThread.postRunnable(
                    () -> {
                        if (mStreamClose) {
                            return;
                        }
                        bindVideoRenderToTrackInternal();
                        setVideoEnabled(true);
                    });
            if (runOnBind != null) {
                streamThread.postRunnable(runOnBind);
            }
            HiCloudLog.d(TAG, "bindView:" + render + " done");
        });
    }

    /**
     * Runs on the main thread under the same lock as bindView, so a release posted after a bind
     * releases the view that bind installed.
     */
    public void releaseRender() {
        uiHandler.post(() -> {
            synchronized (this) {
                HiCloudLog.d(TAG, "mRender op release:" + mRender);
                if (mRender != null) {
                    if (mRender instanceof HiCloudSurfaceView) {
                        ((HiCloudSurfaceView) mRender).release();
                    }
                    if (mRender instanceof HiCloudTextureView) {
                        ((HiCloudTextureView) mRender).release();
                    }
                    mRender = null;
                }
            }
        });
    }

    /**
     * The ICE timeout is cancelled before the connection is disposed so a pending check cannot
     * mark a later connection FAILED or report a timeout for it.
     */
    protected void releasePeerConnectionInternal() {
        streamThread.removeCallback(iceCheckRunnable);
        if (mPc != null) {
            mPc.dispose();
            mPc = null;
        }
    }

    protected void releaseVideoTrackInternal() {
        if (mVideoTrack != null) {
            mVideoTrack.dispose();
            mVideoTrack = null;
        }
    }

    protected void releaseAudioTrackInternal() {
        if (mAudioTrack != null) {
            mAudioTrack.dispose();
            mAudioTrack = null;
        }
    }

    /**
     * Unlike the release helpers, the tracks are only dropped here, not disposed; the pending
     * offer retry is removed first so it cannot create an offer on a released connection.
     */
    protected void closeStreamInternal() {
        HiCloudLog.d(TAG, "Close stream internal " + pcStreamId + " " + this);
        try {
            streamThread.removeCallback(createOfferRunnable);
            releasePeerConnectionInternal();
            mVideoTrack = null;
            mAudioTrack = null;
            queuedIceCandidate.clear();
        } catch (IllegalStateException e) {
            //catch this might thrown from other.
        }
    }

    /**
     * The callback is invoked only if a connection exists when the posted task runs; with no
     * connection or a null callback nothing is reported.
     */
    public void getStatistics(final RTCStatsCollectorCallback callback) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mPc != null && callback != null) {
                    mPc.getStats(callback);
                }
            }
        });
    }

    /**
     * Same posting and null rules as getStatistics, but asks the connection for its audio-only
     * statistics.
     */
    public void getSimpleAudioStats(final RTCStatsCollectorCallback callback) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mPc != null && callback != null) {
                    mPc.getSimpleAudioStats(callback);
                }
            }
        });
    }


    protected abstract boolean isLocalStream();

    protected abstract boolean isMainStream();

    /**
     * Rebuilding always starts from a released connection and empty track, receiver and candidate
     * state, so callbacks from the old connection fail their pc == mPc checks.
     */
    public void createPeerConnection() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                releasePeerConnectionInternal();
                mVideoTrack = null;
                mAudioTrack = null;
                mVideoReceiver = null;
                queuedIceCandidate.clear();
                createPeerConnectionInternal();
            }
        });

    }

    /**
     * Called on the stream thread; it does nothing if a connection already exists, apart from
     * resetting the start time used for first-packet delays.
     */
    protected void createPeerConnectionInternal() {
        // Uptime base for onReceiverFirstVideoPacket and onReceiverFirstAudioPacket: created at
        // 5000 ms with the first video packet at 5800 ms reports 800.
        mConnectionStartTime = SystemClock.uptimeMillis();
        if (mPc == null) {
            PCObserver observer = new PCObserver();
            mPc = peerConnectionFactoryInterface.createPeerConnection(observer);
            // The observer learns its own connection only after the factory returns, and uses it
            // to ignore tracks delivered for a connection that has since been replaced.
            observer.pc = mPc;
            signalingState = mPc.signalingState();
        }
    }

    /**
     * The flag is set on the caller's thread before teardown is posted, so tasks already queued on
     * the stream thread see it and return early.
     */
    public void close() {
        HiCloudLog.d(TAG, "Close stream");
        mStreamClose = true;
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // releaseRender posts again to the main thread, so the view is released after this
                // task while the connection is released right away.
                releaseRender();
                closeStreamInternal();
            }
        });
    }

    /**
     * Ignored after close; if no audio track has been delivered yet the request is dropped rather
     * than remembered.
     */
    public void setAudioEnabled(final boolean enable) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mStreamClose) {
                    return;
                }
                if (mAudioTrack != null) {
                    mAudioTrack.setEnabled(enable);
                }
            }
        });
    }

    /**
     * Nothing in this class resets the flag, so every posted task that checks it stays a no-op
     * after close.
     */
    protected boolean mStreamClose = false;

    /**
     * Disabling stops the receiver stream, disables the track and pauses the view; enabling
     * restores the first two and turns off frame-rate reduction in the view. Missing parts are
     * skipped.
     */
    public void setVideoEnabled(final boolean enable) {
        HiCloudLog.d(TAG, "setVideoEnabled " + enable);
        streamThread.postRunnable(
                Looper.myLooper(),
                new Runnable() {
                    @Override
                    public void run() {
                        if (mStreamClose) {
                            return;
                        }
                        // Only set for remote video delivered through onAddTrack, so this step
                        // does nothing for a stream without a video receiver.
                        if (mVideoReceiver != null) {
                            mVideoReceiver.enableStream(enable);
                        }
                        if (mVideoTrack != null) {
                            mVideoTrack.setEnabled(enable);
                        }
                        if (mRender != null) {
                            if (enable) {
                                if (mRender instanceof HiCloudSurfaceView) {
                                    ((HiCloudSurfaceView) mRender).disableFpsReduction();
                                }
                                if (mRender instanceof HiCloudTextureView) {
                                    ((HiCloudTextureView) mRender).disableFpsReduction();
                                }
                            } else {
                                if (mRender instanceof HiCloudSurfaceView) {
                                    ((HiCloudSurfaceView) mRender).pauseVideo();
                                }
                                if (mRender instanceof HiCloudTextureView) {
                                    ((HiCloudTextureView) mRender).pauseVideo();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Setting a track also attaches the current view to it, so whichever of bindView and
     * onAddTrack comes second completes the link.
     */
    public void setVideoTrackInternal(VideoTrack videoTrack) {
        HiCloudLog.d(TAG, "bindVideoRenderToTrackInternal");
        mVideoTrack = videoTrack;
        bindVideoRenderToTrackInternal();
    }

    /**
     * Attaching needs both a view and a track; the lock keeps mRender from changing on the main
     * thread during the check.
     */
    protected void bindVideoRenderToTrackInternal() {
        HiCloudLog.d(TAG, "bindVideoRenderToTrackInternal: video track " + mVideoTrack + ",mRender:" + mRender);
        synchronized (this) {
            if (mRender != null && mVideoTrack != null) {
                // Only views that implement VideoSink receive frames; other views are kept but get
                // no frames.
                if (mRender instanceof VideoSink) {
                    mVideoTrack.addSink((VideoSink) mRender);
                }
            }
        }
    }

    private long mConnectionStartTime;
    private PeerConnection.PeerConnectionState pcState = PeerConnection.PeerConnectionState.NEW;

    /**
     * Once candidates have been removed the stream reports FAILED whatever the connection says,
     * until createOffer clears the flag.
     */
    public PeerConnection.PeerConnectionState getPcState() {
        if (removeLocalcand) {
            return PeerConnection.PeerConnectionState.FAILED;
        }
        return pcState;
    }

    public void setAudioTrackInternal(AudioTrack audioTrack) {
        mAudioTrack = audioTrack;
    }

    /**
     * Null tracks and types other than audio and video are ignored.
     */
    public void setTrack(MediaStreamTrack track) {
        if (track != null) {
            if (track instanceof VideoTrack) {
                setVideoTrackInternal((VideoTrack) track);
            } else if (track instanceof AudioTrack) {
                setAudioTrackInternal((AudioTrack) track);
            }
        }
    }


    /**
     * Applies to the view bound when the main-thread task runs; with no view the mode is not
     * stored.
     */
    public void setViewMode(RendererCommon.ScalingType vmode) {
        uiHandler.post(() -> {
            synchronized (this) {
                if (mRender != null) {
                    if (mRender instanceof HiCloudSurfaceView) {
                        ((HiCloudSurfaceView) mRender).setScalingType(vmode);
                    }
                    if (mRender instanceof HiCloudTextureView) {
                        ((HiCloudTextureView) mRender).setScalingType(vmode);
                    }
                }
            }
        });
    }

    public void setViewMirror(boolean ismirror) {
        uiHandler.post(() -> {
            synchronized (this) {
                if (mRender != null) {
                    if (mRender instanceof HiCloudSurfaceView) {
                        ((HiCloudSurfaceView) mRender).setMirror(ismirror);
                    }
                    if (mRender instanceof HiCloudTextureView) {
                        ((HiCloudTextureView) mRender).setMirror(ismirror);
                    }
                }
            }
        });
    }

    /**
     * Both media kinds are offered with no simulcast layers; the state reset happens on the
     * caller's thread, before the posted offer runs.
     */
    public void createOffer() {
        createOffer(true, true, 0);
        pcState = PeerConnection.PeerConnectionState.NEW;
        removeLocalcand = false;
    }

    /**
     * A layerCount of 0 or less leaves the simulcast constraint out; 3, for example, adds
     * googNumSimulcastLayers=3.
     */
    protected void createOffer(boolean receiveAudioEnabled, boolean receiveVideoEnabled, int layerCount) {
        HiCloudLog.d(TAG, "create offer " + pcStreamId + " " + this + " v:" + receiveVideoEnabled + " a:" + receiveAudioEnabled);
        streamThread.postRunnable(
                Looper.myLooper(),
                new Runnable() {
                    @Override
                    public void run() {
                        if (mStreamClose) {
                            return;
                        }
                        MediaConstraints constraints = new MediaConstraints();
                        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(receiveAudioEnabled)));
                        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(receiveVideoEnabled)));
                        // ice_restart is always requested, so each offer, including retries from
                        // createOfferRunnable, asks for fresh ICE credentials.
                        constraints.mandatory.add(new MediaConstraints.KeyValuePair("ice_restart", String.valueOf(true)));
                        if (layerCount > 0) {
                            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNumSimulcastLayers", String.valueOf(layerCount)));
                        }
                        HiCloudLog.d(TAG, "create offer with layer:" + layerCount);
                        if (mPc != null) {
                            // A new observer per offer ties the created description to this
                            // connection; if the connection is replaced before the SDP arrives,
                            // onCreateSuccess drops it.
                            sdpObserver = new SDPObserver(mPc);
                            mPc.createOffer(getSdpObserver(), constraints);
                        }

                    }
                });

    }

    /**
     * Stopping the offer retry first means an answer ends the 6-second re-offer loop before the
     * answer is applied.
     */
    public void setRemoteDescription(final String sdp) {
        streamThread.removeCallback(createOfferRunnable);
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
                    @Override
                    public void run() {
                        if (mStreamClose) {
                            return;
                        }
                        // The remote SDP is always treated as an answer to this stream's offer,
                        // and the same codec preferences are applied to it as to the local offer.
                        SessionDescription answerSdp = new SessionDescription(
                                SessionDescription.Type.ANSWER,
                                sdpCodec(sdp, preferredAudioCodec, preferredVideoCodec));
                        if (mPc != null) {
                            mPc.setRemoteDescription(getSdpObserver(), answerSdp);
                            HiCloudLog.d(TAG, "setRemoteDescription:" + answerSdp.toString());
                        }
                    }
                });
    }

    /**
     * Returns the SDP unchanged when neither preference is set; otherwise Utils.sdpCodec rewrites
     * it with whichever preferences are non-null.
     */
    private String sdpCodec(String backupSdp, String preferredAudioCodec, String preferredVideoCodec) {
        if (preferredAudioCodec == null && preferredVideoCodec == null) {
            return backupSdp;
        }
        return Utils.sdpCodec(backupSdp, preferredAudioCodec, preferredVideoCodec);
    }

    /**
     * Receives connection callbacks; connection-state changes are handled on the calling thread,
     * while ICE, signaling and track events are posted to the stream thread before use.
     */
    private class PCObserver implements PeerConnection.Observer {
        // The connection this observer was created for.
        private PeerConnection pc;

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            // pcState is updated even after close, so getPcState keeps reflecting the real
            // connection until it is released.
            pcState = newState;
            HiCloudLog.d(TAG, "PeerConnectionState: " + newState + " for " + pcStreamId);
            if (mStreamClose) {
                return;
            }
            // CONNECTED, FAILED and CLOSED are forwarded to the listener; DISCONNECTED is only
            // logged.
            if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                events.onConnected(pcStreamId);
            } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
            } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                HiCloudLog.e(TAG, "DTLS connection failed.");
                if (events != null) {
                    events.onPeerConnectionError(pcStreamId, isLocalStream(), isMainStream());
                }
            } else if (newState == PeerConnection.PeerConnectionState.CLOSED) {
                if (events != null) {
                    events.onPeerConnectionClosed(pcStreamId);
                }
            }
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            HiCloudLog.d(TAG, "IceGatheringState: " + newState + " for " + pcStreamId);
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            HiCloudLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        /**
         * Posting the update keeps signalingState written on the same thread that reads it in
         * onSetSuccess.
         */
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            streamThread.postRunnable(() -> {
                HiCloudLog.d(TAG, "SignalingState: " + newState + ",isLocal:" + isLocalStream() + ",isMain:" + isMainStream());
                signalingState = newState;
            });
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    HiCloudLog.d(TAG, "IceConnectionState: " + newState + ",isLocal:" + isLocalStream() + ",isMain:" + isMainStream() + ",pcStreamId:" + pcStreamId);
                    if (mStreamClose) {
                        return;
                    }
                    // Reaching CONNECTED cancels the pending ICE timeout so iceCheckRunnable does
                    // not report a failure for a connection that succeeded.
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onIceConnected(pcStreamId);
                        streamThread.removeCallback(iceCheckRunnable);
                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        events.onIceDisconnected(pcStreamId);
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        HiCloudLog.e(TAG, "ICE connection failed.");
                    }
                }
            });
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mStreamClose) {
                        return;
                    }
                    HiCloudLog.d(TAG, "onIceCandidate: " + pcStreamId + ",state:" + signalingState);
                    if (events != null) {
                        events.onIceCandidate(candidate, pcStreamId);
                    }
                }
            });
        }

        /**
         * Besides forwarding the removal, this sets removeLocalcand, which makes getPcState return
         * FAILED from then on.
         */
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mStreamClose) {
                        return;
                    }
                    HiCloudLog.e(TAG, "onIceCandidatesRemoved: " + pcStreamId);
                    events.onIceCandidatesRemoved(pcStreamId, candidates);
                    removeLocalcand = true;
                }
            });
        }

        @Override
        public void onAddStream(MediaStream stream) {
            HiCloudLog.w(TAG, "onAddStream: remote = " + !isLocalStream() + ",video tracks:" + stream.videoTracks.size());
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            HiCloudLog.w(TAG, "onRemoveStream");
        }

        /**
         * Remote data channels are observed only for logging; text messages are decoded as UTF-8
         * and logged, binary messages are dropped.
         */
        @Override
        public void onDataChannel(final DataChannel dc) {
            HiCloudLog.d(TAG, "New Data channel " + dc.label());

            dc.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long previousAmount) {
                    HiCloudLog.d(TAG, "Data channel buffered amount changed: " + dc.label() + ": " + dc.state());
                }

                @Override
                public void onStateChange() {
                    HiCloudLog.d(TAG, "Data channel state changed: " + dc.label() + ": " + dc.state());
                }

                @Override
                public void onMessage(final DataChannel.Buffer buffer) {
                    if (buffer.binary) {
                        HiCloudLog.d(TAG, "Received binary msg over " + dc);
                        return;
                    }
                    ByteBuffer data = buffer.data;
                    // The array is sized by the buffer's capacity, so the whole backing buffer is
                    // read from its current position.
                    final byte[] bytes = new byte[data.capacity()];
                    data.get(bytes);
                    String strData = new String(bytes, Charset.forName("UTF-8"));
                    HiCloudLog.d(TAG, "Got msg: " + strData + " over " + dc);
                }
            });
        }

        /**
         * Each receiver gets a first-packet observer for timing, and its track is installed on the
         * stream thread only if this observer's connection is still the current one.
         */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            HiCloudLog.i(TAG, "onAddTrack:" + receiver + ",mediaStreams:" + mediaStreams.length);
            if (receiver != null) {
                receiver.SetObserver(new RtpReceiver.Observer() {
                    @Override
                    public void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType) {
                        switch (mediaType) {
                            case MEDIA_TYPE_VIDEO:
                                if (events != null) {
                                    // Delay is measured from createPeerConnectionInternal, not
                                    // from bindView, so it covers connection setup and media
                                    // arrival but not rendering.
                                    events.onReceiverFirstVideoPacket(pcStreamId, SystemClock.uptimeMillis() - mConnectionStartTime);
                                }
                                break;
                            case MEDIA_TYPE_AUDIO:
                                if (events != null) {
                                    events.onReceiverFirstAudioPacket(pcStreamId, SystemClock.uptimeMillis() - mConnectionStartTime);
                                }
                                break;
                        }
                    }
                });

                MediaStreamTrack track = receiver.track();
                HiCloudLog.d(TAG, "track:" + track);
                streamThread.postRunnable(() -> {
                    // Tracks from a replaced connection or a closed stream are discarded so they
                    // never overwrite the current tracks.
                    if (mStreamClose || pc != mPc) {
                        return;
                    }
                    if (null != track) {
                        setTrack(track);
                    }
                    // Only a video receiver is remembered; audio receivers are not kept.
                    if (track instanceof VideoTrack) {
                        mVideoReceiver = receiver;
                    }
                });
            }
        }

        @Override
        public void onRenegotiationNeeded() {

        }
    }

    /**
     * Completes the offer and answer flow for one connection: it rewrites and applies the local
     * offer, then on each successful set flushes queued candidates and starts the ICE timeout.
     */
    private class SDPObserver implements SdpObserver {
        @NonNull
        private final PeerConnection pc;

        SDPObserver(@NonNull PeerConnection pc) {
            this.pc = pc;
        }

        // Implementation detail: observe sdp successfully created and request to send the offer.
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Processing happens on the stream thread so that codec preferences, mPc and the
            // listener are read on the thread that changes them.
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mStreamClose) {
                        return;
                    }
                    String sdpDescription = origSdp.description;
                    // Codec preferences are applied first and the SSRC adjustment in
                    // Utils.resizeSsrc second, and the listener receives the rewritten
                    // description, not the one the connection produced.
                    sdpDescription = sdpCodec(sdpDescription, preferredAudioCodec, preferredVideoCodec);
                    String resiped = Utils.resizeSsrc(sdpDescription);
                    final SessionDescription resizedDesc =
                            new SessionDescription(origSdp.type, resiped);
                    // An offer created for a connection that has since been replaced is neither
                    // reported nor applied.
                    if ((pc == mPc)) {
                        HiCloudLog.d(TAG, "Set local SDP from " + resizedDesc.type + ",sdp:" + resizedDesc.description.length() + ",mPc:" + mPc);
                        if (events != null) {
                            // The listener is told before the description is set locally; renego
                            // tells it whether the offer came from createOfferRunnable.
                            events.onLocalDescription(pcStreamId, resizedDesc, renego);
                        }
                        mPc.setLocalDescription(SDPObserver.this, resizedDesc);
                    }
                }
            });
        }

        /**
         * Called after both the local offer and the remote answer are applied, so the timeout
         * below is rescheduled after each.
         */
        @Override
        public void onSetSuccess() {
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mStreamClose) {
                        return;
                    }
                    HiCloudLog.d(TAG, "onSetSuccess:" + pcStreamId);
                    if ((pc == mPc)) {
                        // Queued candidates go out only in STABLE, which is reached after the
                        // answer is applied; in any other state they stay queued.
                        if (signalingState == PeerConnection.SignalingState.STABLE) {
                            for (IceCandidate candidate : queuedIceCandidate) {
                                if (events != null) {
                                    events.onIceCandidate(candidate, pcStreamId);
                                }
                            }
                            queuedIceCandidate.clear();

                        }
                        // If ICE is not CONNECTED 10 000 ms after this, iceCheckRunnable marks the
                        // stream FAILED and reports a timeout.
                        streamThread.postRunnableDelayed(iceCheckRunnable, CHECK_ICE_TIMEOUT_MS);
                        HiCloudLog.d(TAG, "post iceCheckRunnable");
                    }
                }
            });

        }

        /**
         * Failures are logged only; no listener event is raised, so any timeout or retry logic is
         * left to the caller.
         */
        @Override
        public void onCreateFailure(final String error) {
            HiCloudLog.e(TAG, "createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            HiCloudLog.e(TAG, "setSDP error: " + error + ",isLocal:" + isLocalStream());
        }
    }


    /**
     * Becomes true the first time createOfferRunnable runs and stays true, marking later offers as
     * renegotiations to the listener.
     */
    private boolean renego = false;
    /**
     * Set when the connection removes candidates and cleared by createOffer; while set, getPcState
     * reports FAILED.
     */
    private boolean removeLocalcand = false;

    /**
     * Re-offers every 6 × 1000 = 6000 ms until removed by setRemoteDescription or
     * closeStreamInternal, or until the stream is closed.
     */
    private final Runnable createOfferRunnable = new Runnable() {
        @Override
        public void run() {
            if (mStreamClose) {
                return;
            }
            renego = true;
            createOffer();
            if (streamThread != null) {
                // The runnable reposts itself, so one start keeps it cycling until it is removed
                // or sees the closed flag.
                streamThread.postRunnableDelayed(this, 6 * 1000);
            }
        }
    };
    /**
     * Delay between applying a description and checking that ICE has connected.
     */
    private static final int CHECK_ICE_TIMEOUT_MS = 10 * 1000;
    /**
     * Reads mPc when it fires, so it checks the connection current at that time and does nothing
     * besides logging if there is none.
     */
    private final Runnable iceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPc != null) {
                HiCloudLog.d(TAG, "stream:" + pcStreamId + " ice timeout:" + mPc.iceConnectionState());
                // Any state other than CONNECTED counts as a timeout, including CHECKING and
                // COMPLETED, and forces pcState to FAILED.
                if (mPc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED) {
                    pcState = PeerConnection.PeerConnectionState.FAILED;
                    if (events != null) {
                        events.onIceTimeout(pcStreamId);
                    }
                }
            } else {
                HiCloudLog.w(TAG, "check ice status, but no pc");
            }
        }
    };

    /**
     * Wall-clock time of the last bind of a new view; 0 until then, so a first frame before any
     * bind would report the full epoch time.
     */
    private long beginTime = 0;
    /**
     * Passed to the view on init, so frame events report to this stream's listener with its id and
     * local and main flags.
     */
    private final RendererCommon.RendererEvents rendererEvents = new RendererCommon.RendererEvents() {
        @Override
        public void onFirstFrameRendered() {
            HiCloudLog.d(TAG, "onFirstFrameRendered mRender: " + mRender + ", events:" + events + ",pcStreamId:" + pcStreamId);
            if (events != null) {
                // The elapsed milliseconds are cast to int, so the delay is reported as the time
                // since the view was last bound.
                events.onFirstRenderedVideoFrame(pcStreamId, isLocalStream(), isMainStream(), (int) (System.currentTimeMillis() - beginTime));
            }
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            HiCloudLog.d(TAG, "onFrameResolutionChanged mRender: " + mRender + ",pcStreamId:" + pcStreamId + ",resolution:" + videoWidth + "x" + videoHeight);
            if (events != null) {
                events.onFrameResolutionChanged(pcStreamId, isLocalStream(), isMainStream(), videoWidth, videoHeight, rotation);
            }
        }
    };
}
