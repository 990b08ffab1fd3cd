// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

/** Receives one remote track from the RtpSender the remote description names. */
public class RtpReceiver {
    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);
    }

    private final String id;
    private final MediaStreamTrack track;
    final String senderId;
    private volatile Observer observer;
    private volatile boolean streamEnabled = true;
    private boolean firstPacket = true;
    private RtpSender sender;
    volatile long framesReceived;
    volatile long bytesReceived;
    volatile int lastWidth;
    volatile int lastHeight;

    RtpReceiver(String id, MediaStreamTrack track, String senderId) {
        this.id = id;
        this.track = track;
        this.senderId = senderId;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void SetObserver(Observer observer) {
        this.observer = observer;
    }

    public void enableStream(boolean enable) {
        streamEnabled = enable;
    }

    /** Joins the sender once the connection is up. */
    synchronized void attach() {
        if (sender != null) {
            return;
        }
        sender = RtpSender.SENDERS.get(senderId);
        if (sender != null) {
            sender.receivers.add(this);
            if (sender.sendsAudio()) {
                onAudioFromSender();
            }
        }
    }

    synchronized void detach() {
        if (sender != null) {
            sender.receivers.remove(this);
            sender = null;
        }
    }

    /**
     * No audio is carried: the first audio packet is reported once a connected sender holds an
     * enabled audio track, not on a real packet.
     */
    void onAudioFromSender() {
        if (track instanceof AudioTrack) {
            firstPacket(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
        }
    }

    private void firstPacket(MediaStreamTrack.MediaType type) {
        Observer o;
        synchronized (this) {
            if (!firstPacket) {
                return;
            }
            firstPacket = false;
            o = observer;
        }
        if (o != null) {
            o.onFirstPacketReceived(type);
        }
    }

    void onVideoFrame(VideoFrame frame) {
        framesReceived++;
        lastWidth = frame.getRotatedWidth();
        lastHeight = frame.getRotatedHeight();
        // Estimates bytes as a tenth of the rotated frame area, not real packet sizes; a 640x480
        // frame adds 30720.
        bytesReceived += (long) lastWidth * lastHeight / 10;
        firstPacket(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
        if (streamEnabled && track instanceof VideoTrack) {
            ((VideoTrack) track).deliver(frame);
        }
    }

    public void dispose() {
        detach();
        track.dispose();
    }
}
