/*
 * Lets the user bind or change the account phone number by first requesting an auth code for the
 * new number and then submitting the number together with that code. onClick checks the input and
 * guards against repeated taps with mHasClickGetCode and mHasClickCommit, then hands off to
 * acquireAuthCode or modifyPhonenum. Those methods call AccountService and handle its three
 * listener outcomes, clearing their in-flight flag and posting toasts or navigation through
 * runOnUiThread. A successful code request sets mHasAcquireAuthCode and starts a 60-second
 * TimeCount whose finish clears it again, so a commit is accepted only inside that window. The
 * "needBindPhone" intent extra and AccountService's own need-bind flag choose the messages and
 * where the user goes after success.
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

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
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

public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = ChangePhoneNumActivity.class.getSimpleName();

    private TextView mCommit;
    private TextView mGetPhoneCode;
    private EditText mNewTelePhoneNum;
    private EditText mNewPhoneCode;
    private ImageView mIvBack;
    /**
     * Created only after a code request succeeds, so it stays null until then; onDestroy checks
     * for that.
     */
    private TimeCount mTimeCount;
    private AccountService mAccountService;
    /**
     * True from a successful code request until the countdown finishes; commit is refused while it
     * is false and a new request is refused while it is true.
     */
    private boolean mHasAcquireAuthCode;
    private boolean mNeedBindPhone;
    private LoginUtil  mLoginUtil;
    private boolean mHasClickGetCode;
    private boolean mHasClickCommit;
    private StoreUtil mStoreUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing extra gives false, which selects the plain modify flow unless AccountService
        // itself reports that binding is needed.
        mNeedBindPhone = getIntent().getBooleanExtra("needBindPhone", false);
        super.onCreate(savedInstanceState);
        mNewTelePhoneNum = findViewById(R.id.input_new_num);
        mNewPhoneCode = findViewById(R.id.input_phone_code);
        mGetPhoneCode = findViewById(R.id.get_phone_code);
        mCommit = findViewById(R.id.commit_btn);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mGetPhoneCode.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mAccountService = AccountService.getInstance();
        mLoginUtil = new LoginUtil();
        mStoreUtil = StoreUtil.getInstance(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected String hasTitle() {
        // The title uses the service-wide flag, not mNeedBindPhone, so an intent extra alone does
        // not switch the title to the bind wording.
        if (AccountService.getInstance().getNeedBindPhone()) {
            return getString(R.string.bind_phone_num);
        }
        return getString(R.string.modify_phone_num);
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed for either button, so leading or trailing spaces never
        // reach the checks or the service.
        String phone = mNewTelePhoneNum.getText().toString().trim();
        String authCode = mNewPhoneCode.getText().toString().trim();

        switch (v.getId()) {
            case R.id.commit_btn:
                // When the network or phone check fails, break ends the handler just as return
                // would, because nothing runs after the switch.
                if (!mLoginUtil.checkNet(getApplicationContext())
                        || !mLoginUtil.checkPhone(getApplicationContext(), phone)) {
                    break;
                }

                // A code must have been requested in the current window; after the 60-second
                // TimeCount finishes this flag is false again and the user has to request a new
                // code.
                if (!mHasAcquireAuthCode) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.authcode_get_first), false);
                    return;
                }

                if (TextUtils.isEmpty(authCode)) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.authcode_null), false);
                    return;
                } else if (authCode.length() != 6) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.authcode_six), false);
                    return;
                } else {
                    // Blocks a second submit while a request is in flight; every listener callback
                    // in modifyPhonenum resets it, whatever the outcome.
                    if (mHasClickCommit) {
                        ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                                R.string.operation_while), false);
                        return;
                    }
                    mHasClickCommit = true;
                    // Only a placeholder is logged, so the code itself never reaches the log.
                    LogUtil.d("modifyPhone+authCode=", "***");
                    modifyPhonenum(phone, authCode);
                }
                break;

            case R.id.get_phone_code:
                // The last phone and request time are static in LoginUtil, so this limit also
                // covers requests made before this screen opened. A repeat request for the same
                // number is refused while checkAuthCodeOverSixty reports false, and this check
                // runs before the network and phone checks.
                if (LoginUtil.mLastPhoneForGetCode.equals(phone) && !mLoginUtil.checkAuthCodeOverSixty()) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.operation_over), false);
                    return;
                }
                if (!mLoginUtil.checkNet(getApplicationContext())
                        || !mLoginUtil.checkPhone(getApplicationContext(), phone)) {
                    return;
                }
                // The guards run in order: request already in flight, then code still valid. The
                // second stops a new request while the countdown from the last one is running.
                if (mHasClickGetCode) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.operation_while), false);
                    return;
                }
                if (mHasAcquireAuthCode) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.authcode_exist), false);
                    return;
                }
                mHasClickGetCode = true;
                LogUtil.d("modifyphone-phone" ,phone);
                acquireAuthCode(phone);
                break;
            default:
                break;
        }
    }


    private void acquireAuthCode(final String  phone){
        mAccountService.acquireAuthCode(0, phone, new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                // Saving the time and phone in LoginUtil's statics is what lets the same-number
                // check in onClick work on a later click or in another screen.
                LoginUtil.mLastGetAuthCodeTime = TimeUtil.getTimeStamp();
                LoginUtil.mLastPhoneForGetCode = phone;
                // The flags are updated on the callback thread right away, and only the timer
                // setup is posted to the UI thread.
                mHasClickGetCode = false;
                mHasAcquireAuthCode = true;
                LogUtil.d("acquireAuthCode+onSuccessResult", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts 60000 ms in 1000 ms steps, which gives 60 ticks, using the
                        // get-code view as its display. Resetting both flags when it finishes
                        // allows a new request and makes a commit impossible until a new code
                        // arrives.
                        mTimeCount = new TimeCount(60000, 1000, getApplicationContext(), mGetPhoneCode);
                        mTimeCount.start();
                        mTimeCount.setOnFinishListener(new TimeCount.OnFinishListener() {
                            @Override
                            public void onFinish() {
                                mHasAcquireAuthCode = false;
                                mHasClickGetCode = false;
                            }
                        });
                    }
                });
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                mHasClickGetCode = false;
                // A null reply carries no error details, so a fixed failure toast is shown instead
                // of looking up a description.
                if (replyInfo == null) {
                    runOnUiThread(() -> ToastUtil.toast(getApplicationContext(), getString(R.string.get_authcode_fail), false));
                    return;
                }
                // The description is looked up before posting to the UI thread. If it comes back
                // empty, the generic operation_fail message is shown.
                String errorDesc = AccountErrorHandler.getErrorDesc(getApplicationContext(), replyInfo);
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(errorDesc)) {
                        ToastUtil.toast(getApplicationContext(), errorDesc, false);
                        return;
                    }
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                            R.string.operation_fail), false);
                });
            }

            @Override
            public void onExceptionResult() {
                mHasClickGetCode = false;
                runOnUiThread(() -> ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(),
                        R.string.operation_exception), false));
            }
        });
    }

    private void modifyPhonenum( String phone , String  authCode){
        mAccountService.modifyPhoneNumberByAuthCode(phone, authCode, new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                mHasClickCommit = false;
                LogUtil.d(TAG, "AccountService.getInstance().getNeedBindPhone():", AccountService.getInstance().getNeedBindPhone());
                // The new number is saved locally before any UI work, so it is stored even if the
                // activity is finishing when the posted runnable runs.
                mStoreUtil.setPhone(phone);
                runOnUiThread(() -> {
                // The intent flag wins. Binding from the intent closes this screen and opens
                // SettingPasswordActivity. Binding flagged only by the service just closes. A
                // plain change returns to UserInfoActivity.
                if (mNeedBindPhone) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.bind_phone_num_success), false);
                    finish();
                    toActivity(SettingPasswordActivity.class);
                } else if (AccountService.getInstance().getNeedBindPhone()) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.bind_phone_num_success), false);
                    finish();
                } else {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.modify_phone_num_success), false);
                    toUserInfo();
                }
                });
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                mHasClickCommit = false;
                if (replyInfo == null) {
                    runOnUiThread(() -> ToastUtil.toast(getApplicationContext(), getString(R.string.modify_phone_num_fail), false));
                    return;
                }
                String errorDesc = AccountErrorHandler.getErrorDesc(getApplicationContext(), replyInfo);
                runOnUiThread(() -> {
                    // A described server error always wins. Otherwise the bind or modify failure
                    // text is chosen by the same flag precedence as on success.
                    if (!TextUtils.isEmpty(errorDesc)) {
                        ToastUtil.toast(getApplicationContext(), errorDesc, false);
                    } else if (mNeedBindPhone) {
                        ToastUtil.toast(getApplicationContext(),
                                UIUtils.getString(getApplicationContext(), R.string.bind_phone_num_fail), false);
                    } else if (AccountService.getInstance().getNeedBindPhone()) {
                        ToastUtil.toast(getApplicationContext(),
                                UIUtils.getString(getApplicationContext(), R.string.bind_phone_num_fail), false);
                    } else {
                        ToastUtil.toast(getApplicationContext(),
                                UIUtils.getString(getApplicationContext(), R.string.modify_phone_num_fail), false);
                    }
                });
            }

            @Override
            public void onExceptionResult() {
                mHasClickCommit = false;
                runOnUiThread(() -> {
                    // The same bind-or-modify choice as in the other callbacks, here written as a
                    // single condition because both bind cases show the same text.
                    if (mNeedBindPhone || AccountService.getInstance().getNeedBindPhone()) {
                        ToastUtil.toast(getApplicationContext(),
                                UIUtils.getString(getApplicationContext(), R.string.bind_phone_num_fail), false);
                    } else {
                        ToastUtil.toast(getApplicationContext(),
                                UIUtils.getString(getApplicationContext(), R.string.modify_phone_num_fail), false);
                    }
                });
            }
        });
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an UserInfoActivity already in the task is brought forward
     * and the activities above it, this one included, are removed, rather than a second copy being
     * started.
     */
    private void toUserInfo(){
        Intent userInfo = new Intent(this , UserInfoActivity.class);
        userInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(userInfo);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep ticking against this screen's view after
        // destruction; it is null if no code was ever requested.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }
}
