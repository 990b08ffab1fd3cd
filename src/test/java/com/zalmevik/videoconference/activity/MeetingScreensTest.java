/*
 * Robolectric tests that drive the meeting screens the way a user does, through StartApp's host,
 * starting from the app's launch. Most tests sign up a fresh phone number by SMS code with
 * MeetingFlows.signedIn, start or join a meeting, and then check three things: the views on
 * screen, the shared ConferenceManager, and what a SecondPhone peer or a second HiCloudService has
 * recorded. Every wait goes through host.settleUntil with WAIT_MS, and many failure messages carry
 * host.describe(). setUp must run before anything touches the app, because it starts the RTC
 * signaling server, publishes its address, grants permissions, binds BackgroundService and resets
 * MeetingServer and the store.
 */
package com.zalmevik.videoconference.activity;

import static com.zalmevik.videoconference.activity.AppFlows.WAIT_MS;
import static com.zalmevik.videoconference.activity.AppFlows.waitFor;
import static com.zalmevik.videoconference.activity.MeetingFlows.clickPopup;
import static com.zalmevik.videoconference.activity.MeetingFlows.row;
import static com.zalmevik.videoconference.activity.MeetingFlows.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.MessageParser;
import com.zalmevik.zalnovia.android.kit.HiCloudService;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;
import com.zalmevik.videoconference.fragment.VideoConferenceFocusFragment;
import com.zalmevik.videoconference.view.CustomItemView;
import com.zalnovia.himtgsig.shadow.MeetingServer;
import com.zalnovia.himtgsig.shadow.SecondPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The meeting screens, driven as a user drives them from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {
    /**
     * Holds the RTC signaling server and the bound BackgroundService for one test; JUnit makes a
     * new test instance for each test method, so these are never shared between tests.
     */
    private final MeetingFlows flows = new MeetingFlows();
    /**
     * Assigned inside each test. If a test fails before assigning it, it stays null and
     * MeetingFlows.tearDown skips closeAll.
     */
    private StartApp.Host host;

    @Before
    public void setUp() throws Exception {
        flows.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the host's screens first, then releases the conference engine, then stops the RTC
        // server and clears its address property, so nothing still open keeps talking to a stopped
        // server.
        flows.tearDown(host);
    }

    /**
     * Looked up on each call rather than cached in a field.
     */
    private ConferenceManager manager() {
        return ConferenceManager.sharedInstance(AppFlows.app());
    }

    /**
     * Scans every user model through a callback; the one-element array lets the lambda store its
     * match. When several users share the nickname, the last one visited wins, and null comes back
     * when none matches.
     */
    private ConferenceUser user(String nick) {
        ConferenceUser[] found = new ConferenceUser[1];
        manager().getUsersAll().getModels(u -> {
            if (nick.equals(((ConferenceUser) u).getMeetingNickName())) {
                found[0] = (ConferenceUser) u;
            }
        });
        return found[0];
    }

    @Test
    public void hostSeesTheJoinerInGalleryAndListAndMutesAndRenamesThem() {
        // Each test signs up a different phone number, so the SMS count that AppFlows.smsCode
        // waits on starts from that number's own log lines.
        host = MeetingFlows.signedIn("13900000301");
        MeetingFlows.startMeeting(host, "Alice", "");
        // The local user shows with " (me)" after the nickname once the screen has opened.
        waitForText(host, "Alice (me)");

        // A second participant with id 2002 joins the host's meeting by its id, with no password.
        SecondPhone guest = new SecondPhone(2002, "guest-phone", "Guest");
        guest.join(manager().getMeetingId(), "");
        waitForText(host, "Guest");

        MeetingFlows.clickInMoreMenu(host, R.id.tv_member);
        waitFor(host, ParticipantActivity.class);
        ViewGroup list = (ViewGroup) host.find(R.id.recycler_participant);
        // Rows are matched on a name prefix, so any text after "Guest" in the same text view still
        // matches.
        assertTrue(host.settleUntil(() -> row(list, t -> t.startsWith("Guest")) != null, WAIT_MS));

        // The model is fetched once, and settleUntil polls its isAudioMute on that same object.
        ConferenceUser guestUser = user("Guest");
        // The row is looked up afresh before each tap rather than kept in a variable.
        row(list, t -> t.startsWith("Guest")).findViewById(R.id.iv_voice).performClick();
        assertTrue(host.settleUntil(guestUser::isAudioMute, WAIT_MS));

        row(list, t -> t.startsWith("Guest")).findViewById(R.id.iv_more).performClick();
        host.settle();
        host.click(R.id.tv_modify_name);
        host.type(R.id.input_name_it, "Bob");
        host.click(R.id.tv_ok);
        // Renaming succeeds once a row starting with "Bob" appears; on failure the message shows
        // the whole screen.
        assertTrue(host.describe(), host.settleUntil(() -> row(list, t -> t.startsWith("Bob")) != null, WAIT_MS));
        // By then the guest phone must have recorded a privilege-manage broadcast carrying the
        // value 110.
        assertTrue(guest.has("onCustomerPrivilegeManageBroadcast:110"));
    }

    /** The guest's phone in the meeting's RTC room; what it hears goes to heard as "from:text:private". */
    private HiCloudService guestRtc(String meetingId, String guestId, List<String> heard) {
        // A second RTC client inside the same app plays the guest's media side, so the test can
        // hear what the host sends and send messages back.
        HiCloudService rtc = new HiCloudService(AppFlows.app());
        // A dynamic proxy implements the handler interface. It records only onEnterRoom, onError
        // and onUserMessage; every other callback is ignored, and the handler returns null from
        // each call.
        rtc.addCallback((HiCloudRTCEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HiCloudRTCEventHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEnterRoom")) {
                        heard.add("entered");
                    } else if (method.getName().equals("onError")) {
                        heard.add("error " + args[0] + " " + args[1]);
                    } else if (method.getName().equals("onUserMessage")) {
                        // args[0] is the sender's id and args[1] the packed chat text. For
                        // example, "hi" sent to everyone by a host whose id is h1 is recorded as
                        // "h1:hi:false".
                        ConferenceChatMessage m = MessageParser.parseChatMessage((String) args[1]);
                        heard.add(args[0] + ":" + m.getMessage() + ":" + m.getPrivate());
                    }
                    return null;
                }));
        // Enters under the guest's RTC id as the host knows it, so messages the host addresses to
        // the guest reach this client.
        rtc.enterRoom("conference", meetingId, guestId, "key");
        // The failure message lists everything heard, so an onError entry shows up there.
        assertTrue("guest " + guestId + " in " + meetingId + " heard " + heard,
                host.settleUntil(() -> heard.contains("entered"), WAIT_MS));
        return rtc;
    }

    /**
     * Only types and taps; callers do their own waiting.
     */
    private void send(String text) {
        host.type(R.id.edit_send, text);
        host.click(R.id.btn_send);
    }

    @Test
    public void chatGoesBothWaysToAllAndToOneChosenReceiver() {
        host = MeetingFlows.signedIn("13900000302");
        MeetingFlows.startMeeting(host, "Alice", "");
        String meetingId = manager().getMeetingId();
        SecondPhone guest = new SecondPhone(2002, "guest-phone", "Guest");
        guest.join(meetingId, "");
        waitForText(host, "Guest");
        // Both ids come from the host's own model, so the guest client below uses the id the host
        // will address.
        String hostId = manager().getLocalUser().getRtcUserId();
        String guestId = user("Guest").getRtcUserId();
        // A copy-on-write list lets the handler append entries while settleUntil predicates read
        // the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        HiCloudService rtc = guestRtc(meetingId, guestId, heard);
        // The finally block disposes the guest client even when an assertion fails.
        try {
            MeetingFlows.showBars(host);
            clickPopup(host, R.id.iv_chat);
            waitFor(host, WXChartActivity.class);
            send("hello everyone");
            // A message to everyone reaches the guest with the private flag false.
            assertTrue(host.settleUntil(() -> heard.contains(hostId + ":hello everyone:false"), WAIT_MS));
            waitForText(host, "hello everyone");

            // Builds a private message from the guest to the host in the same packed format the
            // guest handler parses.
            ConferenceChatMessage toHost = new ConferenceChatMessage(Looper.getMainLooper());
            toHost.setFromUserId(guestId);
            toHost.setToUserId(hostId);
            toHost.setPrivate(true);
            toHost.setMessage("hi host");
            rtc.sendMessage(Collections.singletonList(hostId), MessageParser.packChatMessage(toHost));
            waitForText(host, "hi host");
            // The chat marks the incoming message with the private label.
            assertTrue(host.visibleTexts().contains(AppFlows.str(R.string.chat_private)));

            // Position 1 picks the row after "All", which is Guest, the only other user.
            chooseReceiver(1);
            waitForText(host, "Guest");
            send("just you");
            // With a chosen receiver the guest hears the same text with the private flag true.
            assertTrue(host.settleUntil(() -> heard.contains(hostId + ":just you:true"), WAIT_MS));

            // Position 0 returns to "All", and the next message goes out public again.
            chooseReceiver(0);
            send("all again");
            assertTrue(host.settleUntil(() -> heard.contains(hostId + ":all again:false"), WAIT_MS));
        } finally {
            rtc.dispose();
        }
    }

    /** Opens the receiver list and picks a row; the list's answer comes back to the chat. */
    private void chooseReceiver(int position) {
        // The chat screen is kept before the picker opens, because the picker's result must be
        // handed back to it.
        Activity chat = host.top();
        host.click(R.id.send_spinner);
        waitFor(host, JoinerActivity.class);
        // the list opens with its "All" row named
        waitForText(host, AppFlows.str(R.string.member_all));
        Activity joiner = host.top();
        // clickRow pauses 600 ms first, since the list drops taps that come within 500 ms of the
        // previous one.
        AppFlows.clickRow(host, R.id.list_member, position);
        // The joiner's result code and intent are passed to the chat screen by hand with
        // receiveResult, as if the system returned them.
        shadowOf(chat).receiveResult(new Intent(chat, JoinerActivity.class),
                shadowOf(joiner).getResultCode(), shadowOf(joiner).getResultIntent());
        host.settle();
    }

    @Test
    public void leavingReturnsToTheMainScreenWhereTheMeetingIsInHistoryAndOnTheRecentIdWheel() {
        host = MeetingFlows.signedIn("13900000303");
        MeetingFlows.startMeeting(host, "Alice", "");
        String meetingId = manager().getMeetingId();
        MeetingFlows.showBars(host);
        // The first tap opens the exit popup; its leave entry quits the meeting without ending it
        // for others.
        clickPopup(host, R.id.iv_exit);
        clickPopup(host, R.id.tv_exit_conference);
        waitFor(host, ConferenceMainActivity.class);

        ViewGroup tabs = (ViewGroup) host.find(R.id.indicator_meeting_record);
        // The second tab of the indicator switches the record list to history.
        tabs.getChildAt(1).performClick();
        host.settle();
        ViewGroup history = (ViewGroup) host.find(R.id.rv_history_record);
        assertTrue(host.describe(), host.settleUntil(() -> row(history, t -> t.contains("Alice")) != null, WAIT_MS));

        row(history, t -> t.contains("Alice")).findViewById(R.id.rl_container_item).performClick();
        waitFor(host, PendingMeetingDetailActivity.class);
        // The invitee count starts with "1", since only the host was in this meeting.
        assertTrue(host.describe(), ((android.widget.TextView) host.find(R.id.tv_inviters_sum)).getText().toString().startsWith("1"));
        host.back();

        // The join screen offers the meeting just left on its recent-id wheel.
        host.click(R.id.tv_join_conference);
        waitFor(host, AddConferenceActivity.class);
        // The wheel lists recent meeting ids; confirming copies the chosen one into the number
        // field.
        host.click(R.id.iv_spinner);
        waitForText(host, meetingId);
        host.click(R.id.tv_confirm);
        assertEquals(meetingId, ((TextView) host.find(R.id.input_conference_num)).getText().toString());
    }

    /** A finger pulls the view down by dy pixels and lets go. */
    private void pullDown(View view, float dy) {
        // Every event shares the down time t. Ten moves 16 ms apart each add a tenth of dy; for
        // example, dy 400 moves y through 50, 90 and so on up to 410, and the finger lifts at 410
        // at t+200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 10 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
        host.settle();
    }

    @Test
    public void scheduledMeetingOpensTheBookingScreenWhoseStartPickerSetsTheStartTime() {
        host = MeetingFlows.signedIn("13900000311");
        host.click(R.id.tv_order_conference);
        waitFor(host, ConferenceOrderActivity.class);
        host.click(R.id.cl_date_container_left);
        View minutes = host.find(R.id.dpv_minute);
        // The start picker opens as a dialog with its minute wheel showing.
        assertTrue(host.describe(), host.dialog() != null && minutes.isShown());
        // The user flings the minute wheel, which opens at the current minute, to its far end.
        boolean early = java.util.Calendar.getInstance().get(java.util.Calendar.MINUTE) < 30;
        // The far end chosen is always the one away from the current minute, so a picker that
        // changed nothing fails. For example, at minute 12 early is true, the pull is -100000 and
        // the time must end in ":59"; at minute 45 it must end in ":00".
        pullDown(minutes, early ? -100000 : 100000);
        host.click(R.id.tv_confirm);
        String start = ((TextView) host.find(R.id.tv_time)).getText().toString();
        assertTrue(start, start.endsWith(early ? ":59" : ":00"));
    }

    @Test
    public void anAppointmentShowsInPendingWithItsInviteesAndItsOwnerStartsItAsHost() {
        host = MeetingFlows.signedIn("13900000304");
        // The other device below uses this account's customer id, so the booking is the signed-in
        // user's own.
        int me = Integer.parseInt(StoreUtil.getInstance(AppFlows.app()).getCustomerId());
        // The meeting is booked to start one minute from now and to last an hour.
        long start = System.currentTimeMillis() + 60000;
        // The same account books the meeting from its other device.
        SecondPhone otherDevice = new SecondPhone(me, "my-pc", "Alice");
        otherDevice.addAppointment("Weekly sync", start, start + 3600000,
                new Parameter.Attendee(2002, "Guest", "13900000999", 0, 0));
        // The other device must report that the booking was accepted before the phone looks for
        // it.
        assertTrue(host.settleUntil(() -> otherDevice.has("onAddMeetingAppointment:true"), WAIT_MS));

        ViewGroup pending = (ViewGroup) host.find(R.id.rv_pending_record);
        // A 400-pixel pull on the refresh layout reloads the pending list.
        pullDown(host.find(R.id.refreshLayout), 400);
        assertTrue(host.describe(), host.settleUntil(() -> row(pending, t -> t.equals("Weekly sync")) != null, WAIT_MS));

        row(pending, t -> t.equals("Weekly sync")).findViewById(R.id.rl_container_item).performClick();
        waitFor(host, PendingMeetingDetailActivity.class);
        assertEquals("Weekly sync", ((TextView) host.find(R.id.et_meeting_name)).getText().toString());
        // The arrow opens the invitee list, where the attendee booked as Guest must show.
        host.click(R.id.iv_right_arrow);
        waitFor(host, SimpleParticipantActivity.class);
        waitForText(host, "Guest");
        host.back();
        // Two backs leave the invitee list and then the detail screen.
        host.back();
        waitFor(host, ConferenceMainActivity.class);

        row(pending, t -> t.equals("Weekly sync")).findViewById(R.id.tv_start_or_join).performClick();
        waitFor(host, PhoneVideoConferenceActivity.class);
        // Starting one's own appointment opens the meeting with the sponsor extra true, and the
        // host label then shows.
        assertTrue(host.top().getIntent().getBooleanExtra(ActivityParameters.VC_IS_SPONSOR, false));
        waitForText(host, AppFlows.str(R.string.conference_host));
    }

    @Test
    public void anAnonymousUserJoinsAPasswordMeetingFromHomeThroughThePasswordScreen() {
        // The owner's phone creates meeting 555000111 with password 9999 before the app even
        // starts, and no account is signed in on the app.
        SecondPhone owner = new SecondPhone(3003, "owner-phone", "Owner");
        owner.create("555000111", "9999");
        host = AppFlows.startAndAgree();
        // The owner must have joined with result 0 before the app tries to join.
        assertTrue(host.settleUntil(() -> owner.has("onJoinedMeeting:0"), WAIT_MS));

        host.click(R.id.join_session_btn);
        waitFor(host, AddConferenceActivity.class);
        host.type(R.id.input_conference_num, "555000111");
        host.type(R.id.conference_adder, "Carol");
        host.click(R.id.add_conference_btn);
        waitFor(host, InputConferencePasswordActivity.class);

        // A wrong password is taken as rejected once the field empties again.
        host.type(R.id.iv_password, "0000");
        assertTrue(host.settleUntil(() -> ((TextView) host.find(R.id.iv_password)).getText().length() == 0, WAIT_MS));
        // Typing the right password leads straight into the meeting, with no further tap.
        host.type(R.id.iv_password, "9999");
        waitFor(host, PhoneVideoConferenceActivity.class);
        waitForText(host, "Owner");

        // An attendee may not share the screen in a meeting that does not allow it directly.
        MeetingFlows.showBars(host);
        clickPopup(host, R.id.iv_more);
        // The attendee's More menu offers the board entry but not screen sharing.
        assertTrue(MeetingFlows.popupView(R.id.tv_share_board) != null);
        assertFalse(MeetingFlows.popupView(R.id.tv_share_screen) != null);
    }

    private CustomItemView item(int id) {
        return (CustomItemView) host.find(id);
    }

    @Test
    public void theHostChangesRemindPasswordAndMuteModeOfTheMeeting() {
        host = MeetingFlows.signedIn("13900000305");
        MeetingFlows.startMeeting(host, "Alice", "");
        MeetingFlows.clickInMoreMenu(host, R.id.tv_set_view);
        waitFor(host, SetConferenceActivity.class);

        // The test reads the current setting and expects both the model and the switch to flip, so
        // it holds whichever value the meeting starts with.
        boolean remind = manager().getConferenceInfo().isEventRemind();
        assertEquals(remind, item(R.id.custom_notice_in_out).getRightChecked());
        item(R.id.custom_notice_in_out).getTvRight().performClick();
        assertTrue(host.settleUntil(() -> manager().getConferenceInfo().isEventRemind() != remind
                && item(R.id.custom_notice_in_out).getRightChecked() != remind, WAIT_MS));

        // Turning the password switch on shows a field; the typed password must reach the
        // manager's meeting password.
        host.click(R.id.iv_password_onoff);
        host.type(R.id.conference_password, "1234");
        assertTrue(host.settleUntil(() -> "1234".equals(manager().getMeetingPassword()), WAIT_MS));

        host.click(R.id.custom_mute_mode_to);
        waitFor(host, MuteModeActivity.class);
        // Tapping the row's root picks mute on join: the model's join-mute becomes 1, that row is
        // checked and the no-mute row is unchecked.
        item(R.id.custom_mute_when_in).findViewById(R.id.rl_root).performClick();
        assertTrue(host.settleUntil(() -> manager().getConferenceInfo().getJoinMute() == 1
                && item(R.id.custom_mute_when_in).getRightChecked()
                && !item(R.id.custom_mute_no).getRightChecked(), WAIT_MS));
    }

    private void openConferenceInfo() {
        host.click(R.id.name_icon);
        waitFor(host, UserInfoActivity.class);
        // Row 2 of the user info list opens the meeting room info screen.
        AppFlows.clickRow(host, R.id.userinfo_display_list, 2);
        waitFor(host, ConferenceInfoActivity.class);
    }

    @Test
    public void theSaveChatChoiceInMeetingRoomInfoIsKept() {
        host = MeetingFlows.signedIn("13900000306");
        openConferenceInfo();
        boolean saved = StoreUtil.getInstance(AppFlows.app()).getSaveChat();
        assertEquals(saved, item(R.id.custom_mute_save_chat).getRightChecked());
        // The save-chat switch is flipped, then the screen is left and opened again, and it must
        // still show the flipped value read from the store.
        item(R.id.custom_mute_save_chat).getTvRight().performClick();
        host.settle();
        host.back();
        waitFor(host, UserInfoActivity.class);
        host.settleFor(1000);
        AppFlows.clickRow(host, R.id.userinfo_display_list, 2);
        waitFor(host, ConferenceInfoActivity.class);
        assertEquals(!saved, item(R.id.custom_mute_save_chat).getRightChecked());
    }

    private androidx.fragment.app.FragmentStatePagerAdapter pages() {
        // The adapter is read anew on each call, because switching night mode rebuilds the screen
        // and its pager.
        return (androidx.fragment.app.FragmentStatePagerAdapter) ((androidx.viewpager.widget.ViewPager) host.find(R.id.viewpager_content)).getAdapter();
    }

    @Test
    public void fiveJoinersFillTwoGalleryPagesThenFocusMicAndEndingTheMeeting() {
        host = MeetingFlows.signedIn("13900000307");
        // Five guests join the host's meeting, six users in all.
        MeetingFlows.startMeeting(host, "Alice", "");
        String meetingId = manager().getMeetingId();
        SecondPhone[] guests = new SecondPhone[5];
        for (int i = 0; i < guests.length; i++) {
            guests[i] = new SecondPhone(2100 + i, "guest-" + i, "Guest" + i);
            guests[i].join(meetingId, "");
        }
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.find(R.id.viewpager_content);
        // The six users must spread over two gallery pages, and the page indicator must show.
        assertTrue(host.settleUntil(() -> pager.getAdapter().getCount() == 2, WAIT_MS));
        assertEquals(View.VISIBLE, host.find(R.id.indicator).getVisibility());
        pager.setCurrentItem(1);
        // The second page shows the last guest to join.
        waitForText(host, "Guest4");
        // Night mode makes the screen anew, and the system makes its pages again: the meeting stays.
        host.switchNightMode(true);
        // After the rebuild, pages() finds the new pager, and it still has two pages.
        assertEquals(2, pages().getCount());

        // The mode button switches to focus view: a single page holding the focus fragment, with
        // the indicator gone.
        host.click(R.id.iv_mode);
        assertTrue(host.settleUntil(() -> pages().getCount() == 1
                && pages().getItem(0) instanceof VideoConferenceFocusFragment, WAIT_MS));
        assertEquals(View.GONE, host.find(R.id.indicator).getVisibility());
        host.switchNightMode(false);
        waitFor(host, PhoneVideoConferenceActivity.class);

        host.click(R.id.iv_volume_set);
        // Tapping the volume button toasts the switch to the earpiece.
        assertEquals(AppFlows.str(R.string.switch_to_earpiece), ShadowToast.getTextOfLatestToast());

        // the user taps the mic once it shows open
        assertTrue(host.settleUntil(() -> manager().getLocalUser().isAudioStart() && !manager().getLocalUser().isAudioMute(), WAIT_MS));
        MeetingFlows.showBars(host);
        clickPopup(host, R.id.iv_mic);
        // Either a mute or a stopped microphone counts as the mic turned off.
        assertTrue(host.settleUntil(() -> manager().getLocalUser().isAudioMute() || !manager().getLocalUser().isAudioStart(), WAIT_MS));

        MeetingFlows.showBars(host);
        clickPopup(host, R.id.iv_exit);
        // This time the exit popup's dismiss entry ends the meeting for everyone.
        clickPopup(host, R.id.tv_dismiss_conference);
        waitFor(host, ConferenceMainActivity.class);
        for (SecondPhone guest : guests) {
            // Each of the five guests must record a meeting-privilege broadcast with the value 3.
            assertTrue(host.settleUntil(() -> guest.has("onMeetingPrivilegeManageBroadcast:3"), WAIT_MS));
        }
    }

    @Test
    public void theBoardOpensFromTheMoreMenuAndTheSharingIsKnownToAll() {
        // The board's server is a setting; here it points at this machine.
        System.setProperty(com.zalmevik.conference.board.WhiteBoardProxy.SERVER_IP_SETTING, "127.0.0.1");
        // The finally block clears the board server property, so later tests start without it.
        try {
            host = MeetingFlows.signedIn("13900000308");
            MeetingFlows.startMeeting(host, "Alice", "");
            MeetingFlows.clickInMoreMenu(host, R.id.tv_share_board);
            waitFor(host, com.zalmevik.hisenseboardapidemo.note.NoteViewManager.class);
            // The meeting's board share is marked with the local user's RTC id.
            assertEquals(manager().getLocalUser().getRtcUserId(), manager().getConferenceInfo().getBoardSharedRtcId());
        } finally {
            System.clearProperty(com.zalmevik.conference.board.WhiteBoardProxy.SERVER_IP_SETTING);
        }
    }

    @Test
    public void theHostSharesTheScreenFromTheMoreMenuAndTheGuestIsTold() {
        host = MeetingFlows.signedIn("13900000309");
        MeetingFlows.startMeeting(host, "Alice", "");
        SecondPhone guest = new SecondPhone(2003, "guest-phone", "Guest");
        guest.join(manager().getMeetingId(), "");
        waitForText(host, "Guest");

        MeetingFlows.clickInMoreMenu(host, R.id.tv_share_screen);
        Activity meeting = host.top();
        // The share entry starts the system's capture-permission screen for a result; the test
        // takes that intent to answer it.
        Intent capture = shadowOf(meeting).getNextStartedActivityForResult().intent;
        // The user allows the system's screen capture dialog.
        shadowOf(meeting).receiveResult(capture, Activity.RESULT_OK, new Intent());
        String me = manager().getLocalUser().getRtcUserId();
        // The local user becomes the screen sharer, and the guest is told through an info-update
        // broadcast.
        assertTrue(host.settleUntil(() -> me.equals(manager().getConferenceInfo().getScreenSharedRtcId()), WAIT_MS));
        assertTrue(host.settleUntil(() -> guest.has("onCustomerInfoUpdateBroadcast:"
                + Parameter.CustomerInfoUpdate.OpenShareScreen), WAIT_MS));
    }

    @Test
    public void theInviteHandsTheShareSheetTheMeetingIdPasswordAndShortLink() {
        host = MeetingFlows.signedIn("13900000312");
        // The meeting is started with password 4321, which the invite text must carry.
        MeetingFlows.startMeeting(host, "Alice", "4321");
        // The first tap fetches the invitation link and asks the user to try again.
        MeetingFlows.clickInMoreMenu(host, R.id.tv_request);
        // The first tap toasts system_fix while the invitation link is fetched into the store.
        assertTrue(host.settleUntil(() -> AppFlows.str(R.string.system_fix).equals(host.latestToast()), WAIT_MS));
        // The user tries again once the link has come.
        assertTrue(host.settleUntil(() -> !StoreUtil.getInstance(AppFlows.app()).getInvitationUrl().isEmpty(), WAIT_MS));
        MeetingFlows.clickInMoreMenu(host, R.id.tv_request);
        // The second tap hands a chooser to another app; the first intent started is taken as the
        // share sheet.
        assertTrue(host.settleUntil(() -> !host.otherAppsStarted().isEmpty(), WAIT_MS));
        Intent sheet = host.otherAppsStarted().get(0);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        String text = sheet.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(AppFlows.str(R.string.conference_num) + manager().getMeetingId() + "\n")
                && text.contains("4321"));
        // The short link is the text after the invite hint, up to its line end. For example,
        // "...<hint>abc\n..." gives "abc", which the meeting server must resolve to the manager's
        // long URL.
        String link = text.split(AppFlows.str(R.string.invite_hint))[1].split("\n")[0];
        assertEquals(manager().getLongUrl(), MeetingServer.get().resolveShortUrl(link));
        // Sharing leaves the meeting screen on top.
        assertTrue(host.top() instanceof PhoneVideoConferenceActivity);
    }

    @Test
    public void startingThePersonalRoomRunningOnAnotherDeviceOffersToStartItAnew() {
        host = MeetingFlows.signedIn("13900000310");
        StoreUtil store = StoreUtil.getInstance(AppFlows.app());
        // The same account has the personal room running on its tablet.
        SecondPhone tablet = new SecondPhone(Integer.parseInt(store.getCustomerId()), "tablet", "Alice");
        tablet.create(store.getMeetingId(), "");
        assertTrue(host.settleUntil(() -> tablet.has("onJoinedMeeting:0"), WAIT_MS));

        host.click(R.id.tv_start_conference);
        waitFor(host, StartConferenceActivity.class);
        host.type(R.id.starter, "Alice");
        host.click(R.id.start_conference_btn);
        // Starting the room then shows a dialog that offers to join again; the test instead
        // chooses to start a new meeting.
        assertTrue(host.describe(), host.settleUntil(() -> host.dialog() != null
                && host.dialog().findViewById(R.id.tv_again_join) != null, WAIT_MS));
        host.click(R.id.ll_start_new_meeting);
        waitFor(host, PhoneVideoConferenceActivity.class);
        // Starting anew must force-close the tablet's meeting, seen as the owner-forced-closure
        // broadcast on the tablet.
        assertTrue(host.settleUntil(() -> tablet.has("onMeetingPrivilegeManageBroadcast:"
                + Parameter.MeetingPrivilege.OwnForceClosure), WAIT_MS));
    }

    @Test
    public void aPersonalRoomIdThatArrivesAfterTheStartScreenOpensIsTheOneStarted() {
        host = MeetingFlows.signedIn("13900000313");
        StoreUtil store = StoreUtil.getInstance(AppFlows.app());
        String room = store.getMeetingId();
        // The user info that names the personal room has not come yet when the screen opens.
        store.setMeetingId("");
        host.click(R.id.tv_start_conference);
        waitFor(host, StartConferenceActivity.class);
        host.type(R.id.starter, "Alice");
        // The first tap finds no room id and asks for the user info again.
        host.click(R.id.start_conference_btn);
        // The first tap fetches the user info again, which restores the stored room id.
        assertTrue(host.settleUntil(() -> room.equals(store.getMeetingId()), WAIT_MS));
        // A 600 ms pause comes between the two taps on the same button, just as clickRow pauses
        // before its list taps.
        host.settleFor(600);
        host.click(R.id.start_conference_btn);
        waitFor(host, PhoneVideoConferenceActivity.class);
        // The meeting opens with the restored room id in its intent, and the manager ends up in
        // that same room.
        assertEquals(room, host.top().getIntent().getStringExtra(ActivityParameters.VC_CONFERENCE_ID));
        assertTrue(host.describe(), host.settleUntil(() -> room.equals(manager().getMeetingId()), WAIT_MS));
    }
}
