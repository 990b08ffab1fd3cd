package com.zalmevik.zalnovia.android.kit;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Connection and media callbacks, each naming the clientID it concerns; the local and screen flags
 * tell which stream an event belongs to.
 */
public interface BaseStreamEvents {
    void onLocalDescription(String clientID, SessionDescription sdp, boolean isDesc);
    void onIceCandidate(final IceCandidate candidate, String clientID);
    void onIceCandidatesRemoved(String clientID, IceCandidate[] candidates);
    void onIceDisconnected(String clientID);
    void onIceConnected(String clientID);
    void onConnected(String clientID);
    void onDisconnected(String clientID);
    void onPeerConnectionClosed(String clientID);
    void onPeerConnectionError(String clientID, boolean create, boolean screen);
    void onFrameResolutionChanged(String clientID, boolean local, boolean screen, int rotation, int width, int height);
    void onFirstRenderedVideoFrame(String clientID, boolean local, boolean screen, int streamType);
    void onIceTimeout(String clientID);
    void onReceiverFirstAudioPacket(String clientID, long length);
    void onReceiverFirstVideoPacket(String clientID, long length);
}
