/*
 * Drives the settings screens through StartApp.Host under Robolectric, starting from
 * AppFlows.freshInstall each time, and checks the text shown, dialogs, toasts, stored preferences
 * and started services. The release the account server offers is set with
 * AccountServerStandIn.publishRelease before the app starts or before a screen reopens, so the
 * app's update check sees it. tearDown publishes version 1 again so later tests find no update.
 * The host field lets tearDown close the screens even when an assertion fails.
 */
package com.zalmevik.videoconference.activity;

import static com.zalmevik.videoconference.activity.AppFlows.WAIT_MS;
import static com.zalmevik.videoconference.activity.AppFlows.str;
import static com.zalmevik.videoconference.activity.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;
import com.zalmevik.videoconference.account.service.UpdateService;
import com.zalnovia.account.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Settings, the howling switch, About with the update check, the agreement texts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Assigned by each test; it stays null if a test fails before starting the app.
     */
    private StartApp.Host host;

    @Before
    public void setUp() {
        // Runs before every test so each test starts from the same AppFlows state.
        AppFlows.freshInstall();
    }

    @After
    public void tearDown() {
        // Null when the test failed before AppFlows.startAndAgree returned.
        if (host != null) {
            host.closeAll();
        }
        // the server offers nothing newer than the installed version to the tests that follow
        AccountServerStandIn.publishRelease(1, "1.0.0", "", 1, new byte[1]);
    }

    /**
     * Publishes release 2, "2.0.0", with the note "Faster joining" and a 2048-byte payload. The
     * tests pass flag 1 for an update that can be put off and 2 for one where "later" closes the
     * app.
     */
    private void publishNewVersion(int flag) {
        AccountServerStandIn.publishRelease(2, "2.0.0", "Faster joining", flag, new byte[2048]);
    }

    @Test
    public void settingsShowsTheNewVersionWithItsDot() {
        publishNewVersion(1);
        host = AppFlows.startAndAgree();
        // Version 2 is published before start, so the update dialog appears. tv_do_later dismisses
        // it so the settings entry can be clicked.
        host.settleUntil(() -> host.dialog() != null, WAIT_MS);
        host.click(R.id.tv_do_later);
        host.click(R.id.view_settings);
        waitFor(host, HomeSettingsActivity.class);
        // Polled because the dot appears only after the version check finishes; host.describe() is
        // the failure message.
        assertTrue(host.describe(), host.settleUntil(() -> host.find(R.id.view_dot).getVisibility() == View.VISIBLE, WAIT_MS));
        // The label is the version string followed directly by "2.0.0", with no separator.
        assertTrue(host.visibleTexts().contains(str(R.string.version) + "2.0.0"));
    }

    @Test
    public void theHowlingSwitchIsStored() {
        host = AppFlows.startAndAgree();
        host.click(R.id.view_settings);
        host.click(R.id.home_settings_custom_common);
        waitFor(host, CommonActivity.class);
        // Read before the click so the test holds whatever the default is.
        boolean before = StoreUtil.getInstance(AppFlows.app()).getHowlingDetect();
        host.click(R.id.iv_right);
        // Checked without settling, so the click must store the flipped value at once.
        assertEquals(!before, StoreUtil.getInstance(AppFlows.app()).getHowlingDetect());
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheUpdate() {
        host = AppFlows.startAndAgree();
        host.click(R.id.view_settings);
        // Lets the settings screen finish starting before the About row is clicked.
        host.settleFor(600);
        host.click(R.id.home_settings_custom_about);
        waitFor(host, AboutActivity.class);
        // Nothing newer is published yet, so About shows the installed version 1.0.0.
        assertTrue(host.describe(), host.visibleTexts().contains(str(R.string.current_version) + "1.0.0"));

        // Published only after About has opened once, so reopening it checks that About runs its
        // own update check.
        publishNewVersion(1);
        host.back();
        host.settleFor(600);
        host.click(R.id.home_settings_custom_about);
        waitFor(host, AboutActivity.class);
        assertTrue(host.describe(), host.settleUntil(() -> host.visibleTexts().contains("Faster joining"), WAIT_MS));
        host.click(R.id.tv_do_now);
        // tv_do_now must show the background-download toast and start UpdateService;
        // getNextStartedService returns the intent of that start.
        assertTrue(host.settleUntil(() -> str(R.string.downloading_backgroud).equals(host.latestToast()), WAIT_MS));
        Intent service = shadowOf(AppFlows.app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateRefusedClosesTheScreen() {
        // Flag 2: refusing this update must close the app.
        publishNewVersion(2);
        host = AppFlows.startAndAgree();
        assertTrue(host.describe(), host.settleUntil(() -> host.dialog() != null, WAIT_MS));
        host.click(R.id.tv_do_later);
        // No top activity means every screen was closed.
        assertEquals(null, host.top());
    }

    @Test
    public void theAgreementLinksShowTheServiceAndPrivacyTexts() {
        host = AppFlows.startAndAgree();
        host.click(R.id.view_settings);
        host.settleFor(600);
        host.click(R.id.home_settings_custom_about);
        // tv_service opens ServiceOrPrivacyActivity. After back, tv_private opens the privacy
        // text. Both texts are matched by their opening words.
        host.click(R.id.tv_service);
        waitFor(host, ServiceOrPrivacyActivity.class);
        assertTrue(host.settleUntil(() -> host.visibleTexts().stream().anyMatch(t -> t.startsWith("By using this app")), WAIT_MS));
        host.back();
        host.click(R.id.tv_private);
        assertTrue(host.settleUntil(() -> host.visibleTexts().stream().anyMatch(t -> t.startsWith("The app uses your phone number")), WAIT_MS));
    }
}
