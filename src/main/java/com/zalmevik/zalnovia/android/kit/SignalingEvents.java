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
     * @param username username
     * @param isServerMsg if servermsg
     * @param isJsonClosed if json closed
     * @param msg msg
     */
    void onUserMessage(String username, boolean isServerMsg, boolean isJsonClosed, String msg);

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
     * @param username   username
     * @param sdpMimeType type
     * @param sdp sdp
     */
    void onRemoteDescription(String username, String sdpMimeType, String sdp);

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
     * @param streamId  streamid
     * @param username username
     */
    void onSubscribe(String streamId, String username);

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
     * @param enable   audio enabled
     * @param enableVideo video enabled
     * @param enableScreenMedia screen media enabled
     */
    void onUpdateStreamAttributes(String streamId, boolean enable, boolean enableVideo, boolean enableScreenMedia);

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
     * @param streamId streamid
     * @param tokenId token id
     */
    void onStreamReady(String streamId, String tokenId);

    /**
     * on stream fail
     *
     * @param streamId streamid
     * @param error error
     */
    void onStreamFail(String streamId, String error);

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
