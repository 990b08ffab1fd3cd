/*
 * Routes a single tap on a gallery item from the video conference fragment's callback to the phone
 * activity's single-tap handling, through the activity reference given at construction.
 */
package com.zalmevik.videoconference.activity;

import com.zalmevik.videoconference.fragment.VideoConferenceFragment;

/**
 * Listener for Single touch in gallery
 */
class GalleryItemClickListener implements VideoConferenceFragment.GalleryItemOnClickListener {
    final PhoneVideoConferenceActivity activity;

    GalleryItemClickListener(PhoneVideoConferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void gallaryItemClick() {
        activity.responseSingleTap();
    }
}
