/*
 * Drives the account screens through a StartApp.Host. Each test starts from AppFlows.freshInstall
 * and startAndAgree, then types into views, clicks them, and lets the host settle or advance its
 * clock. It checks the top activity, toasts and StoreUtil. Flows shared with other screen tests,
 * such as registerByCode, resetPassword and smsCode, come from AppFlows. Signing out is done by
 * closing every screen, clearing the stored user and launching a new host on the sign-in screen.
 */
package com.zalmevik.videoconference.activity;

import static com.zalmevik.videoconference.activity.AppFlows.WAIT_MS;
import static com.zalmevik.videoconference.activity.AppFlows.clickRow;
import static com.zalmevik.videoconference.activity.AppFlows.openAccountSettings;
import static com.zalmevik.videoconference.activity.AppFlows.registerByCode;
import static com.zalmevik.videoconference.activity.AppFlows.resetPassword;
import static com.zalmevik.videoconference.activity.AppFlows.smsCode;
import static com.zalmevik.videoconference.activity.AppFlows.smsCount;
import static com.zalmevik.videoconference.activity.AppFlows.str;
import static com.zalmevik.videoconference.activity.AppFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Sign-in, registration by code, password reset, phone, profile, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Replaced on each relaunch, so tearDown closes whichever host is current.
     */
    private StartApp.Host host;

    @Before
    public void setUp() {
        AppFlows.freshInstall();
        host = AppFlows.startAndAgree();
    }

    @After
    public void tearDown() {
        host.closeAll();
    }

    private boolean toasted(int id) {
        // Settles the host until the latest toast equals the string resource or WAIT_MS runs out;
        // the boolean result is what callers assert.
        return host.settleUntil(() -> str(id).equals(host.latestToast()), WAIT_MS);
    }

    /** Registers the phone, signs out through the store as sign-out does, and starts again. */
    private void registeredAndSignedOut(String phone) {
        registerByCode(host, phone);
        host.closeAll();
        StoreUtil.getInstance(AppFlows.app()).clearUser();
        host = new StartApp.Host();
        host.launch();
        // Leaves the new host on the sign-in screen that the calling test types into.
        host.click(R.id.login_btn);
    }

    @Test
    public void registeringByCodeSignsInAndStoresThePhone() {
        registerByCode(host, "13900000201");
        assertEquals("13900000201", StoreUtil.getInstance(AppFlows.app()).getPhone());
    }

    @Test
    public void theResendLinkSendsNoCodeWhileCountingDown() {
        host.click(R.id.login_btn);
        host.click(R.id.regist_btn);
        host.type(R.id.input_telephone_num, "13900000202");
        host.click(R.id.tv_next);
        // The last argument counts codes sent to this number: 1 here, 2 after the resend.
        smsCode(host, "13900000202", 1);
        TextView second = (TextView) host.find(R.id.tv_second);
        // the countdown starts when the app has the server's reply, a little after the SMS
        BooleanSupplier countingDown = () -> second.getText().toString().endsWith(str(R.string.remain_get_authcode));
        assertTrue(host.settleUntil(countingDown, WAIT_MS));
        // Advancing 61 seconds ends the countdown, and the link text returns to
        // again_get_authcode.
        host.advance(61000);
        assertEquals(str(R.string.again_get_authcode), second.getText().toString());

        host.click(R.id.tv_second);
        smsCode(host, "13900000202", 2);
        assertTrue(host.settleUntil(countingDown, WAIT_MS));
        // Two seconds into the second countdown, a click must neither send a third SMS nor show a
        // toast; the assertion message shows the latest toast if one appeared.
        host.advance(2000);
        int toasts = ShadowToast.shownToastCount();
        host.click(R.id.tv_second);
        host.settleFor(500);
        assertEquals(2, smsCount("13900000202"));
        assertEquals(host.latestToast(), toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aResetPasswordSignsIn() {
        registeredAndSignedOut("13900000203");
        resetPassword(host, "13900000203", "secret123");
        // The reset must end with the forget_password_success toast before the sign-in form is
        // filled.
        assertTrue(toasted(R.string.forget_password_success));

        host.type(R.id.input_name, "13900000203");
        host.type(R.id.input_passworkd, "secret123");
        host.click(R.id.login_btn);
        waitFor(host, ConferenceMainActivity.class);
    }

    @Test
    public void signInRefusesEmptyInvalidAndWrongInput() {
        registeredAndSignedOut("13900000204");
        resetPassword(host, "13900000204", "secret123");

        // With both fields empty the sign-in is refused with account_pwd_null; next, the name
        // "ab<c" is refused with login_name_check.
        host.click(R.id.login_btn);
        assertTrue(toasted(R.string.account_pwd_null));
        host.type(R.id.input_name, "ab<c");
        host.type(R.id.input_passworkd, "secret123");
        host.click(R.id.login_btn);
        assertTrue(toasted(R.string.login_name_check));
        host.type(R.id.input_name, "13900000204");
        host.type(R.id.input_passworkd, "wrong-one");
        host.click(R.id.login_btn);
        assertTrue(toasted(R.string.user_pwd_error));
        // A wrong password only shows user_pwd_error: no dialog opens and LoginActivity stays on
        // top.
        assertNull(host.describe(), host.dialog());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void aPasswordSetFromAccountSettingsSignsIn() {
        registerByCode(host, "13900000205");
        openAccountSettings(host);
        // Row 2 of account_set leads to SettingPasswordActivity; row 1 leads to
        // ChangePhoneNumActivity and row 0 to the rename field, as the later tests wait for.
        clickRow(host, R.id.account_set, 2);
        waitFor(host, SettingPasswordActivity.class);
        host.type(R.id.input_new_num, "13900000205");
        // The registration code was sent to this phone moments ago, so a minute is let pass;
        // smsCount is read first so that smsCode waits for code number sent + 1.
        AppFlows.letAMinutePass(host);
        int sent = smsCount("13900000205");
        host.click(R.id.get_phone_code);
        String code = smsCode(host, "13900000205", sent + 1);
        // Lets the code request finish before the code is typed in.
        host.settle();
        host.type(R.id.input_phone_code, code);
        host.type(R.id.input_new_pwd, "newpass99");
        host.type(R.id.input_new_pwd_again, "newpass99");
        host.click(R.id.commit_btn);
        waitFor(host, UserInfoActivity.class);
        assertTrue(toasted(R.string.modify_password_success));

        // Signs out the same way as registeredAndSignedOut, then signs in with the new password.
        host.closeAll();
        StoreUtil.getInstance(AppFlows.app()).clearUser();
        host = new StartApp.Host();
        host.launch();
        host.click(R.id.login_btn);
        host.type(R.id.input_name, "13900000205");
        host.type(R.id.input_passworkd, "newpass99");
        host.click(R.id.login_btn);
        waitFor(host, ConferenceMainActivity.class);
    }

    @Test
    public void aChangedPhoneShowsInTheAccountList() {
        registerByCode(host, "13900000206");
        openAccountSettings(host);
        clickRow(host, R.id.account_set, 1);
        waitFor(host, ChangePhoneNumActivity.class);
        host.type(R.id.input_new_num, "13900000207");
        host.click(R.id.get_phone_code);
        // The new number has had no code yet, so the first one is expected and no minute needs to
        // pass.
        String code = smsCode(host, "13900000207", 1);
        host.settle();
        host.type(R.id.input_phone_code, code);
        host.click(R.id.commit_btn);
        waitFor(host, UserInfoActivity.class);
        assertTrue(toasted(R.string.modify_phone_num_success));
        assertEquals("13900000207", StoreUtil.getInstance(AppFlows.app()).getPhone());

        host.click(R.id.ll_userinfo);
        waitFor(host, AccountSetActivity.class);
        // describe() is the failure message, showing the screen if the new number is missing.
        assertTrue(host.describe(), host.visibleTexts().contains("13900000207"));
    }

    @Test
    public void theProfileShowsTheNicknameWhichCanBeChangedAndSigningOutLeadsHome() {
        registerByCode(host, "13900000208");
        host.click(R.id.name_icon);
        waitFor(host, UserInfoActivity.class);
        // The nickname is whatever the store holds after registration, and tv_name must show it.
        String nick = StoreUtil.getInstance(AppFlows.app()).getCustomerNickName();
        assertEquals(nick, ((TextView) host.find(R.id.tv_name)).getText().toString());

        host.click(R.id.ll_userinfo);
        waitFor(host, AccountSetActivity.class);
        clickRow(host, R.id.account_set, 0);
        host.type(R.id.et_rename, "Renamed");
        host.click(R.id.ok_btn);
        waitFor(host, UserInfoActivity.class);
        assertTrue(toasted(R.string.modify_name_success));
        assertEquals("Renamed", StoreUtil.getInstance(AppFlows.app()).getCustomerNickName());
        // the profile's initial and, back on the main screen, its name and initial follow the rename
        assertEquals("R", ((TextView) host.find(R.id.tv_name_icon)).getText().toString());
        host.back();
        waitFor(host, ConferenceMainActivity.class);
        assertEquals("Renamed", ((TextView) host.find(R.id.tv_nick)).getText().toString());
        assertEquals("R", ((TextView) host.find(R.id.name_icon)).getText().toString());
        host.click(R.id.name_icon);
        waitFor(host, UserInfoActivity.class);

        host.click(R.id.ll_userinfo);
        waitFor(host, AccountSetActivity.class);
        host.click(R.id.exit);
        waitFor(host, HomeActivity.class);
        // After sign-out the stored refresh token is the empty string, not null.
        assertEquals("", StoreUtil.getInstance(AppFlows.app()).getRefreshToken());
    }
}
