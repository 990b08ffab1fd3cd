/*
 * Turns each RTC engine callback into one text line in a thread-safe list. Kit threads append
 * while a test thread polls for lines by prefix. The line formats are what RtcKitTest matches on,
 * so changing one breaks those prefixes. The mic and speaker volume, user audio volume,
 * camera-ready and mic-ready callbacks record nothing. await runs the paused main looper while it
 * waits, so posts the kit makes to it still run.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Looper;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Writes each engine callback as one line, for the tests to wait on. */
class EventRecorder implements HiCloudRTCEventHandler {
    /**
     * Copy-on-write lets await iterate while kit threads add without
     * ConcurrentModificationException. Tests clear it to wait only for lines that come later.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile so stats set on a kit thread are visible to the test thread. It is written before
     * the "statistics" line is added, so a waiter that sees that line reads these stats or newer
     * ones.
     */
    volatile HiCloudRTCStats lastStats;

    /**
     * Waits for an event line that starts with prefix. Meanwhile the main looper runs and the
     * looper clock, on which the kit's threads post their delayed work (timeouts, pings, frames),
     * follows real time, as on a device.
     */
    String await(String prefix) throws InterruptedException {
        // The same as await(prefix, 1).
        return await(prefix, 1);
    }

    /** Waits for the n-th event line that starts with prefix, as await does for the first. */
    String await(String prefix, int n) throws InterruptedException {
        // start bounds the whole wait to 30 seconds; last marks how far the looper clock has been
        // advanced.
        long start = System.nanoTime();
        long last = start;
        while (System.nanoTime() - start < 30_000_000_000L) {
            // Each pass rescans from the first line. For n = 2 the second matching line is
            // returned, counting lines that were there before the call.
            int seen = 0;
            for (String e : events) {
                // Because of &&, seen grows only on lines that match.
                if (e.startsWith(prefix) && ++seen == n) {
                    return e;
                }
            }
            Thread.sleep(10);
            long now = System.nanoTime();
            // Advances the looper clock by the real time since the last pass, about 10 ms plus the
            // scan, so delayed posts run on schedule.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        // The message lists every recorded line, to show what did arrive.
        throw new AssertionError("no event " + prefix + " (" + n + ") in " + events);
    }

    /**
     * Checks only what has arrived so far, without waiting.
     */
    boolean has(String prefix) {
        for (String e : events) {
            if (e.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void add(String e) {
        events.add(e);
    }

    @Override
    public void onError(HiCloudRTCCode.HiCloudRTCErrorCode errcode, String msg) {
        // Code and message are both kept, so tests can wait on "error:" plus the code name.
        add("error:" + errcode + ":" + msg);
    }

    @Override
    public void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warncode, String msg) {
        // Only the code is recorded; the message is dropped.
        add("warning:" + warncode);
    }

    @Override
    public void onTryToReconnect() {
        add("tryToReconnect");
    }

    @Override
    public void onEnterRoom(long result) {
        add("enterRoom");
    }

    @Override
    public void onConnectionLost() {
        add("connectionLost");
    }

    @Override
    public void onConnectionRecovery() {
        add("connectionRecovery");
    }

    @Override
    public void onRemoteUsers(List<HiCloudUserInfo> users) {
        List<String> ids = new ArrayList<>();
        for (HiCloudUserInfo u : users) {
            // Each user becomes "id/number of stream parameters".
            ids.add(u.getUserId() + "/" + u.getParameters().size());
        }
        add("remoteUsers:" + ids);
    }

    @Override
    public void onUserJoin(String userId) {
        add("userJoin:" + userId);
    }

    @Override
    public void onUserOffline(String userID, int reason) {
        add("userOffline:" + userID);
    }

    @Override
    public void onExitRoom(int reason) {
        add("exitRoom:" + reason);
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        add("firstLocalAudio");
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        add("firstLocalVideo:" + width + "x" + height);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed) {
        add("firstRemoteVideo:" + userId + ":" + width + "x" + height);
    }

    @Override
    public void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed) {
        add("firstSubStreamVideo:" + userId + ":" + width + "x" + height);
    }

    @Override
    public void onFirstRemoteAudioFrame(String uid, int elapsed) {
        add("firstRemoteAudio:" + uid);
    }

    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.HiCloudRTCDeviceType deviceType, HiCloudRTCBase.HiCloudRTCDeviceState deviceState) {
        // The device id is not recorded.
        add("deviceChange:" + deviceType + ":" + deviceState);
    }

    @Override
    public void onRTCStatistics(HiCloudRTCStats stats) {
        lastStats = stats;
        // lastStats is set first so a waiter that sees this line can read it.
        add("statistics");
    }

    @Override
    public void onNetworkTypeChanged(HiCloudRTCBase.HiCloudRTCNetworkType networkType) {
        add("networkType:" + networkType);
    }

    @Override
    public void onTestMicVolume(int volume) {
    }

    @Override
    public void onTestSpeakerVolume(int volume) {
    }

    @Override
    public void onUserAudioVolume(List<HiCloudRTCBase.HiCloudRTCAudioVolumeInfo> volumeInfos, int totalVolume, String userId) {
    }

    @Override
    public void onUserSubStreamAvailable(String userid, boolean isOpen) {
        add("subStreamAvailable:" + userid + ":" + isOpen);
    }

    @Override
    public void onUserVideoAvailable(String userid, boolean isOpen, int layers) {
        // The layers count is not recorded.
        add("videoAvailable:" + userid + ":" + isOpen);
    }

    @Override
    public void onUserAudioAvailable(String userid, boolean isOpen) {
        add("audioAvailable:" + userid + ":" + isOpen);
    }

    @Override
    public void onUserMessage(String userId, String msg, boolean isSystem) {
        add("message:" + userId + ":" + msg + ":" + isSystem);
    }

    @Override
    public void onAudioHowling() {
        add("audioHowling");
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onMicReady() {
    }

    @Override
    public void onAudioDeviceChanged(HiCloudRTCBase.AudioDevice audioDevice, Set<HiCloudRTCBase.AudioDevice> availableDevices) {
        // Copied into a TreeSet so the list prints in the elements' natural order, not the given
        // set's iteration order.
        add("audioDevice:" + audioDevice + ":" + new TreeSet<>(availableDevices));
    }
}
