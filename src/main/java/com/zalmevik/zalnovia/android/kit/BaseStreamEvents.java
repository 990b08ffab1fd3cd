/*
 * Declares the listener a peer-connection layer uses to report its output back by client ID. The
 * output covers local session descriptions, ICE candidates, connection state changes, errors,
 * frame size changes and first-media timing.
 */
package com.zalmevik.zalnovia.android.kit;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Connection and media callbacks, each naming the clientID it concerns; the local and main flags
 * tell which stream an event belongs to.
 */
public interface BaseStreamEvents {
    void onLocalDescription(String clientID, SessionDescription sdp, boolean isRenego);
    void onIceCandidate(final IceCandidate candidate, String clientID);
    void onIceCandidatesRemoved(String clientID, IceCandidate[] candidates);
    void onIceDisconnected(String clientID);
    void onIceConnected(String clientID);
    void onConnected(String clientID);
    void onDisconnected(String clientID);
    void onPeerConnectionClosed(String clientID);
    void onPeerConnectionError(String clientID, boolean isPublisher, boolean isMainStream);
    void onFrameResolutionChanged(String clientID, boolean local, boolean isMain, int width, int height, int rotation);
    /**
     * Elapsed time is an int here but a long in the two first-packet callbacks below.
     */
    void onFirstRenderedVideoFrame(String clientID, boolean local, boolean isMain, int elapsedMs);
    void onIceTimeout(String clientID);
    void onReceiverFirstAudioPacket(String clientID, long elapsedMs);
    void onReceiverFirstVideoPacket(String clientID, long elapsedMs);
}
