/*
 * Runs the start screen for a user who is not logged in, with buttons to join a meeting, log in or
 * open settings. The first time the window gets focus without a stored licence consent, a
 * non-cancelable agreement dialog opens; agreeing stores the consent and starts the update check,
 * cancelling closes the screen. When the consent exists and the launch is neither an exit nor an
 * auto-login, onCreate runs the update check itself. The activity listens to ConferenceDeparture
 * from onCreate until onDestroy and shows a dialog with the hint of each departure event. An
 * auto-login launch shows a loading dialog that gives up after 4000 ms.
 */
package com.zalmevik.videoconference.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.model.ChangeCallback;
import com.zalmevik.conference.engine.model.ConferenceDeparture;
import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.EventWithHint;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.H5Joiner;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.util.ScreenUtils;
import com.zalmevik.videoconference.util.UIUtils;
import com.zalmevik.videoconference.view.LoadingDialog;

/**
 * HomeActivity
 */
public class HomeActivity extends BaseCheckUpdateActivity implements View.OnClickListener, ChangeCallback {

    private static final String TAG = "HomeActivity";
    private TextView joinSession;
    private TextView login;
    private StoreUtil mStoreUtil;
    /**
     * The licence dialog. Once built it stays set even after being dismissed, so showContract
     * builds it at most once for each activity instance.
     */
    private Dialog mDialog;
    private boolean mNoFirst;
    private H5Joiner mH5Joiner;

    @Override
    protected int getLayoutId() {
        return R.layout.home_main;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected String hasTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        joinSession = findViewById(R.id.join_session_btn);
        joinSession.setOnClickListener(this);
        login = findViewById(R.id.login_btn);
        login.setOnClickListener(this);
        findViewById(R.id.view_settings).setOnClickListener(this);
        changeStatusBarTextImgColor(true);
        mStoreUtil = StoreUtil.getInstance(this);

        // Either flag skips the startup update check. Example: consent stored, fromExit false,
        // autoLogin false means checkUpdateInfo(true) runs; with autoLogin true it does not.
        boolean fromExit = getIntent().getBooleanExtra(ActivityParameters.EXIT_LOGIN, false);
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", false);

        LogUtil.d(TAG, "fromExit:", fromExit, ",autoLogin,", autoLogin);
        if (mStoreUtil.getLicenceAgreed() && !fromExit && !autoLogin) {
            checkUpdateInfo(true);
        }
        // Registers this activity for departure events; onDestroy unregisters it.
        ConferenceDeparture conferenceDeparture = ConferenceManager.sharedInstance(this).getConferenceDeparture();
        conferenceDeparture.registerMonitor(this);
        doAutoLogin(autoLogin);
    }

    /**
     * Shows the loading dialog only when an auto-login was requested and the session state is not
     * 2.
     */
    private void doAutoLogin(boolean autoLogin) {
        int loginStatus = AccountService.getInstance().getSessionState(false);
        LogUtil.d(TAG, "doAutoLogin  autoLogin:", autoLogin, ",getSessionState(login):", loginStatus);
        // session state 2 means already logged in
        if (autoLogin && loginStatus != 2) {
            setLoadingFinishCallback(new LoadingDialog.LoadingFinishCallback() {
                @Override
                public void loadingOverTime() {
                    // On timeout, auto-login is cancelled, loading is hidden, SplashActivity is
                    // finished and a login failure toast is shown.
                    LogUtil.d(TAG, "autoLogin overTime");
                    AccountService.getInstance().cancelAutoLogin();
                    hideLoading();
                    AppExitManager.getInstance().finishActivity(SplashActivity.class);
                    ToastUtil.toast(getApplicationContext(), getString(R.string.login_fail), false);
                }

                @Override
                public void loadingFinish() {
                }
            });
            // The countdown, its 4000 ms limit and the text are all set before doWithLoading
            // starts the loading.
            setLoadingTimeCountDown(true);
            setLoadingOverTime(4000);
            setLoadingText(getString(R.string.logining));
            doWithLoading();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus gain until consent is stored; the mDialog check in showContract stops
        // repeat dialogs when focus returns.
        if (hasFocus && !StoreUtil.getInstance(getApplicationContext()).getLicenceAgreed()) {
            showContract();
        }
        LogUtil.d(TAG, "onWindowFocusChanged LICENSE:", mStoreUtil.getLicenceAgreed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts when the stored in-meeting flag is also set. Both that flag and the Intent
        // extra are cleared, so the notice appears only once across later onResume calls.
        boolean byKillProcess = getIntent().getBooleanExtra("recycleBySystem", false);
        LogUtil.d(TAG, "recycleBySystem:", byKillProcess);
        if (byKillProcess && mStoreUtil.getInMeeting()) {
            mStoreUtil.setInMeeting(false);
            getIntent().putExtra("recycleBySystem", false);
            showConfirmDialog(getString(R.string.leave_meeting_system_recycle));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_session_btn:
                toAddConference();
                break;
            case R.id.login_btn:
                toActivity(LoginActivity.class);
                break;
            case R.id.view_settings:
                toActivity(HomeSettingsActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void doHasNewVersionOperation(UpdateInfo updateInfo) {
    }

    private void toAddConference() {
        LogUtil.i(TAG, "toAddConference");
        Intent intent = new Intent(this, AddConferenceActivity.class);
        // The "where" extra tells AddConferenceActivity that the user came here without logging
        // in.
        intent.putExtra("where", "noLogin");
        startActivity(intent);
    }

    /**
     * Returns false at the first permission not granted, and true below Android 6.0 or for a null
     * or empty array.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermissions(String[] permissions) {
        // for Android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(this, permission);
                Log.d(TAG, permission + " " + (result == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        mNoFirst = false;
        // Only a dialog that is still showing is dismissed and cleared here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        hideLoading();
        // Unregistering pairs with the registration in onCreate so departure events no longer
        // reach this activity.
        ConferenceDeparture conferenceDeparture = ConferenceManager.sharedInstance(this).getConferenceDeparture();
        conferenceDeparture.unregisterMonitor(this);
        super.onDestroy();
    }

    private void showContract() {
        if (mDialog != null) return;
        if (!StoreUtil.getInstance(getApplicationContext()).getLicenceAgreed()) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewContract = mInflater.inflate(R.layout.popup_contract, null, false);
            final TextView tvContent = viewContract.findViewById(R.id.tv_agreement_content);
            final TextView tvCancal = viewContract.findViewById(R.id.tv_cancel);
            final TextView tvAgree = viewContract.findViewById(R.id.tv_agree);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String content = getString(R.string.contract_content);
            String service = getString(R.string.contract_service);
            String privacy = getString(R.string.contract_privacy);
            // Each clickable span covers the first match of its phrase in the content. Example:
            // content "Read Service and Privacy" with service "Service" gives begin 5 and end 12.
            int serviceIndexBegin = content.indexOf(service);
            int serviceIndexEnd = serviceIndexBegin + service.length();
            int privacyIndexBegin = content.indexOf(privacy);
            int privacyIndexEnd = privacyIndexBegin + privacy.length();
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Both links open ServiceOrPrivacyActivity; the boolean extra
                    // "serviceOrPrivacy" is true for the service text and false for the privacy
                    // text.
                    toActivity(ServiceOrPrivacyActivity.class, "serviceOrPrivacy", true);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The links are drawn in blue without an underline.
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);
                }
            }, serviceIndexBegin, serviceIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    toActivity(ServiceOrPrivacyActivity.class, "serviceOrPrivacy", false);

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);
                }
            }, privacyIndexBegin, privacyIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(spannableString);
            // LinkMovementMethod is what lets taps on the ClickableSpan ranges reach their
            // onClick.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            tvCancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Declining closes the activity without storing consent, so the dialog appears
                    // again on the next launch.
                    finish();
                }
            });

            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The consent is stored first, and then the same update check that onCreate
                    // runs for users who already agreed.
                    StoreUtil.getInstance(getApplicationContext()).setLicenceAgreed(true);
                    checkUpdateInfo(true);
                }
            });
            // Not cancelable, so back or a tap outside cannot close it without a choice.
            builder.setCancelable(false);
            mDialog = builder.create();
            mDialog.show();
            // The dialog is 280 dp wide and half the screen height, set on its window after show()
            // along with a transparent background and the custom view.
            int diaWidth = UIUtils.dip2px(getApplicationContext(), 280);
            int diaHeight = ScreenUtils.getScreenHeight(this) / 2;
            Window window = mDialog.getWindow();
            window.setLayout(diaWidth, diaHeight);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(viewContract);
            // Clearing these two flags lets the dialog window take focus and the input method.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onChanged(ConferenceModelBase conferenceModelBase, int i) {
        // Only ConferenceDeparture changes are handled, and the int argument is ignored. The hint
        // is read on the callback thread, and a null or empty hint shows nothing.
        if (conferenceModelBase instanceof ConferenceDeparture) {
            EventWithHint eventWithHint = ((ConferenceDeparture) conferenceModelBase).getDeparture();
            String hint = eventWithHint.getHint();
            LogUtil.d(TAG, "ConferenceDeparture:", eventWithHint.getEvent(), ",hint:", hint);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(hint)) {
                        showLeaveDialog(hint);
                    }
                }
            });
        }
    }

    /**
     * Builds the notice dialog 300 dimen wide with wrap-content height. Its OK button only
     * dismisses it.
     */
    private void showLeaveDialog(String hint) {
        if (hint == null) return;
        Dialog dialog = buildDialog(this, R.layout.dissolution_conference_notice, (int) getResources().getDimension(R.dimen.webdemen_300)
                , WindowManager.LayoutParams.WRAP_CONTENT, false);
        TextView contentTv = dialog.getWindow().findViewById(R.id.content_tv);
        contentTv.setText(hint);
        TextView okTv = dialog.getWindow().findViewById(R.id.tv_ok);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
