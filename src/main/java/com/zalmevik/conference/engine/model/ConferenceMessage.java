/*
 * Chat message list built on ConferenceListBase. Every element is expected to be a
 * ConferenceChatMessage, since getNewMessageSize casts each one. Adds and removes ignore the base
 * result, so calls made off the owning thread are dropped silently.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Conference Message
 *
 */

public class ConferenceMessage extends ConferenceListBase {
    public ConferenceMessage(@NonNull Looper changeLooper) {
        super(changeLooper);
    }

    public int getNewMessageSize() {
        int size = 0;
        // Holds the same lock as the base list, so the live list cannot change during the count;
        // e.g. three messages with two marked new give 2.
        synchronized (this) {
            List<ConferenceModelBase> list = getModels();
            for (ConferenceModelBase it : list) {
                ConferenceChatMessage conferenceChatMessage = (ConferenceChatMessage) it;
                if (conferenceChatMessage.getNew()) {
                    size++;
                }
            }
        }
        return size;
    }

    public void addMessage(final ConferenceChatMessage conferenceChatMessage) {
        addMemberOnThread(conferenceChatMessage);
    }

    public void removeMessage(final ConferenceChatMessage conferenceChatMessage) {
        removeMemberOnThread(conferenceChatMessage);
    }

    public void clearMessage() {
        clear();
    }
}
