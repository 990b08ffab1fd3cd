package com.zalmevik.conference.engine.model;

/**
 * Posted when the server sends the meeting again while already in it and the users were
 * re-synchronised.
 */
public class RejoinEvent {
}
