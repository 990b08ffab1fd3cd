/*
 * Callback that passes one resume flag to update a board's status.
 */
package com.zalmevik.videoconference.activity;

public interface IUpdateBoardStatus {
    void updateBoardStatus(boolean resume);
}
