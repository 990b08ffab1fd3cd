package com.zalmevik.conference.engine.event;

/**
 * RTC room entered (join true) or left (join false).
 */
public class RtcRoomEvent {
    public final boolean join;

    public RtcRoomEvent(final boolean join) {
        this.join = join;
    }
}
