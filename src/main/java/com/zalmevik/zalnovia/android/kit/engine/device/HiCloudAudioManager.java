/*
 * Routes call audio through Android's AudioManager. Every change is a runnable posted through the
 * given HiCloudThreadHelper, and all mutable state except the volatile `stopped` flag is read and
 * written inside those runnables. start saves the current audio mode, speaker and mute state,
 * switches to communication mode and registers a headset-plug receiver; stop undoes both. Start,
 * plug broadcasts, user selections and info requests all end in updateAudioDeviceState, which
 * rebuilds the available set, picks a device, applies it through setAudioDeviceInternal and
 * reports to the events listener. sharedInstance hands out one instance until that instance is
 * stopped.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudThreadHelper;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase.AudioDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes call audio. It keeps the set of available devices (the speaker phone; a wired headset
 * when plugged in, else the earpiece when the device is a phone; a Bluetooth headset when
 * connected), picks the user's choice when it is available and otherwise a headset before the
 * speaker phone, and reports the selection and the set to its events. Plugging or unplugging a
 * headset drops the user's choice. Work runs on the given thread.
 */
public class HiCloudAudioManager {
    private static final String TAG = "HiCloudAudioManager";

    /**
     * The listener gets a new HashSet copy of the available devices on each call, so it can keep
     * or change the set without affecting the manager's own.
     */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    /**
     * Read and replaced only inside the synchronized sharedInstance, so concurrent callers see a
     * single instance.
     */
    private static HiCloudAudioManager instance;

    private final Context context;
    private final HiCloudThreadHelper thread;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    /**
     * True between the runnables posted by start and stop; it keeps start and stop from running
     * their work twice and makes updateAudioDeviceState a no-op outside that window.
     */
    private boolean running;
    /**
     * Written on the caller's thread in stop before the teardown runnable runs, and read in
     * sharedInstance; volatile makes the write visible there, so a sharedInstance call right after
     * stop already builds a new manager.
     */
    private volatile boolean stopped;
    /**
     * MODE_INVALID until start saves the real mode, which stop restores.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;
    /**
     * Seeded at start from the current device list, then updated only by plug broadcasts.
     */
    private boolean hasWiredHeadset;
    /**
     * NONE means no user choice; NONE is never put in the available set, so the default order
     * decides.
     */
    private AudioDevice userSelectedAudioDevice = AudioDevice.NONE;
    /**
     * Starts as NONE, so the first update always counts as a selection change and applies a route.
     */
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    /**
     * Replaced rather than mutated on each update, so the previous set is still available for the
     * change check.
     */
    private Set<AudioDevice> audioDevices = new HashSet<>();

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset-plug broadcast carries state 1 when plugged; a missing extra defaults to
            // 0 and is treated as an unplug.
            int state = intent.getIntExtra("state", 0);
            HiCloudLog.d(TAG, "headset plug: state=" + state);
            // The broadcast value is captured here and applied on the manager's thread, like every
            // other state change.
            thread.postRunnable(() -> {
                hasWiredHeadset = state == 1;
                // Dropping the choice lets the default order pick again: a user who chose
                // SPEAKER_PHONE and then plugs in a headset gets WIRED_HEADSET.
                userSelectedAudioDevice = AudioDevice.NONE;
                updateAudioDeviceState(false);
            });
        }
    };

    /** A stopped manager is not reused: the next engine gets a new one on its own thread. */
    public static synchronized HiCloudAudioManager sharedInstance(Context context, HiCloudThreadHelper thread) {
        if (instance == null || instance.stopped) {
            instance = new HiCloudAudioManager(context, thread);
        }
        return instance;
    }

    private HiCloudAudioManager(Context context, HiCloudThreadHelper thread) {
        // The application context keeps the manager, which outlives a single screen, from holding
        // an Activity.
        this.context = context.getApplicationContext();
        this.thread = thread;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        thread.postRunnable(() -> {
            // The listener is swapped even when already running, so a second start only changes
            // who is told.
            events = audioManagerEvents;
            if (running) {
                return;
            }
            running = true;
            // The original state is saved before any change so that stop can put it back.
            savedAudioMode = audioManager.getMode();
            savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
            savedIsMicrophoneMute = audioManager.isMicrophoneMute();
            hasWiredHeadset = hasWiredHeadset();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMicrophoneMute(false);
            // Clearing these makes the first update after start report and apply a route.
            userSelectedAudioDevice = AudioDevice.NONE;
            selectedAudioDevice = AudioDevice.NONE;
            audioDevices.clear();
            // Registered only here and unregistered only in stop, both behind the running check,
            // so the calls stay paired.
            context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            updateAudioDeviceState(false);
            HiCloudLog.d(TAG, "started");
        });
    }

    public void stop() {
        // Set at once rather than in the runnable, so sharedInstance stops handing out this
        // instance immediately.
        stopped = true;
        thread.postRunnable(() -> {
            // A stop without a start, or a second stop, does nothing on the manager's thread.
            if (!running) {
                return;
            }
            running = false;
            context.unregisterReceiver(headsetReceiver);
            // SCO is torn down only when Bluetooth was the active route.
            if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
            audioManager.setMicrophoneMute(savedIsMicrophoneMute);
            audioManager.setMode(savedAudioMode);
            // Cleared so no callback reaches a listener after stop.
            events = null;
            HiCloudLog.d(TAG, "stopped");
        });
    }

    /** Reports the current selection and set again. */
    public void getDeviceInfo() {
        // forceReport sends a report even when nothing changed, but still nothing if the manager
        // is not running or has no listener.
        thread.postRunnable(() -> updateAudioDeviceState(true));
    }

    /** A device that is not available now is ignored. */
    public void selectAudioDevice(AudioDevice device) {
        thread.postRunnable(() -> {
            // An earpiece, for example, cannot be chosen while a wired headset is plugged in,
            // because it is only listed when there is none.
            if (!audioDevices.contains(device)) {
                HiCloudLog.w(TAG, "Can not select " + device + " from available " + audioDevices);
                return;
            }
            // The choice stays until a plug event or a new start clears it.
            userSelectedAudioDevice = device;
            updateAudioDeviceState(false);
        });
    }

    private boolean hasEarpiece() {
        // The telephony feature is what decides whether the earpiece is offered.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private boolean hasWiredHeadset() {
        // Inputs and outputs are both scanned; a wired headset, wired headphones or a USB headset
        // all count.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    private boolean hasBluetoothHeadset() {
        // Only outputs of the Bluetooth SCO type count.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    private void updateAudioDeviceState(boolean forceReport) {
        if (!running) {
            return;
        }
        // Built fresh on each call. For example, a phone with nothing plugged in gives {EARPIECE,
        // SPEAKER_PHONE}.
        Set<AudioDevice> newAudioDevices = new HashSet<>();
        if (hasBluetoothHeadset()) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }
        if (hasWiredHeadset) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece()) {
            newAudioDevices.add(AudioDevice.EARPIECE);
        }
        newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
        // Set equality ignores order, so only a real change in membership counts.
        boolean devicesChanged = !audioDevices.equals(newAudioDevices);
        audioDevices = newAudioDevices;

        AudioDevice newSelected;
        // The order is the user's choice, then BLUETOOTH, then WIRED_HEADSET, then SPEAKER_PHONE.
        // EARPIECE is selected only when the user picked it, so the {EARPIECE, SPEAKER_PHONE}
        // example above lands on SPEAKER_PHONE.
        if (audioDevices.contains(userSelectedAudioDevice)) {
            newSelected = userSelectedAudioDevice;
        } else if (audioDevices.contains(AudioDevice.BLUETOOTH)) {
            newSelected = AudioDevice.BLUETOOTH;
        } else if (audioDevices.contains(AudioDevice.WIRED_HEADSET)) {
            newSelected = AudioDevice.WIRED_HEADSET;
        } else {
            newSelected = AudioDevice.SPEAKER_PHONE;
        }
        // The route is reapplied only when the device actually changes, so repeated updates do not
        // restart SCO.
        boolean selectionChanged = newSelected != selectedAudioDevice;
        if (selectionChanged) {
            setAudioDeviceInternal(newSelected);
        }
        HiCloudLog.d(TAG, "audio devices: " + audioDevices + ", selected: " + selectedAudioDevice);
        // A report goes out when the set or the selection changed, or when it is forced, and only
        // if a listener is set.
        if ((devicesChanged || selectionChanged || forceReport) && events != null) {
            events.onAudioDeviceChanged(selectedAudioDevice, new HashSet<>(audioDevices));
        }
    }

    private void setAudioDeviceInternal(AudioDevice device) {
        // Leaving Bluetooth for another device stops SCO first.
        if (selectedAudioDevice == AudioDevice.BLUETOOTH && device != AudioDevice.BLUETOOTH) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        switch (device) {
            case SPEAKER_PHONE:
                audioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                break;
            // WIRED_HEADSET and EARPIECE only turn the speaker off.
            default:
                audioManager.setSpeakerphoneOn(false);
                break;
        }
        selectedAudioDevice = device;
    }
}
