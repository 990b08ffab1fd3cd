/*
 * Drives AccountService as the account screens do, against the account server behind
 * AccountServerStandIn. Each call gets a fresh Reply, whose blocking queue receives whichever
 * listener callback fires, so a test waits up to ten seconds for one result and asserts its kind.
 * Verification codes are read from ShadowLog lines tagged AccountServer. The shadow clock is moved
 * past the server's minute between two codes to one phone. Because the service is a singleton,
 * setUp and tearDown both release it through exitApp before a new instance is bound with
 * with(app).
 */
package com.zalmevik.videoconference.account.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.LoginRegisterHelper;
import com.zalmevik.videoconference.account.bean.AccountErrorHandler;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalnovia.account.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs through AccountService, called as the account screens call it, against the
 * account server stand-in (stubs/shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    /**
     * Incremented by each newPhone call, so phone numbers do not repeat while this class runs.
     */
    private static int nextPhone = 0;

    private Application app;
    private AccountService service;

    /** Collects what an OnResultListener is told, on whatever thread it is told. */
    private static class Reply implements AccountService.OnResultListener {
        /**
         * LinkedBlockingQueue is thread-safe, so a callback on a worker thread can add while the
         * test thread polls.
         */
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void onSuccessResult(SignReplyInfo signReplyInfo) {
            // Null infos are swapped for marker strings because LinkedBlockingQueue.add throws on
            // null; the markers also show in assertion messages which callback ran.
            results.add(signReplyInfo == null ? "success without info" : signReplyInfo);
        }

        @Override
        public void onErrorResult(ReplyInfo replyInfo) {
            results.add(replyInfo == null ? "not started" : replyInfo);
        }

        @Override
        public void onExceptionResult() {
            results.add("exception");
        }

        Object next() throws InterruptedException {
            // poll returns null after ten seconds with nothing queued, which fails with "no reply"
            // instead of hanging the test.
            Object result = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply", result);
            return result;
        }

        SignReplyInfo success() throws InterruptedException {
            Object result = next();
            assertTrue("expected success, got " + result, result instanceof SignReplyInfo);
            return (SignReplyInfo) result;
        }

        /** The text the screens show for the refusal. */
        String error(Context context) throws InterruptedException {
            Object result = next();
            assertTrue("expected a refusal, got " + result, result instanceof ReplyInfo);
            // Turns the ReplyInfo into display text with AccountErrorHandler.getErrorDesc, so
            // callers compare it against string resources such as R.string.user_pwd_error.
            return AccountErrorHandler.getErrorDesc(context, (ReplyInfo) result);
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Rebuilds the StoreUtil singleton for this application before each test.
        StoreUtil.destroyInstance();
        StoreUtil.getInstance(app);
        // The service outlives a test: start from a new one, as after the app's restart.
        exitApp();
        service = AccountService.getInstance();
        service.with(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        exitApp();
    }

    /** As the app does when its last screen closes. */
    private static void exitApp() throws InterruptedException {
        // isNull is checked first so that getInstance is not called just to release a service;
        // exitApp returns only once isNull holds, so the next getInstance starts a new service.
        if (!AccountService.isNull()) {
            AccountService.getInstance().asyncExit(false);
            AccountService.getInstance().release();
            waitFor(AccountService::isNull);
        }
    }

    private static String newPhone() {
        // %04d pads the counter to four digits: the first call gives "13900000001" and the second
        // "13900000002".
        return String.format("1390000%04d", ++nextPhone);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails with "timed out" once ten seconds have passed without the
        // condition holding.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The code the server texted to the phone (an SMS here is a log line). */
    private static String smsCode(String phone) {
        String code = null;
        Pattern pattern = Pattern.compile("SMS to " + phone + ": verification code (\\d{6})");
        // The loop keeps the last match, so after a second code to the same phone the newer code
        // is returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccountServer")) {
            Matcher m = pattern.matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull("no code sent to " + phone, code);
        return code;
    }

    /** More than the minute the server wants between two codes to one phone. */
    private static void waitAMinute() {
        // Moves the Robolectric system clock 61 seconds forward, one past the minute, without
        // sleeping.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
    }

    /**
     * The tests use type 0 before registering or changing a phone and type 1 before a password
     * reset; type 1 for an unregistered phone is refused.
     */
    private String getCode(int type, String phone) throws InterruptedException {
        Reply reply = new Reply();
        service.acquireAuthCode(type, phone, reply);
        reply.success();
        return smsCode(phone);
    }

    /** RegisterOrLoginActivity: anonymous sign-in, code, then register with it. */
    private SignReplyInfo register(String phone) throws InterruptedException {
        Reply anonymous = new Reply();
        service.signInWithAnoymous(anonymous);
        // Any outcome is accepted here, since the anonymous sign-in only precedes the code
        // request.
        anonymous.next();
        String code = getCode(0, phone);
        Reply reply = new Reply();
        // Only the code and phone are given; the second and fourth arguments are null.
        service.registerWithPhoneAndAuthCode(code, null, phone, null, reply);
        return reply.success();
    }

    private int userInfoToMain() throws InterruptedException {
        BlockingQueue<Integer> result = new LinkedBlockingQueue<>();
        // The Integer arrives through the callback, possibly on another thread; result::add queues
        // it for the polling test thread.
        service.getUserInfoToMain(result::add);
        Integer value = result.poll(10, TimeUnit.SECONDS);
        assertNotNull("no user info result", value);
        return value;
    }

    @Test
    public void registersByCodeSignsOutAndSignsInWithPasswordSetByCode() throws Exception {
        String phone = newPhone();
        SignReplyInfo signed = register(phone);
        assertFalse(TextUtils.isEmpty(signed.getCustomerId()));
        // getSessionState(false) reads 1 while signed in and 0 after sign-out, as the assertions
        // in these tests check.
        assertEquals(1, service.getSessionState(false));
        assertEquals(signed.getToken(), StoreUtil.getInstance(app).getToken());
        assertTrue(service.isLogin());

        assertEquals(1, userInfoToMain());
        assertEquals(phone, StoreUtil.getInstance(app).getPhone());
        assertFalse(service.getNeedBindPhone());

        // AccountSetActivity's sign-out.
        service.asyncExit(true);
        // The store is cleared here as AccountSetActivity does after asyncExit(true); the session
        // state falls to 0 later, hence waitFor.
        StoreUtil.getInstance(app).clearUser();
        waitFor(() -> service.getSessionState(false) == 0);
        assertFalse(service.isLogin());

        // Registered by code only: no password signs in yet.
        Reply noPassword = new Reply();
        // No password exists yet, and the refusal carries the same user_pwd_error text as a wrong
        // password.
        service.signIn(phone, "secret12", noPassword);
        assertEquals(app.getString(R.string.user_pwd_error), noPassword.error(app));

        // ForgotPasswordActivity: a reset code, then the new password.
        waitAMinute();
        String code = getCode(1, phone);
        Reply reset = new Reply();
        service.modifyPswdByAuthCode(phone, code, "secret12", reset);
        reset.success();

        Reply wrong = new Reply();
        // "secret13" differs from the new password by one character and is refused, so the reset
        // stored exactly "secret12".
        service.signIn(phone, "secret13", wrong);
        assertEquals(app.getString(R.string.user_pwd_error), wrong.error(app));

        Reply right = new Reply();
        service.signIn(phone, "secret12", right);
        assertEquals(signed.getCustomerId(), right.success().getCustomerId());
        assertEquals(1, service.getSessionState(false));
        assertTrue(service.isLogin());
    }

    @Test
    public void refusesWrongCodesUnknownPhonesAndCodesTooOften() throws Exception {
        String phone = newPhone();
        getCode(0, phone);

        Reply again = new Reply();
        // A second code request for the same phone within the minute is refused with
        // operation_over.
        service.acquireAuthCode(0, phone, again);
        assertEquals(app.getString(R.string.operation_over), again.error(app));

        String code = smsCode(phone);
        // Always differs from the real code: "000000" unless the real code is "000000", and then
        // "111111".
        String wrongCode = code.equals("000000") ? "111111" : "000000";
        Reply wrong = new Reply();
        service.registerWithPhoneAndAuthCode(wrongCode, null, phone, null, wrong);
        assertEquals(app.getString(R.string.verification_code_error), wrong.error(app));
        // The refused registration leaves the session state at 0.
        assertEquals(0, service.getSessionState(false));

        Reply unknown = new Reply();
        // A type 1 code for a number never registered is refused with phone_unregistered.
        service.acquireAuthCode(1, newPhone(), unknown);
        assertEquals(app.getString(R.string.phone_unregistered), unknown.error(app));

        // A phone that another account holds cannot be taken over.
        String taken = newPhone();
        register(taken);
        // The first account signs out, and a minute passes so that phone may be sent a new code
        // for the second registration.
        service.asyncExit(true);
        waitAMinute();
        register(phone);
        Reply change = new Reply();
        // taken last got a code before waitAMinute, so this type 0 request passes the minute limit
        // and only the change itself is refused.
        service.modifyPhoneNumberByAuthCode(taken, getCode(0, taken), change);
        assertEquals(app.getString(R.string.phone_registered), change.error(app));
    }

    @Test
    public void changesPhoneAndNicknameShownInUserInfo() throws Exception {
        String phone = newPhone();
        register(phone);

        String newPhone = newPhone();
        Reply change = new Reply();
        // The type 0 code goes to a number that has no account yet.
        service.modifyPhoneNumberByAuthCode(newPhone, getCode(0, newPhone), change);
        change.success();

        Reply nick = new Reply();
        // Only the nickname is given; the other three fields are null.
        service.modifyUserInfo("Ada", null, null, null, nick);
        nick.success();

        // After userInfoToMain returns 1, the store holds the changed phone and nickname.
        assertEquals(1, userInfoToMain());
        assertEquals(newPhone, StoreUtil.getInstance(app).getPhone());
        assertEquals("Ada", StoreUtil.getInstance(app).getCustomerNickName());
    }

    @Test
    public void refreshEventRenewsStoredTokenWhichSignsInAgainAfterRestart() throws Exception {
        register(newPhone());
        assertEquals(1, userInfoToMain());
        String first = StoreUtil.getInstance(app).getRefreshToken();
        assertFalse(TextUtils.isEmpty(first));

        // The server renews the tokens before they run out and tells the app.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        waitFor(() -> !first.equals(StoreUtil.getInstance(app).getRefreshToken()));
        String renewed = StoreUtil.getInstance(app).getRefreshToken();
        assertFalse(TextUtils.isEmpty(renewed));

        // The app closes and starts again: the stored token signs in.
        exitApp();
        service = AccountService.getInstance();
        service.with(app);
        assertTrue(service.isLogin());
        assertEquals(0, service.getSessionState(false));

        Reply stale = new Reply();
        // The refresh token from before the renewal is refused; any non-empty error text counts.
        service.signInWithToken(first, stale);
        assertFalse(TextUtils.isEmpty(stale.error(app)));

        Reply auto = new Reply();
        service.signInWithToken(renewed, auto);
        auto.success();
        assertEquals(1, service.getSessionState(false));

        // After signing out the token is refused.
        service.asyncExit(true);
        waitFor(() -> service.getSessionState(false) == 0);
        Reply revoked = new Reply();
        service.signInWithToken(renewed, revoked);
        assertFalse(TextUtils.isEmpty(revoked.error(app)));
    }

    @Test
    public void findsForcedUpdateAndUpdateServiceDownloadsIt() throws Exception {
        int current = Integer.parseInt(BaseUtil.getVersionCode());
        byte[] apk = new byte[200_000];
        // Each byte is i * 31 cut to eight bits, so a shifted or short download does not match;
        // for example, i = 9 gives 279, stored as 23.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Publishes a release one version code above the running app, with update flag 2 and the
        // 200,000-byte payload.
        AccountServerStandIn.publishRelease(current + 1, "9.9.9", "fixes", 2, apk);

        // BaseCheckUpdateActivity: not signed in, so anonymously first, then the check.
        Reply anonymous = new Reply();
        service.signInWithAnoymous(anonymous);
        anonymous.next();
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        // The version code goes in twice: as the String from BaseUtil and, as the last argument,
        // as the int current.
        service.checkUpgradeVersion(0, BaseUtil.getPkgName(), BaseUtil.getVersionCode(),
                new AccountService.onGetUpdateListener() {
                    @Override
                    public void onGetUpdateListener(UpdateInfo updateInfo) {
                        found.add(updateInfo);
                    }

                    @Override
                    public void onFail() {
                        found.add("fail");
                    }
                }, current);
        Object update = found.poll(10, TimeUnit.SECONDS);
        assertTrue("expected an update, got " + update, update instanceof UpdateInfo);
        assertEquals(current + 1, ((UpdateInfo) update).getLatestVersionCode());
        // The flag is the 2 published above, and isHasNewVersion is set once the check finds the
        // newer release.
        assertEquals(2, ((UpdateInfo) update).getUpdateFlag());
        assertTrue(service.isHasNewVersion());

        BlockingQueue<Boolean> finished = new LinkedBlockingQueue<>();
        // Collects the downloadFinishResult extra of each downloadFinishAction broadcast;
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent.getBooleanExtra("downloadFinishResult", false));
            }
        }, new IntentFilter("downloadFinishAction"), Context.RECEIVER_NOT_EXPORTED);
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        // The broadcast is delivered on the main looper, so each poll idles it before looking at
        // the queue.
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return !finished.isEmpty();
        });
        assertTrue(finished.poll());

        File file = new File(LoginRegisterHelper.getDownloadApkPath(app));
        // The file at getDownloadApkPath must hold exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Waits until "06:null" is reported, then expects "03:null" and "04:null" in the same
        // list.
        waitFor(() -> AccountServerStandIn.reportedUpgradeEvents().contains("06:null"));
        List<String> events = AccountServerStandIn.reportedUpgradeEvents();
        assertTrue(events.toString(), events.contains("03:null") && events.contains("04:null"));
    }
}
