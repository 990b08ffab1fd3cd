/*
 * Constant holder for conference event ids in three ranges: business 0x1000–0x1002, signaling
 * 0xc8–0xcc (200–204) and RTC 0x3000–0x3008. Each value is unique across all ranges, so any new id
 * must not reuse one from another group.
 */
package com.zalmevik.conference.engine.event;

/**
 * Conference Event Type
 */

public @interface ConferenceEventId {
    // Biz
    int SystemConfigEvent = 0x1000;
    int UserInfoEvent = 0x1001;
    int ModifyUserName = 0x1002;

    // Signaling
    int SignalingJoinMeetingEvent = 0xc8;
    int SignalingSetMeetingPasswordEvent = 0xc9;
    int SignalingLeaveMeetingEvent = 0xca;
    int SignalingStatusEvent = 0xcb;
    int SignalingPrivilegeEvent = 0xcc;

    // RTC
    int RTCEnterRoomEvent = 0x3000;
    int RTCExitRoomEvent = 0x3001;
    int RTCWarningEvent = 0x3002;
    int RTCErrorEvent = 0x3003;
    int RTCRoomDisconnectedEvent = 0x3004;
    int RTCUserVideoEvent = 0x3005;
    int RTCUserAudioEvent = 0x3006;
    int RTCUserSubstreamEvent = 0x3007;
    int RTCUserMessageEvent = 0x3008;
}
