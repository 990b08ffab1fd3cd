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
import android.view.ViewGroup;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.MessageParser;
import com.zalmevik.zalnovia.android.kit.HiCloudService;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;
import com.zalnovia.himtgsig.shadow.SecondPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 8: the meeting screens, driven as a user drives them from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {
    private final MeetingFlows flows = new MeetingFlows();
    private StartApp.Host host;

    @Before
    public void setUp() throws Exception {
        flows.setUp();
    }

    @After
    public void tearDown() throws Exception {
        flows.tearDown(host);
    }

    private ConferenceManager manager() {
        return ConferenceManager.sharedInstance(AppFlows.app());
    }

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
        host = MeetingFlows.signedIn("13900000301");
        MeetingFlows.startMeeting(host, "Alice", "");
        waitForText(host, "Alice (me)");

        SecondPhone guest = new SecondPhone(2002, "guest-phone", "Guest");
        guest.join(manager().getMeetingId(), "");
        waitForText(host, "Guest");

        MeetingFlows.showBars(host);
        clickPopup(host, R.id.iv_more);
        clickPopup(host, R.id.tv_member);
        waitFor(host, ParticipantActivity.class);
        ViewGroup list = (ViewGroup) host.find(R.id.recycler_participant);
        assertTrue(host.settleUntil(() -> row(list, t -> t.startsWith("Guest")) != null, WAIT_MS));

        ConferenceUser guestUser = user("Guest");
        row(list, t -> t.startsWith("Guest")).findViewById(R.id.iv_voice).performClick();
        assertTrue(host.settleUntil(guestUser::isAudioMute, WAIT_MS));

        row(list, t -> t.startsWith("Guest")).findViewById(R.id.iv_more).performClick();
        host.settle();
        host.click(R.id.tv_modify_name);
        host.type(R.id.input_name_it, "Bob");
        host.click(R.id.tv_ok);
        assertTrue(host.describe(), host.settleUntil(() -> row(list, t -> t.startsWith("Bob")) != null, WAIT_MS));
        assertTrue(guest.has("onCustomerPrivilegeManageBroadcast:110"));
    }

    /** The guest's phone in the meeting's RTC room; what it hears goes to heard as "from:text:private". */
    private HiCloudService guestRtc(String meetingId, String guestId, List<String> heard) {
        HiCloudService rtc = new HiCloudService(AppFlows.app());
        rtc.addCallback((HiCloudRTCEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HiCloudRTCEventHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEnterRoom")) {
                        heard.add("entered");
                    } else if (method.getName().equals("onUserMessage")) {
                        ConferenceChatMessage m = MessageParser.parseChatMessage((String) args[1]);
                        heard.add(args[0] + ":" + m.getMessage() + ":" + m.getPrivate());
                    }
                    return null;
                }));
        rtc.enterRoom("conference", meetingId, guestId, "key");
        assertTrue(host.settleUntil(() -> heard.contains("entered"), WAIT_MS));
        return rtc;
    }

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
        String hostId = manager().getLocalUser().getRtcUserId();
        String guestId = user("Guest").getRtcUserId();
        List<String> heard = new CopyOnWriteArrayList<>();
        HiCloudService rtc = guestRtc(meetingId, guestId, heard);
        try {
            MeetingFlows.showBars(host);
            clickPopup(host, R.id.iv_chat);
            waitFor(host, WXChartActivity.class);
            send("hello everyone");
            assertTrue(host.settleUntil(() -> heard.contains(hostId + ":hello everyone:false"), WAIT_MS));
            waitForText(host, "hello everyone");

            ConferenceChatMessage toHost = new ConferenceChatMessage(Looper.getMainLooper());
            toHost.setFromUserId(guestId);
            toHost.setToUserId(hostId);
            toHost.setPrivate(true);
            toHost.setMessage("hi host");
            rtc.sendMessage(Collections.singletonList(hostId), MessageParser.packChatMessage(toHost));
            waitForText(host, "hi host");
            assertTrue(host.visibleTexts().contains(AppFlows.str(R.string.chat_private)));

            chooseReceiver(1);
            waitForText(host, "Guest");
            send("just you");
            assertTrue(host.settleUntil(() -> heard.contains(hostId + ":just you:true"), WAIT_MS));

            chooseReceiver(0);
            send("all again");
            assertTrue(host.settleUntil(() -> heard.contains(hostId + ":all again:false"), WAIT_MS));
        } finally {
            rtc.dispose();
        }
    }

    /** Opens the receiver list and picks a row; the list's answer comes back to the chat. */
    private void chooseReceiver(int position) {
        Activity chat = host.top();
        host.click(R.id.send_spinner);
        waitFor(host, JoinerActivity.class);
        Activity joiner = host.top();
        AppFlows.clickRow(host, R.id.list_member, position);
        shadowOf(chat).receiveResult(new Intent(chat, JoinerActivity.class),
                shadowOf(joiner).getResultCode(), shadowOf(joiner).getResultIntent());
        host.settle();
    }

    @Test
    public void leavingReturnsToTheMainScreenWhereTheMeetingIsInHistory() {
        host = MeetingFlows.signedIn("13900000303");
        MeetingFlows.startMeeting(host, "Alice", "");
        MeetingFlows.showBars(host);
        clickPopup(host, R.id.iv_exit);
        clickPopup(host, R.id.tv_exit_conference);
        waitFor(host, ConferenceMainActivity.class);

        ViewGroup tabs = (ViewGroup) host.find(R.id.indicator_meeting_record);
        tabs.getChildAt(1).performClick();
        host.settle();
        ViewGroup history = (ViewGroup) host.find(R.id.rv_history_record);
        assertTrue(host.describe(), host.settleUntil(() -> row(history, t -> t.contains("Alice")) != null, WAIT_MS));

        row(history, t -> t.contains("Alice")).findViewById(R.id.rl_container_item).performClick();
        waitFor(host, PendingMeetingDetailActivity.class);
        assertTrue(host.describe(), ((android.widget.TextView) host.find(R.id.tv_inviters_sum)).getText().toString().startsWith("1"));
    }
}
