/*
 * Runs the RTC kit end to end against a local RtcSignalingServer. setUp starts the server on a
 * free port and puts its address in the ShadowBRSProxy.ADDRESS_PROPERTY system property before
 * creating any engine. Alice is the shared IHiCloudRTCEngine instance and Bob a separate
 * HiCloudService, each with its own EventRecorder. The tests drive both engines and block on
 * recorded lines instead of sleeping. tearDown destroys the shared instance, disposes Bob, stops
 * the server and clears the property.
 */
package com.zalmevik.zalnovia.android.kit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import com.zalmevik.brsproxy.RtcSignalingServer;
import com.zalmevik.brsproxy.ShadowBRSProxy;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Two users in one room, as the conference engine drives the kit: the first through
 * IHiCloudRTCEngine.sharedInstance, the second as another engine instance, both talking to the
 * signaling stand-in through the brsproxy stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcKitTest {
    private RtcSignalingServer server;
    private IHiCloudRTCEngine alice;
    private HiCloudService bob;
    private final EventRecorder aliceEvents = new EventRecorder();
    private final EventRecorder bobEvents = new EventRecorder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port.
        server = new RtcSignalingServer(new InetSocketAddress("127.0.0.1", 0), 1000, 60000);
        // The address is in place before either engine is built, so both connect to this server.
        System.setProperty(ShadowBRSProxy.ADDRESS_PROPERTY, server.startAndWait());
        app = RuntimeEnvironment.getApplication();
        // Alice is built before Bob, so Bob is the engine started last.
        alice = IHiCloudRTCEngine.sharedInstance(app);
        alice.addCallback(aliceEvents);
        bob = new HiCloudService(app);
        bob.addCallback(bobEvents);
    }

    @After
    public void tearDown() throws Exception {
        IHiCloudRTCEngine.destroyInstance();
        bob.dispose();
        server.stop(1000);
        System.clearProperty(ShadowBRSProxy.ADDRESS_PROPERTY);
    }

    /** Alice enters the room first, then Bob. */
    private void bothInRoom(String room) throws InterruptedException {
        // Alice's enterRoom is awaited before Bob enters, so she is already in the room when Bob
        // joins; this is what produces userJoin:bob on her side.
        alice.enterRoom("app", room, "alice", "key");
        aliceEvents.await("enterRoom");
        bob.enterRoom("app", room, "bob", "key");
        bobEvents.await("enterRoom");
    }

    @Test
    public void twoUsersMeetPublishSubscribeChatMuteAndLeave() throws Exception {
        bothInRoom("room1");
        aliceEvents.await("userJoin:bob");

        // Local video must come up at 1280x720.
        alice.startLocalPreview(new HiCloudTextureView(app));
        alice.startLocalAudio();
        assertEquals("firstLocalVideo:1280x720", aliceEvents.await("firstLocalVideo"));
        // Bob subscribes only after he sees Alice's video as available.
        bobEvents.await("videoAvailable:alice:true");

        bob.startRemoteView("alice", new HiCloudTextureView(app), 0);
        assertEquals("firstRemoteVideo:alice:1280x720", bobEvents.await("firstRemoteVideo:alice"));

        alice.sendMessage(Collections.singletonList("bob"), "hello");
        // A message sent to a list of users arrives with the third field, isSystem, true.
        assertEquals("message:alice:hello:true", bobEvents.await("message:alice"));
        alice.sendMessage(Collections.emptyList(), "to all");
        // An empty recipient list sends to everyone, with isSystem false. The prefix includes the
        // text so the earlier "hello" line doesn't match.
        assertEquals("message:alice:to all:false", bobEvents.await("message:alice:to all"));

        alice.muteLocalVideoStream(true);
        // Muting reaches Bob as the video becoming unavailable.
        bobEvents.await("videoAvailable:alice:false");

        alice.exitRoom();
        aliceEvents.await("exitRoom");
        bobEvents.await("userOffline:alice");
    }
    @Test
    public void screenShareAndRemoteStatistics() throws Exception {
        bothInRoom("room2");

        alice.startLocalPreview(new HiCloudTextureView(app));
        // Screen capture starts from an empty Intent and is published as Alice's sub-stream.
        alice.startLocalSubview(new HiCloudTextureView(app), new Intent());
        bobEvents.await("videoAvailable:alice:true");
        bobEvents.await("subStreamAvailable:alice:true");

        bob.startRemoteView("alice", new HiCloudTextureView(app), 0);
        bob.startRemoteSubStreamView("alice", new HiCloudTextureView(app));
        assertEquals("firstRemoteVideo:alice:1280x720", bobEvents.await("firstRemoteVideo:alice"));
        assertEquals("firstSubStreamVideo:alice:1280x720", bobEvents.await("firstSubStreamVideo:alice"));

        // Up to five rounds. Each round clears Bob's lines, so await waits for a new statistics
        // report, and ends once one lists Alice with a non-zero width.
        HiCloudRTCStats.HiCloudRTCRemoteStatistics received = null;
        for (int i = 0; i < 5 && received == null; i++) {
            bobEvents.events.clear();
            bobEvents.await("statistics");
            for (HiCloudRTCStats.HiCloudRTCRemoteStatistics r : bobEvents.lastStats.remoteStatistics) {
                if ("alice".equals(r.userId) && r.width > 0) {
                    received = r;
                }
            }
        }
        assertEquals(1280, received.width);
        assertEquals(720, received.height);

        alice.stopLocalSubview();
        bobEvents.await("subStreamAvailable:alice:false");
    }

    @Test
    public void lostSignalingConnectionIsRecovered() throws Exception {
        alice.enterRoom("app", "room3", "alice", "key");
        aliceEvents.await("enterRoom");

        // Closing every server-side connection cuts Alice's signaling. She must report the loss,
        // then recovery, and record no error line.
        for (WebSocket connection : server.getConnections()) {
            connection.close();
        }
        aliceEvents.await("connectionLost");
        aliceEvents.await("connectionRecovery");
        assertFalse(aliceEvents.has("error"));
    }

    @Test
    public void logCallbackGetsTagLevelAndMessage() {
        List<String> lines = new CopyOnWriteArrayList<>();
        alice.setLogCallback((tag, level, msg) -> lines.add(tag + "|" + level + "|" + msg.trim()));
        // The line passes through the callback as tag, level name and trimmed message.
        HiCloudLog.w("KitTag", "kit message");
        // The callback is removed before the assert; the lines already collected stay in the list.
        alice.setLogCallback(null);
        assertTrue(lines.toString(), lines.contains("KitTag|HiCloudRTCLogLevelWarn|kit message"));
    }

    @Test
    public void previewBeforeEnteringIsRefused() throws Exception {
        alice.startLocalPreview(new HiCloudTextureView(app));
        // A preview before entering a room is refused with this error. has() then checks that no
        // first frame arrived before it.
        aliceEvents.await("error:ERR_SERVER_APPID_NOT_FOUND");
        assertFalse(aliceEvents.has("firstLocalVideo"));
    }

    @Test
    public void camerasAreListedAndSwitched() throws Exception {
        HiCloudRTCBase.IHiCloudRTCDeviceCollection cameras = alice.getCameraDevicesList();
        // Two cameras; the one at index 1 has id "1" and is front-facing. The id is "-1" before
        // any selection.
        assertEquals(2, cameras.getCount());
        assertEquals("1", cameras.getDeviceID(1));
        assertTrue(cameras.isFront(1));
        assertEquals("-1", alice.getCurrentCameraDeviceId());

        alice.setCurrentCameraDeviceId("1", false);
        // "2" is not a listed id, so it is refused with ERR_UNSUPPORTED_PARAM and the current
        // camera stays "1".
        alice.setCurrentCameraDeviceId("2", false);
        aliceEvents.await("error:ERR_UNSUPPORTED_PARAM");
        assertEquals("1", alice.getCurrentCameraDeviceId());
    }

    @Test
    public void audioRouteFollowsHeadsetAndSelection() throws Exception {
        // The audio route is the device's: both engines share one router, which reports to the
        // engine started last.
        bobEvents.await("audioDevice:SPEAKER_PHONE:[SPEAKER_PHONE]");

        // A headset plug with state 1 adds WIRED_HEADSET and moves the route to it.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        bobEvents.await("audioDevice:WIRED_HEADSET:[SPEAKER_PHONE, WIRED_HEADSET]");

        // Choosing the speaker while the headset stays plugged in must turn the system
        // speakerphone on.
        bob.selectAudioDevice(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
        bobEvents.await("audioDevice:SPEAKER_PHONE:[SPEAKER_PHONE, WIRED_HEADSET]");
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void aCameraStreamWhoseConnectionFailsIsPublishedAgainWithVideoAndAudio() throws Exception {
        bothInRoom("room5");
        bob.startLocalPreview(new HiCloudTextureView(app));
        bob.startLocalAudio();
        aliceEvents.await("videoAvailable:bob:true");
        aliceEvents.await("audioAvailable:bob:true");
        String label = null;
        // Reads Bob's private usersInfo to find the label of his main stream, holding the list's
        // lock while iterating it.
        List<HiCloudUserInfo> users = ReflectionHelpers.getField(bob, "usersInfo");
        synchronized (users) {
            for (HiCloudUserInfo info : users) {
                for (HiCloudStreamParameters parameters : info.getParameters()) {
                    if ("bob".equals(info.getUserId()) && parameters.isMainStream()) {
                        label = parameters.getLabel();
                    }
                }
            }
        }
        // Cleared so the counts of videoAvailable:bob and audioAvailable:bob start at the failure.
        aliceEvents.events.clear();
        // A separate variable because label is reassigned and can't be captured by the lambda.
        String failed = label;
        HiCloudThreadHelper serviceThread = ReflectionHelpers.getField(bob, "serviceThread");
        // The failure is raised on Bob's serviceThread, not on the test thread.
        serviceThread.postRunnable(() -> bob.onPeerConnectionError(failed, true, true));
        // the old publication goes (false), the new one comes with its video and audio on
        assertEquals("videoAvailable:bob:true", aliceEvents.await("videoAvailable:bob", 2));
        assertEquals("audioAvailable:bob:true", aliceEvents.await("audioAvailable:bob", 2));
    }

    @Test
    public void anUnpluggedUsbAccessoryIsReportedAsAnUnknownDevice() throws Exception {
        // A detached USB accessory is awaited on Bob's recorder as an unknown device being
        // removed.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        assertEquals("deviceChange:HiCloudRTCDeviceTypeUnknown:HiCloudRTCStateRemove", bobEvents.await("deviceChange"));
    }
}
