package com.zalmevik.videoconference.model;

/**
 * 开启会议 或者 加入会议
 */
public class JoinOrStartEvent {

    /**
     * mIsStart false means the record is for joining rather than starting.
     */
    public MeetingRecord mMeetingRecord;//会议纪录
    public boolean mIsStart;//若为true，则是开启会议
}
