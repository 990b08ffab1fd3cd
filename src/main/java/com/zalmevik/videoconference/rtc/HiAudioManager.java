/*
 * Requests transient voice-call audio focus as soon as it is constructed, and reacts to focus
 * changes by muting the conference or lowering the call volume, then undoing that when focus comes
 * back. The focus listener records every change in previousState, so that on regaining focus it
 * knows which reaction to reverse. setSpeakerphoneOn routes conference audio through
 * ConferenceManager, and abandonAudioFocus gives focus up and drops the listener.
 */
package com.zalmevik.videoconference.rtc;

import android.content.Context;
import android.media.AudioManager;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HiAudioManager {
    private Context mContext;
    private final ConferenceManager mConferenceManager;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    private AudioManager mAudioManager;
    /**
     * Last focus change seen by the listener. It starts as AUDIOFOCUS_NONE, so a gain before any
     * loss restores nothing.
     */
    private int previousState = AudioManager.AUDIOFOCUS_NONE;
    private int originalVolume;

    public HiAudioManager(Context context){
        mContext = context;
        mConferenceManager = ConferenceManager.sharedInstance(mContext);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The voice-call volume at construction is the level restored after ducking. For example,
        // 7 ducks to 7 / 3 = 2 by integer division, and a later gain sets it back to 7.
        originalVolume = Objects.requireNonNull(mAudioManager).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Objects.requireNonNull(mAudioManager).setStreamVolume(AudioManager.STREAM_VOICE_CALL,originalVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Only transient losses are reversed; after a permanent loss a gain leaves
                        // mute state and volume as they are.
                        if (previousState != AudioManager.AUDIOFOCUS_LOSS) {
                            if (previousState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                mConferenceManager.muteAllRemoteAudio(false);
                                mConferenceManager.muteLocalAudioFocusChanged(false);
                            } else if (previousState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, originalVolume / 3, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        mConferenceManager.muteAllRemoteAudio(true);
                        mConferenceManager.muteLocalAudioFocusChanged(true);
                        break;

                    // A permanent loss changes nothing here, but it is still recorded below so
                    // that the next gain skips restoring.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        break;
                    default:
                }
                // Set after the switch for every value, including gains, so a second gain in a row
                // finds a gain state and does nothing.
                previousState = focusChange;
            }
        };
        requestAudioFocus();
    }

    /**
     * Turning the speaker on asks for the speakerphone alone; turning it off passes Bluetooth,
     * wired headset and earpiece in that order to selectAudioDevice.
     */
    public void setSpeakerphoneOn(boolean on) {
        List<HiCloudRTCBase.AudioDevice> audioDeviceList = new ArrayList<>();
        if (on) {
            audioDeviceList.add(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
        } else {
            audioDeviceList.add(HiCloudRTCBase.AudioDevice.BLUETOOTH);
            audioDeviceList.add(HiCloudRTCBase.AudioDevice.WIRED_HEADSET);
            audioDeviceList.add(HiCloudRTCBase.AudioDevice.EARPIECE);
        }
        mConferenceManager.selectAudioDevice(audioDeviceList);
    }

    public boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // True only when the request is granted; the constructor ignores this result.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        // The null check makes repeated calls harmless, because the listener is cleared after the
        // first abandon.
        if (null != onAudioFocusChangeListener) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            onAudioFocusChangeListener = null;
        }
    }
}
