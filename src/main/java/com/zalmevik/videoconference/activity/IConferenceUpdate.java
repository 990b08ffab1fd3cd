/*
 * Callbacks that keep a list of UserWithView entries in step with the conference: update one entry
 * at a position, move, remove or add an entry, and change a user's video.
 */
package com.zalmevik.videoconference.activity;

import com.zalmevik.videoconference.model.UserWithView;

import java.util.List;

public interface IConferenceUpdate {
    /**
     * update user.
     */
    void update(UserWithView user, int position);

    void moveItem(final int fromPosition, final int toPosition, List<UserWithView> userList);

    void removeCustomer(UserWithView customer, int position, List<UserWithView> userList);

    void addCustomer(UserWithView customer, List<UserWithView> userList);

    void userVideoChange(UserWithView userWithView, boolean addRemove);
}
