/*
 * Tests work done by VideoConferenceApp itself under Robolectric. Connectivity broadcasts become
 * NetChangeEvent posts on the default EventBus and an error toast while a screen is shown.
 * Destroying the last screen sends the app to the background, releases AccountService and drops
 * the receiver. The tests also cover CrashHandler's log file and HiAudioManager's audio focus
 * handling. The first test uses process-wide state, AppExitManager's activity list and the default
 * EventBus, so it clears the list first and unregisters in finally.
 */
package com.zalmevik.videoconference.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.global.CrashHandler;
import com.zalmevik.videoconference.model.NetChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The application's own jobs: the network receiver, the exit of the account service, crash log, audio focus. */
@RunWith(RobolectricTestRunner.class)
public class VideoConferenceAppTest {

    public static class NetEvents {
        final List<Boolean> available = new ArrayList<>();

        @Subscribe
        public void onNetChange(NetChangeEvent event) {
            available.add(event.avaliable);
        }
    }

    @Test
    public void reportsLostNetworkWhileScreensShowAndReleasesAccountServiceAfterTheLast() throws Exception {
        VideoConferenceApp app = (VideoConferenceApp) RuntimeEnvironment.getApplication();
        // The app starts with no screen (an earlier test in this JVM may have left some).
        AppExitManager.getInstance().currentActivityList().clear();
        NetEvents events = new NetEvents();
        // Registered before any broadcast so no event is missed; the finally block removes it from
        // the shared bus.
        EventBus.getDefault().register(events);
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            // One started screen means the app is in the foreground.
            assertFalse(app.isActivityBackGround());

            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            // A disconnected Wi-Fi network as the active one makes the receiver report the network
            // unavailable.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Delivers the broadcast and the posted event queued on the paused main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one event, with false.
            assertEquals(List.of(false), events.available);
            assertEquals(app.getString(R.string.error_33), ShadowToast.getTextOfLatestToast());

            // Destroying the only screen puts the app in the background. AccountService is
            // released off the test thread, so the loop polls in 10 ms steps for up to 10 seconds.
            screen.pause().stop().destroy();
            assertTrue(app.isActivityBackGround());
            long end = System.currentTimeMillis() + 10_000;
            while (!AccountService.isNull() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(AccountService.isNull());

            // The receiver went with the last screen.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Still one event: the second broadcast produced no NetChangeEvent.
            assertEquals(1, events.available.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void crashLogNamesTheExceptionAndTheVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the log to the "log" file in the app's external "crash_log" directory, which is
        // read back below.
        CrashHandler.getInstance().writeExceptionLog(new IllegalStateException("boom"));

        File log = new File(app.getExternalFilesDir("crash_log"), "log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("exceptiontype:java.lang.IllegalStateException: boom"));
        String versionCode = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The commas on both sides keep the version code from matching part of a longer number.
        assertTrue(text, text.contains(",versioncode:" + versionCode + ","));
    }

    @Test
    public void duckingLowersTheCallVolumeAndRegainingRestoresIt() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume 6 is the level that regaining focus must restore.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 6, 0);

        // Construction alone requests focus; the instance isn't kept because the test reaches its
        // listener through the shadow's last request.
        new HiAudioManager(app);
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking from 6 must leave 2.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus restores the 6 from before ducking, so the earlier level must be
        // remembered.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
