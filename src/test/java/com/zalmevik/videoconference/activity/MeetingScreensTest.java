package com.zalmevik.videoconference.activity;

import static com.zalmevik.videoconference.activity.AppFlows.WAIT_MS;
import static com.zalmevik.videoconference.activity.AppFlows.waitFor;
import static com.zalmevik.videoconference.activity.MeetingFlows.clickPopup;
import static com.zalmevik.videoconference.activity.MeetingFlows.row;
import static com.zalmevik.videoconference.activity.MeetingFlows.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;
import com.zalnovia.himtgsig.shadow.SecondPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
