package com.zalmevik.conference.engine.model;

/**
 * Monitor of one model: called with the model and the ChangeId of the field that changed.
 */
public interface ChangeCallback {
    void onChanged(ConferenceModelBase model, int id);
}
