package com.zalmevik.zalnovia.android.kit;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import org.robolectric.RuntimeEnvironment;

import com.zalmevik.brsproxy.RtcSignalingServer;
import com.zalmevik.brsproxy.ShadowBRSProxy;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        server = new RtcSignalingServer(new InetSocketAddress("127.0.0.1", 0), 1000, 2000);
        System.setProperty(ShadowBRSProxy.ADDRESS_PROPERTY, server.startAndWait());
        app = RuntimeEnvironment.getApplication();
        // A device's active network has link properties (its DNS servers); Robolectric's has none.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), new LinkProperties());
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

    @Test
    public void twoUsersMeetPublishSubscribeChatMuteAndLeave() throws Exception {
        alice.enterRoom("app", "room1", "alice", "key");
        aliceEvents.await("enterRoom");
        bob.enterRoom("app", "room1", "bob", "key");
        bobEvents.await("enterRoom");
        aliceEvents.await("userJoin:bob");

        alice.startLocalPreview(new HiCloudTextureView(app));
        alice.startLocalAudio();
        assertEquals("firstLocalVideo:1280x720", aliceEvents.await("firstLocalVideo"));
        bobEvents.await("videoAvailable:alice:true");

        bob.startRemoteView("alice", new HiCloudTextureView(app), 0);
        assertEquals("firstRemoteVideo:alice:1280x720", bobEvents.await("firstRemoteVideo:alice"));

        alice.sendMessage(Collections.singletonList("bob"), "hello");
        assertEquals("message:alice:hello:true", bobEvents.await("message:alice"));

        alice.muteLocalVideoStream(true);
        bobEvents.await("videoAvailable:alice:false");

        alice.exitRoom();
        aliceEvents.await("exitRoom");
        bobEvents.await("userOffline:alice");
    }
}
