package com.zalmevik.videoconference.model;

/**
 * 加入会议时密码错误
 */
public class MeetingPasswordErrorEvent {
}
