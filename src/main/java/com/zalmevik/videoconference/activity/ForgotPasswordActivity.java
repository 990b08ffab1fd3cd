/*
 * Runs the reset-password-by-SMS-code screen. Tapping the get-code button checks the phone number,
 * signs in anonymously and then requests a code. A successful request records the phone and time
 * in static LoginUtil fields and starts a 60-second countdown on that button. Tapping commit
 * checks the form and sends the phone, code and new password; success closes the screen. Two flags
 * block duplicate requests while one is pending, and every callback posts its toasts and view work
 * with runOnUiThread. onDestroy stops any running countdown.
 */
package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.TimeCount;
import com.zalmevik.videoconference.account.bean.AccountErrorHandler;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.account.util.LoginUtil;
import com.zalmevik.videoconference.util.UIUtils;

/**
 * 忘记密码页
 *
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNewTelePhoneNum;
    private EditText mNewPwd;
    private EditText mNewPwdAgain;
    private EditText mNewPhoneCode;
    private TextView mGetPhoneCode;
    private ImageView mClearText;
    private TextView mCommit;
    private ImageView mIvBack;
    /**
     * Handles the network, phone-format and 60-second resend checks; the last phone and request
     * time it reads are static fields, so they outlast this screen.
     */
    private LoginUtil mLoginUtil;
    private AccountService mAccountService;
    private TimeCount mTimeCount;
    /**
     * True from the moment a code request starts until one of its callbacks or the countdown's
     * finish clears it, so repeated taps cannot start a second request chain.
     */
    private boolean mHasClickGetAuthCode;
    /**
     * Same guard for the password submit: set just before FindPwd and cleared first thing in each
     * of its three callbacks.
     */
    private boolean mHasClickCommit;
    private TextView mTitle;
    //是否已经获取验证码
    private boolean mHasAcquireAuthCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_pasword;
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.forgor_password);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        // The heading comes from the launching Intent under the key "forgetPwdTile", so the sender
        // must use exactly that key.
        String title = mIntent.getStringExtra("forgetPwdTile");

        mTitle = findViewById(R.id.tv_title);
        mTitle.setText(title);
        mNewTelePhoneNum = findViewById(R.id.input_new_num);
        mNewPhoneCode = findViewById(R.id.input_phone_code);
        mNewPwd = findViewById(R.id.input_new_pwd);
        mNewPwdAgain = findViewById(R.id.input_new_pwd_again);
        mNewPhoneCode = findViewById(R.id.input_phone_code);
        mGetPhoneCode = findViewById(R.id.get_phone_code);
        mClearText = findViewById(R.id.clear);
        mCommit = findViewById(R.id.commit_btn);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mGetPhoneCode.setOnClickListener(this);
        mClearText.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mLoginUtil = new LoginUtil();
        mAccountService = AccountService.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed once before the switch, so the clear, get-code and commit branches all
        // work on the same value.
        String phoneNumber = mNewTelePhoneNum.getText().toString().trim();
        switch (v.getId()) {
            case R.id.clear:
                if (!TextUtils.isEmpty(phoneNumber)) {
                    mNewTelePhoneNum.setText("");
                }
                break;
            case R.id.get_phone_code:
                // The resend limit runs before any other check: if this phone got the last code,
                // possibly on an earlier screen since the fields are static, and
                // checkAuthCodeOverSixty is false, the tap is refused.
                if (LoginUtil.mLastPhoneForGetCode.equals(phoneNumber) && !mLoginUtil.checkAuthCodeOverSixty()) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_over), false);
                    return;
                }
                if (!mLoginUtil.checkNet(getApplicationContext()) || !mLoginUtil.checkPhone(getApplicationContext(), phoneNumber)) {
                    return;
                }
                // A request chain is already running (anonymous sign-in and then the code
                // request).
                if (mHasClickGetAuthCode) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_while), false);
                    return;
                }
                // A code was already issued here; this stays blocked until the countdown's
                // onFinish clears the flag.
                if (mHasAcquireAuthCode) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.authcode_exist), false);
                    return;
                }
                // Set before the asynchronous call so taps during the two network steps hit the
                // guard above.
                mHasClickGetAuthCode = true;
                acquireAuthCode(phoneNumber);
                break;
            case R.id.commit_btn:
                mCommit.requestFocus();
                mCommit.requestFocusFromTouch();
                String authCode = mNewPhoneCode.getText().toString().trim();
                // Both password fields are trimmed, so leading or trailing spaces never count
                // toward the match or the length rule.
                String newPwd = mNewPwd.getText().toString().trim();
                String newPwdAgain = mNewPwdAgain.getText().toString().trim();
                if (!mLoginUtil.checkNet(getApplicationContext()) || !mLoginUtil.checkPhone(getApplicationContext(), phoneNumber)) {
                    return;
                }
                // Checks run in this order: network and phone, code present, password present,
                // both entries equal, length, network and phone again, code obtained, submit in
                // flight; the first failure shows its toast and returns.
                if (TextUtils.isEmpty(authCode)) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.authcode_null), false);
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.new_pwd_null), false);
                    return;
                }
                if (!newPwd.equals(newPwdAgain)) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.not_equal), false);
                    return;
                }
                // Allowed length is 6 to 15 characters inclusive: "abc12" (5) is rejected,
                // "abc123" (6) passes, and a 16-character password is rejected.
                if ((newPwd.length() < 6) || (newPwd.length()) > 15) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.pwd_rule_hint), false);
                    return;
                }
                if (!mLoginUtil.checkNet(getApplicationContext()) || !mLoginUtil.checkPhone(getApplicationContext(), phoneNumber)) {
                    return;
                }
                // The submit needs a code obtained on this screen since its last countdown
                // finished, even if the user typed a code by hand.
                if (!mHasAcquireAuthCode) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.authcode_get_first), false);
                    return;
                }
                if (mHasClickCommit) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_while), false);
                    return;
                }
                // Set before the call so further taps are refused until a callback clears it.
                mHasClickCommit = true;
                FindPwd(phoneNumber, authCode, newPwd);
                break;
            default:
                break;
        }

    }

    /**
     * Submits the phone, auth code and new password. The in-flight flag is reset on the callback
     * thread before any UI work is posted.
     */
    private void FindPwd(String phoneNumber, String authCode, String newPwd) {
        mAccountService.modifyPswdByAuthCode(phoneNumber, authCode, newPwd, new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo resultInfo) {
                // Cleared on the callback thread before the UI work is posted, so a new submit is
                // possible right away.
                mHasClickCommit = false;
                ForgotPasswordActivity.this.runOnUiThread(() -> {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.forget_password_success), false);
                    // The screen closes only after a successful change; on error or exception the
                    // user stays here with the form as typed.
                    finish();
                });
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                mHasClickCommit = false;
                // With no reply, the generic failure text is shown; otherwise
                // AccountErrorHandler's description is used, falling back to operation_fail when
                // it is empty.
                if (replyInfo == null) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.forget_password_fail), false);
                    return;
                }
                String errorMes = AccountErrorHandler.getErrorDesc(getApplicationContext(), replyInfo);
                ForgotPasswordActivity.this.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(errorMes)) {
                        ToastUtil.toast(getApplicationContext(), errorMes, false);
                    } else {
                        ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);
                    }
                });
            }

            @Override
            public void onExceptionResult() {
                mHasClickCommit = false;
                ForgotPasswordActivity.this.runOnUiThread(() -> {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_exception), false);
                });
            }
        });
    }

    /**
     * Runs in two steps: an anonymous sign-in, then, only if it succeeds, the code request for
     * this phone with type 1. Every failure path clears mHasClickGetAuthCode so the button works
     * again.
     */
    private void acquireAuthCode(String phoneNumber) {
        mAccountService.signInWithAnoymous(new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo resultInfo) {
                mAccountService.acquireAuthCode(1, phoneNumber, new AccountService.OnResultListener() {
                    @Override
                    public void onSuccessResult(SignReplyInfo resultInfo) {
                        // Saved statically so the resend check in onClick covers this phone even
                        // if the screen is reopened.
                        LoginUtil.mLastGetAuthCodeTime = TimeUtil.getTimeStamp();
                        LoginUtil.mLastPhoneForGetCode = phoneNumber;
                        // Marks the code as issued and frees the button's in-flight guard at the
                        // same time.
                        mHasAcquireAuthCode = true;
                        mHasClickGetAuthCode = false;
                        ForgotPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 60 * 1000 ms in total with 1000 ms ticks, so about 60 ticks;
                                // TimeCount gets the get-code TextView and is created on the UI
                                // thread.
                                mTimeCount = new TimeCount(60 * 1000, 1000, getApplicationContext(), mGetPhoneCode);
                                mTimeCount.start();
                                mTimeCount.setOnFinishListener(new TimeCount.OnFinishListener() {
                                    @Override
                                    public void onFinish() {
                                        // When the countdown ends, both flags clear so another
                                        // code can be requested; the static LoginUtil time and
                                        // phone stay as they are.
                                        mHasAcquireAuthCode = false;
                                        mHasClickGetAuthCode = false;
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onErrorResult(ReplyInfo replyInfo) {
                        // A null reply gets the get_authcode_fail text; otherwise the handler's
                        // description is shown, or operation_fail if it is empty.
                        mHasClickGetAuthCode = false;
                        if (replyInfo == null) {
                            ToastUtil.toast(getApplicationContext(), getString(R.string.get_authcode_fail), false);
                            return;
                        }
                        String errorMes = AccountErrorHandler.getErrorDesc(getApplicationContext(), replyInfo);
                        ForgotPasswordActivity.this.runOnUiThread(() -> {
                            if (!TextUtils.isEmpty(errorMes)) {
                                ToastUtil.toast(getApplicationContext(), errorMes, false);
                            } else {
                                ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);
                            }
                        });
                    }

                    @Override
                    public void onExceptionResult() {
                        mHasClickGetAuthCode = false;
                        ForgotPasswordActivity.this.runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_exception), false);
                        });
                    }
                });
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                // A failed anonymous sign-in is reported the same way as a failed code request,
                // and the code request is never sent.
                mHasClickGetAuthCode = false;
                String errorMes = AccountErrorHandler.getErrorDesc(getApplicationContext(), replyInfo);
                ForgotPasswordActivity.this.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(errorMes)) {
                        ToastUtil.toast(getApplicationContext(), errorMes, false);
                    } else {
                        ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);
                    }
                });
            }

            @Override
            public void onExceptionResult() {
                mHasClickGetAuthCode = false;
                ForgotPasswordActivity.this.runOnUiThread(() -> {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_exception), false);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever obtained; cancelling stops a running countdown before the
        // activity goes away.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }
}
