/*
 * Holds the currently selected audio device together with the set of available devices. The set
 * reference is stored and returned as given, with no copy, so later changes its owner makes to the
 * set show through getAvailableDevices.
 */
package com.zalmevik.conference.engine.model;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.Set;

public class AudioDevices {

    private HiCloudRTCBase.AudioDevice selectDevice;
    private Set<HiCloudRTCBase.AudioDevice> availableDevices;

    public AudioDevices(final HiCloudRTCBase.AudioDevice selectDevice, final Set<HiCloudRTCBase.AudioDevice> availableDevices) {
        this.selectDevice = selectDevice;
        this.availableDevices = availableDevices;
    }

    public HiCloudRTCBase.AudioDevice getSelectedDevice() {
        return selectDevice;
    }

    public Set<HiCloudRTCBase.AudioDevice> getAvailableDevices() {
        return availableDevices;
    }
}
