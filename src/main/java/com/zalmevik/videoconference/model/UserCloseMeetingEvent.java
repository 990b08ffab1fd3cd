/*
 * Event with a single showNetDialog flag for the subscribers that receive it.
 */
package com.zalmevik.videoconference.model;

public class UserCloseMeetingEvent {
    public boolean showNetDialog;
}
