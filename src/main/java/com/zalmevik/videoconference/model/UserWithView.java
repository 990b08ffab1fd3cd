package com.zalmevik.videoconference.model;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.model.ConferenceUser;

/**
 * Pairs a conference user with the RelativeLayout that shows them, plus displayed and
 * focusBigWindow flags that both start false. toString returns only the user's RTC user id.
 */
public class UserWithView {
    public final ConferenceUser user;
    public final RelativeLayout view;
    public boolean displayed = false;
    public boolean focusBigWindow = false;

    public UserWithView(ConferenceUser user, RelativeLayout view) {
        this.user = user;
        this.view = view;
    }

    @NonNull
    @Override
    public String toString() {
        return user.getRtcUserId();
    }
}
