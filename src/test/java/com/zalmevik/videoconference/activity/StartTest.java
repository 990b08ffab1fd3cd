/*
 * Tests the launch path through StartApp.Host: the agreement shown on Home after a fresh install,
 * agreeing or cancelling it, starting again with a stored or refused sign-in, and the report after
 * a crash during a meeting. Tests that restart call closeAll and build a new Host. StoreUtil
 * values survive between the two launches, so they carry what the first start left to the second.
 */
package com.zalmevik.videoconference.activity;

import static com.zalmevik.videoconference.activity.AppFlows.registerByCode;
import static com.zalmevik.videoconference.activity.AppFlows.str;
import static com.zalmevik.videoconference.activity.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the user-agreement gate and Splash's sign-in by token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StartApp.Host host;

    @Before
    public void setUp() {
        AppFlows.freshInstall();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.closeAll();
        }
    }

    @Test
    public void freshInstallShowsHomeWithTheAgreementAndAgreeingStoresIt() {
        host = new StartApp.Host();
        host.launch();
        assertTrue(host.describe(), host.top() instanceof HomeActivity);
        assertTrue(host.describe(), host.visibleTexts().contains(str(R.string.contract_content)));

        host.click(R.id.tv_agree);
        // Agreeing must persist in StoreUtil, not just close the dialog.
        assertTrue(StoreUtil.getInstance(AppFlows.app()).getLicenceAgreed());
        assertNull(host.dialog());
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void cancellingTheAgreementClosesTheApp() {
        host = new StartApp.Host();
        host.launch();
        host.click(R.id.tv_cancel);
        // Cancelling leaves no activity and must not store the agreement.
        assertNull(host.describe(), host.top());
        assertFalse(StoreUtil.getInstance(AppFlows.app()).getLicenceAgreed());
    }

    @Test
    public void aStoredSignInOpensTheMainScreenAtTheNextStart() {
        host = AppFlows.startAndAgree();
        registerByCode(host, "13900000101");
        // Closes every screen; the sign-in stored by registerByCode stays for the next launch.
        host.closeAll();

        host = new StartApp.Host();
        host.launch();
        waitFor(host, ConferenceMainActivity.class);
    }

    @Test
    public void aRefusedTokenAsksForSignInAndBackLeadsHome() {
        host = AppFlows.startAndAgree();
        registerByCode(host, "13900000102");
        host.closeAll();
        // An unknown refresh token makes the sign-in at start fail, so LoginActivity opens instead
        // of ConferenceMainActivity.
        StoreUtil.getInstance(AppFlows.app()).setRefreshToken("no-longer-valid", 0, 0);

        host = new StartApp.Host();
        host.launch();
        waitFor(host, LoginActivity.class);
        host.click(R.id.iv_back);
        waitFor(host, HomeActivity.class);
    }

    @Test
    public void aCrashDuringAMeetingIsReportedAtTheNextStart() {
        host = AppFlows.startAndAgree();
        host.closeAll();
        StoreUtil store = StoreUtil.getInstance(AppFlows.app());
        // Both flags are set as a meeting ended by the system would leave them. The next start
        // must show the message and clear both.
        store.setCrashLeadToRecycle(true);
        store.setInMeeting(true);

        host = new StartApp.Host();
        host.launch();
        assertTrue(host.describe(), host.visibleTexts().contains(str(R.string.leave_meeting_system_recycle)));
        assertFalse(store.getCrashLeadToRecycle());
        assertFalse(store.getInMeeting());
        // Compared by exact class, so a subclass of HomeActivity would fail.
        assertEquals(HomeActivity.class, host.top().getClass());
    }
}
