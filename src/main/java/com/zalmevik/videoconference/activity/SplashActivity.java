package com.zalmevik.videoconference.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.service.AccountService;

/**
 * The launcher. It opens HomeActivity and, when a refresh token is stored, signs in with it while
 * HomeActivity shows its "logining" loading. It stays alive until that sign-in answers, because
 * HomeActivity finishes it when the loading times out.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private boolean mRecycleBySystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A crash recorded by the crash handler means the last run ended while the app was in use;
        // the screens opened next warn if a meeting was going on then.
        StoreUtil storeUtil = StoreUtil.getInstance(this);
        mRecycleBySystem = storeUtil.getCrashLeadToRecycle();
        if (mRecycleBySystem) {
            storeUtil.setCrashLeadToRecycle(false);
        }
        AccountService accountService = AccountService.getInstance();
        // Only a user who has agreed to the user agreement is signed in without HomeActivity's dialog.
        boolean autoLogin = accountService.isLogin() && storeUtil.getLicenceAgreed();
        LogUtil.d(TAG, "autoLogin:", autoLogin, ",recycleBySystem:", mRecycleBySystem);

        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra(BaseActivity.EXTRA_AUTO_LOGIN, autoLogin);
        home.putExtra(BaseActivity.RECYCLE_BY_SYSTEM, mRecycleBySystem);
        startActivity(home);
        if (!autoLogin) {
            finish();
            return;
        }
        accountService.signInWithToken(storeUtil.getRefreshToken(), new AccountService.OnResultListener() {
            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                accountService.getUserInfoToMain(new AccountService.OnGetUserInfoListener() {
                    @Override
                    public void onResult(int result) {
                        runOnUiThread(() -> toMain());
                    }
                });
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                // A refused token means the stored sign-in is over: the user signs in again, and
                // back from that screen leads to HomeActivity. A request that never started is
                // left to HomeActivity's loading timeout.
                if (replyInfo != null) {
                    runOnUiThread(() -> toLogin());
                }
            }

            @Override
            public void onExceptionResult() {
                LogUtil.d(TAG, "signInWithToken exception");
            }
        });
    }

    private void toMain() {
        // After HomeActivity's timeout has finished this screen the late answer is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, ConferenceMainActivity.class);
        intent.putExtra(BaseActivity.RECYCLE_BY_SYSTEM, mRecycleBySystem);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void toLogin() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(ActivityParameters.OVER_TIME_LOGIN, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown again only when the user leaves HomeActivity while the sign-in is pending.
        finish();
    }
}
