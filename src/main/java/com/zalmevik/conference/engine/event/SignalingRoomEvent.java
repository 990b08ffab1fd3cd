/*
 * Immutable record of a signaling room outcome, holding a join flag, a result flag and a detail
 * string, all fixed at construction.
 */
package com.zalmevik.conference.engine.event;

public class SignalingRoomEvent {
    public final boolean join;
    public final boolean result;
    public final String detail;

    public SignalingRoomEvent(final boolean join, final boolean result, final String detail) {
        this.join = join;
        this.result = result;
        this.detail = detail;
    }
}
