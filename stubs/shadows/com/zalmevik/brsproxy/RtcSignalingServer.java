// Stand-in for the RTC signaling server (a media server's WebSocket front, which can't be had
// here): a Java-WebSocket server on this machine speaking the JSON protocol of the kit's
// HiCloudSignalingClient. It answers each request from its content and the room state it keeps
// (users, their publications and subscriptions) and notifies the other users of the room. As a
// forwarding media server would, it answers a publisher's offer by receiving, and a subscriber's
// offer by sending the publisher's tracks (the publisher's msid lines).
package com.zalmevik.brsproxy;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RtcSignalingServer extends WebSocketServer {
    private static final class Publication {
        String publishId;
        Peer owner;
        String label;
        String type;
        boolean audio;
        boolean video;
        boolean muteAudio;
        boolean muteVideo;
        JSONArray layers;
        String offer;
        boolean announced;
    }

    private static final class Subscription {
        String subscribeId;
        Peer owner;
        Publication publication;
        int layerIndex;
    }

    private static final class Peer {
        String userId;
        String roomId;
        String session;
        WebSocket conn;
        boolean online;
        final Map<String, Publication> publications = new LinkedHashMap<>();
        final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    }

    private final Map<String, Map<String, Peer>> rooms = new LinkedHashMap<>();
    private final int pingIntervalMs;
    private final long offlineKeepMs;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * @param pingIntervalMs the interval handed out in ping responses
     * @param offlineKeepMs  how long a user whose socket dropped stays in the room; a join within
     *                       it continues the session (reuse)
     */
    public RtcSignalingServer(InetSocketAddress address, int pingIntervalMs, long offlineKeepMs) {
        super(address);
        this.pingIntervalMs = pingIntervalMs;
        this.offlineKeepMs = offlineKeepMs;
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens; returns "host:port". */
    public String startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("signaling server did not start");
        }
        return getAddress().getHostString() + ":" + getPort();
    }

    public static String sign(String tokenId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(tokenId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (rooms) {
            Peer peer = conn.getAttachment();
            if (peer == null || peer.conn != conn || !peer.online) {
                return;
            }
            peer.online = false;
            timer.schedule(() -> {
                synchronized (rooms) {
                    if (!peer.online && peer.conn == conn) {
                        removePeer(peer);
                    }
                }
            }, offlineKeepMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (rooms) {
            String name = "";
            String requestId = "";
            try {
                JSONObject request = new JSONObject(message);
                name = request.getString("name");
                requestId = request.getString("requestID");
                if (!"request".equals(request.optString("type"))) {
                    return;
                }
                JSONObject content = request.optJSONObject("content");
                if (content == null) {
                    content = new JSONObject();
                }
                Peer peer = conn.getAttachment();
                if (!"join".equals(name) && (peer == null || peer.conn != conn)) {
                    respondError(conn, null, name, requestId, 401, "not joined");
                    return;
                }
                handle(conn, peer, name, requestId, content);
            } catch (JSONException e) {
                respondError(conn, conn.getAttachment(), name, requestId, 400, "bad request: " + e.getMessage());
            }
        }
    }

    private void handle(WebSocket conn, Peer peer, String name, String requestId, JSONObject content) throws JSONException {
        switch (name) {
            case "join":
                join(conn, requestId, content);
                break;
            case "ping":
                respond(peer, name, requestId, new JSONObject().put("interval", pingIntervalMs));
                break;
            case "leave":
                JSONObject left = new JSONObject().put("meetingID", peer.roomId).put("userID", peer.userId);
                removePeer(peer);
                respond(peer, name, requestId, left);
                break;
            case "publish":
                publish(peer, requestId, content);
                break;
            case "unpublish": {
                Publication publication = peer.publications.get(content.getString("publishID"));
                if (publication == null) {
                    respondError(conn, peer, name, requestId, 404, "no such publication");
                    return;
                }
                removePublication(publication);
                respond(peer, name, requestId, new JSONObject().put("publishID", publication.publishId));
                break;
            }
            case "subscribe":
                subscribe(peer, requestId, content);
                break;
            case "updateSubLayer": {
                Subscription subscription = peer.subscriptions.get(content.getString("streamID"));
                if (subscription == null) {
                    respondError(conn, peer, name, requestId, 404, "no such subscription");
                    return;
                }
                subscription.layerIndex = content.getInt("layerIndex");
                respond(peer, name, requestId, new JSONObject().put("streamID", subscription.subscribeId));
                notify(subscription.publication.owner, "layerReqChanged", new JSONObject()
                        .put("streamID", subscription.publication.publishId).put("layerIndex", subscription.layerIndex));
                break;
            }
            case "unsubscribe": {
                Subscription subscription = peer.subscriptions.remove(content.getString("subscribeID"));
                if (subscription == null) {
                    respondError(conn, peer, name, requestId, 404, "no such subscription");
                    return;
                }
                respond(peer, name, requestId, new JSONObject().put("subscribeID", subscription.subscribeId));
                break;
            }
            case "negotiate":
                negotiate(peer, requestId, content);
                break;
            case "update":
                update(peer, requestId, content);
                break;
            case "message":
                message(peer, requestId, content);
                break;
            default:
                respondError(conn, peer, name, requestId, 400, "unknown request " + name);
                break;
        }
    }

    private void join(WebSocket conn, String requestId, JSONObject content) throws JSONException {
        String tokenId = content.getString("id");
        JSONObject token;
        try {
            token = new JSONObject(new String(Base64.getUrlDecoder().decode(tokenId), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            respondError(conn, null, "join", requestId, 401, "invalid token");
            return;
        }
        if (!sign(tokenId).equals(content.optString("signature"))) {
            respondError(conn, null, "join", requestId, 403, "bad signature");
            return;
        }
        String roomId = token.getString("roomId");
        String userId = token.getString("userId");
        Map<String, Peer> room = rooms.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
        Peer peer = room.get(userId);
        boolean reuse = peer != null;
        if (peer == null) {
            peer = new Peer();
            peer.userId = userId;
            peer.roomId = roomId;
            room.put(userId, peer);
            for (Peer other : room.values()) {
                if (other != peer) {
                    notify(other, "userJoined", new JSONObject().put("userID", userId));
                }
            }
        } else if (peer.conn != null && peer.conn != conn && peer.conn.isOpen()) {
            peer.conn.close();
        }
        peer.conn = conn;
        peer.online = true;
        peer.session = UUID.randomUUID().toString();
        conn.setAttachment(peer);
        JSONArray users = new JSONArray();
        for (Peer member : room.values()) {
            JSONArray streams = new JSONArray();
            for (Publication publication : member.publications.values()) {
                if (publication.announced) {
                    streams.put(describe(publication));
                }
            }
            users.put(new JSONObject().put("userID", member.userId).put("streams", streams));
        }
        respond(peer, "join", requestId, new JSONObject().put("meetingID", roomId).put("userID", userId)
                .put("reuse", reuse).put("privateID", content.optInt("privateID")).put("users", users));
    }

    private void publish(Peer peer, String requestId, JSONObject content) throws JSONException {
        Publication publication = new Publication();
        publication.publishId = UUID.randomUUID().toString().replace("-", "");
        publication.owner = peer;
        publication.label = content.getString("label");
        publication.type = content.optString("type", "camera");
        publication.audio = content.optBoolean("audio", true);
        publication.video = content.optBoolean("video", true);
        publication.muteAudio = content.optBoolean("muteAudio");
        publication.muteVideo = content.optBoolean("muteVideo");
        publication.layers = content.optJSONArray("layers") == null ? new JSONArray() : content.getJSONArray("layers");
        peer.publications.put(publication.publishId, publication);
        respond(peer, "publish", requestId, new JSONObject().put("label", publication.label).put("publishID", publication.publishId));
    }

    private void subscribe(Peer peer, String requestId, JSONObject content) throws JSONException {
        Publication publication = findPublication(peer.roomId, content.getString("publishID"));
        if (publication == null) {
            respondError(peer.conn, peer, "subscribe", requestId, 404, "no such publication");
            return;
        }
        Subscription subscription = new Subscription();
        subscription.subscribeId = UUID.randomUUID().toString().replace("-", "");
        subscription.owner = peer;
        subscription.publication = publication;
        subscription.layerIndex = content.optInt("layerIndex");
        peer.subscriptions.put(subscription.subscribeId, subscription);
        respond(peer, "subscribe", requestId, new JSONObject().put("publishID", publication.publishId)
                .put("subscribeID", subscription.subscribeId));
    }

    private void negotiate(Peer peer, String requestId, JSONObject content) throws JSONException {
        String streamId = content.getString("streamID");
        String type = content.getString("type");
        Publication publication = peer.publications.get(streamId);
        Subscription subscription = peer.subscriptions.get(streamId);
        if (publication == null && subscription == null) {
            respondError(peer.conn, peer, "negotiate", requestId, 404, "no such stream");
            return;
        }
        respond(peer, "negotiate", requestId, new JSONObject().put("streamID", streamId));
        if (!"offer".equals(type) && !"renego".equals(type)) {
            return;
        }
        String offer = content.getString("sdp");
        String owner = publication != null ? peer.userId : subscription.publication.owner.userId;
        JSONObject answer = new JSONObject().put("streamID", streamId).put("userID", owner);
        if (publication != null) {
            publication.offer = offer;
            notify(peer, "negotiate", answer.put("type", "answer").put("sdp", answerFor(offer, null)));
            notify(peer, "negotiate", new JSONObject(answer.toString()).put("type", "ready").put("sdp", ""));
            if (!publication.announced) {
                publication.announced = true;
                for (Peer other : rooms.get(peer.roomId).values()) {
                    if (other != peer) {
                        notify(other, "streamAdded", new JSONObject().put("userID", peer.userId).put("stream", describe(publication)));
                    }
                }
            }
        } else if (subscription.publication.offer == null) {
            notify(peer, "negotiate", answer.put("type", "failed").put("sdp", ""));
        } else {
            notify(peer, "negotiate", answer.put("type", "answer").put("sdp", answerFor(offer, subscription.publication.offer)));
            notify(peer, "negotiate", new JSONObject(answer.toString()).put("type", "ready").put("sdp", ""));
        }
    }

    private void update(Peer peer, String requestId, JSONObject content) throws JSONException {
        String streamId = content.getString("streamID");
        Publication publication = peer.publications.get(streamId);
        if (publication == null && !peer.subscriptions.containsKey(streamId)) {
            respondError(peer.conn, peer, "update", requestId, 404, "no such stream");
            return;
        }
        respond(peer, "update", requestId, new JSONObject().put("streamID", streamId));
        if (publication != null) {
            publication.muteAudio = content.getBoolean("muteAudio");
            publication.muteVideo = content.getBoolean("muteVideo");
            for (Peer other : rooms.get(peer.roomId).values()) {
                if (other != peer && publication.announced) {
                    notify(other, "streamUpdated", new JSONObject().put("publishID", publication.publishId)
                            .put("muteVideo", publication.muteVideo).put("muteAudio", publication.muteAudio));
                }
            }
        }
    }

    private void message(Peer peer, String requestId, JSONObject content) throws JSONException {
        String msgType = content.getString("msgType");
        JSONArray userList = content.optJSONArray("userList");
        List<String> to = new ArrayList<>();
        for (int i = 0; userList != null && i < userList.length(); i++) {
            to.add(userList.getString(i));
        }
        JSONObject notification = new JSONObject().put("userID", peer.userId).put("msgType", msgType)
                .put("dataType", content.optString("dataType", "string")).put("data", content.getString("data"));
        for (Peer other : rooms.get(peer.roomId).values()) {
            if (other != peer && ("broadcast".equals(msgType) || to.contains(other.userId))) {
                notify(other, "message", notification);
            }
        }
        respond(peer, "message", requestId, new JSONObject());
    }

    private Publication findPublication(String roomId, String publishId) {
        for (Peer member : rooms.get(roomId).values()) {
            Publication publication = member.publications.get(publishId);
            if (publication != null) {
                return publication;
            }
        }
        return null;
    }

    private void removePublication(Publication publication) throws JSONException {
        Peer owner = publication.owner;
        owner.publications.remove(publication.publishId);
        for (Peer other : rooms.get(owner.roomId).values()) {
            other.subscriptions.values().removeIf(s -> s.publication == publication);
            if (other != owner && publication.announced) {
                notify(other, "streamRemoved", new JSONObject().put("userID", owner.userId).put("publishID", publication.publishId));
            }
        }
    }

    private void removePeer(Peer peer) {
        Map<String, Peer> room = rooms.get(peer.roomId);
        if (room == null || room.get(peer.userId) != peer) {
            return;
        }
        try {
            for (Publication publication : new ArrayList<>(peer.publications.values())) {
                removePublication(publication);
            }
            room.remove(peer.userId);
            for (Peer other : room.values()) {
                notify(other, "userLeft", new JSONObject().put("meetingID", peer.roomId).put("userID", peer.userId));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (room.isEmpty()) {
            rooms.remove(peer.roomId);
        }
    }

    private static JSONObject describe(Publication publication) throws JSONException {
        return new JSONObject().put("audio", publication.audio).put("video", publication.video)
                .put("muteAudio", publication.muteAudio).put("muteVideo", publication.muteVideo)
                .put("publishID", publication.publishId).put("label", publication.label)
                .put("type", publication.type).put("layers", publication.layers);
    }

    /**
     * Answers each media section of the offer. Without a source the server receives; with one it
     * sends the source's tracks of the same kind.
     */
    static String answerFor(String offer, String source) {
        // The answer carries a fixed loopback connection line and fixed ICE credentials, with no
        // candidates and no DTLS fingerprint, which a WebRTC answer from a real media server
        // includes; it serves only the in-process peer connections of this stub.
        StringBuilder answer = new StringBuilder("v=0\r\no=- " + Math.abs(offer.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String kind = null;
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
                answer.append(line).append("\r\n").append("c=IN IP4 127.0.0.1\r\n")
                        .append("a=ice-ufrag:server\r\na=ice-pwd:server\r\n")
                        .append(source == null ? "a=recvonly\r\n" : "a=sendonly\r\n");
                if (source != null) {
                    answer.append(sourceLines(source, kind));
                }
            } else if (kind != null && (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:") || line.equals("a=rtcp-mux"))) {
                answer.append(line).append("\r\n");
            }
        }
        return answer.toString();
    }

    private static String sourceLines(String source, String kind) {
        StringBuilder lines = new StringBuilder();
        String current = null;
        for (String line : source.split("\r\n")) {
            if (line.startsWith("m=")) {
                current = line.substring(2, line.indexOf(' '));
            } else if (kind.equals(current) && (line.startsWith("a=ssrc:") || line.startsWith("a=ssrc-group:"))) {
                lines.append(line).append("\r\n");
            }
        }
        return lines.toString();
    }

    private void respond(Peer peer, String name, String requestId, JSONObject content) throws JSONException {
        content.put("result", new JSONObject().put("code", 0));
        send(peer.conn, frame(peer, name, "response", requestId, content));
    }

    private void respondError(WebSocket conn, Peer peer, String name, String requestId, int code, String detail) {
        try {
            JSONObject content = new JSONObject().put("result", new JSONObject().put("code", code).put("detail", detail));
            send(conn, frame(peer, name, "response", requestId, content));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notify(Peer peer, String name, JSONObject content) throws JSONException {
        if (peer.online) {
            send(peer.conn, frame(peer, name, "notify", UUID.randomUUID().toString().substring(0, 10), content));
        }
    }

    private static String frame(Peer peer, String name, String type, String requestId, JSONObject content) throws JSONException {
        JSONObject frame = new JSONObject().put("name", name).put("type", type).put("stamp", System.currentTimeMillis())
                .put("requestID", requestId).put("content", content);
        if (peer != null && peer.session != null) {
            frame.put("session", peer.session);
        }
        return frame.toString();
    }

    private static void send(WebSocket conn, String text) {
        if (conn != null && conn.isOpen()) {
            conn.send(text);
        }
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        timer.shutdownNow();
        super.stop(timeout);
    }
}
