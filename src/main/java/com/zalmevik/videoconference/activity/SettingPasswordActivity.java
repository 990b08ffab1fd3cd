/*
 * Lets the user set a new account password through phone verification: request a code for the
 * phone, then submit that code with the new password typed twice. onClick validates input and uses
 * three flags to refuse repeated or out-of-order requests, and the AccountService callbacks reset
 * them and show results as toasts. A successful code request records the phone and time in static
 * LoginUtil fields and starts a TimeCount on the get-code view, whose finish clears the code
 * flags. When the account service requires a bound phone and none is stored, a dialog offers the
 * phone-binding screen and this activity finishes once that dialog closes.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;

    private EditText mNewTelePhoneNum;

    private EditText mNewPhoneCode;

    private EditText mNewPwd;

    private EditText mNewPwdAgain;

    private TextView mGetPhoneCode;

    private TextView mCommit;

    private ImageView mIvBack;

    /**
     * Created on each successful code request and cancelled in onDestroy; null until the first
     * success.
     */
    private TimeCount mTimeCount;

    private LoginUtil mLoginUtil;

    private StoreUtil mStoreUtil;

    private AccountService mAccountService;

    /**
     * True from a successful code request until its TimeCount finishes; commit requires it, and a
     * new get-code request is refused while it holds.
     */
    private boolean mHasAcquireAuthCode;

    /**
     * True while a code request is in flight; set in onClick and cleared by every acquireAuthCode
     * callback and by the timer finish.
     */
    private boolean mHasClickGetAuthCode;

    /**
     * True while a password change is in flight; each of the three modifyPwd callbacks clears it,
     * so after any failure the user can submit again.
     */
    private boolean mHasClickCommit;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mNewTelePhoneNum = (EditText) findViewById(R.id.input_new_num);
        mNewPhoneCode = (EditText) findViewById(R.id.input_phone_code);
        mNewPwd = (EditText) findViewById(R.id.input_new_pwd);
        mNewPwdAgain = (EditText) findViewById(R.id.input_new_pwd_again);
        mNewPhoneCode = (EditText) findViewById(R.id.input_phone_code);
        mGetPhoneCode = (TextView) findViewById(R.id.get_phone_code);
        mCommit = (TextView) findViewById(R.id.commit_btn);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingPasswordActivity.this.onBackPressed();
            }
        });
        mGetPhoneCode.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mLoginUtil = new LoginUtil();
        mAccountService = AccountService.getInstance();
        mStoreUtil = StoreUtil.getInstance(this);

        // Prefills the phone field when StoreUtil holds a number.
        String phone = mStoreUtil.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            mNewTelePhoneNum.setText(phone);
        }
        // The bind dialog appears only when the service requires a bound phone and no phone is
        // stored.
        if (mAccountService.getNeedBindPhone() && TextUtils.isEmpty(phone)) {
            showBindPhoneDialog();
        }

    }

    /**
     * Both buttons dismiss the dialog, and the dismiss listener finishes this activity. Choosing
     * to bind therefore opens ChangePhoneNumActivity with needBindPhone true and leaves this
     * screen, and cancelling leaves it as well.
     */
    private void showBindPhoneDialog() {

        final Dialog dialog = buildDialog(R.layout.dialog_bind_phone,
                (int) getResources().getDimension(R.dimen.webdemen_280),
                (int) getResources().getDimension(R.dimen.webdemen_169),
                false);

        dialog.getWindow().findViewById(R.id.tv_bind_phone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(ChangePhoneNumActivity.class, "needBindPhone", true);
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.tv_bind_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected String hasTitle() {
        return getString(R.string.modify_password);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_pasword;
    }

    @Override
    public void onClick(View view) {
        // The phone is read and trimmed at click time, so both buttons act on whatever the field
        // holds now.
        String phone = mNewTelePhoneNum.getText().toString().trim();
        switch (view.getId()) {
            case R.id.get_phone_code:

                // Guards run in order and stop at the first that fails: same phone as the last
                // successful request while checkAuthCodeOverSixty is false, then network and phone
                // checks, then a request in flight, then a code already held. Because
                // mLastPhoneForGetCode is static, the first guard also applies to a new instance
                // of this screen; a different number skips it.
                if (LoginUtil.mLastPhoneForGetCode.equals(phone)
                        && !mLoginUtil.checkAuthCodeOverSixty()) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.operation_over),
                            false);
                    break;
                }

                if (!mLoginUtil.checkNet(getApplicationContext())
                        || !mLoginUtil.checkPhone(getApplicationContext(), phone)) {
                    break;
                }
                if (mHasClickGetAuthCode) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(),
                                    R.string.operation_while),
                            false);
                    break;
                }
                if (mHasAcquireAuthCode) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(),
                                    R.string.authcode_exist),
                            false);
                    break;
                }
                // Set before the request starts, so a second tap during it hits the in-flight
                // guard above.
                mHasClickGetAuthCode = true;
                acquireAuthCode(phone);
                break;

            case R.id.commit_btn:
                mCommit.requestFocus();
                mCommit.requestFocusFromTouch();
                String authCode = mNewPhoneCode.getText().toString().trim();
                String newPwd = mNewPwd.getText().toString().trim();
                String newPwdAgain = mNewPwdAgain.getText().toString().trim();

                // Checks stop at the first failure: network and phone, code present and exactly 6
                // characters, new password present, both entries equal, length 6 to 15, network
                // and phone again, code obtained, no commit in flight. For example "abc12" typed
                // twice passes equality and fails length with pwd_rule_hint, while "abc123" and
                // "abc124" stop at not_equal.
                if (!mLoginUtil.checkNet(getApplicationContext())
                        || !mLoginUtil.checkPhone(getApplicationContext(), phone)) {
                    break;
                }

                if (TextUtils.isEmpty(authCode)) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.authcode_null),
                            false);
                    break;
                }
                if (authCode.length() != 6) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.authcode_six),
                            false);
                    break;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.new_pwd_null),
                            false);
                    break;
                }
                if (!newPwd.equals(newPwdAgain)) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(), R.string.not_equal), false);
                    break;
                }
                if (newPwd.length() < 6 || newPwd.length() > 15) {
                    ToastUtil.toast(getApplicationContext(), getString(R.string.pwd_rule_hint),
                            false);
                    break;
                }
                if (!mLoginUtil.checkNet(getApplicationContext())
                        || !mLoginUtil.checkPhone(getApplicationContext(), phone)) {
                    break;
                }
                // The code must come from the current timer window; once TimeCount finishes this
                // flag is false and the user has to request a new code.
                if (!mHasAcquireAuthCode) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(),
                                    R.string.authcode_get_first),
                            false);
                    break;
                }
                if (mHasClickCommit) {
                    ToastUtil.toast(getApplicationContext(),
                            UIUtils.getString(getApplicationContext(),
                                    R.string.operation_while),
                            false);
                    break;
                }
                // Set before the call so a second tap while waiting reaches the in-flight guard
                // just above.
                mHasClickCommit = true;
                modifyPwd(phone, authCode, newPwd);
                break;

            default:
                break;
        }
    }

    /**
     * Sends phone, code and new password to AccountService. Every callback clears mHasClickCommit
     * first; success shows a toast and then returns to UserInfoActivity.
     */
    private void modifyPwd(String phone, String authCode, String newPwd) {

        mAccountService.modifyPswdByAuthCode(phone, authCode, newPwd,
                new AccountService.OnResultListener() {

                    @Override
                    public void onSuccessResult(@Nullable SignReplyInfo result) {
                        mHasClickCommit = false;
                        runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(),
                                    UIUtils.getString(getApplicationContext(),
                                            R.string.modify_password_success),
                                    false);
                            toUserInfo();
                        });

                    }

                    @Override
                    public void onErrorResult(@Nullable ReplyInfo replyInfo) {
                        mHasClickCommit = false;
                        // A null reply gives the fixed failure toast. Otherwise the description
                        // from AccountErrorHandler is shown, with operation_fail used when that
                        // description is empty.
                        if (replyInfo == null) {
                            ToastUtil.toast(getApplicationContext(),
                                    getString(R.string.modify_password_fail),
                                    false);
                            return;
                        }
                        String errorDesc = AccountErrorHandler.getErrorDesc(getApplicationContext(),
                                replyInfo);
                        runOnUiThread(() -> {
                            if (!TextUtils.isEmpty(errorDesc)) {
                                ToastUtil.toast(getApplicationContext(), errorDesc, false);
                            }
                            else {

                                ToastUtil.toast(getApplicationContext(),
                                        UIUtils.getString(getApplicationContext(),
                                                R.string.operation_fail),
                                        false);
                            }
                        });
                    }

                    @Override
                    public void onExceptionResult() {
                        mHasClickCommit = false;
                        runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(),
                                    UIUtils.getString(getApplicationContext(),
                                            R.string.operation_exception),
                                    false);
                        });
                    }
                });

    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, if UserInfoActivity is already in the task, the activities
     * above it, this one included, are finished and that instance receives the intent instead of a
     * new one being created.
     */
    private void toUserInfo() {
        Intent intent = new Intent(SettingPasswordActivity.this, UserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SettingPasswordActivity.this.startActivity(intent);
    }

    /**
     * Passes 1 and the phone to the service; the callbacks below keep the flags and static
     * LoginUtil fields consistent with the outcome.
     */
    private void acquireAuthCode(final String phone) {
        mAccountService.acquireAuthCode(1, phone,
                new AccountService.OnResultListener() {

                    @Override
                    public void onSuccessResult(@Nullable final SignReplyInfo result) {
                        // Flags change before the UI work: a code is now held and the request is
                        // no longer in flight.
                        mHasAcquireAuthCode = true;
                        mHasClickGetAuthCode = false;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The time and phone recorded here feed the repeat guard at the
                                // top of the get-code case in onClick.
                                LoginUtil.mLastGetAuthCodeTime = TimeUtil.getTimeStamp();
                                LoginUtil.mLastPhoneForGetCode = phone;
                                // Built with 60000, 1000 and the get-code view; its finish
                                // listener clears both code flags, which allows a new request and
                                // makes commit demand a fresh code.
                                mTimeCount = new TimeCount(60000, 1000, getApplicationContext(),
                                        mGetPhoneCode);
                                mTimeCount.start();
                                mTimeCount.setOnFinishListener(new TimeCount.OnFinishListener() {

                                    @Override
                                    public void onFinish() {
                                        mHasAcquireAuthCode = false;
                                        mHasClickGetAuthCode = false;
                                    }
                                });

                            }
                        });

                    }

                    @Override
                    public void onErrorResult(@Nullable final ReplyInfo replyInfo) {
                        // A failure clears only the in-flight flag, so the user may request again
                        // at once; the static LoginUtil fields keep their earlier values.
                        mHasClickGetAuthCode = false;
                        if (replyInfo == null) {
                            ToastUtil.toast(getApplicationContext(),
                                    getString(R.string.get_authcode_fail),
                                    false);
                            return;
                        }
                        String errorDesc = AccountErrorHandler.getErrorDesc(getApplicationContext(),
                                replyInfo);
                        runOnUiThread(() -> {
                            if (!TextUtils.isEmpty(errorDesc)) {
                                ToastUtil.toast(getApplicationContext(), errorDesc, false);
                            }
                            else {

                                ToastUtil.toast(getApplicationContext(),
                                        UIUtils.getString(getApplicationContext(),
                                                R.string.operation_fail),
                                        false);
                            }
                        });
                    }

                    @Override
                    public void onExceptionResult() {
                        mHasClickGetAuthCode = false;
                        runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(),
                                    UIUtils.getString(getApplicationContext(),
                                            R.string.operation_exception),
                                    false);
                        });
                    }
                });
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // mTimeCount stays null when no code was ever obtained; otherwise the countdown is
        // cancelled before the activity is destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }
}
