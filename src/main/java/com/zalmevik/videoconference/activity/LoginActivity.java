/*
 * Password login screen. onCreate binds the views, and one onClick handler dispatches by view id
 * to login, code login, password recovery, registration or the password-visibility toggle. A login
 * click checks the network and the input, arms a countdown loading dialog whose finish and timeout
 * callbacks both cancel the pending login, then calls AccountService.signIn. On success it loads
 * the user info and restarts the task at ConferenceMainActivity. On error or exception it hides
 * the loading and shows a toast.
 */
package com.zalmevik.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.AccountErrorHandler;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.account.util.LoginUtil;
import com.zalmevik.videoconference.util.UIUtils;
import com.zalmevik.videoconference.view.ClearEditText;
import com.zalmevik.videoconference.view.LoadingDialog;
import com.zalmevik.videoconference.view.MaxLengthEditText;

public class LoginActivity extends BaseServiceOrPrivacyActivity implements View.OnClickListener {
    private final String TAG = LoginActivity.class.getSimpleName();
    private Context mContext;
    private ImageView mIvBack;
    private ImageView mIvControlPwd;
    private ClearEditText name;
    private EditText mPassword;
    private TextView forget_tv;
    private TextView login_tv;
    private TextView login_phone;
    private TextView newUserRegist;
    private AccountService mAccountService;
    private LoginUtil mLoginUtil;
    private StoreUtil mSPInstance;
    /**
     * Tracks the eye-icon toggle: false means the password is masked.
     */
    private boolean mPwdVisible = false;
    private boolean overTimeLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the launching intent lacks the extra.
        overTimeLogin = getIntent().getBooleanExtra("overTimeLogin", false);
        mContext = this;
        mIvBack = findViewById(R.id.iv_back);
        mIvControlPwd = findViewById(R.id.iv_control_pwd);
        name = (ClearEditText) findViewById(R.id.input_name);
        mPassword = (EditText) findViewById(R.id.input_passworkd);
        forget_tv = (TextView) this.findViewById(R.id.forget_passworkd);
        login_tv = (TextView) this.findViewById(R.id.login_btn);
        login_phone = (TextView) this.findViewById(R.id.code_login_btn);
        newUserRegist = (TextView) this.findViewById(R.id.regist_btn);
        forget_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
        login_phone.setOnClickListener(this);
        newUserRegist.setOnClickListener(this);
        mAccountService = AccountService.getInstance();
        mLoginUtil = new LoginUtil();
        mSPInstance = StoreUtil.getInstance(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With overTimeLogin set, HomeActivity is started first and onBackPressed still
                // runs, so this screen closes either way.
                if (overTimeLogin) {
                    toActivity(HomeActivity.class);
                }
                onBackPressed();
            }
        });
        mIvControlPwd.setOnClickListener(this);
        initMaxLengthListener();
    }

    private void initMaxLengthListener() {
        // Reuses the name-format message when the name field reports exceeding its maximum length.
        name.setMaxLengthNotifier(new MaxLengthEditText.MaxLengthNotifier() {
            @Override
            public void overMaxLengthNotify() {
                ToastUtil.toast(getApplicationContext(), getString(R.string.login_name_check), false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields are read trimmed on every click, but only the login branch uses them.
        String loginName = name.getText().toString().trim();
        String loginPwd = mPassword.getText().toString().trim();
        switch (v.getId()) {
            case R.id.login_btn:
                doHuWeiToastCovered();
                // Stops here when LoginUtil reports no network.
                if (!mLoginUtil.checkNet(getApplicationContext())) return;
                if (TextUtils.isEmpty(loginPwd) || TextUtils.isEmpty(loginName)) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.account_pwd_null), false);
                    return;
                }
                // Both an empty field and a malformed name stop the flow before any loading is
                // shown.
                if (!CommonUtils.isLoginnameValid(loginName)) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.login_name_check), false);
                    return;
                }
                // Enables the countdown so that loadingOverTime can fire.
                setLoadingTimeCountDown(true);
                setLoadingFinishCallback(new LoadingDialog.LoadingFinishCallback() {
                    @Override
                    public void loadingFinish() {
                        LogUtil.d(TAG, "loadingFinish mAccountService.getLoginStatus() ", mAccountService.getLoginStatus());
                        LogUtil.d(TAG, "loadingFinish IS IN UI:", TaskService.getInstance().isRunUIThread());
                        mAccountService.cancelLogin();
                    }

                    @Override
                    public void loadingOverTime() {
                        LogUtil.d(TAG, "loadingOverTime mAccountService.getLoginStatus() ", mAccountService.getLoginStatus());
                        LogUtil.d(TAG, "loadingOverTime IS IN UI:", TaskService.getInstance().isRunUIThread());
                        //用于超时等待结束之后，结束在等待中的调用登录操作的接口并提示登录失败
                        mAccountService.cancelLogin();
                        runOnUiThread(() -> ToastUtil.toast(getApplicationContext(), getString(R.string.net_error_update), false));
                    }
                });
                // The loading and its callbacks are in place before signIn starts, so a cancel can
                // reach an in-flight login.
                doWithLoading();
                login(loginName, loginPwd);
                break;
            case R.id.code_login_btn:
                Intent intent_phone = new Intent(this, RegisterOrLoginActivity.class);
                intent_phone.putExtra("registerAndLoginExtra", "login");
                mContext.startActivity(intent_phone);
                break;
            case R.id.forget_passworkd:
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                intent.putExtra("forgetPwdTile", UIUtils.getString(getApplicationContext(), R.string.forget_password));
                mContext.startActivity(intent);
                break;
            case R.id.regist_btn:
                Intent intentPhone = new Intent(this, RegisterOrLoginActivity.class);
                intentPhone.putExtra("registerAndLoginExtra", "register");
                mContext.startActivity(intentPhone);
                break;
            // Switches between TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (masked) and
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, then moves the cursor to the end of the
            // trimmed text.
            case R.id.iv_control_pwd:
                String loginPwd1 = mPassword.getText().toString().trim();
                if (mPwdVisible) {
                    mIvControlPwd.setImageResource(R.drawable.invisible);
                    mPwdVisible = false;
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mIvControlPwd.setImageResource(R.drawable.visible);
                    mPwdVisible = true;
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                if (!TextUtils.isEmpty(loginPwd1))
                    mPassword.setSelection(loginPwd1.length());
                break;
        }

    }

    /**
     * Acts only when Build.MANUFACTURER matches one fixed string, ignoring case. In that case it
     * hides the soft keyboard if the focused view is an EditText.
     */
    private void doHuWeiToastCovered() {
        LogUtil.d(TAG, "Build.MANUFACTURER:", Build.MANUFACTURER);
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            //手动隐藏输入法，否则toast会被挡住
            View view = getWindow().getDecorView().findFocus();
            LogUtil.d(TAG, "come in to hide input board");
            if (view instanceof EditText) {
                EditText v = (EditText) view;
                // These are exactly the two input types the toggle assigns, so only the password
                // field triggers the hide.
                if (v.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) ||
                        v.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void login(String loginName, String loginPwd) {
        mAccountService.signIn(loginName, loginPwd, new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                // A null success reply returns without hiding the loading, leaving it to the
                // countdown callbacks.
                if (signReplyInfo == null) return;
                mAccountService.getUserInfoToMain(new AccountService.OnGetUserInfoListener() {
                    @Override
                    public void onResult(int state) {
                        // State 0 shows a failure toast but still continues to the main screen.
                        if (state == 0) {
                            ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.get_userinfo_fail), false);
                        }
                        runOnUiThread(() -> hideLoading());
                        Intent i = new Intent(LoginActivity.this, ConferenceMainActivity.class);
                        i.putExtra("autoLogin", false);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                        // return to login.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                });
            }

            @Override
            public void onErrorResult(ReplyInfo signReplyInfo) {
                // A null error reply gets the generic login_fail toast.
                if (signReplyInfo == null) {
                    hideLoading();
                    ToastUtil.toast(getApplicationContext(), getString(R.string.login_fail), false);
                    return;
                }
                // Uses the mapped error text when there is one, otherwise the operation_fail
                // string.
                String hintStr = AccountErrorHandler.getErrorDesc(getApplicationContext(), signReplyInfo);
                runOnUiThread(() -> {
                    hideLoading();
                    if (!TextUtils.isEmpty(hintStr)) {
                        ToastUtil.toast(getApplicationContext(), hintStr, false);
                    } else {
                        ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_fail), false);
                    }
                });
            }

            @Override
            public void onExceptionResult() {
                runOnUiThread(() -> {
                    hideLoading();
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_exception), false);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Makes sure the loading dialog is not left showing after the activity is gone.
        hideLoading();
        super.onDestroy();
    }


    @Override
    protected boolean hasDivider() {
        return false;
    }

    @Override
    protected String hasTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
}
