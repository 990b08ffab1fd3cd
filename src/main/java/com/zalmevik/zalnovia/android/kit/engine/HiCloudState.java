/*
 * Tracks one session's room lifecycle and the per-stream state of local publishes and remote
 * subscriptions, for callers to query before acting. Room state is a single field moved by three
 * setters with no ordering checks. Stream states live in two ConcurrentHashMaps keyed by stream
 * name or id, where an absent key and IDLE both mean the stream is free. canPublish and
 * canSubscribe combine the two, allowing an action only once the room is entered and the stream is
 * free.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.util.concurrent.ConcurrentHashMap;

public class HiCloudState {
    private final String TAG = "HiCloudState";
    /**
     * Starts IDLE; each room setter assigns unconditionally, so a jump from IDLE straight to
     * ENTERED_ROOM is accepted.
     */
    private RoomState roomState = RoomState.HI_CLOUD_ROOM_STATE_IDLE;

    /**
     * Streams move through these states in whatever order callers invoke the setters; nothing here
     * checks a transition, so any state can follow any other.
     */
    private enum PublishState {
        HI_CLOUD_PUBLISH_STATE_IDLE,
        HI_CLOUD_PUBLISH_STATE_PUBLISHING,
        HI_CLOUD_PUBLISH_STATE_PUBLISHED,
        HI_CLOUD_PUBLISH_STATE_STREAMING
    }

    private enum SubscribeState {
        HI_CLOUD_SUBSCRIBE_STATE_IDLE,
        HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING,
        HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED,
        HI_CLOUD_SUBSCRIBE_STATE_STREAMING
    }

    private enum RoomState {
        HI_CLOUD_ROOM_STATE_IDLE,
        HI_CLOUD_ROOM_STATE_ENTERING_ROOM,
        HI_CLOUD_ROOM_STATE_ENTERED_ROOM,
    }

    /**
     * Entries are added by the set* methods and removed only by resetPublish() or, for
     * subscriptions, by removeSubscribe and cancelAllSubscribe; ConcurrentHashMap rejects null
     * keys, so a null stream name or id throws NullPointerException in every method that looks one
     * up.
     */
    private ConcurrentHashMap<String, PublishState> mLocalStreamPublishState = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SubscribeState> mRemoteStreamSubscribeState = new ConcurrentHashMap<>();

    public void setEnteringRoom() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_ENTERING_ROOM;
    }

    public void setEnteredRoom() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM;
    }

    /**
     * Only the room field changes here and stream entries survive, so canPublish and canSubscribe
     * return false until the room is entered again; the maps are emptied only by resetPublish()
     * and cancelAllSubscribe.
     */
    public void setLeaveRoom() {
        roomState = RoomState.HI_CLOUD_ROOM_STATE_IDLE;
    }

    public boolean isRoomIdle() {
        return (roomState == RoomState.HI_CLOUD_ROOM_STATE_IDLE);
    }

    public boolean isRoomEntered() {
        return (roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM);
    }

    public boolean isRoomEntering() {
        return (roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERING_ROOM);
    }

    public void setPublishing(String streamName) {
        // The lookup only feeds the debug log and the branch choice; both branches leave the key
        // mapped to PUBLISHING, and the same holds for the other set* methods below.
        PublishState state = mLocalStreamPublishState.get(streamName);
        HiCloudLog.d(TAG, "setPublishing:"+streamName+",state:"+state);
        if (null != state) {
            mLocalStreamPublishState.replace(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHING);
        } else {
            mLocalStreamPublishState.put(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHING);
        }
    }

    public void setPublished(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        if (null != state) {
            mLocalStreamPublishState.replace(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHED);
        } else {
            mLocalStreamPublishState.put(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHED);
        }
    }

    public void setPublishStreaming(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        if (null != state) {
            mLocalStreamPublishState.replace(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_STREAMING);
        } else {
            mLocalStreamPublishState.put(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_STREAMING);
        }
    }

    /**
     * Unlike the setters, this never creates an entry: an unknown name stays absent, which
     * canPublish treats the same as IDLE.
     */
    public void resetPublish(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        if (null != state) {
            mLocalStreamPublishState.replace(streamName, PublishState.HI_CLOUD_PUBLISH_STATE_IDLE);
        }
    }

    public void resetPublish() {
        mLocalStreamPublishState.clear();
    }

    public boolean isPublishStreaming(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        return (null != state) && (state == PublishState.HI_CLOUD_PUBLISH_STATE_STREAMING);
    }

    public boolean isPublished(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        return (null != state) && (state == PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHED);
    }

    public boolean isPublishing(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        HiCloudLog.d(TAG, "isPublishing:"+streamName+",state:"+state);
        return (null != state) && (state == PublishState.HI_CLOUD_PUBLISH_STATE_PUBLISHING);
    }

    public boolean canPublish(String streamName) {
        PublishState state = mLocalStreamPublishState.get(streamName);
        HiCloudLog.d(TAG, "canPublish:"+streamName+",state:"+state);
        // Example: with the room entered and "cam" never seen this gives true; after
        // setPublishing("cam") it gives false until resetPublish("cam") returns it to IDLE; while
        // the room is still ENTERING the answer is false whatever the stream state.
        boolean canPublish = (null == state || state == PublishState.HI_CLOUD_PUBLISH_STATE_IDLE);
        return (roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM && canPublish);
    }

    public void setSubscribing(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        if (null != state) {
            mRemoteStreamSubscribeState.replace(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING);
        } else {
            mRemoteStreamSubscribeState.put(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING);
        }
    }

    public void setSubscribed(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        if (null != state) {
            mRemoteStreamSubscribeState.replace(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED);
        } else {
            mRemoteStreamSubscribeState.put(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED);
        }
    }
    public void setSubscribeStreaming(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        if (null != state) {
            mRemoteStreamSubscribeState.replace(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_STREAMING);
        } else {
            mRemoteStreamSubscribeState.put(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_STREAMING);
        }
    }
    public void resetSubscribe(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        if (null != state) {
            mRemoteStreamSubscribeState.replace(streamId, SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_IDLE);
        }
    }
    /**
     * Returns true only when an entry existed; afterwards the id is absent, which canSubscribe
     * treats like IDLE, whereas resetSubscribe keeps the entry and sets it to IDLE.
     */
    public boolean removeSubscribe(String streamId) {
        boolean ret = false;
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        if (null != state) {
            mRemoteStreamSubscribeState.remove(streamId);
            ret = true;
        }
        return ret;
    }
    public void cancelAllSubscribe() {
        mRemoteStreamSubscribeState.clear();
    }
    public boolean isSubscribeStreaming(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        return (null != state) && (state == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_STREAMING);
    }
    public boolean isSubscribed(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        // SUBSCRIBING and SUBSCRIBED both count but STREAMING does not, so a stream moved by
        // setSubscribeStreaming reports false here and true from isSubscribeStreaming.
        return (null != state) && (state == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBING || state == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_SUBSCRIBED);
    }
    public boolean canSubscribe(String streamId) {
        SubscribeState state = mRemoteStreamSubscribeState.get(streamId);
        // Mirrors canPublish for remote streams: true only with the room entered and the id absent
        // or IDLE.
        boolean canSub = (null == state || state == SubscribeState.HI_CLOUD_SUBSCRIBE_STATE_IDLE);
        return (roomState == RoomState.HI_CLOUD_ROOM_STATE_ENTERED_ROOM && canSub);
    }
}
