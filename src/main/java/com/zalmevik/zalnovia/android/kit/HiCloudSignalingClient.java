/*
 * Keeps one WebSocket signaling channel to a conference server and translates between the server's
 * JSON messages and SignalingEvents callbacks. Public calls post their work onto the single
 * HiCloudThreadHelper thread, and every socket callback is re-posted there as well, so pending
 * requests and the session id change only on that thread; isConnected reads state from any thread.
 * The order of calls is connectToRoom first; onOpen then sends join, and the join response starts
 * the ping heartbeat that each ping response reschedules. Every request sent while connected is
 * saved with a delayed timeout task; a matching response removes both, otherwise the task reports
 * a disconnect. leaveRoom, forceLeaveRoom and dispose each tear the channel down in their own way.
 */
package com.zalmevik.zalnovia.android.kit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/*****************************************************************************************************
描述: Signaling Client做处理
功能:
1: 组装Join请求，组装成功后发送给上层发送到服务器
2: 收到心跳请求，启动定时器发送心跳数据发送给上层，发送到服务器
3：组装publish/subscribe 请求，组装成功后发送给上层发送到服务器
4：发送消息给房间内成员
 ******************************************************************************************************/
public class HiCloudSignalingClient {
    /**
     * Log tag, and the name given to the signaling thread in the constructor.
     */
    private final static String TAG = "HiCloudSignalingClient";

    /**
     * Values of the top-level "name" field, which is both the request command and the key for
     * routing responses and notifications in parseServerMessageContent.
     */
    private final String SIGNALING_CONST_NAME = "name";
    private final String SIGNALING_CONST_NAME_JOIN = "join";
    private final String SIGNALING_CONST_NAME_USER_JOINED = "userJoined";
    private final String SIGNALING_CONST_NAME_SEND_HEART_BEAT = "ping";
    private final String SIGNALING_CONST_NAME_LEAVE = "leave";
    private final String SIGNALING_CONST_NAME_USER_LEFT = "userLeft";
    private final String SIGNALING_CONST_NAME_PUBLISH = "publish";
    private final String SIGNALING_CONST_NAME_STREAM_ADDED = "streamAdded";
    private final String SIGNALING_CONST_NAME_UNPUBLISH = "unpublish";
    private final String SIGNALING_CONST_NAME_STREAM_REMOVED = "streamRemoved";
    private final String SIGNALING_CONST_NAME_SUBSCRIBE = "subscribe";
    private final String SIGNALING_CONST_NAME_UNSUBSCRIBE = "unsubscribe";
    private final String SIGNALING_CONST_NAME_NEGOTIATE = "negotiate";
    private final String SIGNALING_CONST_NAME_UPDATE = "update";
    private final String SIGNALING_CONST_NAME_UPDATE_LAYER = "updateSubLayer";
    private final String SIGNALING_CONST_NAME_STREAM_UPDATED = "streamUpdated";
    private final String SIGNALING_CONST_NAME_MESSAGE = "message";
    private final String SIGNALING_CONST_NAME_LAYER_REQ_CHANGED = "layerReqChanged";

    /**
     * Values of the top-level "type" field: outgoing messages are always "request", and only
     * "response" and "notify" are accepted from the server.
     */
    private final String SIGNALING_CONST_TYPE = "type";
    private final String SIGNALING_CONST_TYPE_REQUEST = "request";
    private final String SIGNALING_CONST_TYPE_RESPONSE = "response";
    private final String SIGNALING_CONST_TYPE_NOTIFY = "notify";

    /**
     * Keys inside the "content" object; several keys share the literal "type" with the top-level
     * field but live one level down.
     */
    private final String SIGNALING_CONST_CONTENT_USER_ID = "userID";
    private final String SIGNALING_CONST_CONTENT_MEETING_ID = "meetingID";
    private final String SIGNALING_CONST_CONTENT_TOKEN_ID = "id";
    private final String SIGNALING_CONST_CONTENT_HOST = "host";
    private final String SIGNALING_CONST_CONTENT_SECURE = "secure";
    private final String SIGNALING_CONST_CONTENT_SIGNATURE = "signature";
    private final String SIGNALING_CONST_CONTENT_PRIVATEID = "privateID";
    private final String SIGNALING_CONST_CONTENT_REUSE = "reuse";
    private final String SIGNALING_CONST_CONTENT_STREAM = "stream";
    private final String SIGNALING_CONST_CONTENT_STREAMS = "streams";
    private final String SIGNALING_CONST_CONTENT_STREAM_TYPE = "type";
    private final String SIGNALING_CONST_CONTENT_STREAM_TYPE_CAMERA = "camera";
    private final String SIGNALING_CONST_CONTENT_STREAM_TYPE_SCREEN = "screen";
    private final String SIGNALING_CONST_CONTENT_STREAM_LABEL = "label";
    private final String SIGNALING_CONST_CONTENT_STREAM_SDP = "sdp";
    private final String SIGNALING_CONST_CONTENT_STREAM_SDP_MID = "sdpMid";
    private final String SIGNALING_CONST_CONTENT_STREAM_SDP_MLINE_INDEX = "sdpMLineIndex";
    private final String SIGNALING_CONST_CONTENT_STREAM_ID = "streamID";
    private final String SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID = "publishID";
    private final String SIGNALING_CONST_CONTENT_STREAM_SUBSCRIBE_ID = "subscribeID";

    /**
     * Bandwidth limits sent with publish; maxVideoBw is also read from the join response and sent
     * with subscribe.
     */
    private final String SIGNALING_CONST_CONTENT_MAX_VIDEO_BANDWIDTH = "maxVideoBw";
    private final String SIGNALING_CONST_CONTENT_MIN_VIDEO_BANDWIDTH = "minVideoBw";

    /**
     * ICE server fields read from the join response, plus the key holding the users already in the
     * room.
     */
    private final String SIGNALING_CONST_CONTENT_STUN_URL = "stunURL";
    private final String SIGNALING_CONST_CONTENT_TURN_URL = "turnURL";
    private final String SIGNALING_CONST_CONTENT_TURN_USER = "turnUser";
    private final String SIGNALING_CONST_CONTENT_TURN_PASSWORD = "turnPwd";
    private final String SIGNALING_CONST_CONTENT_ROOM_USERS = "users";

    /**
     * Enable and mute flags used in publish, subscribe, update and stream notifications; layer
     * keys describe each simulcast layer.
     */
    private final String SIGNALING_CONST_CONTENT_AUDIO_ENABLE = "audio";
    private final String SIGNALING_CONST_CONTENT_AUDIO_MUTE = "muteAudio";
    private final String SIGNALING_CONST_CONTENT_VIDEO_ENABLE = "video";
    private final String SIGNALING_CONST_CONTENT_VIDEO_MUTE = "muteVideo";
    private final String SIGNALING_CONST_CONTENT_LAYERS = "layers";
    private final String SIGNALING_CONST_CONTENT_LAYER_INDEX = "layerIndex";
    private final String SIGNALING_CONST_CONTENT_LAYER_WIDTH = "width";
    private final String SIGNALING_CONST_CONTENT_LAYER_HEIGHT = "height";
    private final String SIGNALING_CONST_CONTENT_LAYER_FPS = "frameRate";
    private final String SIGNALING_CONST_CONTENT_LAYER_BPS = "targetBw";

    /**
     * Negotiate sub-types; offer, renego and candidate are sent, while answer, ready and failed
     * are accepted in notifications.
     */
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE = "type";
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_OFFER = "offer";
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_CANDIDATE = "candidate";
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_ANSWER = "answer";
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_READY = "ready";
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_FAIL = "failed";
    private final String SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_RENEGO = "renego";

    /**
     * Fields of room messages; msgType is chosen from the size of the recipient list when sending.
     */
    private final String SIGNALING_CONST_CONTENT_MESSAGE_TYPE = "msgType";
    private final String SIGNALING_CONST_CONTENT_MESSAGE_TYPE_MULTICAST = "multicast";
    private final String SIGNALING_CONST_CONTENT_MESSAGE_TYPE_BROADCAST = "broadcast";
    private final String SIGNALING_CONST_CONTENT_MESSAGE_TYPE_UNICAST = "unicast";
    private final String SIGNALING_CONST_CONTENT_MESSAGE_USER_LIST = "userList";
    private final String SIGNALING_CONST_CONTENT_MESSAGE_DATA_TYPE = "dataType";
    private final String SIGNALING_CONST_CONTENT_MESSAGE_DATA = "data";

    /**
     * Envelope fields around the content; "result" with "code" and "detail" exists only in
     * responses.
     */
    private final String SIGNALING_CONST_TIMESTAMP = "stamp";
    private final String SIGNALING_CONST_SESSION_ID = "session";
    private final String SIGNALING_CONST_REQUEST_ID = "requestID";
    private final String SIGNALING_CONST_CONTENT = "content";
    private final String SIGNALING_CONST_RESULT = "result";
    private final String SIGNALING_CONST_RESULT_CODE = "code";
    private final String SIGNALING_CONST_RESULT_DETAIL = "detail";

    /**
     * URL scheme picked in connectToRoomInternal from the secure flag.
     */
    private final String HTTP_PROTOCOL_PREFIX = "ws://";
    private final String HTTPS_PROTOCOL_PREFIX = "wss://";

    // length of the random request identifier
    private final int SIGNALING_REQUEST_ID_LENGTH = 10;

    /**
     * Used both as the WebSocket connect timeout, which the java_websocket client takes in
     * milliseconds, and as the delay before a saved request's timeout task runs.
     */
    private final int SIGNALING_REQUEST_TIMEOUT = 10000;

    /**
     * Current socket; replaced on each accepted connect and set to null by
     * forceCloseClientInternal.
     */
    private WebSocketClient socket;

    // requests waiting for a response, each one also posted as its timeout task
    private final List<RequestRunnable> requestRunnableList = new ArrayList<>();

    // current session, included in subsequent requests
    private String sessionId = null;

    // connectToRoom calls so far, guarded by this: a forced leave clears the queue only when no
    // connect was posted after it
    private int connectCount = 0;

    /**
     * Receiver of every callback; may be null, so each call site checks it first.
     */
    private final SignalingEvents events;

    /**
     * Volatile because isConnected reads it from the caller's thread while the signaling thread
     * writes it.
     */
    private volatile ConnectionState roomState;

    /**
     * Single worker thread that serialises all protocol work, so requestRunnableList needs no
     * lock.
     */
    @NonNull
    private final HiCloudThreadHelper signalingThread;

    /**
     * CONNECTING is set when a socket is created and checked by the connect guard.
     */
    private enum ConnectionState {
        /**
         * Initial state after construction; allows a connect.
         */
        NEW,
        CONNECTING,
        /**
         * Set on the signaling thread once onOpen runs; isConnected needs it, so requests issued
         * before the socket opens are reported as channel errors instead of sent.
         */
        CONNECTED,
        CLOSING,
        /**
         * Chosen by forceLeaveRoom(true); on a local close it makes onClose report onUserLeave(0)
         * rather than a disconnect.
         */
        CLOSING_BY_USER,
        /**
         * Set after onClose has reported, which lets a later connect proceed.
         */
        CLOSED,
        /**
         * Set on a socket error or a bad URI; like CLOSED it does not block a new connect.
         */
        ERROR
    }

    /**
     * Starts in NEW and creates the signaling thread whose queue every other method depends on.
     */
    HiCloudSignalingClient(SignalingEvents events){
        this.events = events;
        roomState = ConnectionState.NEW;
        signalingThread = new HiCloudThreadHelper(TAG);
    }

    /*****************************************************************************************************
      函数名称：connectToRoom
      功能描述：连接房间
      入参： requestId:请求ID
              ip:地址
              port:端口号
              secure:ssl
              path:路径
              tokenId:token id
              signature:签名字符串
              privateId:
      返回值: 无
     ******************************************************************************************************/
    public void connectToRoom( final String requestId, final String ip,final int port,final boolean secure ,final String path, final String tokenId,final String signature, final int privateId){
        HiCloudLog.d(TAG, "connectToRoom: reqId:" + requestId +",ip:" +ip +",port:" +port +",secure:" + secure +",path:" + path +",tokenId:" + tokenId);
        // The lock pairs the counter increment with the queue purge, so forceLeaveRoom can tell
        // whether a connect was posted after it captured the count.
        synchronized (this) {
            connectCount++;
            // Purging drops queued work from an earlier session, including pending request
            // timeouts and the next heartbeat ping, before the new connect runs.
            signalingThread.removeAllCallbacks();
            signalingThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    connectToRoomInternal( ip+ ":" + port, secure,tokenId, signature,privateId);
                }
            });
        }
    }

    /*****************************************************************************************************
     函数名称：leaveRoom
     功能描述：离开房间，在子线程进行
     入参：   meetingId:会议ID
             userId:用户ID
     返回值: 无
    ******************************************************************************************************/
    public void leaveRoom(final String meetingId, final String userId) {
        signalingThread.postRunnable(new Runnable() {
            @Override
            public void run() {
                HiCloudLog.d(TAG, "leaveRoom: meetingId:" + meetingId +",userId:" + userId);
                // Clearing and purging come before the leave is sent, so the leave request's own
                // timeout task is posted after the purge and remains until a leave response
                // removes it.
                requestRunnableList.clear();
                signalingThread.removeAllCallbacks();
                // The leave request is only sent while isConnected holds, which needs CONNECTED,
                // so the state must change after this call rather than before.
                closeClientInternal(meetingId, userId);
                // Moving out of CONNECTED makes later sends fail the isConnected check; the socket
                // itself is closed when the leave response arrives.
                roomState = ConnectionState.CLOSING;
            }
        });
    }

    /*****************************************************************************************************
     函数名称：forceLeaveRoom
     功能描述：退出房间
     入参：byUser:是否用户主动调用
     返回值: 无
     ******************************************************************************************************/
    public void forceLeaveRoom( final boolean byUser) {
        // The socket is closed before the pending list and callbacks are cleared, so timeouts for
        // in-flight requests never fire after a forced leave. A connect posted after this leave
        // (the room token can come back while the leave runs) already cleared the queue and stays.
        final int connectsBefore;
        synchronized (this) {
            // Captured on the caller's thread, before the posted task runs, so a connect issued
            // meanwhile raises the count past this value.
            connectsBefore = connectCount;
        }
        // The socket is closed on the signaling thread so it never races a send or parse already
        // queued there.
        signalingThread.postRunnable(()-> {
            forceCloseClientInternal(byUser);
            requestRunnableList.clear();
            synchronized (this) {
                // Equal counts mean no connect was posted since; the purge then also removes any
                // heartbeat or message parsing still queued for the old socket.
                if (connectCount == connectsBefore) {
                    signalingThread.removeAllCallbacks();
                }
            }
        });
    }

    /*****************************************************************************************************
     函数名称：isConnected
     功能描述：物理连接成功
     ******************************************************************************************************/
    public boolean isConnected(){
        // All three must hold: a socket exists, the library reports it open, and onOpen has been
        // processed on the signaling thread.
        return (socket != null && socket.isOpen() && roomState == ConnectionState.CONNECTED);
    }

    /*****************************************************************************************************
     函数名称：dispose
     功能描述：退出线程处理
     ******************************************************************************************************/
    public void dispose() {
        // Closing and quitting happen in one task, so work queued before dispose still runs and
        // nothing runs after the thread quits.
        signalingThread.postRunnable(()-> {
            forceCloseClientInternal(false);
            signalingThread.quitRunnableThread();
        });
    }

    /*****************************************************************************************************
     函数名称：getUniqueId
     功能描述：生成序列号，后续用于请求操作ID
     ******************************************************************************************************/
    private String getUniqueId(int length)
    {
        // Each character is drawn uniformly from 62 symbols, so a 10-character id has 62^10
        // possible values; matching in removeSavedRequest also compares the command name.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
        {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /*****************************************************************************************************
     函数名称：sendMessageInternal
     功能描述：发送数据给上层，发送给服务器
     ******************************************************************************************************/
    private void sendMessageInternal(final String message){
        HiCloudLog.d(TAG, "sendMessageInternal:" + message);
        // When not connected nothing is sent or saved, and the caller learns of it only through
        // onChannelError.
        if(isConnected()) {
            try{
                socket.send(message);
            } catch (WebsocketNotConnectedException e){
                onFailed("socket disconnect");
            }
            // Saving posts a timeout task, so a request with no response within the timeout ends
            // in onFailed("socket timeout").
            saveRequest(message);
        } else if(events != null){
            events.onChannelError("signaling state wrong, can not send message to server");
        }
    }


    /*****************************************************************************************************
     函数名称：sendMessageInternalWithoutLog
     功能描述：发送数据给上层，发送给服务器
     ******************************************************************************************************/
    private void sendMessageInternalWithoutLog(final String message){
        // Same path as sendMessageInternal without logging, used for the frequent heartbeat pings.
        if(isConnected()) {
            try{
                socket.send(message);
            } catch (WebsocketNotConnectedException e){
                onFailed("socket disconnect");
            }
            saveRequestWithoutLog(message);
        } else if(events != null){
            events.onChannelError("signaling state wrong, can not send message to server");
        }
    }

    /*****************************************************************************************************
     函数名称：closeClientInternal
     功能描述：发送leave请求离开房间
     ******************************************************************************************************/
    private void closeClientInternal(String meetingId, String userId){
        // Builds a leave request carrying the meeting and user ids; its response is handled by
        // parseLeaveResponse, which closes the socket.
        try{
            JSONObject content = new JSONObject();
            content.put(SIGNALING_CONST_CONTENT_MEETING_ID, meetingId);
            content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
            sendMessageInternal(packRequest(SIGNALING_CONST_NAME_LEAVE, content).toString());
        } catch (JSONException e){
            notifyRequestPackingError(SIGNALING_CONST_NAME_LEAVE, e.getMessage());
        }
    }

    /*****************************************************************************************************
     函数名称：forceCloseClientInternal
     功能描述：强制退出，设置房间状态为close,关闭socket
     *****************************************************************************************************/
    private void forceCloseClientInternal(boolean byUser){
        HiCloudLog.i(TAG, "forceCloseClientInternal");
        // The state is set before closing so onClose, which runs later on this thread, sees
        // CLOSING_BY_USER or CLOSING.
        roomState = byUser ? ConnectionState.CLOSING_BY_USER:ConnectionState.CLOSING;
        if(socket != null){
            // Nulling the field makes isConnected false at once and lets a later connect create a
            // fresh socket.
            socket.close();
            socket = null;
        }
    }

    /*****************************************************************************************************
     函数名称：parseJoinResponse
     功能描述：解析加入房间的响应信息
     *****************************************************************************************************/
    private void parseJoinResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseJoinResponse: "+ jsonObject);
        HiCloudTokenParams joinParams = new HiCloudTokenParams();
        // meetingID and userID are required: getString throws when they are missing, and
        // parseServerMessageContent then reports the response as illegal without notifying a join.
        joinParams.meetingId = jsonObject.getString(SIGNALING_CONST_CONTENT_MEETING_ID);
        joinParams.userId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
        // optInt yields 0 when a field is missing or not numeric, so maxVideoBw and privateID are
        // optional.
        joinParams.maxVideoBW = jsonObject.optInt(SIGNALING_CONST_CONTENT_MAX_VIDEO_BANDWIDTH);
        joinParams.privateID = jsonObject.optInt(SIGNALING_CONST_CONTENT_PRIVATEID);
        // reuse is required and is passed to onConnectedToRoom unchanged.
        boolean reuseSession = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_REUSE);

        HiCloudLog.d(TAG, "userId:" + joinParams.userId +",meetingId:" + joinParams.meetingId);

        // A STUN server is added only for a present, non-empty URL, with empty credentials.
        if(jsonObject.has(SIGNALING_CONST_CONTENT_STUN_URL)) {
            String stunUrl = jsonObject.getString(SIGNALING_CONST_CONTENT_STUN_URL);
            if (!TextUtils.isEmpty(stunUrl)) {
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(stunUrl)
                        .setUsername("")
                        .setPassword("")
                        .createIceServer();
                joinParams.iceServers.add(iceServer);
            }
        }
        if(jsonObject.has(SIGNALING_CONST_CONTENT_TURN_URL)) {
            String turnUrl = jsonObject.getString(SIGNALING_CONST_CONTENT_TURN_URL);
            if (!TextUtils.isEmpty(turnUrl)) {
                // TURN credentials are optional and default to empty strings when the keys are
                // absent.
                String turnUsername = jsonObject.has(SIGNALING_CONST_CONTENT_TURN_USER)?jsonObject.getString(SIGNALING_CONST_CONTENT_TURN_USER):"";
                String turnPWD = jsonObject.has(SIGNALING_CONST_CONTENT_TURN_PASSWORD)?jsonObject.getString(SIGNALING_CONST_CONTENT_TURN_PASSWORD):"";
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(turnUrl)
                        .setUsername(turnUsername)
                        .setPassword(turnPWD)
                        .createIceServer();
                joinParams.iceServers.add(iceServer);
            }
        }

        // parse room user information
        List<HiCloudUserInfo> remoteUsers = new ArrayList<>();
        // Each user is parsed independently; parseRemoteUser reports its own errors and still
        // returns whatever it filled in, so one bad entry does not abort the join.
        if(jsonObject.has(SIGNALING_CONST_CONTENT_ROOM_USERS)){
            JSONArray jsonArray = jsonObject.getJSONArray(SIGNALING_CONST_CONTENT_ROOM_USERS);
            for(int index = 0; index < jsonArray.length(); index++){
                HiCloudUserInfo userParameters = parseRemoteUser(jsonArray.getJSONObject(index));
                remoteUsers.add(userParameters);
            }
        }

        // onConnectedToRoom is called before onRemoteUsers, so the receiver has the join
        // parameters when it handles the existing users.
        if(events != null){
            events.onConnectedToRoom(joinParams, reuseSession);
            events.onRemoteUsers(remoteUsers);
        }
    }

    /*****************************************************************************************************
     函数名称：parseJoinNotification
     功能描述：User Joined 的解析
     *****************************************************************************************************/
    private void parseJoinNotification(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseJoinNotification: "+ jsonObject);
        // userID is required; only the id is forwarded, and streams for the new user arrive later
        // as streamAdded notifications.
        String remoteUserId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
        if(events != null){
            events.onRemoteUser(remoteUserId);
        }
    }

    /*****************************************************************************************************
     函数名称：parseHeartBeatResponse
     功能描述：解析心跳响应，返回心跳间隔
     ******************************************************************************************************/
    private int parseHeartBeatResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.v(TAG,"parseHeartBeatResponse: "+ jsonObject);
        // A missing or non-numeric interval throws, which stops the heartbeat chain because no
        // next ping is posted.
        return jsonObject.getInt("interval");
    }

    /*****************************************************************************************************
     函数名称：parseLeaveResponse
     功能描述：Leave Response 解析
     *****************************************************************************************************/
    private void parseLeaveResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseLeaveResponse: "+ jsonObject);
        // Both ids are read only to require their presence; if either is missing the exception
        // skips the teardown below.
        String meetingId = jsonObject.getString(SIGNALING_CONST_CONTENT_MEETING_ID);
        String userId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);

        if(events != null){
            // The leave is reported before the socket closes, so the receiver hears onUserLeave(0)
            // ahead of the later onClose callback.
            events.onUserLeave(0);
        }
        // Clearing the session makes the next join request go out without a session field.
        sessionId = null;
        // Timeout tasks of cleared entries may still be queued; when one runs it removes nothing
        // from the list but still calls onFailed.
        requestRunnableList.clear();
        // byUser is false, so the resulting local close is handled under CLOSING rather than
        // CLOSING_BY_USER.
        forceCloseClientInternal(false);
    }


    /*****************************************************************************************************
     函数名称：parseLeaveNotification
     功能描述：其他用户 leave room 消息解析
     *****************************************************************************************************/
    private void parseLeaveNotification(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseLeaveNotification: "+ jsonObject);
        String meetingId = jsonObject.getString(SIGNALING_CONST_CONTENT_MEETING_ID);
        String remoteUserId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
        if(events != null) {
            events.onRemoteUserLeave( remoteUserId);
        }
    }


    /*****************************************************************************************************
     函数名称：parsePublishResponse
     功能描述：publish Response，详细见底层发送的web响应透传过来的协议
     *****************************************************************************************************/
    private void parsePublishResponse(JSONObject response, JSONObject request) throws JSONException {
        HiCloudLog.i(TAG, "parsePublishResponse: " + response + " for " + request);
        // Label and publishID come from the response and are required; the stream details below
        // come from the original request.
        String streamLabel = response.getString(SIGNALING_CONST_CONTENT_STREAM_LABEL);
        String publishId = response.getString(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID);
        try {
            // request is the saved publish request found by removeSavedRequest; it is null when no
            // saved entry matched, for instance after its timeout already ran.
            JSONObject content = request.getJSONObject(SIGNALING_CONST_CONTENT);
            String streamType = content.getString(SIGNALING_CONST_CONTENT_STREAM_TYPE);
            // Only "camera" marks the main stream; "screen" or any other value makes it a
            // secondary stream.
            boolean isMainStream = SIGNALING_CONST_CONTENT_STREAM_TYPE_CAMERA.equals(streamType);
            boolean isAudioEnable = content.getBoolean(SIGNALING_CONST_CONTENT_AUDIO_ENABLE);
            boolean isVideoEnable = content.getBoolean(SIGNALING_CONST_CONTENT_VIDEO_ENABLE);
            boolean isAudioMuted = content.getBoolean(SIGNALING_CONST_CONTENT_AUDIO_MUTE);
            boolean isVideoMuted = content.getBoolean(SIGNALING_CONST_CONTENT_VIDEO_MUTE);

            List<VideoLayerInfo> videoLayerInfoList = new ArrayList<>();
            // Layers are rebuilt from what this client sent, so the event carries the layer list
            // the server accepted.
            JSONArray array = content.getJSONArray(SIGNALING_CONST_CONTENT_LAYERS);
            for(int index= 0; index < array.length();index++){
                VideoLayerInfo videoLayerInfo = VideoLayerInfo.builder();
                JSONObject object = array.getJSONObject(index);
                videoLayerInfo.layerIndex = object.getInt(SIGNALING_CONST_CONTENT_LAYER_INDEX);
                videoLayerInfo.videoParameter.width = object.getInt(SIGNALING_CONST_CONTENT_LAYER_WIDTH);
                videoLayerInfo.videoParameter.height = object.getInt(SIGNALING_CONST_CONTENT_LAYER_HEIGHT);
                videoLayerInfo.videoParameter.fps = object.getInt(SIGNALING_CONST_CONTENT_LAYER_FPS);
                videoLayerInfo.targetBitrate = object.getInt(SIGNALING_CONST_CONTENT_LAYER_BPS);
                videoLayerInfoList.add(videoLayerInfo);
            }

            if(events != null){
                HiCloudStreamParameters hiCloudStreamParameters = new HiCloudStreamParameters();
                hiCloudStreamParameters.setLabel(streamLabel);
                hiCloudStreamParameters.setPublishId(publishId);
                hiCloudStreamParameters.setVideoEnable(isVideoEnable);
                hiCloudStreamParameters.setAudioEnable(isAudioEnable);
                hiCloudStreamParameters.setMainStream(isMainStream);
                hiCloudStreamParameters.setAudioMute(isAudioMuted);
                hiCloudStreamParameters.setVideoMute(isVideoMuted);
                hiCloudStreamParameters.setVideoLayers(videoLayerInfoList);
                events.onPublish(hiCloudStreamParameters);
            }
        } catch (JSONException e){
            // Errors in the saved request are reported here as a bad request; errors in the
            // response fields above propagate to parseServerMessageContent instead.
            if(events != null){
                events.onChannelError("bad request format for publish command");
            }
        }
    }

    /*****************************************************************************************************
     函数名称：parseRemoteStreamAddedNotification
     功能描述：流添加后，发送被通知消息
     *****************************************************************************************************/
    private void parseRemoteStreamAddedNotification(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG,"parseRemoteStreamAddedNotification: "+ jsonObject);
        // userID and the nested stream object are required; a missing one throws to the caller's
        // handler.
        String remoteUserId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
        JSONObject streamContent = jsonObject.getJSONObject(SIGNALING_CONST_CONTENT_STREAM);
        HiCloudStreamParameters streamParameters = parseRemoteStream(streamContent);
        // parseRemoteStream returns null after reporting its own error, in which case no stream is
        // added.
        if( events != null && streamParameters != null) {
            events.onAddStream(remoteUserId, streamParameters);
        }
    }

    /*****************************************************************************************************
     函数名称：parseUnPublishResponse
     功能描述：取消publish流后，响应
     *****************************************************************************************************/
    private void parseUnPublishResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG,"parseUnPublishResponse: "+ jsonObject);
        // An empty publishID is reported as an error rather than passed to onUnPublish.
        String publishId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID);

        if(events != null) {
            if(!TextUtils.isEmpty(publishId)){
                events.onUnPublish(publishId);
            } else {
                events.onChannelError("bad response parameters for unpublish command");
            }
        }
    }


    /*****************************************************************************************************
     函数名称：parseRemoteStreamRemovedNotification
     功能描述：远端取消发布后，收到了通知，要删除远端视频画面
     *****************************************************************************************************/
    private void parseRemoteStreamRemovedNotification(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG,"parseRemoteStreamRemovedNotification: "+ jsonObject);
        String remoteUserId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
        // Both ids must be present and non-empty, but only the publish id is passed on.
        String publishId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID);

        if(events != null) {
            if(!TextUtils.isEmpty(remoteUserId) && !TextUtils.isEmpty(publishId)){
                events.onRemoveStream(publishId);
            } else {
                events.onChannelError("bad parameters for user stream removed notification");
            }
        }
    }

    /*****************************************************************************************************
     函数名称：parseSubscribeResponse
     功能描述：订阅后，收到响应，此时远端需要协商了
     *****************************************************************************************************/
    private void parseSubscribeResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG,"parseSubscribeResponse: "+ jsonObject);
        String publishId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID);
        // A successful subscribe hands the publish and subscribe ids on so negotiation for that
        // stream can start.
        String subscribeId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_SUBSCRIBE_ID);

        if(events != null) {
            if(!TextUtils.isEmpty(publishId) && !TextUtils.isEmpty(subscribeId)){
                events.onSubscribe(publishId, subscribeId);
            } else {
                events.onChannelError("bad response parameters for subscribe command");
            }
        }
    }

    /*****************************************************************************************************
     函数名称：parseUnSubscribeResponse
     功能描述：取消订阅，收到响应
     *****************************************************************************************************/
    private void parseUnSubscribeResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG,"parseUnSubscribeResponse: "+ jsonObject);
        // The response is only checked for a subscribe id; no callback is made on success.
        String subscribeId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_SUBSCRIBE_ID);

        if(events != null) {
            if(TextUtils.isEmpty(subscribeId)){
                events.onChannelError("bad response parameters for unsubscribe command");
            }
        }
    }


    /*****************************************************************************************************
     函数名称:parseNegotiateMessage
     功能描述：
     1：process remote description notification from middle-end
     2：process local description response from middle-end
     3：process middle-end ice information response
     4：process middle-end ready notification
     5：process middle-end failed notification
     ******************************************************************************************************/
    private void parseNegotiateMessage(JSONObject jsonObject, boolean isResponseMessage) throws JSONException {
        HiCloudLog.i(TAG,"parseNegotiateMessage: isResponse:" + isResponseMessage +",content:" +jsonObject);
        // streamID is required for both notifications and responses.
        String streamId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_ID);
        if(!isResponseMessage){ // isNotification
            // Notifications also need userID and a negotiate type; the type selects which callback
            // receives the stream id.
            String remoteUserId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
            String negotiateType = jsonObject.getString(SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE);
            // All three accepted types read the sdp field, so even ready and failed notifications
            // must carry it, although only answer forwards it.
            if( SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_ANSWER.equals(negotiateType) ||
                    SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_READY.equals(negotiateType) ||
                    SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_FAIL.equals(negotiateType)){
                String sdp = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_SDP);
                if(events != null) {
                    if(!TextUtils.isEmpty(streamId)){
                        // The default branch is never reached, because the enclosing check admits
                        // only these three types.
                        switch (negotiateType){
                            case SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_ANSWER:
                                events.onRemoteDescription(remoteUserId, streamId, sdp);
                                break;
                            case SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_READY:
                                events.onStreamReady(remoteUserId, streamId);
                                break;
                            case SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_FAIL:
                                events.onStreamFail(remoteUserId, streamId);
                                break;
                            default:
                                break;
                        }
                    } else{
                        // In this branch the message always names "notify", since
                        // isResponseMessage is false here.
                        events.onChannelError("bad " + (isResponseMessage ? SIGNALING_CONST_TYPE_RESPONSE : SIGNALING_CONST_TYPE_NOTIFY) + " parameters for negotiate command");
                    }
                }
            } else {
                // Types other than answer, ready and failed, such as offer or candidate sent by a
                // peer, are reported as unknown.
                events.onChannelError("unknown broadcast negotiation type:" + negotiateType);
            }
        } else { // isResponse
            // A negotiate response carries nothing to forward; it only removes the saved request
            // and is checked for a stream id.
            if(events != null){
                // allow empty local sdp for ready/fail command
                if(TextUtils.isEmpty(streamId)) {
                    events.onChannelError("bad " + (isResponseMessage ? SIGNALING_CONST_TYPE_RESPONSE : SIGNALING_CONST_TYPE_NOTIFY) + " parameters for negotiate command");
                }
            }
        }
    }


    /*****************************************************************************************************
     函数名称:parseUpdateResponse
     功能描述：
     ******************************************************************************************************/
    private void parseUpdateResponse(JSONObject response, JSONObject request) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateResponse: "+ response +" for " +request);
        // The stream id comes from the response, but the mute flags come from the saved update
        // request, since this client decided them.
        String streamId = response.getString(SIGNALING_CONST_CONTENT_STREAM_ID);
        JSONObject content = request.getJSONObject(SIGNALING_CONST_CONTENT);
        boolean isVideoMuted = content.getBoolean(SIGNALING_CONST_CONTENT_VIDEO_MUTE);
        boolean isAudioMuted = content.getBoolean(SIGNALING_CONST_CONTENT_AUDIO_MUTE);
        if(events != null) {
            if(!TextUtils.isEmpty(streamId)) {
                // The final true marks the change as a confirmation of this client's own update;
                // stream notifications pass false.
                events.onUpdateStreamAttributes(streamId, isAudioMuted, isVideoMuted,true);
            } else {
                events.onChannelError("bad response parameters for update response");
            }
        }
    }


    /*****************************************************************************************************
     函数名称:parseUpdateSubscribedLayerResponse
     功能描述：
     ******************************************************************************************************/
    private void parseUpdateSubscribedLayerResponse(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateSubscribedLayerResponse: "+ jsonObject);
        String streamId= jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_ID);
        if(events != null) {
            if(TextUtils.isEmpty(streamId)) {
                events.onChannelError("bad response parameters for updateLayer command");
            }
        }
    }

    private void parseStreamUpdateNotification(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseStreamUpdateNotification: "+ jsonObject);
        // Remote stream changes are identified by publishID, unlike the local update response,
        // which uses streamID.
        String publishId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID);
        boolean isVideoMuted = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_VIDEO_MUTE);
        boolean isAudioMuted = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_AUDIO_MUTE);
        if(events != null){
            if(!TextUtils.isEmpty(publishId)){
                events.onUpdateStreamAttributes(publishId, isAudioMuted, isVideoMuted,false);
            } else {
                events.onChannelError("bad response parameters for streamUpdated notification");
            }
        }
    }

    private void parseMessageNotification(JSONObject jsonObject) throws JSONException {
        HiCloudLog.i(TAG, "parseMessageNotification: "+ jsonObject);
        String fromuserId = jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID);
        // Only the three known message types are forwarded; any other type is logged and otherwise
        // ignored, with no channel error.
        String messageType = jsonObject.getString(SIGNALING_CONST_CONTENT_MESSAGE_TYPE);
        if(SIGNALING_CONST_CONTENT_MESSAGE_TYPE_MULTICAST.equals(messageType)
                || SIGNALING_CONST_CONTENT_MESSAGE_TYPE_BROADCAST.equals(messageType)
                || SIGNALING_CONST_CONTENT_MESSAGE_TYPE_UNICAST.equals(messageType)) {
            // dataType must be present for the message to be accepted, though only data is
            // forwarded.
            String dataType = jsonObject.getString(SIGNALING_CONST_CONTENT_MESSAGE_DATA_TYPE);
            String data = jsonObject.getString(SIGNALING_CONST_CONTENT_MESSAGE_DATA);
            boolean isUnicast = false;
            boolean isMulticast = false;
            // broadcast leaves both flags unset
            switch (messageType){
                case SIGNALING_CONST_CONTENT_MESSAGE_TYPE_MULTICAST:
                    isMulticast = true;
                    break;
                case SIGNALING_CONST_CONTENT_MESSAGE_TYPE_UNICAST:
                    isUnicast = true;
                    break;
                default:
                    break;
            }
            if(events != null){
                // Broadcast reaches the receiver as isUnicast and isMulticast both false.
                events.onUserMessage(fromuserId, isUnicast, isMulticast, data);
            }
        } else {
            HiCloudLog.w(TAG,  "parseMessageNotification unknown message Type:" + messageType);
        }
    }

    private void parseLayerReqChangedNotification(JSONObject jsonObject) throws JSONException {
        // Both fields are required and only logged; no event is raised for this notification.
        String remoteStreamId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_ID);
        int selectedLayerIndex = jsonObject.getInt(SIGNALING_CONST_CONTENT_LAYER_INDEX);
        // The index is logged plus one, so layer index 0 appears as 1.
        HiCloudLog.i(TAG, "parseLayerReqChangedNotification: "+ remoteStreamId +" " + (selectedLayerIndex+1));
    }

    /*****************************************************************************************************
     函数名称: removeSavedRequest
     功能描述：删除已保存的请求及其超时任务，返回原请求
     ******************************************************************************************************/
    private JSONObject removeSavedRequest(String requestName, String requestId){

        // Ping lookups are not logged, to keep the frequent heartbeat out of the debug log.
        if(!requestName.equalsIgnoreCase(SIGNALING_CONST_NAME_SEND_HEART_BEAT)){
            HiCloudLog.d(TAG,  "removeSavedRequest:" + requestName + ",requestId:" +requestId + " size:" + requestRunnableList.size());
        }
        JSONObject originalRequest = null;
        // Every saved entry is re-parsed from its string; the scan stops at the first entry whose
        // name and request id both match.
        for(int index = 0; index < requestRunnableList.size(); index++){
            RequestRunnable runnable =  requestRunnableList.get(index);
            String requestContent = runnable.getRequest();
            try {
                JSONObject request = new JSONObject(requestContent);
                String savedRequestName = request.getString(SIGNALING_CONST_NAME);
                String savedRequestId = request.getString(SIGNALING_CONST_REQUEST_ID);

                // The name match is case-sensitive, while the logging check above ignores case.
                if(savedRequestName.equals(requestName)){
                    if(savedRequestId.equals(requestId)){
                        // Removing by object identity and breaking straight away keeps the list
                        // index valid after the removal.
                        requestRunnableList.remove(runnable);
                        // Cancelling the callback keeps the timeout task from reporting a failure
                        // for a request that has been answered.
                        signalingThread.removeCallback(runnable);
                        originalRequest = request;
                        break;
                    }
                }
            } catch (JSONException e){
                // A saved entry that cannot be parsed is reported and the scan moves on to the
                // next entry.
                if(events != null){
                    events.onChannelError("illegal request: " + requestContent +",e:" +e);
                }
            }
        }
        // Null when nothing matched, which the publish and update parsers receive as their request
        // argument.
        return originalRequest;
    }

    /*****************************************************************************************************
     函数名称: saveRequest
     功能描述：保存请求并启动超时任务
     ******************************************************************************************************/
    private void saveRequest(String request){
        HiCloudLog.d(TAG, "saveRequest:" + request);
        // The same RequestRunnable object is both the list entry and the queued callback, which
        // lets removeSavedRequest cancel it by identity.
        RequestRunnable requestRunnable = new RequestRunnable(request);
        requestRunnableList.add(requestRunnable);
        // If no response arrives within the timeout, the task runs on this thread, removes its
        // entry and calls onFailed.
        signalingThread.postRunnableDelayed(requestRunnable, SIGNALING_REQUEST_TIMEOUT);
    }

    /****************************************************************************************************
     函数名称: saveRequestWithoutLog
     功能描述：
     ******************************************************************************************************/
    private void saveRequestWithoutLog(String request){
        // Identical to saveRequest without the log line, so ping timeouts behave exactly like
        // other requests.
        RequestRunnable requestRunnable = new RequestRunnable(request);
        requestRunnableList.add(requestRunnable);
        signalingThread.postRunnableDelayed(requestRunnable, SIGNALING_REQUEST_TIMEOUT);
    }

    /*****************************************************************************************************
     函数名称: parseServerMessageContent
     功能描述：
     1: join response check and process
     2: join notification from remote user
     3: stream added notification from remote user

     4: leave response check and process
     5: leave notification from remote
     6: remote stream of removed notification

     7: offer/ready/fail notification from remote user or middle-end

     ******************************************************************************************************/
    private void parseServerMessageContent(final JSONObject content, final String messageName, long timeStamp, String requestId, boolean isResponse){
        // Only responses are matched to saved requests; notifications carry a request id but never
        // remove an entry.
        JSONObject request = null;
        if(isResponse){
            // The entry is removed before the result code is checked, so an error response also
            // cancels its timeout.
            request = removeSavedRequest(messageName, requestId);
        }

        if(content != null){
            try{
                boolean result = true;
                if(isResponse){
                    // Every response needs result.code; a missing result throws and is reported as
                    // an illegal response.
                    JSONObject messageResult = content.getJSONObject(SIGNALING_CONST_RESULT);
                    int code = messageResult.getInt(SIGNALING_CONST_RESULT_CODE);
                    // A non-zero code, for example 1, reports detail as a channel error and skips
                    // dispatch, so no success callback follows a rejected request.
                    if(code != 0){
                        String detail = messageResult.getString(SIGNALING_CONST_RESULT_DETAIL);
                        if(detail != null && events != null){
                            events.onChannelError(detail);
                        }
                        result = false;
                    }
                }

                if(result){
                    switch (messageName){
                        case SIGNALING_CONST_NAME_JOIN: // response
                            parseJoinResponse(content);
                            // The first ping is sent as soon as join succeeds; each ping response
                            // then schedules the next one.
                            sendPingInternal();
                            break;
                        case SIGNALING_CONST_NAME_USER_JOINED: // notification
                            parseJoinNotification(content);
                            break;
                        case SIGNALING_CONST_NAME_SEND_HEART_BEAT:
                            int heartBeatInterval = parseHeartBeatResponse(content);
                            // An interval of 0 or less ends the heartbeat; for example 5000 posts
                            // the next ping 5000 later on this thread, where connectToRoom or a
                            // forced leave can purge it.
                            if(heartBeatInterval > 0) {
                                // post the heart beat
                                signalingThread.postRunnableDelayed(()-> sendPingInternal(), heartBeatInterval);
                            }
                            break;
                        case SIGNALING_CONST_NAME_LEAVE: // response
                            parseLeaveResponse(content);
                            break;
                        case SIGNALING_CONST_NAME_USER_LEFT: //notification
                            parseLeaveNotification(content);
                            break;
                        case SIGNALING_CONST_NAME_PUBLISH: // response
                            parsePublishResponse(content, request);
                            break;
                        case SIGNALING_CONST_NAME_STREAM_ADDED: // notification
                            parseRemoteStreamAddedNotification(content);
                            break;
                        case SIGNALING_CONST_NAME_UNPUBLISH: // response
                            parseUnPublishResponse(content);
                            break;
                        case SIGNALING_CONST_NAME_STREAM_REMOVED: // notification
                            parseRemoteStreamRemovedNotification(content);
                            break;
                        case SIGNALING_CONST_NAME_SUBSCRIBE:// response
                            parseSubscribeResponse(content);
                            break;
                        case SIGNALING_CONST_NAME_UNSUBSCRIBE: // response
                            parseUnSubscribeResponse(content);
                            break;
                        case SIGNALING_CONST_NAME_NEGOTIATE: // response + notification
                            // The same name arrives both as a response to this client's own
                            // negotiate requests and as notifications, so the response flag is
                            // passed through.
                            parseNegotiateMessage(content, isResponse);
                            break;
                        case SIGNALING_CONST_NAME_UPDATE: // response
                            // Passes the saved update request because the mute flags are read from
                            // it.
                            parseUpdateResponse(content, request);
                            break;
                        case SIGNALING_CONST_NAME_UPDATE_LAYER: // response
                            parseUpdateSubscribedLayerResponse(content);
                            break;
                        case SIGNALING_CONST_NAME_STREAM_UPDATED: //notification
                            parseStreamUpdateNotification(content);
                            break;
                        case SIGNALING_CONST_NAME_MESSAGE:
                            // A response to a sent room message needs no handling beyond the
                            // timeout cancel done above.
                            if(!isResponse) { // notification
                                parseMessageNotification(content);
                            }
                            break;
                        case SIGNALING_CONST_NAME_LAYER_REQ_CHANGED:
                            parseLayerReqChangedNotification(content);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e){
                // Catches JSON errors from every parser above, so a bad field aborts only the
                // current message.
                if(events != null) {
                    events.onChannelError("illegal response for command: " + messageName +",e:" +e);
                }
            }
        }
    }

    /*****************************************************************************************************
     函数名称: parseServerMessage
     功能描述：解析服务端消息
     ******************************************************************************************************/
    private void parseServerMessage(final String messageString){
        try {
            // The envelope must have name, type, stamp, requestID and content; a missing one
            // throws and the whole message is reported as illegal.
            JSONObject message = new JSONObject(messageString);
            String messageName = message.getString(SIGNALING_CONST_NAME);
            String messageType = message.getString(SIGNALING_CONST_TYPE);
            // Only response and notify are processed; a message of any other type is logged and
            // dropped.
            if(SIGNALING_CONST_TYPE_RESPONSE.equals(messageType) || SIGNALING_CONST_TYPE_NOTIFY.equals(messageType)) {
                // The timestamp is required but is not used by the handlers.
                long timeStamp = message.getLong(SIGNALING_CONST_TIMESTAMP);
                String requestId = message.getString(SIGNALING_CONST_REQUEST_ID);
                // Any message carrying a session, notifications included, replaces the stored one
                // used by packRequest.
                if(message.has(SIGNALING_CONST_SESSION_ID)) {
                    sessionId = message.getString(SIGNALING_CONST_SESSION_ID);
                }
                if(!messageName.equalsIgnoreCase(SIGNALING_CONST_NAME_SEND_HEART_BEAT)){
                    HiCloudLog.d(TAG, messageString);
                }
                // The response flag comes from the envelope type, so a notify message never
                // removes a saved request.
                parseServerMessageContent(message.getJSONObject(SIGNALING_CONST_CONTENT), messageName, timeStamp, requestId,SIGNALING_CONST_TYPE_RESPONSE.equals(messageType));
            } else {
                HiCloudLog.w(TAG,  "parseServerMessage unknown server message type:" + messageType);
            }
        } catch (JSONException | NullPointerException e){
            HiCloudLog.d(TAG, "received signaling message:" + messageString);
            if(events != null) {
                events.onChannelError("illegal server message format:" + messageString);
            }
        }
    }

    /*****************************************************************************************************
     函数名称: notifyRequestPackingError
     功能描述：通知请求组装推出错误
     ******************************************************************************************************/
    private void notifyRequestPackingError(String request, String exception){
        if(events != null) {
            events.onChannelError("internal error(" + exception +") to make command: " + request);
        }
    }

    /*****************************************************************************************************
     函数名称: packRequest
     功能描述：组装发送给服务器的请求
     ******************************************************************************************************/
    private JSONObject packRequest(String requestType, JSONObject content) throws JSONException {
        // Every request carries a fresh random id and the send time; the id is what the server
        // echoes back so the response can be matched.
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put(SIGNALING_CONST_NAME, requestType);
        jsonRequest.put(SIGNALING_CONST_REQUEST_ID, getUniqueId(SIGNALING_REQUEST_ID_LENGTH));
        jsonRequest.put(SIGNALING_CONST_TYPE, SIGNALING_CONST_TYPE_REQUEST);
        jsonRequest.put(SIGNALING_CONST_TIMESTAMP, System.currentTimeMillis());
        // The session is omitted until the server has supplied one, and again after a leave
        // response clears it.
        if(sessionId != null) {
            jsonRequest.put(SIGNALING_CONST_SESSION_ID, sessionId);
        }
        // Ping requests pass null content and go out without a content field.
        if(content != null) {
            jsonRequest.put(SIGNALING_CONST_CONTENT, content);
        }
        HiCloudLog.v(HiCloudSignalingClient.TAG, "pack request of " + requestType);
        return jsonRequest;
    }

    private SocketFactory getCertificateFactory(){
        SSLSocketFactory sslSocketFactory = null;
        try
        {
            // Null key and trust managers make the TLS context use the platform defaults for
            // certificates.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        }
        catch (NoSuchAlgorithmException | KeyManagementException e)
        {
            HiCloudLog.e(TAG,"getCertificateFactory:" + e);
        }
        // Returns null when the context cannot be set up; the error is only logged.
        return sslSocketFactory;
    }

    private void connectToRoomInternal(String host, boolean secure, final String tokenId, final String signature,final int privateId){
        // The port is already part of host, and only the scheme depends on secure.
        final String url = secure? HTTPS_PROTOCOL_PREFIX + host : HTTP_PROTOCOL_PREFIX + host;
        // A second connect while a socket is connecting or connected is ignored with a warning;
        // NEW, CLOSING, CLOSING_BY_USER, CLOSED and ERROR all allow a new socket.
        if(roomState != ConnectionState.CONNECTING && roomState != ConnectionState.CONNECTED) {
            roomState = ConnectionState.CONNECTING;
            try {
                HiCloudLog.i(TAG, "will connect to:" + url);
                // The library calls these overrides on its own threads, and each one re-posts its
                // work to the signaling thread so state changes keep the queue's order.
                socket = new WebSocketClient(new URI(url), new Draft_6455(), null, SIGNALING_REQUEST_TIMEOUT) {
                    @Override
                    public void onOpen(ServerHandshake handshakedata) {
                        HiCloudLog.i(TAG, "onOpen");
                        // CONNECTED is set before joinRoom because the join send needs isConnected
                        // to pass.
                        signalingThread.postRunnable(() -> {
                            roomState = ConnectionState.CONNECTED;
                            joinRoom(tokenId, signature,host,secure,privateId);
                        });
                    }

                    @Override
                    public void onMessage(final String message) {
                        // Messages are parsed in arrival order because the thread runs posted
                        // tasks one at a time.
                        signalingThread.postRunnable(() -> parseServerMessage(message));
                    }

                    @Override
                    public void onClose(int code, final String reason, final boolean remote) {
                        HiCloudLog.i(TAG, "onClose:" + code + ",reason:" + reason + ",remote:" + remote);
                        // A remote close is always reported as a disconnect; a local close is
                        // reported as a leave only when the user asked for it.
                        signalingThread.postRunnable(() -> {
                            if(events != null) {
                                if(remote) {
                                    events.onChannelDisconnect(reason);
                                } else {
                                    if(roomState == ConnectionState.CLOSING_BY_USER) {
                                        events.onUserLeave(0);
                                    } else {
                                        events.onChannelDisconnect(reason);
                                    }
                                }
                            }
                            // CLOSED is set only after reporting, so the callbacks above still see
                            // the state that caused the close.
                            roomState = ConnectionState.CLOSED;
                        });
                    }

                    @Override
                    public void onError(final Exception ex) {
                        HiCloudLog.i(TAG, "onError");
                        // Socket errors reach the receiver as onChannelDisconnect through
                        // onFailed, and ERROR then permits a fresh connect.
                        signalingThread.postRunnable(() -> {
                            onFailed(ex.getMessage());
                            roomState = ConnectionState.ERROR;
                        });
                    }
                };
                // Only secure sockets get the TLS factory; plain sockets use the library default.
                if (secure) {
                    socket.setSocketFactory(getCertificateFactory());
                }
                // connect() returns without waiting, and the outcome arrives through onOpen,
                // onError or onClose.
                socket.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A malformed URL leaves ERROR without any callback to the receiver.
                roomState = ConnectionState.ERROR;
            }
        }else {
            // Logs the state that blocked the connect.
            HiCloudLog.w(HiCloudSignalingClient.TAG, "roomState: " + roomState);
        }
    }

    /*****************************************************************************************************
     函数名称:joinRoom
     功能描述：加入会议
     返回值: 无
     ******************************************************************************************************/
    private void joinRoom(String tokenId, String signature, String host, boolean secure, int privateId) {
        try {
            JSONObject content = new JSONObject();
            // The token id, signature and private id come from connectToRoom; host is the same
            // "ip:port" string used for the URL.
            content.put(SIGNALING_CONST_CONTENT_TOKEN_ID, tokenId);
            content.put(SIGNALING_CONST_CONTENT_HOST, host);
            content.put(SIGNALING_CONST_CONTENT_SECURE, secure);
            content.put(SIGNALING_CONST_CONTENT_SIGNATURE, signature);
            content.put(SIGNALING_CONST_CONTENT_PRIVATEID, privateId);
            // The join response is routed to parseJoinResponse, which starts the heartbeat.
            sendMessageInternal(packRequest(SIGNALING_CONST_NAME_JOIN, content).toString());
        } catch (JSONException e){
            notifyRequestPackingError(SIGNALING_CONST_NAME_JOIN, e.getMessage());
        }
    }

    /*****************************************************************************************************
     函数名称：parseRemoteUser
     功能描述：解析远端用户消息
     ******************************************************************************************************/
    private HiCloudUserInfo parseRemoteUser(JSONObject jsonObject){
        // The object is returned even when parsing fails part-way, holding whatever was set before
        // the error.
        HiCloudUserInfo hiCloudUserInfo = new HiCloudUserInfo();
        try {
            // A missing userID or streams array ends parsing and leaves the user without streams.
            hiCloudUserInfo.setUserId(jsonObject.getString(SIGNALING_CONST_CONTENT_USER_ID));
            JSONArray streams = jsonObject.getJSONArray(SIGNALING_CONST_CONTENT_STREAMS);
            for(int i = 0; i < streams.length(); i++){
                HiCloudStreamParameters info = parseRemoteStream(streams.getJSONObject(i));
                // Streams that fail to parse come back as null and are skipped, so the others
                // still attach to the user.
                if(info != null){
                    hiCloudUserInfo.addParameters(info);
                }
            }
        } catch (JSONException e){
            // Any failure in this user is reported once as illegal remote user information.
            e.printStackTrace();
            if(events != null){
                events.onChannelError("illegal remote users information");
            }
        }
        return hiCloudUserInfo;
    }

    /**
     * Returns null on any missing or mistyped field, after reporting the error; callers skip null
     * results.
     */
    private HiCloudStreamParameters parseRemoteStream(JSONObject jsonObject) {
        HiCloudStreamParameters hiCloudStreamParameters = null;
        try {
            boolean isAudioEnable = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_AUDIO_ENABLE);
            boolean isVideoEnable = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_VIDEO_ENABLE);
            boolean isAudioMuted = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_AUDIO_MUTE);
            boolean isVideoMuted = jsonObject.getBoolean(SIGNALING_CONST_CONTENT_VIDEO_MUTE);
            String publishId = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID);
            // The label must be present even though its value is discarded; the publish id is used
            // as the label further down.
            jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_LABEL);
            String streamType = jsonObject.getString(SIGNALING_CONST_CONTENT_STREAM_TYPE);
            // Defaults to main, so a type other than "camera" or "screen" is treated as a main
            // stream.
            boolean isMainStream = true;
            if (streamType != null){
                switch (streamType){
                    case SIGNALING_CONST_CONTENT_STREAM_TYPE_CAMERA:
                        isMainStream = true;
                        break;
                    case SIGNALING_CONST_CONTENT_STREAM_TYPE_SCREEN:
                        isMainStream = false;
                        break;
                    default:
                        break;
                }
            }
            HiCloudLog.i(HiCloudSignalingClient.class.getSimpleName(), "parseRemoteStream: "+ jsonObject + ",audioMute:" + isAudioMuted +",videoMute:" + isVideoMuted+",isMain:" + isMainStream);

            List<VideoLayerInfo> videoLayerInfoList = new ArrayList<>();

            // A missing layers array or a layer without all five fields rejects the whole stream.
            JSONArray layers = jsonObject.getJSONArray(SIGNALING_CONST_CONTENT_LAYERS);
            for(int layer = 0; layer < layers.length(); layer++){
                VideoLayerInfo videoLayerInfo = VideoLayerInfo.builder();
                JSONObject object = layers.getJSONObject(layer);
                videoLayerInfo.layerIndex = object.getInt(SIGNALING_CONST_CONTENT_LAYER_INDEX);
                videoLayerInfo.videoParameter.width = object.getInt(SIGNALING_CONST_CONTENT_LAYER_WIDTH);
                videoLayerInfo.videoParameter.height = object.getInt(SIGNALING_CONST_CONTENT_LAYER_HEIGHT);
                videoLayerInfo.videoParameter.fps = object.getInt(SIGNALING_CONST_CONTENT_LAYER_FPS);
                videoLayerInfo.targetBitrate = object.getInt(SIGNALING_CONST_CONTENT_LAYER_BPS);
                videoLayerInfoList.add(videoLayerInfo);
            }

            hiCloudStreamParameters = new HiCloudStreamParameters();
            hiCloudStreamParameters.setAudioEnable(isAudioEnable);
            hiCloudStreamParameters.setVideoEnable(isVideoEnable);
            hiCloudStreamParameters.setAudioMute(isAudioMuted);
            hiCloudStreamParameters.setVideoMute(isVideoMuted);
            // remote streams are labelled with their publish id
            hiCloudStreamParameters.setLabel(publishId);
            hiCloudStreamParameters.setMainStream(isMainStream);
            hiCloudStreamParameters.setPublishId(publishId);
            hiCloudStreamParameters.setVideoLayers(videoLayerInfoList);

        } catch (JSONException e){
            // Printed and reported, then null is returned because the result field was never
            // assigned.
            e.printStackTrace();
            if(events != null){
                events.onChannelError("illegal remote user stream information");
            }
        }

        return hiCloudStreamParameters;
    }

    /*****************************************************************************************************
     函数名称： sendMessageInternal
     功能描述： 发送消息给服务端
             userId:发送者的userId
             userList:接收者的userId
             msgType:消息类型
     ******************************************************************************************************/
    private void sendMessageInternal(String userId, List<String> userList, String msgType, String content){
        try{
            JSONObject jsonObject = new JSONObject();
            // The sender id goes into the message content together with the recipient list.
            jsonObject.put(SIGNALING_CONST_CONTENT_USER_ID, userId);

            JSONArray userListArray = new JSONArray();
            for( String user : userList){
                userListArray.put(user);
            }
            jsonObject.put(SIGNALING_CONST_CONTENT_MESSAGE_USER_LIST, userListArray);
            // The message type follows from the recipient count: none is broadcast, one is
            // unicast, and two or more, for example two ids, is multicast.
            if(userList.isEmpty()){
                jsonObject.put(SIGNALING_CONST_CONTENT_MESSAGE_TYPE, SIGNALING_CONST_CONTENT_MESSAGE_TYPE_BROADCAST);
            }else if(userList.size() == 1) {
                jsonObject.put(SIGNALING_CONST_CONTENT_MESSAGE_TYPE, SIGNALING_CONST_CONTENT_MESSAGE_TYPE_UNICAST);
            } else {
                jsonObject.put(SIGNALING_CONST_CONTENT_MESSAGE_TYPE, SIGNALING_CONST_CONTENT_MESSAGE_TYPE_MULTICAST);
            }
            // sendMessageTo always passes "string" as the data type.
            jsonObject.put(SIGNALING_CONST_CONTENT_MESSAGE_DATA_TYPE, msgType);
            jsonObject.put(SIGNALING_CONST_CONTENT_MESSAGE_DATA, content);
            sendMessageInternal(packRequest(SIGNALING_CONST_NAME_MESSAGE, jsonObject).toString());
        } catch (JSONException e){
            notifyRequestPackingError(SIGNALING_CONST_NAME_MESSAGE, e.getMessage());
        }
    }

    /*****************************************************************************************************
     函数名称：sendPingInternal
     功能描述：心跳发送
     ******************************************************************************************************/
    public void sendPingInternal(){
        try {
            // Runs on the calling thread; within this class it is called only from the signaling
            // thread, after join and from the heartbeat delay.
            sendMessageInternalWithoutLog(packRequest(SIGNALING_CONST_NAME_SEND_HEART_BEAT, null).toString());
        } catch (JSONException e){
            notifyRequestPackingError(SIGNALING_CONST_NAME_SEND_HEART_BEAT, e.getMessage());
        }
    }

    /*****************************************************************************************************
     函数名称：sendMessageTo
     功能描述：发送消息给用户
            userId:发送者的userId
            userList:接收者的userId
            content:待发送内容
     ******************************************************************************************************/
    public void sendMessageTo(final String userId, final List<String> userList, final String content){
        // Posted so the request is built and sent on the signaling thread, in order with other
        // requests.
        signalingThread.postRunnable(()-> sendMessageInternal(userId, userList, "string", content));
    }

    /*****************************************************************************************************
     函数名称：sendPublish
     功能描述：发送publish消息
     ******************************************************************************************************/
    public void sendPublish(final String userId, final String label, final boolean isFront, final boolean isAudioMuted, final boolean isVideoMuted, final int maxVideoBw, final int minVideoBw, final List<VideoEncodingParameter> videoEncodingParameters){
        // The request built here is saved, and parsePublishResponse later reads its stream type,
        // flags and layers back from it.
        signalingThread.postRunnable(()-> {
            try {
                JSONObject content = new JSONObject();
                content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                content.put(SIGNALING_CONST_CONTENT_MIN_VIDEO_BANDWIDTH, minVideoBw);
                content.put(SIGNALING_CONST_CONTENT_MAX_VIDEO_BANDWIDTH, maxVideoBw);
                content.put(SIGNALING_CONST_CONTENT_STREAM_LABEL, label);
                content.put(SIGNALING_CONST_CONTENT_STREAM_TYPE, isFront ? SIGNALING_CONST_CONTENT_STREAM_TYPE_CAMERA : SIGNALING_CONST_CONTENT_STREAM_TYPE_SCREEN);
                // Audio and video are always announced as enabled.
                content.put(SIGNALING_CONST_CONTENT_AUDIO_ENABLE, true);
                content.put(SIGNALING_CONST_CONTENT_VIDEO_ENABLE, true);
                content.put(SIGNALING_CONST_CONTENT_VIDEO_MUTE, !isAudioMuted);
                content.put(SIGNALING_CONST_CONTENT_AUDIO_MUTE, !isVideoMuted);
                JSONArray layers = new JSONArray();
                // Layer indexes follow list order starting at 0, so the order of
                // videoEncodingParameters fixes each layer's index.
                for(int i = 0; i < videoEncodingParameters.size(); i++)
                {
                    VideoEncodingParameter videoEncodingParameter = videoEncodingParameters.get(i);
                    JSONObject videoLayer = new JSONObject();
                    videoLayer.put(SIGNALING_CONST_CONTENT_LAYER_INDEX, i);
                    videoLayer.put(SIGNALING_CONST_CONTENT_LAYER_WIDTH, videoEncodingParameter.videoParameter.width);
                    videoLayer.put(SIGNALING_CONST_CONTENT_LAYER_HEIGHT, videoEncodingParameter.videoParameter.height);
                    videoLayer.put(SIGNALING_CONST_CONTENT_LAYER_FPS, videoEncodingParameter.videoParameter.fps);
                    // The target bitrate is the integer mean of min and max; for example 301 and
                    // 800 give 1101 / 2 = 550.
                    videoLayer.put(SIGNALING_CONST_CONTENT_LAYER_BPS, (videoEncodingParameter.minBitrate+videoEncodingParameter.maxBitrate)/2);
                    layers.put(videoLayer);
                }
                content.put(SIGNALING_CONST_CONTENT_LAYERS, layers);
                // Sent only when connected; otherwise onChannelError is raised and nothing is
                // saved.
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_PUBLISH, content).toString());
            } catch (JSONException e) {
                notifyRequestPackingError(SIGNALING_CONST_NAME_PUBLISH, e.getMessage());
            }
        });
    }

    /*****************************************************************************************************
     函数名称：sendUnPublish
     功能描述：取消publish
     ******************************************************************************************************/
    public void sendUnPublish(final String userId, final String publishId){
        // The unpublish response must echo a non-empty publishID for onUnPublish to fire.
        signalingThread.postRunnable(()-> {
            try {
                JSONObject content = new JSONObject();
                content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                content.put(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID, publishId);
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_UNPUBLISH, content).toString());
            } catch (JSONException e){
                notifyRequestPackingError(SIGNALING_CONST_NAME_UNPUBLISH, e.getMessage());
            }
        });
    }

    /*****************************************************************************************************
     函数名称：sendSubscribe
     功能描述：订阅远端的流
     ******************************************************************************************************/
    public void sendSubscribe(final String userId, final int maxVideoBW, final HiCloudStreamParameters videoStreamInfo, final int selectedLayerIndex){
        // All stream flags are copied from the given stream parameters; a subscribe response then
        // yields the subscribe id used by the later calls.
        signalingThread.postRunnable(()-> {
            try{
                JSONObject content = new JSONObject();
                content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                content.put(SIGNALING_CONST_CONTENT_STREAM_PUBLISH_ID, videoStreamInfo.getPublishId());
                content.put(SIGNALING_CONST_CONTENT_MAX_VIDEO_BANDWIDTH, maxVideoBW);
                content.put(SIGNALING_CONST_CONTENT_VIDEO_ENABLE, videoStreamInfo.isVideoEnable());
                content.put(SIGNALING_CONST_CONTENT_AUDIO_ENABLE, videoStreamInfo.isAudioEnable());
                content.put(SIGNALING_CONST_CONTENT_VIDEO_MUTE, videoStreamInfo.isVideoMute());
                content.put(SIGNALING_CONST_CONTENT_AUDIO_MUTE, videoStreamInfo.isAudioMute());
                // The starting layer is requested here and can be changed later with
                // sendUpdateSubscribedLayer.
                content.put(SIGNALING_CONST_CONTENT_LAYER_INDEX, selectedLayerIndex);
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_SUBSCRIBE, content).toString());
            } catch (JSONException e){
                notifyRequestPackingError(SIGNALING_CONST_NAME_SUBSCRIBE, e.getMessage());
            }
        });
    }

    /*****************************************************************************************************
     函数名称：sendUpdateSubscribedLayer
     功能描述：切换视频流层
     ******************************************************************************************************/
    public void sendUpdateSubscribedLayer(final String userId, final String subscribeId, final int selectedLayerIndex){
        // The response only confirms a non-empty stream id; no callback follows success.
        signalingThread.postRunnable(()-> {
            try{
                JSONObject content = new JSONObject();
                content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                // The subscribe id is sent under the streamID key.
                content.put(SIGNALING_CONST_CONTENT_STREAM_ID, subscribeId);
                content.put(SIGNALING_CONST_CONTENT_LAYER_INDEX, selectedLayerIndex);
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_UPDATE_LAYER, content).toString());
            } catch (JSONException e){
                notifyRequestPackingError(SIGNALING_CONST_NAME_UPDATE_LAYER, e.getMessage());
            }
        });
    }

    /*****************************************************************************************************
     函数名称：sendUnSubscribe
     功能描述：取消订阅送
     ******************************************************************************************************/
    public void sendUnSubscribe(final String userId, final String streamId){
        // The id given as streamId is sent under the subscribeID key.
        signalingThread.postRunnable(()-> {
            try{
                JSONObject content = new JSONObject();
                content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                content.put(SIGNALING_CONST_CONTENT_STREAM_SUBSCRIBE_ID, streamId);
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_UNSUBSCRIBE, content).toString());
            } catch (JSONException e){
                notifyRequestPackingError(SIGNALING_CONST_NAME_UNSUBSCRIBE, e.getMessage());
            }
        });
    }

    /*****************************************************************************************************
     函数名称：onFailed
     功能描述信令失败的回调
     ******************************************************************************************************/
    private void onFailed(String message){
        // Used for send errors, socket errors and request timeouts alike.
        HiCloudLog.d(HiCloudSignalingClient.class.getSimpleName(), "onFailed:" + message);
        if(events != null){
            HiCloudLog.d(HiCloudSignalingClient.class.getSimpleName(), "onFailed feedback:" + message);
            // Failures are reported as a disconnect, not as a channel error, so the receiver
            // treats them as loss of the channel.
            events.onChannelDisconnect(message);
        }
    }

    /*****************************************************************************************************
     函数名称：sendOfferSdp
     功能描述：向Mcu发送offer，告诉Mcu端SDP内容和能力级
     ******************************************************************************************************/
    public void sendOfferSdp(final String userId, final String streamId, final String sdp, boolean isRenego){
        // Wraps the sdp in a one-element array, the shape negotiate expects for offer and renego.
        negotiate(userId, streamId, isRenego ? SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_RENEGO : SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_OFFER, new String[]{sdp});
    }

    /*****************************************************************************************************
     函数名称：negotiate
     功能描述：
     入参：    type：   mcu向发送端发送协商消息消息命令类型
               params:offer的sdp
               offer:    offer   answer  ready  failed  renego
               sdp   ：   用于offer/answer/renego
               sdpMid: 用于candidate
               sdpMLineIndex:用于candidate
     ******************************************************************************************************/
    private void negotiate(final String userId, final String streamId, final String type, final String[] params){
        // The request is built on the signaling thread; a wrong parameter count is only logged and
        // the request still goes out with an empty sdp field.
        signalingThread.postRunnable(()-> {
            try {
                JSONObject jsonContent = new JSONObject();
                jsonContent.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                jsonContent.put(SIGNALING_CONST_CONTENT_STREAM_ID, streamId);
                jsonContent.put(SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE, type);
                // Starts empty so every negotiate request has an sdp field, even when the
                // parameters are rejected.
                String sdp = "";
                switch (type){
                    case SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_RENEGO:
                    case SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_OFFER:
                        // Offer and renego take exactly one parameter, the session description.
                        if(params != null && params.length == 1){
                            sdp = params[0];
                        } else {
                            HiCloudLog.w(TAG,  "negotiate: wrong sdp parameters:" + params + ",params.length:" + (params!=null?params.length : 0));
                        }
                        break;
                    case SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_CANDIDATE:
                        // Candidates take three parameters in a fixed order: candidate string,
                        // sdpMid and the m-line index.
                        if(params != null && params.length == 3){
                            sdp = params[0];
                            jsonContent.put(SIGNALING_CONST_CONTENT_STREAM_SDP_MID, params[1]);
                            // The index is sent as a number; a non-numeric string throws
                            // NumberFormatException, which is caught below and stops the request
                            // from being sent.
                            jsonContent.put(SIGNALING_CONST_CONTENT_STREAM_SDP_MLINE_INDEX, Integer.parseInt(params[2]));
                        } else {
                            HiCloudLog.w(TAG,  "negotiate: wrong candidate parameters:" + params + ",params.length:" + (params!=null?params.length : 0));
                        }
                        break;
                    // Types other than offer, renego and candidate raise a channel error, after
                    // which the request is still packed and sent with an empty sdp.
                    default:
                        HiCloudLog.w(TAG,  "negotiate: unknown type:" + type);
                        if(events != null) {
                            events.onChannelError("internal error to make negotiate command: " + " for type " + type);
                        }
                        break;
                }
                // For candidates the candidate string travels in the sdp field beside sdpMid and
                // sdpMLineIndex.
                jsonContent.put(SIGNALING_CONST_CONTENT_STREAM_SDP, sdp);
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_NEGOTIATE, jsonContent).toString());
            } catch (JSONException | NumberFormatException e) {
                notifyRequestPackingError(SIGNALING_CONST_NAME_NEGOTIATE, e.getMessage() );
            }
        });
    }

    /*****************************************************************************************************
     函数名称：sendLocalIceCandidate
     功能描述：发送candidate
     ******************************************************************************************************/
    public void sendLocalIceCandidate(final String userId, final String streamId, String sdpMid, String sdpMLineIndex, String iceCandidate) {
        // The array order must match negotiate's candidate branch: candidate first, then sdpMid,
        // then the index as a string.
        negotiate(userId, streamId, SIGNALING_CONST_CONTENT_NEGOTIATE_TYPE_CANDIDATE, new String[]{iceCandidate, sdpMid,sdpMLineIndex});
    }

    /*****************************************************************************************************
     函数名称：updateStreamAttributes
     功能描述：更新媒流的描述符
     ******************************************************************************************************/
    public void updateStreamAttributes(final String userId, String streamId, boolean isAudioMuted , boolean isVideoMuted) {
        // The saved request keeps these mute flags, which parseUpdateResponse reports once the
        // server confirms the update.
        signalingThread.postRunnable(()-> {
            try{
                JSONObject content = new JSONObject();
                content.put(SIGNALING_CONST_CONTENT_USER_ID, userId);
                content.put(SIGNALING_CONST_CONTENT_STREAM_ID, streamId);
                content.put(SIGNALING_CONST_CONTENT_VIDEO_MUTE, isVideoMuted);
                content.put(SIGNALING_CONST_CONTENT_AUDIO_MUTE, isAudioMuted);
                sendMessageInternal(packRequest(SIGNALING_CONST_NAME_UPDATE,content).toString());
            } catch (JSONException e){
                notifyRequestPackingError(SIGNALING_CONST_NAME_UPDATE, e.getMessage());
            }
        });
    }

    /**
     * Timeout task for one sent request; the same instance sits in requestRunnableList and in the
     * thread's queue, so both removals go by identity.
     */
    private class RequestRunnable implements Runnable {
        /**
         * The serialized request, re-parsed by removeSavedRequest to match name and request id.
         */
        private final String request;
        RequestRunnable(String request){
            this.request = request;
        }

        String getRequest() {
            return request;
        }

        /**
         * Runs only when no response removed the task first.
         */
        private  void removeSavedRequestTimeout(){
            HiCloudLog.w(HiCloudSignalingClient.class.getSimpleName(), "timeout response for message:" + request);
            // Removing itself keeps a late response from finding this request, so that response's
            // handler gets a null request.
            requestRunnableList.remove(this);
            // Every timeout is reported as a disconnect with the message "socket timeout".
            onFailed("socket timeout");
        }

        /**
         * Called by the signaling thread once the request timeout has passed since saveRequest
         * posted it.
         */
        @Override
        public void run() {
            removeSavedRequestTimeout();
        }
    }
}
