/*
 * Sets up the app-wide singletons, crash handling and crash reporting at startup, then follows the
 * lifecycle of every activity. Each created activity is pushed onto AppExitManager's stack and
 * each destroyed one is removed. The first activity on the stack registers a connectivity
 * receiver. Once the stack empties, the account service is exited and the receiver is
 * unregistered. activityCount counts started minus stopped activities and backs
 * isActivityBackGround. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.zalmevik.videoconference.rtc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.account.service.UpdateService;
import com.zalmevik.videoconference.activity.PhoneVideoConferenceActivity;
import com.zalmevik.videoconference.global.CrashHandler;
import com.zalmevik.videoconference.global.NetWorkStateReceiver;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class VideoConferenceApp extends MultiDexApplication {
    private static final String TAG = "VideoConferenceApp";
    private NetWorkStateReceiver mNetWorkStateReceiver;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped. When switching
     * activities the new one starts (count 2) before the old one stops (count 1), so the count
     * stays above zero.
     */
    private int activityCount = 0;

    public boolean mNoRecycleBySystem = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        BaseUtil.sApp = VideoConferenceApp.this;
        StoreUtil.getInstance(VideoConferenceApp.this);
        AccountService.getInstance().with(VideoConferenceApp.this);
        CrashHandler.getInstance().init(VideoConferenceApp.this);
        initBugly();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                AppExitManager.getInstance().addActivity(activity);
                LogUtil.d(TAG, "create from:", activity.getClass().getSimpleName());
                // A board activity created while no PhoneVideoConferenceActivity is on the stack
                // is finished at once and the app is brought to the front.
                if (activity.getClass().equals(WhiteBoardProxy.getBoardClass())
                        && AppExitManager.getInstance().find(PhoneVideoConferenceActivity.class) == null) {
                    AppExitManager.getInstance().finishActivity(WhiteBoardProxy.getBoardClass());
                    BaseUtil.moveAppToFront();
                    LogUtil.d(TAG, "close white board by system");
                }
                // Because the activity was pushed just above, a size of 1 means it is the first on
                // the stack. The null check prevents a second registration of the receiver.
                if (AppExitManager.getInstance().getStackSize() == 1 && null == mNetWorkStateReceiver) {
                    mNetWorkStateReceiver = new NetWorkStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(mNetWorkStateReceiver, filter);
                    LogUtil.d(TAG, "register mNetWorkStateReceiver");
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                LogUtil.d(TAG, "resume from:", activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                LogUtil.d(TAG, "pause from:", activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                AppExitManager.getInstance().finishActivity(activity);
                LogUtil.d(TAG, "destroy from:", activity.getClass().getSimpleName());
                // Called after each destroy, but it acts only when the last activity has left the
                // stack.
                exitAccountService();
            }
        });
        Log.d(TAG, "VideoConferenceApp initialized!");
    }

    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> map = null;
                LogUtil.d(TAG, "bugly crash");
                StoreUtil.getInstance(VideoConferenceApp.this).setCrashLeadToRecycle(true);
                return map;
            }
        });
        // The setting bugly.serverUrl, when given, names the crash report server (a run on this machine
        // points it at a local one).
        String buglyServer = System.getProperty("bugly.serverUrl");
        if (buglyServer != null) {
            // Applied before initCrashReport so that reports go to the chosen server from the
            // start.
            CrashReport.setServerUrl(buglyServer);
        }
        // The third argument turns on Bugly's debug mode, and the strategy carries the crash
        // callback set above.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    public boolean isActivityBackGround() {
        // Zero or less counts as background, so an unmatched stop cannot make the app look
        // foregrounded.
        if (activityCount <= 0) {
            return true;
        } else {
            return false;
        }
    }

    private void exitAccountService() {
        final int stackSize = AppExitManager.getInstance().getStackSize();
        LogUtil.d(TAG, "Update service running:" + BaseUtil.isServiceRunning(UpdateService.class));
        if (stackSize == 0) {
            // Skipped while UpdateService is running, so the account service stays alive for an
            // update even with no activities. It is also skipped when AccountService.isNull()
            // reports true.
            if (!AccountService.isNull() && !BaseUtil.isServiceRunning(UpdateService.class)) {
                AccountService.getInstance().asyncExit(false);
                // release follows asyncExit, so the exit is started before the instance is
                // released.
                AccountService.getInstance().release();
                LogUtil.d(TAG, "appRelease");
            }
            if (null != mNetWorkStateReceiver) {
                unregisterReceiver(mNetWorkStateReceiver);
                // Cleared so that the next first activity registers a fresh receiver.
                mNetWorkStateReceiver = null;
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.d(TAG, "VideoConferenceApp terminated!");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.d(TAG, "attachBaseContext MultiDex.install!");
        // Runs after super.attachBaseContext, since installation needs the attached base context.
        MultiDex.install(this);
    }
}
