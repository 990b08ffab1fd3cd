package com.zalmevik.conference.engine.model;

/**
 * Visits the members of a ConferenceListBase, one call per model.
 */
public interface Visitor {
    void onVisit(ConferenceModelBase model);
}
