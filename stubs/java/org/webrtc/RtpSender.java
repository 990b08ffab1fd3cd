// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends one track of a PeerConnection. Senders register by id, which the local description
 * names in its msid lines; a PeerConnection that is given that description as its remote one
 * attaches its receivers here and gets the frames while both ends are connected.
 */
public class RtpSender {
    static final Map<String, RtpSender> SENDERS = new ConcurrentHashMap<>();

    private final String id;
    final String kind;
    final String streamId;
    final long ssrc;
    private final PeerConnection owner;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters;
    final List<RtpReceiver> receivers = new CopyOnWriteArrayList<>();
    volatile long framesSent;
    volatile long bytesSent;
    volatile int lastWidth;
    volatile int lastHeight;
    volatile int maxEncoderLayer = -1;

    private final VideoSink sendSink = this::send;

    RtpSender(PeerConnection owner, String kind, String streamId, long ssrc) {
        this.owner = owner;
        this.kind = kind;
        this.streamId = streamId;
        this.ssrc = ssrc;
        this.id = UUID.randomUUID().toString();
        parameters = new RtpParameters(id, new ArrayList<>());
        SENDERS.put(id, this);
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack newTrack, boolean takeOwnership) {
        MediaStreamTrack old = track;
        if (old instanceof VideoTrack) {
            ((VideoTrack) old).senderSinks.remove(sendSink);
        }
        track = newTrack;
        if (newTrack instanceof VideoTrack) {
            ((VideoTrack) newTrack).senderSinks.add(sendSink);
        }
        if (newTrack instanceof AudioTrack) {
            for (RtpReceiver receiver : receivers) {
                receiver.onAudioFromSender();
            }
        }
        return true;
    }

    public synchronized RtpParameters getParameters() {
        return parameters.copy();
    }

    public synchronized boolean setParameters(RtpParameters newParameters) {
        if (newParameters == null || !parameters.transactionId.equals(newParameters.transactionId)
                || newParameters.encodings.size() != parameters.encodings.size()) {
            return false;
        }
        parameters = newParameters.copy();
        return true;
    }

    public void setMaxEncoderLayer(int layer) {
        maxEncoderLayer = layer;
    }

    /** Called when the owner negotiated the sender: one encoding per simulcast layer. */
    synchronized void negotiated(int layers) {
        if (parameters.encodings.size() == layers) {
            return;
        }
        List<RtpParameters.Encoding> list = new ArrayList<>();
        for (int i = 0; i < layers; i++) {
            list.add(new RtpParameters.Encoding(ssrc + i * 1000L));
        }
        parameters = new RtpParameters(UUID.randomUUID().toString(), list);
    }

    private void send(VideoFrame frame) {
        if (!owner.isConnected()) {
            return;
        }
        framesSent++;
        lastWidth = frame.getRotatedWidth();
        lastHeight = frame.getRotatedHeight();
        bytesSent += (long) lastWidth * lastHeight / 10;
        for (RtpReceiver receiver : receivers) {
            receiver.onVideoFrame(frame);
        }
    }

    boolean sendsAudio() {
        MediaStreamTrack t = track;
        return t instanceof AudioTrack && t.enabled() && !t.disposed && owner.isConnected();
    }

    void dispose() {
        setTrack(null, false);
        SENDERS.remove(id);
        for (RtpReceiver receiver : receivers) {
            receiver.detach();
        }
        receivers.clear();
    }
}
