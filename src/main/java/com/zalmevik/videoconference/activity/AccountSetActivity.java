/*
 * Account settings screen. A list shows the stored nickname and phone number, and tapping a row
 * renames, changes the phone or changes the password. Renaming runs in a custom dialog that
 * validates the input and sends it through AccountService; on success it saves the nickname to
 * StoreUtil and closes the screen. The exit button ends any active session, clears the stored user
 * and restarts HomeActivity in a fresh task. onResume refreshes the list when the phone in
 * StoreUtil differs from the one read in onCreate.
 */
package com.zalmevik.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.account.util.LoginUtil;
import com.zalmevik.videoconference.adapter.AccountSetAdapter;
import com.zalmevik.videoconference.util.UIUtils;

public class AccountSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AccountSetActivity.class.getSimpleName();

    private ListView accountSet;
    private Context mContext;
    private AccountSetAdapter mAccountSetAdapter;
    private TextView exitBtn;
    private ImageView mIvBack;
    /**
     * These are snapshots of the stored values, taken in onCreate and passed to the adapter.
     * onResume compares the stored phone against mPhoneNum.
     */
    private String mCutomerNickName;
    private String mPhoneNum;

    private LoginUtil mLoginUtil;
    private StoreUtil mStoreUtil;
    /**
     * Kept in a field because the dialog's buttons and the request callbacks dismiss it. It is
     * assigned in showRenameDialog before show, so it is set by the time a button can be clicked.
     */
    private AlertDialog mDialog;
    /**
     * Blocks duplicate rename requests. It is set before modifyUserInfo is called and cleared in
     * each of the three callbacks.
     */
    private boolean hasClickOk;
    private AccountService mAccountService;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_set;
    }

    @Override
    protected boolean hasDivider() {
        return true;
    }

    @Override
    protected String hasTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        mStoreUtil = StoreUtil.getInstance(this);
        mCutomerNickName = mStoreUtil.getCustomerNickName();
        mPhoneNum = mStoreUtil.getPhone();
        accountSet = (ListView) findViewById(R.id.account_set);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        exitBtn = (TextView) findViewById(R.id.exit);
        exitBtn.setOnClickListener(this);
        mAccountService=AccountService.getInstance();
        mLoginUtil = new LoginUtil();
        mAccountSetAdapter = new AccountSetAdapter(mContext, mCutomerNickName, mPhoneNum);
        accountSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Rapid repeat taps reported by TimeUtil.isShortClick are dropped, so a row
                    // cannot open its screen twice.
                    if (TimeUtil.isShortClick()){
                        return;
                    }
                // Positions must match the row order of AccountSetAdapter: row 0 is the nickname, row
                // 1 is the phone number and row 2 is the password.
                switch (position) {
                    case 0:
                        showRenameDialog();
                        break;
                    case 1:/*修改手机号*/
                        Intent intent = new Intent(mContext, ChangePhoneNumActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case 2:/*修改密码*/
                        Intent intentModifyP = new Intent(mContext, SettingPasswordActivity.class);
                        // SettingPasswordActivity receives its title through the "forgetPwdTile"
                        // extra, here the modify-password label.
                        intentModifyP.putExtra("forgetPwdTile", UIUtils.getString(getApplicationContext(), R.string.modify_password));
                        mContext.startActivity(intentModifyP);
                        break;
                }
            }

        });
        accountSet.setAdapter(mAccountSetAdapter);
    }

    @Override
    protected void onResume() {
        String phoneNum = mStoreUtil.getPhone();
        // Only the phone is refreshed; the nickname stays as read in onCreate. mPhoneNum is not
        // reassigned, so once the stored phone differs, every later resume updates the adapter
        // again.
        if (!mPhoneNum.equals(phoneNum)) {
            mAccountSetAdapter.update(mCutomerNickName, phoneNum);
        }
        super.onResume();
    }

    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_rename_view, null);
        EditText et_rename = (EditText) view.findViewById(R.id.et_rename);
        view.findViewById(R.id.not_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before validation, so leading and trailing spaces neither
                // count toward the length nor get saved.
                final String nickName = et_rename.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.modify_name_null), false);
                    return;
                }
                // Accepted lengths are 3 to 30 characters inclusive: "ab" is rejected and "abc"
                // passes.
                if (nickName.length() < 3 || nickName.length() > 30) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.modify_name_rule), false);
                    return;
                }
                if (hasClickOk) {
                    ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.operation_while), false);
                    return;
                }
                hasClickOk = true;
                // In the callbacks, toasts, the adapter update and finish are posted with
                // runOnUiThread. The flag reset and dismiss run on the callback's own thread.
                mAccountService.modifyUserInfo(nickName, null, null, null, new AccountService.OnResultListener() {
                    @Override
                    public void onSuccessResult(SignReplyInfo info) {
                        hasClickOk = false;
                        runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.modify_name_success), false);
                            mAccountSetAdapter.update(nickName, mPhoneNum);
                            // Success closes the whole settings screen, not just the dialog, after
                            // updating the list.
                            finish();
                        });

                        // The nickname is written to StoreUtil only on success, so a failed
                        // request leaves the stored name unchanged.
                        mDialog.dismiss();
                        //将昵称存本地
                        mStoreUtil.setCustomerNickname(nickName);
                    }

                    @Override
                    public void onErrorResult(ReplyInfo replyInfo) {
                        // Failure and exception show the same toast. The dialog is dismissed, so
                        // the typed name is lost.
                        hasClickOk = false;
                        runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.modify_name_fail), false);
                        });
                        mDialog.dismiss();
                    }

                    @Override
                    public void onExceptionResult() {
                        hasClickOk = false;
                        runOnUiThread(() -> {
                            ToastUtil.toast(getApplicationContext(), UIUtils.getString(getApplicationContext(), R.string.modify_name_fail), false);
                        });
                        mDialog.dismiss();
                    }
                });
            }
        });

        mDialog = builder.create();
        mDialog.show();
        // The dialog size comes from dimension resources, not from the screen, and the cast turns
        // it into whole pixels.
        int screenWidth = (int) mContext.getResources().getDimension(R.dimen.webdemen_280);//对话框的宽
        int screenHeight = (int) mContext.getResources().getDimension(R.dimen.webdemen_164);//对话框的高
        Window window = mDialog.getWindow();
        // A transparent ColorDrawable removes the default window background behind the custom
        // layout.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(screenWidth, screenHeight);
        // The content view is set on the window after show, which replaces the AlertDialog's own
        // layout.
        window.setContentView(view);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no editable view of its own. Clearing
        // both flags lets the EditText take focus and the keyboard, which SOFT_INPUT_STATE_VISIBLE
        // then opens.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit://退出
                LogUtil.d(TAG, "mAccountService.getSessionState login:", mAccountService.getSessionState(false),
                        ",anonymous:", mAccountService.getSessionState(true));
                // The login session and the anonymous session are checked separately. Each one in
                // state 1 or 2 is ended with asyncExit(true), so one tap can end both.
                if (mAccountService.getSessionState(false) == 1
                        || mAccountService.getSessionState(false) == 2) {
                    mAccountService.asyncExit(true);
                }
                //匿名登录情况
                if (mAccountService.getSessionState(true) == 1
                        || mAccountService.getSessionState(true) == 2) {
                    mAccountService.asyncExit(true);
                }
                //清除本地缓存
                mStoreUtil.clearUser();
                // Local user data is cleared without waiting for asyncExit. NEW_TASK with
                // CLEAR_TASK removes every activity in the task, so Back cannot return to the
                // account screens.
                Intent nextIntent0 = new Intent(this, HomeActivity.class);
                nextIntent0.putExtra(ActivityParameters.EXIT_LOGIN, true);
                nextIntent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextIntent0);
                break;
        }
    }
}
