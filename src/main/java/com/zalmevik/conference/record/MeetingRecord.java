/*
 * Plain data object for one row of the meeting history table. MeetingRecordDao fills and reads it,
 * and MeetingRecorder's raw queries build it with only some fields set.
 */
package com.zalmevik.conference.record;

import java.util.Date;

public class MeetingRecord {
    /**
     * Primary key; it stays null until an insert, when the DAO writes the new row id back.
     */
    private Long recordId;
    /**
     * Must be non-null when saved, because the column is NOT NULL and the DAO binds it without a
     * null check.
     */
    private String customerId;
    /**
     * Unboxed when bound, so a null value throws NullPointerException on insert or update.
     */
    private Long meetingId;
    private Long callerId;
    private String callerNickname;
    /**
     * Stored as epoch milliseconds; it also must not be null when saved.
     */
    private Date date;
    private String meetingTheme;
    /**
     * The argument order matches the column order that MeetingRecordDao.readEntity reads.
     */
    public MeetingRecord(Long recordId, String customerId, Long meetingId,
            Long callerId, String callerNickname, Date date,
            String meetingTheme) {
        this.recordId = recordId;
        this.customerId = customerId;
        this.meetingId = meetingId;
        this.callerId = callerId;
        this.callerNickname = callerNickname;
        this.date = date;
        this.meetingTheme = meetingTheme;
    }
    /**
     * Used by the raw-SQL queries, which fill only meetingId and sometimes meetingTheme.
     */
    public MeetingRecord() {
    }
    public MeetingRecord(Long recordId) {
        this.recordId = recordId;
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    public String getCustomerId() {
        return this.customerId;
    }
    public void setMeetingId(Long meetingId) {
        this.meetingId = meetingId;
    }
    public Long getMeetingId() {
        return this.meetingId;
    }
    public void setCallerId(Long callerId) {
        this.callerId = callerId;
    }
    public Long getCallerId() {
        return this.callerId;
    }
    public void setCallerNickname(String callerNickname) {
        this.callerNickname = callerNickname;
    }
    public String getCallerNickname() {
        return this.callerNickname;
    }
    public Date getDate() {
        return this.date;
    }
    public void setDate(Date date) {
        this.date = date;
    }

    public String getMeetingTheme() {
        return meetingTheme;
    }

    public void setMeetingTheme(String meetingTheme) {
        this.meetingTheme = meetingTheme;
    }

    @Override
    public String toString() {
        return "MeetingRecord{" +
                "recordId=" + recordId +
                ", customerId='" + customerId + '\'' +
                ", meetingId=" + meetingId +
                ", callerId=" + callerId +
                ", callerNickname='" + callerNickname + '\'' +
                ", date=" + date +
                ", meetingTheme='" + meetingTheme + '\'' +
                '}';
    }
}
