package com.zalmevik.videoconference.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.StartApp;
import com.zalmevik.videoconference.account.util.LoginUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a user does on the way to the screen a test is about, through StartApp's host. */
final class AppFlows {
    static final long WAIT_MS = 15000;
    private static final Pattern SMS = Pattern.compile("SMS to (\\d+): verification code (\\d+)");

    private AppFlows() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    /**
     * Each test starts as a fresh install in a new process: the store singleton and the statics
     * that outlive a test's Application (its clock starts again) are reset.
     */
    static void freshInstall() {
        StoreUtil.destroyInstance();
        StoreUtil.getInstance(app());
        ReflectionHelpers.setStaticField(TimeUtil.class, "mLastClick", 0L);
        LoginUtil.mLastPhoneForGetCode = "";
        LoginUtil.mLastGetAuthCodeTime = 0;
    }

    /** Starts the app and agrees to the user agreement. */
    static StartApp.Host startAndAgree() {
        StartApp.Host host = new StartApp.Host();
        host.launch();
        host.click(R.id.tv_agree);
        return host;
    }

    static boolean shows(StartApp.Host host, Class<?> screen) {
        return host.top() != null && host.top().getClass() == screen;
    }

    static void waitFor(StartApp.Host host, Class<?> screen) {
        assertTrue("expected " + screen.getSimpleName() + "\n" + host.describe(),
                host.settleUntil(() -> shows(host, screen), WAIT_MS));
    }

    static int smsCount(String phone) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccountServer")) {
            Matcher m = SMS.matcher(item.msg);
            if (m.find() && m.group(1).equals(phone)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the server's SMS to the phone and returns the code in it. */
    static String smsCode(StartApp.Host host, String phone, int count) {
        assertTrue("no SMS to " + phone, host.settleUntil(() -> smsCount(phone) >= count, WAIT_MS));
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AccountServer");
        for (ShadowLog.LogItem item : logs) {
            Matcher m = SMS.matcher(item.msg);
            if (m.find() && m.group(1).equals(phone)) {
                code = m.group(2);
            }
        }
        return code;
    }

    /** From Home: Login, then register the phone by SMS code; ends on the main screen. */
    static void registerByCode(StartApp.Host host, String phone) {
        host.click(R.id.login_btn);
        host.click(R.id.regist_btn);
        host.type(R.id.input_telephone_num, phone);
        int sent = smsCount(phone);
        host.click(R.id.tv_next);
        String code = smsCode(host, phone, sent + 1);
        assertTrue(host.settleUntil(() -> host.find(R.id.verificationcodeview).isShown(), WAIT_MS));
        host.type(R.id.verificationcodeview, code);
        waitFor(host, ConferenceMainActivity.class);
        // the main screen's lists load their first page
        host.settleFor(2000);
    }

    /** From the main screen to the account settings list. */
    static void openAccountSettings(StartApp.Host host) {
        host.click(R.id.name_icon);
        waitFor(host, UserInfoActivity.class);
        host.click(R.id.ll_userinfo);
        waitFor(host, AccountSetActivity.class);
    }

    static void clickRow(StartApp.Host host, int listId, int position) {
        // the lists drop a tap that comes within 500 ms of the last one
        host.settleFor(600);
        ListView list = (ListView) host.find(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        host.settle();
    }

    /**
     * A new code for the same phone is sent only a minute after the last one. The server's clock
     * is Robolectric's, which the host moves; the app's throttle reads the wall clock, which it
     * does not, so its stamp of the last request moves back by the same minute.
     */
    static void letAMinutePass(StartApp.Host host) {
        host.advance(61000);
        LoginUtil.mLastGetAuthCodeTime -= 61000;
    }

    /** From Login, resets the phone's password by SMS code; ends back on Login. */
    static void resetPassword(StartApp.Host host, String phone, String password) {
        letAMinutePass(host);
        host.click(R.id.forget_passworkd);
        waitFor(host, ForgotPasswordActivity.class);
        host.type(R.id.input_new_num, phone);
        int sent = smsCount(phone);
        host.click(R.id.get_phone_code);
        String code = smsCode(host, phone, sent + 1);
        host.settle();
        host.type(R.id.input_phone_code, code);
        host.type(R.id.input_new_pwd, password);
        host.type(R.id.input_new_pwd_again, password);
        host.click(R.id.commit_btn);
        waitFor(host, LoginActivity.class);
    }
}
