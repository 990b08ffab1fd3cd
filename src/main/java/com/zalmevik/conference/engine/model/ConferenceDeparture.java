/*
 * Holds a single departure reason with an optional hint string. The value sits in a
 * ChangeId-tagged field, so setDeparture goes through the base class's reflective setter and
 * notifies monitors.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConferenceDeparture extends ConferenceModelBase {
    public static final int ID_DEPARTURE = 0;

    @IntDef({DepartureReason.DepartureNon, DepartureReason.DepartureKickOff, DepartureReason.DepartureDissolution, DepartureReason.DepartureReCreator, DepartureReason.DepartureDisconnect})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DepartureReason {
        int DepartureNon = 0;
        int DepartureKickOff = 1;
        int DepartureDissolution = 2;
        int DepartureReCreator = 3;
        int DepartureDisconnect = 4;
    }

    /**
     * setDataOnThread finds this field by the tag value 0, so the tag and ID_DEPARTURE must stay
     * equal.
     */
    @ChangeId(ID_DEPARTURE)
    private EventWithHint departure = new EventWithHint(DepartureReason.DepartureNon, null);

    public ConferenceDeparture(@NonNull Looper changeLooper) {
        super(changeLooper);
    }

    public EventWithHint getDeparture() {
        return departure;
    }

    public void setDeparture(int reason, String event) {
        if (changeAllowed()) {
            // Monitors are notified only when the new EventWithHint differs from the stored one by
            // equals.
            setDataOnThread(ID_DEPARTURE, new EventWithHint(reason, event));
        }
    }

    public boolean isDeparted() {
        // True for any reason other than DepartureNon, e.g. DepartureKickOff (1) or
        // DepartureDisconnect (4).
        return departure.getEvent() != DepartureReason.DepartureNon;
    }

    public void reset() {
        if (changeAllowed()) {
            // Assigns the field directly, so unlike setDeparture it notifies no monitor.
            departure = new EventWithHint(DepartureReason.DepartureNon, null);
        }
    }
}
