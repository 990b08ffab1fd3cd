package com.zalmevik.conference.engine.event;

/**
 * The meeting asked for a password.
 */
public class SigPasswordEvent {
}
