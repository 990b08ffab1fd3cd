/*
 * Pairs an integer event with an optional hint string. Two instances are equal when their events
 * match and their hints match, and TextUtils.equals treats two null hints as equal.
 */
package com.zalmevik.conference.engine.model;

import android.text.TextUtils;

public class EventWithHint {
    private int event;
    private String hint;

    /**
     * Package-private, so only code in this package creates instances.
     */
    EventWithHint(int event, String hint) {
        this.event = event;
        this.hint = hint;
    }

    public int getEvent() {
        return event;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public boolean equals(Object obj){
        if(obj != null && obj instanceof EventWithHint){
            EventWithHint eventWithHint = (EventWithHint) obj;
            return event == eventWithHint.event && TextUtils.equals(eventWithHint.hint, hint);
        }
        return false;
    }
}
