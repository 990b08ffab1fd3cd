/*
 * Holds the meeting id and key and the service id and key, copied once from a
 * Parameter.MeetingInfo; the fields are final and readable only through getters.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import com.zalnovia.himtgsig.Parameter;

public class MeetingRightInfo extends ConferenceModelBase {

    private final String meetingId;
    private final String meetingKey;
    private final String serviceId;
    private final String serviceKey;

    public MeetingRightInfo(Parameter.MeetingInfo meetingInfo, Looper looper) {
        super(looper);
        // A null meetingInfo leaves all four values null; each final field has to be assigned on
        // both branches.
        if (meetingInfo != null) {
            this.meetingId = meetingInfo.meetingId;
            this.meetingKey = meetingInfo.meetingKey;
            this.serviceId = meetingInfo.serviceId;
            this.serviceKey = meetingInfo.serviceKey;
        } else {
            this.meetingId = null;
            this.meetingKey = null;
            this.serviceId = null;
            this.serviceKey = null;
        }
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingKey() {
        return meetingKey;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceKey() {
        return serviceKey;
    }
}
