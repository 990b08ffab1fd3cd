package com.zalmevik.conference.engine.event;

/**
 * Result of a data call: 4097 user info (data is the MeetingUserInfo), 4098 nickname change
 * (data is the Boolean result).
 */
public class MeetingDataApiEvent {
    public final int event;
    public final Object data;

    public MeetingDataApiEvent(final int event, final Object data) {
        this.event = event;
        this.data = data;
    }
}
