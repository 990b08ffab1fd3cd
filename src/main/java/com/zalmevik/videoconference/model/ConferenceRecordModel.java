/*
 * Mutable holder for one conference record: id, creator, start date and participant count. Values
 * pass through getters and setters unchanged, with no validation.
 */
package com.zalmevik.videoconference.model;

public class ConferenceRecordModel {

    private String conferenceId;    //会议id
    private String author;          //创建者
    /**
     * Stored as a long; the unit is set by whoever fills it.
     */
    private long conferenceDate;    //会议开始日期
    private long conferenceNum;     //会议参与人数

    public String getConferenceId() {
        return conferenceId;
    }

    public String getAuthor() {
        return author;
    }

    public long getConferenceDate() {
        return conferenceDate;
    }

    public long getConferenceNum() {
        return conferenceNum;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setConferenceDate(long conferenceDate) {
        this.conferenceDate = conferenceDate;
    }

    public void setConferenceNum(long conferenceNum) {
        this.conferenceNum = conferenceNum;
    }
}
