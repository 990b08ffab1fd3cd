/*
 * Declares the factory operations the stream code uses to build WebRTC audio and video sources,
 * tracks, peer connections and media streams, keeping that code tied to this interface rather than
 * to one factory.
 */
package com.zalmevik.zalnovia.android.kit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public interface PeerConnectionFactoryInterface {
     AudioSource createAudioSource();
     VideoSource createVideoSource(boolean screencast);
     VideoTrack createVideoTrack(String id, VideoSource source);
     AudioTrack createAudioTrack(String id, AudioSource source);
     PeerConnection createPeerConnection(PeerConnection.Observer observer);
     MediaStream createMediaStream(String id);
}
