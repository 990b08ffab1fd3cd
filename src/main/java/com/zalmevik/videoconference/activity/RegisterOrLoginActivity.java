/*
 * Runs a phone-number verification-code screen that either logs in or registers, depending on the
 * "registerAndLoginExtra" intent value ("login" means login; anything else, including a missing
 * extra, means register). The first panel takes a phone number, and the Next button validates it.
 * The button then signs in anonymously and requests a code. On success the second panel appears
 * and a 60-second countdown starts. Typing six digits there calls the phone-and-code registration,
 * fetches user info and opens the main conference screen in a cleared task. The hasClickNext flag
 * and the static last-phone/last-time fields on LoginUtil gate repeated code requests.
 */
package com.zalmevik.videoconference.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.AccountErrorHandler;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.account.util.LoginUtil;
import com.zalmevik.videoconference.util.UIUtils;
import com.zalmevik.videoconference.view.PasswordEditText;

/**
 * Description 验证码登录
 */
public class RegisterOrLoginActivity extends BaseServiceOrPrivacyActivity implements View.OnClickListener {
    private static final String TAG = "RegisterOrLoginActivity";
    /**
     * Shared singleton that performs the anonymous sign-in, the code request, the registration and
     * the user-info fetch; every result arrives through listener callbacks.
     */
    private AccountService mAccountService;
    /**
     * Countdown label on the second panel; once the countdown finishes, it also becomes the resend
     * button.
     */
    private TextView mTv_second;
    /**
     * Holds the number the code was actually sent to; registration and resend read this instead of
     * the editable phone field.
     */
    private TextView mTv_phone;
    private TextView mTvRegister;
    // 验证码输入框
    private PasswordEditText mVertify;
    // 输入手机号码输入框
    private EditText mEtInputPhone;
    //下一步按钮
    private TextView mTvNext;
    // 添加第一个界面布局和第二界面
    private View mChildFirst;
    /**
     * Code-entry panel; exactly one of mChildFirst and mChildSecond is visible after any switch,
     * and onBackPressed checks this one to decide what Back does.
     */
    private View mChildSecond;
    // 6位验证码输入框的位数
    private static final int VERTIFY_CODE_COUNT = 6;
    /**
     * Created anew for each successful code request and cancelled on backTo and onDestroy so it
     * never keeps ticking after the panel is hidden or the screen is gone.
     */
    private TimeCount mTimeCount;
    private StoreUtil mSPInstance;
    /**
     * True while a code request started from the Next button is in flight; set in onClick and
     * cleared by every callback of acquireAuthCode.
     */
    private boolean hasClickNext;
    private LinearLayout ll_parent;
    View.OnLayoutChangeListener mLayoutChangeListener;
    /**
     * Mode string read once in onCreate; decides the title, which links are visible and which
     * toasts appear.
     */
    private String mStrExtra;
    private TextView mTvAccountLogin;
    private TextView mTvTitle;
    //注册布局下的小圆点布局
    private View mLlRegisterPoint;
    private View mLlPhoneContainer;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initTvRegisterLogin below, which branches on it.
        mStrExtra = getIntent().getStringExtra("registerAndLoginExtra");
        mTvRegister = findViewById(R.id.tv_register);
        mTvRegister.setOnClickListener(this);
        mChildFirst = findViewById(R.id.child_first);
        mChildSecond = findViewById(R.id.child_second);
        ll_parent = findViewById(R.id.ll_parent);
        ImageView mIvBackFirst = findViewById(R.id.iv_back_first);
        mLlRegisterPoint = findViewById(R.id.ll_register_point);
        mLlPhoneContainer = findViewById(R.id.ll_phone_container);
        mTvAccountLogin = findViewById(R.id.tv_account_login);
        mTvTitle = findViewById(R.id.tv_register_title);
        mEtInputPhone = findViewById(R.id.input_telephone_num);
        mTvNext = findViewById(R.id.tv_next);
        mTvNext.setOnClickListener(this);
        mIvBackFirst.setOnClickListener(this);
        mTvAccountLogin.setOnClickListener(this);
        mTv_phone = findViewById(R.id.tv_phone);
        mTv_second = findViewById(R.id.tv_second);
        mVertify = findViewById(R.id.verificationcodeview);
        ImageView mIvBackSecond = findViewById(R.id.iv_back_second);
        mIvBackSecond.setOnClickListener(this);
        // Runs after all views are found, since it changes the title, links and dot-indicator
        // visibility for the current mode.
        initTvRegisterLogin();

        // Six boxes, matching VERTIFY_CODE_COUNT, which the text watcher uses to decide when the
        // code is complete.
        mVertify.setTextLength(6);
        mVertify.setSpaceX((int) getResources().getDimension(R.dimen.webdemen_8));
        mVertify.setWide((int) getResources().getDimension(R.dimen.webdemen_38));
        mVertify.setTextSize((int) getResources().getDimension(R.dimen.webdemen_33));
        mVertify.setDisplayPassword(false);

        mAccountService = AccountService.getInstance();

        // The watcher installed here is the only path that starts registration.
        initListener();

        mSPInstance = StoreUtil.getInstance(this);
    }

    private void initListener() {
        mVertify.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // Fires on any change that leaves six or more
                                                // characters. The sixth typed digit submits the
                                                // code, and deleting one digit and retyping it
                                                // submits again.
                                                if (s.length() >= VERTIFY_CODE_COUNT) {
                                                    String authCode = s.toString();
                                                    LogUtil.d("register+authCode", "");
                                                    register(authCode);
                                                }
                                            }
                                        });
    }

    private void register(String authCode) {
        // The phone comes from mTv_phone, fixed when the code was sent, so later edits to the
        // first-panel field do not change the number being verified.
        mAccountService.registerWithPhoneAndAuthCode(authCode, null, mTv_phone.getText().toString().trim(), null,
                new AccountService.OnResultListener() {
                    @Override
                    public void onSuccessResult(SignReplyInfo info) {
                        // A null success reply ends the flow with no toast and no navigation,
                        // leaving the user on the code panel.
                        if (null == info) {
                            return;
                        }
                        // Registration success alone does not navigate; the main screen opens only
                        // after this user-info callback returns.
                        mAccountService.getUserInfoToMain(new AccountService.OnGetUserInfoListener() {
                            @Override
                            public void onResult(int result) {
                                // A result of 0 shows a failure toast, yet the code below still
                                // opens the main screen, so navigation happens for every result
                                // value.
                                if (result == 0) {
                                    ToastUtil.toast(getApplicationContext(),
                                            UIUtils.getString(getApplicationContext(), R.string.get_userinfo_fail), false);
                                } else if ("login".equals(mStrExtra)) {
                                    ToastUtil.toast(getApplicationContext(),
                                            UIUtils.getString(getApplicationContext(), R.string.login_success), false);
                                }
                                Intent intent = new Intent(RegisterOrLoginActivity.this, ConferenceMainActivity.class);
                                intent.putExtra("autoLogin", false);
                                // NEW_TASK plus CLEAR_TASK removes this and any earlier screens,
                                // so Back from the main screen does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            }
                        });
                    }

                    @Override
                    public void onErrorResult(ReplyInfo info) {
                        // Without error details, the fallback message depends on the mode: login
                        // failure or registration error.
                        if (null == info) {
                            if ("login".equals(mStrExtra)) {
                                ToastUtil.toast(getApplicationContext(),
                                        UIUtils.getString(getApplicationContext(), R.string.login_fail), false);
                            } else {
                                ToastUtil.toast(getApplicationContext(),
                                        UIUtils.getString(getApplicationContext(), R.string.regis_error), false);
                            }
                        } else {
                            String toastString = AccountErrorHandler.getErrorDesc(getApplicationContext(),
                                    info);
                            // The toast is posted to the UI thread. A known error description
                            // keeps the screen open so the code can be retyped; an empty
                            // description shows a generic failure and closes the screen.
                            runOnUiThread(() -> {
                                if (!TextUtils.isEmpty(toastString)) {
                                    ToastUtil.toast(getApplicationContext(), toastString, false);
                                } else {
                                    ToastUtil.toast(getApplicationContext(),
                                            UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);

                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onExceptionResult() {
                        // Only the toast is posted to the UI thread; the finish call below runs
                        // directly in the callback, so an exception always closes the screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toast(getApplicationContext(),
                                        UIUtils.getString(getApplicationContext(), R.string.operation_exception), false);
                            }
                        });

                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Read for every click, though only the Next case uses it.
        final String phone = mEtInputPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_back_first:
            // Both the first-panel back arrow and the account-login link just close this screen,
            // returning to whatever launched it.
            case R.id.tv_account_login:
                finish();
                break;
            case R.id.iv_back_second:
                backTo();
                break;
            case R.id.tv_next:
                LoginUtil loginUtil = new LoginUtil();
                // This cooldown check runs before validation. If the number matches the last one
                // that successfully got a code and checkAuthCodeOverSixty is false, the request is
                // refused. Because the LoginUtil fields are static, the limit also holds across
                // new instances of this screen. A different number skips it.
                if (LoginUtil.mLastPhoneForGetCode.equals(phone) && !loginUtil.checkAuthCodeOverSixty()) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_over), false);
                    return;
                }
                if (!CommonUtils.isPhoneValid(phone)) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.phone_error), false);
                    return;
                }
                if (!NetworkUtil.isNetWorkAvailable(getApplicationContext())) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.net_error), false);
                    return;
                }
                // Blocks a second tap while the first request is still in flight; the flag is
                // raised just below and lowered in the callbacks.
                if (hasClickNext) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.operation_while), false);
                    return;
                }
                hasClickNext = true;
                acquireAuthCode(phone);
                break;
            case R.id.tv_register:
                // Starts a fresh instance of this activity in register mode and closes the current
                // one, so the stack holds one copy.
                toRegister();
                finish();
                break;
        }
    }

    /**
     * 倒计时返回
     */
    private void backTo() {
        // Cancelled so the old countdown stops updating the label; the next successful request
        // creates a new timer.
        if (null != mTimeCount) {
            mTimeCount.cancel();
        }
        mChildFirst.setVisibility(View.VISIBLE);
        mChildSecond.setVisibility(View.GONE);
        // Restores the mode-dependent links, which the code-sent handler hid by setting
        // mTvRegister to GONE.
        initTvRegisterLogin();
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void toRegister() {
        final Intent intent = new Intent(this, RegisterOrLoginActivity.class);
        intent.putExtra("registerAndLoginExtra", "register");
        startActivity(intent);
    }

    /**
     * Exact match only; null or any other value selects the register layout in the else branch.
     */
    private void initTvRegisterLogin() {
        if ("login".equals(mStrExtra)) {
            mTvTitle.setText(getString(R.string.verification_login));
            mTvRegister.setVisibility(View.VISIBLE);
            mTvAccountLogin.setVisibility(View.VISIBLE);
            //注册布局下的小圆点布局
            mLlRegisterPoint.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(getString(R.string.regist_account));
            mTvRegister.setVisibility(View.GONE);
            mTvAccountLogin.setVisibility(View.GONE);
            //注册布局下的小圆点布局
            mLlRegisterPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求获取验证码
     */
    private void acquireAuthCode(final String phone) {
        // The code request is made only after the anonymous sign-in succeeds; each failure path of
        // either call clears hasClickNext so Next works again.
        mAccountService.signInWithAnoymous(new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo info) {
                //请求获取验证码
                mAccountService.acquireAuthCode(0, phone, new AccountService.OnResultListener() {
                    @Override
                    public void onSuccessResult(final SignReplyInfo info) {
                        // Records when and to which number the code went; the cooldown check in
                        // onClick reads these static fields.
                        LoginUtil.mLastGetAuthCodeTime = TimeUtil.getTimeStamp();
                        LoginUtil.mLastPhoneForGetCode = phone;
                        hasClickNext = false;
                        LogUtil.d("acquireAuthCode+onSuccessResult", "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvRegister.setVisibility(View.GONE);
                                mChildSecond.setVisibility(View.VISIBLE);
                                mChildFirst.setVisibility(View.GONE);
                                // Clears any earlier code so stale digits cannot satisfy the
                                // six-character watcher the moment the panel reappears.
                                mVertify.setText("");
                                mVertify.requestFocusFromTouch();
                                mVertify.requestFocus();
                                mTv_phone.setText(phone);
                                // Pans the window instead of resizing it when the keyboard opens
                                // for the code boxes.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                // 开始倒计时
                                mTimeCount = new TimeCount(60 * 1000, 1000);
                                mTimeCount.start();
                                mVertify.requestFocus();
                                mVertify.requestFocusFromTouch();
                            }
                        });
                    }

                    @Override
                    public void onErrorResult(final ReplyInfo errorInfo) {
                        hasClickNext = false;
                        // A null error gives the fixed code-request failure message; otherwise the
                        // server description is shown, or a generic failure if it is empty.
                        if (null == errorInfo) {
                            ToastUtil.toast(getApplicationContext(), getString(R.string.get_authcode_fail), false);
                        } else {
                            String toastString = AccountErrorHandler.getErrorDesc(getApplicationContext(),
                                    errorInfo);
                            runOnUiThread(() -> {
                                if (!TextUtils.isEmpty(toastString)) {
                                    ToastUtil.toast(getApplicationContext(), toastString, false);
                                } else {
                                    ToastUtil.toast(getApplicationContext(),
                                            UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onExceptionResult() {
                        // Exceptions only show a toast; the user stays on the first panel and may
                        // tap Next again.
                        hasClickNext = false;
                        runOnUiThread(() -> ToastUtil.toast(getApplicationContext(),
                                UIUtils.getString(getApplicationContext(), R.string.operation_exception), false));
                    }
                });
            }

            @Override
            public void onErrorResult(ReplyInfo info) {
                // Failure of the anonymous sign-in, before any code was requested; a null reply
                // uses the auth-code error message.
                hasClickNext = false;
                if (null == info) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.authcode_error), false);
                } else {
                    String toastString = AccountErrorHandler.getErrorDesc(getApplicationContext(),
                            info);
                    runOnUiThread(() -> {
                        if (!TextUtils.isEmpty(toastString)) {
                            ToastUtil.toast(getApplicationContext(), toastString, false);
                        } else {
                            ToastUtil.toast(getApplicationContext(),
                                    UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);
                        }
                    });
                }
            }

            @Override
            public void onExceptionResult() {
                // Same recovery as the inner exception: clear the guard and toast.
                hasClickNext = false;
                runOnUiThread(() -> ToastUtil.toast(getApplicationContext(),
                        UIUtils.getString(getApplicationContext(), R.string.operation_exception), false));
            }
        });
    }

    /**
     * 计时器事件
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long l) {
            // Integer division truncates. For example, 59,400 ms left displays 59, and the last
            // ticks before finish can show 0.
            long showTime = l / 1000;
            // No resend while counting down: the listener set by the last onFinish goes.
            mTv_second.setOnClickListener(null);
            mTv_second.setText("" + showTime);
            mTv_second.append(UIUtils.getString(getApplicationContext(), R.string.remain_get_authcode));
        }

        @Override
        public void onFinish() {
            // Replaces the countdown text with the resend prompt.
            mTv_second.setText(getString(R.string.again_get_authcode));
            // The resend click goes straight to acquireAuthCode, with the number the code was sent to.
            mTv_second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acquireAuthCode(mTv_phone.getText().toString().trim());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the code panel returns to the phone panel and stops the countdown instead of
        // leaving the screen.
        if (mChildSecond.getVisibility() == View.VISIBLE) {
            backTo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the views go away so a pending onTick or onFinish cannot
        // touch them.
        if (mLayoutChangeListener != null) {
            getWindow().getDecorView().removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        // Layout holding both panels; the base class uses this id.
        return R.layout.activity_register_switch;
    }

    @Override
    protected String hasTitle() {
        // No title text, consistent with hasTitleBar returning false below.
        return null;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }
}
