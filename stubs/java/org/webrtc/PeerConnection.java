// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One peer connection. Offers describe its senders (one msid line per sender, naming the sender
 * id); an answer set as remote description is parsed for the remote senders, which become
 * receivers with remote tracks. ICE "connects" on this machine once both descriptions are set,
 * and frames then flow from the remote senders to the receivers. Observer callbacks come on the
 * shared signaling thread, as in WebRTC.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public boolean enableDtlsSrtp = true;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public boolean enableCpuOveruseDetection = true;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Random RANDOM = new Random();

    private final Observer observer;
    private final RTCConfiguration config;
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final Map<String, RtpReceiver> receivers = new LinkedHashMap<>();
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private int offeredLayers = 1;
    private final String iceUfrag = Long.toHexString(RANDOM.nextLong());
    private final int candidatePort = 10000 + RANDOM.nextInt(50000);

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    private static void post(Runnable r) {
        PeerConnectionFactory.signalingThread().execute(r);
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    boolean isConnected() {
        return connectionState == PeerConnectionState.CONNECTED;
    }

    public RtpSender createSender(String kind, String streamId) {
        if (signalingState == SignalingState.CLOSED) {
            return null;
        }
        RtpSender sender = new RtpSender(this, kind, streamId, 1 + RANDOM.nextInt(Integer.MAX_VALUE / 2));
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            boolean recvAudio = "true".equals(constraints.get("OfferToReceiveAudio"));
            boolean recvVideo = "true".equals(constraints.get("OfferToReceiveVideo"));
            int layers = 1;
            String simulcast = constraints.get("googNumSimulcastLayers");
            if (simulcast != null) {
                layers = Math.max(1, Integer.parseInt(simulcast));
            }
            offeredLayers = layers;
            StringBuilder sdp = new StringBuilder();
            // Unlike WebRTC, which builds the offer from the supported codecs and adds DTLS
            // fingerprints and real ICE credentials, this stub writes a fixed SDP with no
            // fingerprint, and always an audio and a video section.
            sdp.append("v=0\r\n").append("o=- ").append(Math.abs(RANDOM.nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                    .append("s=-\r\n").append("t=0 0\r\n").append("a=group:BUNDLE audio video\r\n")
                    .append("a=msid-semantic: WMS\r\n");
            appendMedia(sdp, "audio", recvAudio, 1);
            appendMedia(sdp, "video", recvVideo, layers);
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    private void appendMedia(StringBuilder sdp, String kind, boolean receive, int layers) {
        List<RtpSender> kindSenders = new ArrayList<>();
        for (RtpSender sender : senders) {
            if (sender.kind.equals(kind)) {
                kindSenders.add(sender);
            }
        }
        String direction = kindSenders.isEmpty() ? (receive ? "recvonly" : "inactive") : (receive ? "sendrecv" : "sendonly");
        if ("audio".equals(kind)) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n");
        } else {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\n");
        }
        sdp.append("c=IN IP4 0.0.0.0\r\n").append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                .append("a=ice-pwd:").append(Long.toHexString(iceUfrag.hashCode())).append("\r\n")
                .append("a=mid:").append(kind).append("\r\n").append("a=").append(direction).append("\r\n")
                .append("a=rtcp-mux\r\n");
        if ("audio".equals(kind)) {
            sdp.append("a=rtpmap:111 opus/48000/2\r\n").append("a=rtpmap:103 ISAC/16000\r\n");
        } else {
            sdp.append("a=rtpmap:96 VP8/90000\r\n").append("a=rtpmap:98 VP9/90000\r\n").append("a=rtpmap:100 H264/90000\r\n");
        }
        for (RtpSender sender : kindSenders) {
            int count = "video".equals(kind) ? layers : 1;
            if (count > 1) {
                sdp.append("a=ssrc-group:SIM");
                for (int i = 0; i < count; i++) {
                    sdp.append(' ').append(sender.ssrc + i);
                }
                sdp.append("\r\n");
            }
            for (int i = 0; i < count; i++) {
                sdp.append("a=ssrc:").append(sender.ssrc + i).append(" msid:").append(sender.streamId).append(' ')
                        .append(sender.id()).append("\r\n");
            }
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onSetFailure("Called in wrong state: closed");
                return;
            }
            // Only a local offer is accepted here; WebRTC also takes a local answer or pranswer
            // after a remote offer, which this stub turns down with a failure.
            if (sdp.type != SessionDescription.Type.OFFER) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: no remote offer.");
                return;
            }
            localDescription = sdp;
            for (RtpSender sender : senders) {
                sender.negotiated("video".equals(sender.kind) ? offeredLayers : 1);
            }
            setSignalingState(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
            gatherCandidates(sdp.description);
        });
    }

    /**
     * WebRTC gathers candidates from the network and reports them asynchronously. This stub
     * reports synchronously, on the signaling thread, one loopback host candidate per m= line, all
     * with the same port and ufrag.
     */
    private void gatherCandidates(String description) {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        int index = 0;
        for (String line : description.split("\r\n")) {
            if (line.startsWith("m=")) {
                String mid = line.substring(2, line.indexOf(' '));
                observer.onIceCandidate(new IceCandidate(mid, index, "candidate:1 1 udp 2122260223 127.0.0.1 "
                        + candidatePort + " typ host generation 0 ufrag " + iceUfrag));
                index++;
            }
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // WebRTC also accepts a remote offer in STABLE state and a remote pranswer. This stub
            // fails anything other than an answer that follows a local offer.
            if (signalingState != SignalingState.HAVE_LOCAL_OFFER || sdp.type != SessionDescription.Type.ANSWER) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: "
                        + signalingState);
                return;
            }
            if (sdp.description == null || !sdp.description.contains("m=")) {
                sdpObserver.onSetFailure("Failed to set remote answer sdp: no media section");
                return;
            }
            remoteDescription = sdp;
            setSignalingState(SignalingState.STABLE);
            addRemoteTracks(sdp.description);
            sdpObserver.onSetSuccess();
            connect();
        });
    }

    private void addRemoteTracks(String description) {
        String kind = null;
        for (String line : description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:") && kind != null) {
                String[] parts = line.substring(line.indexOf(" msid:") + 6).split(" ");
                if (parts.length < 2 || receivers.containsKey(parts[1])) {
                    continue;
                }
                String streamId = parts[0];
                String senderId = parts[1];
                MediaStream stream = new MediaStream(streamId);
                MediaStreamTrack track;
                if ("video".equals(kind)) {
                    VideoTrack videoTrack = new VideoTrack(senderId);
                    stream.addTrack(videoTrack);
                    track = videoTrack;
                } else {
                    AudioTrack audioTrack = new AudioTrack(senderId);
                    stream.addTrack(audioTrack);
                    track = audioTrack;
                }
                RtpReceiver receiver = new RtpReceiver(kind + "_" + senderId, track, senderId);
                receivers.put(senderId, receiver);
                observer.onAddStream(stream);
                observer.onAddTrack(receiver, new MediaStream[]{stream});
            }
        }
    }

    private void connect() {
        // WebRTC reaches CONNECTED only after connectivity checks on exchanged candidates succeed.
        // This stub goes from CHECKING to CONNECTED at once, in the same task that sets the
        // answer, without using any remote candidate.
        if (iceState != IceConnectionState.CONNECTED) {
            iceState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            connectionState = PeerConnectionState.CONNECTING;
            observer.onConnectionChange(PeerConnectionState.CONNECTING);
            iceState = IceConnectionState.CONNECTED;
            observer.onIceConnectionReceivingChange(true);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            connectionState = PeerConnectionState.CONNECTED;
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
        }
        for (RtpReceiver receiver : receivers.values()) {
            receiver.attach();
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is not parsed or applied, unlike in WebRTC, which returns false for a
        // candidate it cannot add. Here any non-null candidate is accepted until close.
        return signalingState != SignalingState.CLOSED && candidate != null;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(buildStats()));
    }

    public void getSimpleAudioStats(RTCStatsCollectorCallback callback) {
        post(() -> {
            Map<String, RTCStats> map = new LinkedHashMap<>();
            long now = System.nanoTime() / 1000;
            for (RtpSender sender : senders) {
                if ("audio".equals(sender.kind)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("kind", "audio");
                    m.put("audioLevel", 0.0);
                    map.put("RTCAudioSource_" + sender.ssrc, new RTCStats(now, "media-source", "RTCAudioSource_" + sender.ssrc, m));
                }
            }
            for (RtpReceiver receiver : receivers.values()) {
                if (receiver.track() instanceof AudioTrack) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("kind", "audio");
                    m.put("audioLevel", 0.0);
                    map.put("RTCMediaStreamTrack_receiver_" + receiver.id(), new RTCStats(now, "track", "RTCMediaStreamTrack_receiver_" + receiver.id(), m));
                }
            }
            callback.onSimpleAudioStatsDelivered(new RTCStatsReport(now, map));
        });
    }

    /**
     * WebRTC reports measured values. Here the codec entries are fixed, video packetsSent and
     * packetsReceived are frame counts, audio packet counts are zero, and packetsLost is always 0.
     */
    private RTCStatsReport buildStats() {
        Map<String, RTCStats> map = new LinkedHashMap<>();
        long now = System.nanoTime() / 1000;
        map.put("RTCCodec_audio", codec(now, "RTCCodec_audio", "audio/opus", 48000L));
        map.put("RTCCodec_video", codec(now, "RTCCodec_video", "video/VP8", 90000L));
        for (RtpSender sender : senders) {
            String trackId = "RTCMediaStreamTrack_sender_" + sender.ssrc;
            boolean video = "video".equals(sender.kind);
            Map<String, Object> rtp = new LinkedHashMap<>();
            rtp.put("ssrc", sender.ssrc);
            rtp.put("kind", sender.kind);
            rtp.put("mediaType", sender.kind);
            rtp.put("trackId", trackId);
            rtp.put("codecId", "RTCCodec_" + sender.kind);
            rtp.put("bytesSent", BigInteger.valueOf(sender.bytesSent));
            rtp.put("packetsSent", video ? sender.framesSent : 0L);
            String id = "RTCOutboundRTP" + sender.kind + "Stream_" + sender.ssrc;
            map.put(id, new RTCStats(now, "outbound-rtp", id, rtp));
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("trackIdentifier", sender.track() == null ? "" : sender.track().id());
            track.put("kind", sender.kind);
            if (video) {
                track.put("framesSent", sender.framesSent);
                track.put("frameWidth", (long) sender.lastWidth);
                track.put("frameHeight", (long) sender.lastHeight);
            }
            map.put(trackId, new RTCStats(now, "track", trackId, track));
        }
        for (RtpReceiver receiver : receivers.values()) {
            String kind = receiver.track().kind();
            boolean video = "video".equals(kind);
            String trackId = "RTCMediaStreamTrack_receiver_" + receiver.id();
            Map<String, Object> rtp = new LinkedHashMap<>();
            rtp.put("kind", kind);
            rtp.put("mediaType", kind);
            rtp.put("trackId", trackId);
            rtp.put("codecId", "RTCCodec_" + kind);
            rtp.put("bytesReceived", BigInteger.valueOf(receiver.bytesReceived));
            rtp.put("packetsLost", 0);
            rtp.put("packetsReceived", video ? receiver.framesReceived : 0L);
            String id = "RTCInboundRTP" + kind + "Stream_" + receiver.id();
            map.put(id, new RTCStats(now, "inbound-rtp", id, rtp));
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("trackIdentifier", receiver.track().id());
            track.put("kind", kind);
            if (video) {
                track.put("framesReceived", receiver.framesReceived);
                track.put("frameWidth", (long) receiver.lastWidth);
                track.put("frameHeight", (long) receiver.lastHeight);
            }
            map.put(trackId, new RTCStats(now, "track", trackId, track));
        }
        return new RTCStatsReport(now, map);
    }

    private static RTCStats codec(long now, String id, String mimeType, long clockRate) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mimeType", mimeType);
        m.put("clockRate", clockRate);
        return new RTCStats(now, "codec", id, m);
    }

    public void close() {
        // WebRTC's close reports the CLOSED signaling, ICE and connection states to the observer.
        // This stub changes the three fields without any callback.
        signalingState = SignalingState.CLOSED;
        iceState = IceConnectionState.CLOSED;
        connectionState = PeerConnectionState.CLOSED;
        for (RtpSender sender : senders) {
            sender.dispose();
        }
        senders.clear();
        for (RtpReceiver receiver : receivers.values()) {
            receiver.dispose();
        }
        receivers.clear();
    }

    public void dispose() {
        // WebRTC's dispose closes the connection and frees it before returning. This stub only
        // queues close on the signaling thread, so the connection is still open when dispose
        // returns.
        post(this::close);
    }
}
