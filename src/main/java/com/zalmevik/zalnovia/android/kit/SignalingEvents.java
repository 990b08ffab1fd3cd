package com.zalmevik.zalnovia.android.kit;

import java.util.List;

/**
 * Callbacks for signaling events.
 */
public interface SignalingEvents {

    /**
     * callback when connect to room success
     * @param hiCloudTokenParams token params
     * @param reconnect reconnect or not
     */
   void onConnectedToRoom(HiCloudTokenParams hiCloudTokenParams, boolean reconnect);

    /**
     * callback when send msg from remote user in room
     * @param userId sender
     * @param unicast sent to one user
     * @param multicast sent to several users
     * @param msg msg
     */
    void onUserMessage(String userId, boolean unicast, boolean multicast, String msg);

    /**
     * on remote user joined in room
     * @param username username
     */
    void onRemoteUser(String username);

    /**
     * on remote user leave room
     * @param username username
     */
    void onRemoteUserLeave(String username);

    /**
     * on leaved room
     * @param erroCodeCode error code
     */
    void onUserLeave(int erroCodeCode);

    /**
     * remote desc set
     *
     * @param remoteUserId remote user
     * @param streamId streamid
     * @param sdp sdp
     */
    void onRemoteDescription(String remoteUserId, String streamId, String sdp);

    /**
     * on publish message
     * @param hiCloudStreamParameters stream param
     */
    void onPublish(HiCloudStreamParameters hiCloudStreamParameters);


    /**
     * de publish
     *
     * @param streamId streamid
     */
    void onUnPublish(String streamId);

    /**
     *  subscription message
     *
     * @param publishId publish id
     * @param subscribeId subscribe id
     */
    void onSubscribe(String publishId, String subscribeId);

    /**
     * additional stream message
     *
     * @param streamId streamid
     * @param hiCloudStreamParameters  stream param
     */
    void onAddStream(String streamId, HiCloudStreamParameters hiCloudStreamParameters);

    /**
     * removestream
     *
     * @param streamId streamid
     */
    void onRemoveStream(String streamId);

    /**
     * on changed stream attributes
     *
     * @param streamId streamid
     * @param muteAudio audio muted
     * @param muteVideo video muted
     * @param isLocal true for the answer to the local stream's update, false for a remote stream's
     */
    void onUpdateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo, boolean isLocal);

    /**
     * on stream maxlayer
     *
     * @param streamId streamid
     * @param maxLayer max encoded layer
     */
    void onMaxEncodedLayer(String streamId, int maxLayer);

    /**
     * on stream ready
     *
     * @param userId user
     * @param streamId streamid
     */
    void onStreamReady(String userId, String streamId);

    /**
     * on stream fail
     *
     * @param userId user
     * @param streamId streamid
     */
    void onStreamFail(String userId, String streamId);

    /**
     * error msg
     *
     * @param msg msg
     */
    void onChannelError(String msg);

    /**
     * on channel disconnect
     *
     * @param msg msg
     */
    void onChannelDisconnect(String msg);

    /**
     * on remote userlist
     *
     * @param users users
     */
    void onRemoteUsers(List<HiCloudUserInfo> users);
}
