/*
 * Tracks camera status and the audio device selection as two change-tracked fields. Both are
 * written through setDataOnThread, and only when changeAllowed() returns true.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

public class DeviceStatus extends ConferenceModelBase {
    public static final int ID_CAMERA_STATUS = 0;
    public static final int ID_AUDIO_DEVICE = 1;

    /**
     * Starts at 0, and getCameraStatus unboxes it to int.
     */
    @ChangeId(ID_CAMERA_STATUS)
    private Integer cameraStatus = 0;
    @ChangeId(ID_AUDIO_DEVICE)
    private AudioDevices audioDevices = null;

    public DeviceStatus(Looper looper) {
        super(looper);
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(int cameraStatus) {
        if (changeAllowed()) {
            setDataOnThread(ID_CAMERA_STATUS, cameraStatus);
        }
    }

    public AudioDevices getAudioDevices() {
        return audioDevices;
    }

    public void setAudioDevice(AudioDevices audioDevices) {
        if (changeAllowed()) {
            setDataOnThread(ID_AUDIO_DEVICE, audioDevices);
        }
    }
}
