package com.zalmevik.videoconference.model;

/**
 * One entry of the recent-meeting wheel: the meeting theme and its id.
 */
public class MeetingIdRecord {

    private String theme;
    private String meetingId;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
