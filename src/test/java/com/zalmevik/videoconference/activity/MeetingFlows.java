package com.zalmevik.videoconference.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.zalmevik.brsproxy.RtcSignalingServer;
import com.zalmevik.brsproxy.ShadowBRSProxy;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.ConferenceManagerTest;
import com.zalmevik.videoconference.StartApp;
import com.zalmevik.videoconference.service.BackgroundService;
import com.zalnovia.himtgsig.shadow.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.Predicate;

/** The device around the meeting screens, and what a user does on them. */
final class MeetingFlows {
    private RtcSignalingServer rtcServer;
    BackgroundService service;

    /** A phone on a network, with the RTC server reachable and the app's permissions allowed. */
    void setUp() throws Exception {
        rtcServer = new RtcSignalingServer(new InetSocketAddress("127.0.0.1", 0), 1000, 2000);
        System.setProperty(ShadowBRSProxy.ADDRESS_PROPERTY, rtcServer.startAndWait());
        Context app = AppFlows.app();
        // The user has allowed camera, microphone and storage for the app.
        shadowOf(AppFlows.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Binding the service reaches the service itself, as on a device.
        service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(AppFlows.app()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(new Intent()));
        MeetingServer.reset();
        AppFlows.freshInstall();
    }

    void tearDown(StartApp.Host host) throws Exception {
        if (host != null) {
            host.closeAll();
        }
        ConferenceManagerTest.releaseEngine();
        rtcServer.stop(1000);
        System.clearProperty(ShadowBRSProxy.ADDRESS_PROPERTY);
    }

    /** Signs up with a phone number by SMS code; ends on the main screen. */
    static StartApp.Host signedIn(String phone) {
        StartApp.Host host = AppFlows.startAndAgree();
        AppFlows.registerByCode(host, phone);
        return host;
    }

    /**
     * From the main screen, starts the personal meeting with a nickname; ends in the meeting, its
     * RTC room entered (the screen opens on the signaling join, the media room follows).
     */
    static void startMeeting(StartApp.Host host, String nick, String password) {
        host.click(com.zalmevik.videoconference.R.id.tv_start_conference);
        AppFlows.waitFor(host, StartConferenceActivity.class);
        host.type(com.zalmevik.videoconference.R.id.input_conference_password, password);
        host.type(com.zalmevik.videoconference.R.id.starter, nick);
        host.click(com.zalmevik.videoconference.R.id.start_conference_btn);
        AppFlows.waitFor(host, PhoneVideoConferenceActivity.class);
        assertTrue(host.settleUntil(() -> "Meeting".equals(String.valueOf((Object) ReflectionHelpers.getField(
                ConferenceManager.sharedInstance(AppFlows.app()), "rtcStatus"))), AppFlows.WAIT_MS));
    }

    static boolean showsText(StartApp.Host host, String text) {
        return host.visibleTexts().contains(text);
    }

    static void waitForText(StartApp.Host host, String text) {
        assertTrue("expected \"" + text + "\"\n" + host.describe(),
                host.settleUntil(() -> showsText(host, text), AppFlows.WAIT_MS));
    }

    /** The windows on screen besides activities and dialogs: popups such as the meeting's bars. */
    static View popupView(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Taps the video once if the bars are hidden, as a user does to bring them up. */
    static void showBars(StartApp.Host host) {
        if (popupView(com.zalmevik.videoconference.R.id.iv_more) == null) {
            ((PhoneVideoConferenceActivity) host.top()).responseSingleTap();
            host.settle();
        }
    }

    /** Shows the bars, opens the More menu and taps its entry id. */
    static void clickInMoreMenu(StartApp.Host host, int id) {
        showBars(host);
        clickPopup(host, com.zalmevik.videoconference.R.id.iv_more);
        clickPopup(host, id);
    }

    static void clickPopup(StartApp.Host host, int id) {
        assertTrue("popup view not shown: " + AppFlows.app().getResources().getResourceEntryName(id),
                host.settleUntil(() -> popupView(id) != null, AppFlows.WAIT_MS));
        popupView(id).performClick();
        host.settle();
    }

    /** The first row under the list whose texts include one the predicate accepts. */
    static View row(ViewGroup list, Predicate<String> text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean hasText(View v, Predicate<String> text) {
        if (v instanceof TextView && text.test(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
