/*
 * Listener called with the list that changed, the item concerned and whether it was added.
 */
package com.zalmevik.conference.engine.model;

public interface MemberChangeCallback {
    void onChanged(ConferenceListBase sender, ConferenceModelBase item, boolean added);
}
