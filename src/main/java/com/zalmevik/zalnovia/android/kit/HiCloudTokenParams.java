package com.zalmevik.zalnovia.android.kit;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

/**
 * What the join response gives: the meeting and user ids, the bandwidth cap, the private id and
 * the STUN/TURN servers.
 */
public class HiCloudTokenParams {
    public String meetingId;
    public String userId;
    public int maxVideoBW;
    public int privateID;
    public List<PeerConnection.IceServer> iceServers = new ArrayList<>();
}
