/*
 * Drives ConferenceManager against the in-process MeetingServer and an RtcSignalingServer on
 * loopback, with SecondPhone instances as the other participants. Every event posted on the
 * default EventBus is collected in events, and tests poll for results with await because the
 * engine answers on its own threads. setUp starts the RTC server, publishes its address through a
 * system property for ShadowBRSProxy, resets the meeting server, registers for events and takes
 * the shared manager. tearDown reverses these steps, and releaseEngine waits for the engine
 * threads before destroying the stores.
 */
package com.zalmevik.conference.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;

import com.zalmevik.conference.engine.event.ConferenceErrorEvent;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.event.RtcRoomEvent;
import com.zalmevik.conference.engine.event.SigPasswordEvent;
import com.zalmevik.conference.engine.event.SignalingRoomEvent;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.brsproxy.RtcSignalingServer;
import com.zalmevik.brsproxy.ShadowBRSProxy;
import com.zalmevik.zalnovia.android.kit.HiCloudService;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.himtgsig.shadow.MeetingServer;
import com.zalnovia.himtgsig.shadow.SecondPhone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The engine's jobs through ConferenceManager alone, on the in-process meeting server, with a second
 * phone as the other participant.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceManagerTest {
    /**
     * Used as the manager's customer id and as the key of its personal room.
     */
    private static final int HOST_ID = 1001;
    private static final String HOST_DEVICE = "host-phone";
    /**
     * A copy-on-write list, because events are added on the posting threads while the test thread
     * scans it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ConferenceManager manager;
    private Application app;
    private RtcSignalingServer rtcServer;

    /**
     * POSTING runs the handler on whichever thread posts, so events are recorded without pumping a
     * looper.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        rtcServer = new RtcSignalingServer(new InetSocketAddress("127.0.0.1", 0), 1000, 2000);
        // The address returned by startAndWait is handed to ShadowBRSProxy through this property.
        System.setProperty(ShadowBRSProxy.ADDRESS_PROPERTY, rtcServer.startAndWait());
        app = RuntimeEnvironment.getApplication();
        // BaseUtil.sApp is set before the manager is created.
        BaseUtil.sApp = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), new LinkProperties());
        // Reset so rooms from earlier tests are gone.
        MeetingServer.reset();
        // Registered before the manager exists so no early event is missed.
        EventBus.getDefault().register(this);
        manager = ConferenceManager.sharedInstance(app);
        manager.setDeviceId(HOST_DEVICE);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // The engine is released before the RTC server stops.
        releaseEngine();
        rtcServer.stop(1000);
        System.clearProperty(ShadowBRSProxy.ADDRESS_PROPERTY);
    }

    /** Ends the engine and its stores as a test's end, for this test and the screens' tests. */
    public static void releaseEngine() throws InterruptedException {
        // After destroyInstance, each thread named ConferenceManager or HiCloudService is joined
        // for up to 20 seconds; a thread still running after that is left as it is.
        ConferenceManager.destroyInstance();
        // dispose runs on the manager's own thread, then on the kit's: let both release signaling and
        // RTC (the kit unregisters its receivers from this test's context) before the next test
        for (String name : new String[] {"ConferenceManager", "HiCloudService"}) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals(name)) {
                    thread.join(20000);
                }
            }
        }
        // The stores are destroyed only after the engine threads have ended.
        MeetingRecorder.destroyInstance();
        StoreUtil.destroyInstance();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then fails naming what it waited for. An interrupt
     * also becomes an AssertionError.
     */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the first event of the type in arrival order, or null if there is none.
     */
    private <T> T event(Class<T> type) {
        for (Object e : events) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    /**
     * Creates HOST_ID's personal room and waits for any SignalingRoomEvent, without checking its
     * result.
     */
    private String createMeeting(String password) {
        String meetingId = MeetingServer.personalRoomId(HOST_ID);
        manager.createMeeting(0, 0, 0, 0, false, HOST_ID, meetingId, password, "Host", 0);
        await("joined", () -> event(SignalingRoomEvent.class) != null);
        return meetingId;
    }

    /**
     * The guest joins with the manager's current password, and the test waits until the manager
     * lists two users.
     */
    private SecondPhone guestIn(String meetingId) {
        SecondPhone guest = new SecondPhone(2002, "guest-phone", "Guest");
        guest.join(meetingId, manager.getMeetingPassword());
        await("guest listed", () -> manager.getUsersAll().getSize() == 2);
        return guest;
    }

    /**
     * Looks up the phone by the RTC user id built from its device id, device type and customer id.
     */
    private ConferenceUser user(SecondPhone phone) {
        Parameter.ComCustomerInfo info = phone.info();
        return manager.getUser(RtcUserUtil.getRtcUserId(info.deviceId, info.deviceType, info.customerId));
    }

    @Test
    public void createdMeetingListsTheSecondPhoneThatJoins() {
        String meetingId = createMeeting("");
        assertTrue(event(SignalingRoomEvent.class).result);
        assertEquals(meetingId, manager.getMeetingId());
        // The creator has role 1.
        assertEquals(1, manager.getLocalUser().getRole());

        SecondPhone guest = guestIn(meetingId);
        assertEquals("Guest", user(guest).getMeetingNickName());
        // A joiner has role 3.
        assertEquals(3, user(guest).getRole());
        // The guest's join reply lists both participants.
        assertEquals(2, guest.joined.customerInfoArray.length);

        await("rtc room", () -> event(RtcRoomEvent.class) != null);
        assertTrue(event(RtcRoomEvent.class).join);
        // the engine records the meeting right after it posts the room event
        await("recorded", () -> MeetingRecorder.sharedInstance(app).getMeetingRecordsDistinct(10, 0).size() == 1);
        List<MeetingRecord> records = MeetingRecorder.sharedInstance(app).getMeetingRecordsDistinct(10, 0);
        // The meeting id string is compared as a Long.
        assertEquals(Long.valueOf(meetingId), records.get(0).getMeetingId());
    }

    @Test
    public void chatGoesBothWays() {
        String meetingId = createMeeting("");
        SecondPhone guest = guestIn(meetingId);
        await("rtc room", () -> event(RtcRoomEvent.class) != null);
        String hostId = manager.getLocalUser().getRtcUserId();
        String guestId = user(guest).getRtcUserId();
        List<String> guestHeard = new CopyOnWriteArrayList<>();
        // A separate HiCloudService acts as the guest's RTC side. The proxy records only
        // onEnterRoom and onUserMessage and returns null for every call.
        HiCloudService guestRtc = new HiCloudService(app);
        guestRtc.addCallback((HiCloudRTCEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HiCloudRTCEventHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEnterRoom")) {
                        guestHeard.add("entered");
                    } else if (method.getName().equals("onUserMessage")) {
                        // Recorded as "sender:message".
                        guestHeard.add(args[0] + ":" + MessageParser.parseChatMessage((String) args[1]).getMessage());
                    }
                    return null;
                }));
        try {
            guestRtc.enterRoom("conference", meetingId, guestId, "key");
            await("guest in room", () -> guestHeard.contains("entered"));

            ConferenceChatMessage toAll = new ConferenceChatMessage(Looper.myLooper());
            toAll.setFromUserId(hostId);
            toAll.setMessage("hello everyone");
            manager.publicChat(toAll);
            await("guest hears", () -> guestHeard.contains(hostId + ":hello everyone"));

            List<ConferenceChatMessage> received = new ArrayList<>();
            // The monitor is registered before the guest sends, so the message is caught.
            manager.getChatMessage().registerMonitor((list, model, added) -> received.add((ConferenceChatMessage) model));
            ConferenceChatMessage toHost = new ConferenceChatMessage(Looper.myLooper());
            toHost.setFromUserId(guestId);
            toHost.setToUserId(hostId);
            toHost.setPrivate(true);
            toHost.setMessage("hi host");
            // A private message sent to the host only.
            guestRtc.sendMessage(Collections.singletonList(hostId), MessageParser.packChatMessage(toHost));
            await("host hears", () -> received.size() == 1);
            assertEquals("hi host", received.get(0).getMessage());
            assertEquals("Guest", received.get(0).getFromCustomerNickName());
            assertTrue(received.get(0).getPrivate());
        } finally {
            // The guest's RTC is disposed even when an await fails.
            guestRtc.dispose();
        }
    }

    @Test
    public void hostMutesRenamesPromotesFocusesAndRemovesTheParticipant() {
        SecondPhone guest = guestIn(createMeeting(""));
        String guestId = user(guest).getRtcUserId();

        // The codes in turn are awaited as mute (102), rename (110), promote to role 2 (101),
        // focus (112) and removal (109).
        manager.manageUserRight(102, guestId, "");
        await("mute sent", () -> guest.has("onCustomerPrivilegeManageBroadcast:102"));

        manager.manageUserRight(110, guestId, "Renamed");
        await("renamed", () -> "Renamed".equals(user(guest).getMeetingNickName()));

        manager.manageUserRight(101, guestId, "");
        await("manager", () -> user(guest).getRole() == 2);

        manager.manageUserRight(112, guestId, "");
        await("focused", () -> user(guest).getFocusStatus());

        manager.manageUserRight(109, guestId, "");
        await("removed", () -> manager.getUsersAll().getSize() == 1);
        assertTrue(guest.has("onCustomerPrivilegeManageBroadcast:109"));
    }

    @Test
    public void rightsFollowTheRoleAfterTheHostRoleIsHandedOver() {
        SecondPhone guest = guestIn(createMeeting(""));
        assertTrue(manager.checkUserRight(Parameter.CheckPriviType.EnableSetHost));
        assertTrue(manager.checkUserRight(Parameter.CheckPriviType.EnableKichOthers));

        // Right 100 hands over the host role: the host drops to role 3 and the guest becomes role
        // 1.
        manager.manageUserRight(100, user(guest), "");
        await("host handed over", () -> manager.getLocalUser().getRole() == 3 && user(guest).getRole() == 1);
        assertFalse(manager.checkUserRight(Parameter.CheckPriviType.EnableSetHost));
        assertFalse(manager.checkUserRight(Parameter.CheckPriviType.EnableKichOthers));
        assertTrue(manager.checkUserRight(Parameter.CheckPriviType.EnableHandsUpDown));
        // The raw right code 22 is refused for the local user, now at role 3.
        assertFalse(manager.checkUserRight(22));
    }

    @Test
    public void meetingSettingsAndOwnShareReachTheMeetingInformation() {
        SecondPhone guest = guestIn(createMeeting(""));

        // By the asserts: right 1 sets the password to "4321", right 5 turns on join mute, and
        // share right 204 makes the local user the screen sharer.
        manager.manageMeetingRight(1, null, "4321");
        manager.manageMeetingRight(5, null, "");
        manager.applyShareRight(204, "");
        await("settings", () -> "4321".equals(manager.getMeetingPassword())
                && manager.getConferenceInfo().getJoinMute() == 1
                && manager.getLocalUser().getRtcUserId().equals(manager.getConferenceInfo().getScreenSharedRtcId()));
        await("guest told", () -> guest.has("onCustomerInfoUpdateBroadcast:204"));

        // Right 17 with "0" reaches the guest and leaves audio switching disabled.
        manager.manageMeetingRight(17, null, "0");
        await("all muted", () -> guest.has("onMeetingPrivilegeManageBroadcast:17")
                && !manager.getConferenceInfo().isAudioSwitchEnable());
    }

    @Test
    public void passwordIsAskedForAndAWrongOneFails() {
        SecondPhone owner = new SecondPhone(3003, "owner-phone", "Owner");
        // The owner creates the room with password "9999" before the manager tries to join.
        owner.create("555000111", "9999");
        await("owner in", () -> owner.has("onJoinedMeeting:0"));

        // An empty password gets a SigPasswordEvent, a wrong one gets ErrMeetingIdOrPassword
        // without joining, and the right one joins as role 3.
        manager.joinMeeting(0, 0, 0, 0, false, HOST_ID, "555000111", "", "Me", 0);
        await("password asked", () -> event(SigPasswordEvent.class) != null);

        manager.joinMeeting(0, 0, 0, 0, false, HOST_ID, "555000111", "1111", "Me", 0);
        await("wrong password", () -> event(ConferenceErrorEvent.class) != null);
        assertEquals(Parameter.ErrCode.ErrMeetingIdOrPassword, event(ConferenceErrorEvent.class).errorEvent);
        assertNull(event(SignalingRoomEvent.class));

        manager.joinMeeting(0, 0, 0, 0, false, HOST_ID, "555000111", "9999", "Me", 0);
        await("joined", () -> event(SignalingRoomEvent.class) != null);
        assertEquals(2, manager.getUsersAll().getSize());
        assertEquals(3, manager.getLocalUser().getRole());
    }

    @Test
    public void leavingAndDissolvingEndTheMeetingForBoth() {
        String meetingId = createMeeting("");
        SecondPhone guest = guestIn(meetingId);
        // After the guest leaves, a new SecondPhone joins the same meeting before it is dissolved.
        guest.leave();
        await("guest gone", () -> manager.getUsersAll().getSize() == 1);

        SecondPhone again = guestIn(meetingId);
        // Right 3 dissolves the meeting: the departure event is 2, the meeting id is cleared and a
        // later joiner gets ErrMeetingNotExist.
        manager.manageMeetingRight(3, null, "");
        await("dissolved", () -> manager.getConferenceDeparture().getDeparture().getEvent() == 2);
        await("guest told", () -> again.has("onMeetingPrivilegeManageBroadcast:3"));
        assertEquals("", manager.getMeetingId());

        SecondPhone late = new SecondPhone(4004, "late-phone", "Late");
        late.join(meetingId, "");
        await("meeting over", () -> late.has("onStatus:" + Parameter.ErrCode.ErrMeetingNotExist));
    }

    @Test
    public void ownerDissolvingEndsTheMeetingForTheJoinerWhoLeavesWithAnEvent() {
        SecondPhone owner = new SecondPhone(3003, "owner-phone", "Owner");
        owner.create("555000222", "");
        await("owner in", () -> owner.has("onJoinedMeeting:0"));
        manager.joinMeeting(0, 0, 0, 0, false, HOST_ID, "555000222", "", "Me", 0);
        await("joined", () -> manager.getUsersAll().getSize() == 2);

        // The owner dissolving the meeting gives the joiner a departure hint naming the owner.
        owner.meetingRight(3, "");
        await("dissolved", () -> manager.getConferenceDeparture().getDeparture().getEvent() == 2);
        assertTrue(manager.getConferenceDeparture().getDeparture().getHint().contains("Owner"));

        // Cleared so the next ConferenceErrorEvent comes from the rejoin.
        events.clear();
        manager.joinMeeting(0, 0, 0, 0, false, HOST_ID, "555000222", "", "Me", 0);
        await("gone", () -> event(ConferenceErrorEvent.class) != null);
        assertEquals(Parameter.ErrCode.ErrMeetingNotExist, event(ConferenceErrorEvent.class).errorEvent);
    }

    @Test
    public void recordRequestIsAnsweredWithTheRequestId() {
        SecondPhone guest = guestIn(createMeeting(""));
        // The guest applies for right 300, which reaches the host as a record hint naming the
        // guest.
        guest.applyRight(300);
        await("record hint", () -> manager.getConferenceEvent().getRecordHint() != null);
        String hint = manager.getConferenceEvent().getRecordHint();
        assertTrue(hint, hint.contains("Guest"));

        // The text of the hint before its first space is passed back as the request id.
        manager.responseOthersRight(300, hint.substring(0, hint.indexOf(' ')), true);
        await("granted", () -> guest.has("onCustomerPrivilegeApplyResponse:0"));
    }

    @Test
    public void userInfoInvitationAndLinksComeBack() {
        // Stored user info for HOST_ID is loaded first; the reply event is 4097 and the stored
        // meeting id is the personal room.
        StoreUtil.getInstance(app).loadUserInfoIfSaved(String.valueOf(HOST_ID), false);
        manager.getUserInfo(HOST_ID, true);
        await("user info", () -> event(MeetingDataApiEvent.class) != null);
        assertEquals(4097, event(MeetingDataApiEvent.class).event);
        assertEquals(MeetingServer.personalRoomId(HOST_ID), StoreUtil.getInstance(app).getMeetingId());

        // The invitation URL must be loaded before a long URL can be built from it.
        manager.getMeetingInvitation(0, true);
        await("invitation", () -> !android.text.TextUtils.isEmpty(StoreUtil.getInstance(app).getInvitationUrl()));

        String meetingId = createMeeting("77");
        String longUrl = manager.getLongUrl();
        // The long URL is the invitation URL, then "?", then a query with meetingId and pwd.
        assertTrue(longUrl, longUrl.startsWith(StoreUtil.getInstance(app).getInvitationUrl() + "?"));
        assertTrue(longUrl, longUrl.contains("meetingId=" + meetingId) && longUrl.contains("pwd=77"));

        AtomicReference<String> shortUrl = new AtomicReference<>();
        manager.getShortUrl(longUrl, shortUrl::set);
        await("short url", () -> shortUrl.get() != null);
        // The short URL resolves on the server back to the long one.
        assertEquals(longUrl, MeetingServer.get().resolveShortUrl(shortUrl.get()));
        String text = manager.makeShortUrl(shortUrl.get());
        // The share text carries the meeting id, the short URL and the password "77".
        assertTrue(text, text.contains(meetingId) && text.contains(shortUrl.get()) && text.contains("77"));
    }

    @Test
    public void theInvitationLinkEncodesANicknameWithASpace() {
        manager.getMeetingInvitation(0, true);
        await("invitation", () -> !android.text.TextUtils.isEmpty(StoreUtil.getInstance(app).getInvitationUrl()));
        manager.createMeeting(0, 0, 0, 0, false, HOST_ID, MeetingServer.personalRoomId(HOST_ID), "", "Ann Lee", 0);
        await("joined", () -> event(SignalingRoomEvent.class) != null);
        String longUrl = manager.getLongUrl();
        // The space in "Ann Lee" must come out as %20.
        assertTrue(longUrl, longUrl.contains("nickname=Ann%20Lee") && !longUrl.contains(" "));
    }

    @Test
    public void appointmentsAndHistoryComeBackAsLists() {
        SecondPhone other = new SecondPhone(3003, "owner-phone", "Owner");
        long now = System.currentTimeMillis();
        // The appointment runs from one to two hours ahead, with HOST_ID as an attendee.
        other.addAppointment("Plan", now + 3600000, now + 7200000,
                new Parameter.Attendee(HOST_ID, "Host", "", 0, 3));
        await("added", () -> other.has("onAddMeetingAppointment:true"));
        AtomicReference<Parameter.AppointmentsInfo> appointments = new AtomicReference<>();
        manager.getMeetingAppointments(HOST_ID, now, appointments::set);
        await("appointments", () -> appointments.get() != null);
        assertEquals(1, appointments.get().numAttends);
        assertEquals("Plan", appointments.get().attends[0].theme);

        String meetingId = createMeeting("");
        manager.leaveMeeting();
        // The wait is for a SignalingRoomEvent whose join is false.
        await("left", () -> events.stream().anyMatch(e -> e instanceof SignalingRoomEvent
                && !((SignalingRoomEvent) e).join));
        AtomicReference<Parameter.MeetingHistoryInfo> history = new AtomicReference<>();
        manager.getMeetingHistory(HOST_ID, "0", 0, history::set);
        await("history", () -> history.get() != null);
        assertEquals(1, history.get().numHistorys);
        assertEquals("Host", history.get().historys[0].launchNickName);
        // The history was asked for from row "0" and comes back with startRow "1".
        assertEquals("1", history.get().startRow);
    }

    @Test
    public void badChatPacketIsDroppedAndTheNextOneArrives() {
        createMeeting("");
        // An unreadable packet is fed in first; the valid one after it must still arrive, showing
        // the bad one was dropped without breaking message handling.
        manager.onUserMessage("someone", "%%% not base64 %%%", false);
        ConferenceChatMessage sent = new ConferenceChatMessage(Looper.myLooper());
        List<ConferenceChatMessage> received = new ArrayList<>();
        manager.getChatMessage().registerMonitor((list, model, added) -> received.add((ConferenceChatMessage) model));
        sent.setFromUserId("someone");
        sent.setMessage("hello");
        manager.onUserMessage("someone", MessageParser.packChatMessage(sent), false);
        await("message", () -> received.size() == 1);
        assertEquals("hello", received.get(0).getMessage());
    }
}
