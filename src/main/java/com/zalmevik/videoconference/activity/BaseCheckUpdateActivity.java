/*
 * Checks for a newer app version and walks the user through upgrading, with subclasses reacting to
 * a found version through doHasNewVersionOperation. checkUpdateInfo signs in anonymously first
 * when no account is logged in, then asks AccountService for upgrade info; on a new version it
 * runs the subclass hook and optionally shows the upgrade dialog on the main thread. An update
 * flag of 2 downloads in place with this activity as the download listener, swapping the dialog to
 * a progress panel; any other flag starts UpdateService and closes the dialog. The download
 * callbacks, the dialog buttons and the EventBus network-change handler share the dialog fields
 * and the "100%" percent text as the completion marker. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.zalmevik.videoconference.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.LoginRegisterHelper;
import com.zalmevik.videoconference.account.bean.ReplyInfo;
import com.zalmevik.videoconference.account.bean.SignReplyInfo;
import com.zalmevik.videoconference.account.bean.UpdateInfo;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.account.service.UpdateService;
import com.zalmevik.videoconference.model.NetChangeEvent;
import com.zalmevik.videoconference.util.FileUtil;
import com.zalmevik.videoconference.util.UIUtils;
import com.zalmevik.videoconference.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnDownloadListener so the forced-upgrade download in doWithUpdateByType reports
 * progress, completion and failure back to this activity.
 */
public abstract class BaseCheckUpdateActivity extends BaseActivity implements AccountService.OnDownloadListener {

    /**
     * desc  : 检查升级dialog
     */
    private AccountService mAccountService;
    /**
     * Built lazily by showUpdateDialog and set to null whenever it is dismissed here, so the next
     * call builds a fresh dialog.
     */
    private Dialog mDialogUpdate;
    private static final String TAG = "BaseCheckUpdateActivity";
    /**
     * Progress panel that replaces mLroot once a forced download starts; its visibility tells
     * doNetChangeEvent that a download was under way.
     */
    private View mRootProgress;
    private ProgressBar mPb;
    /**
     * Shown as "downloadedKB/totalKB", from onProgress and onDownloadFinish.
     */
    private TextView mTvRatio;
    /**
     * Its text equal to "100%" is the only completion signal used by the install button and by
     * doNetChangeEvent.
     */
    private TextView mTvPercent;
    private TextView mTvDownloadTitle;
    private View mLroot;
    private StoreUtil mStoreUtil;
    /**
     * Non-null only while the failure dialog exists; the update dialog's dismiss listener reads it
     * to decide whether to finish.
     */
    private Dialog mDialogDownloadFail;
    /**
     * Set once a check starts and cleared in onDestroy; doNetChangeEvent resumes a download only
     * while it is true.
     */
    protected boolean mNeedCheckUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountService = AccountService.getInstance();
        // store初始化
        mStoreUtil = StoreUtil.getInstance(getApplicationContext());

        // Without this doNetChangeEvent never receives NetChangeEvent; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * desc    : 检查更新
     */
    protected void checkUpdateInfo(boolean displayDialog) {
        LogUtil.d(TAG, "checkUpdateInfo");
        // Set before the login branch, so a network change may resume a download even while
        // sign-in is still pending.
        mNeedCheckUpdate = true;
        boolean login = AccountService.getInstance().isLogin();
        if (login) {
            doCheckUpdate(displayDialog);
        } else {
            noNameLogin(displayDialog);
        }

    }

    private void doCheckUpdate(boolean displayDialog) {
        // 检查升级接口
        int versionCode = 0;
        try {
            // A non-numeric version code leaves versionCode at 0; the raw string is still passed
            // separately below.
            versionCode = Integer.parseInt(BaseUtil.getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAccountService.checkUpgradeVersion(0, BaseUtil.getPkgName(), BaseUtil.getVersionCode(), new AccountService.onGetUpdateListener() {
            @Override
            public void onGetUpdateListener(UpdateInfo updateInfo) {

                LogUtil.d(TAG, "onGetUpdateListener mAccountService.isHasNewVersion():", mAccountService.isHasNewVersion());
                // The decision reads the service's flag, not the received UpdateInfo, so it relies
                // on the service having updated that flag before calling back.
                if (mAccountService.isHasNewVersion()) {
                    // Posted to the UI thread because the dialog and the subclass hook touch
                    // views, whatever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs even when displayDialog is false, so subclasses learn of a new
                            // version without any dialog.
                            doHasNewVersionOperation(updateInfo);
                            LogUtil.d(TAG, "onGetUpdateListener displayDialog:", displayDialog);
                            // Showing a dialog for a finishing or destroyed activity would fail,
                            // so the dialog is skipped in those states.
                            if (displayDialog && !isFinishing() && !isDestroyed()) {
                                showUpdateDialog(updateInfo);
                            }
                        }
                    });

                }
            }

            @Override
            public void onFail() {
                // Failure is only logged; no retry or user message follows.
                LogUtil.d(TAG, "checkUpgradeVersion fail");
            }
        }, versionCode);
    }

    /**
     * Called on the main thread each time a check reports a newer version, before any dialog is
     * shown.
     */
    protected abstract void doHasNewVersionOperation(UpdateInfo updateInfo);

    /**
     * desc    : 无名登录
     */
    private void noNameLogin(boolean diplayDialog) {
        // Failure paths below only log, so when anonymous sign-in fails no upgrade check is made.
        mAccountService.signInWithAnoymous(new AccountService.OnResultListener() {

            @Override
            public void onSuccessResult(SignReplyInfo signReplyInfo) {
                doCheckUpdate(diplayDialog);
                LogUtil.d(TAG, "noLogin_signReplyInfo", signReplyInfo);
            }

            @Override
            public void onErrorResult(ReplyInfo replyInfo) {
                LogUtil.d(TAG, TAG, " onErrorResult noNameLogin");
            }

            @Override
            public void onExceptionResult() {
                LogUtil.d(TAG, TAG, " onExceptionResult noNameLogin");
            }
        });
    }

    /**
     * desc    : 更新dialog
     */
    private void showUpdateDialog(final UpdateInfo updateInfo) {
        LogUtil.d(TAG, "showUpdateDialog");
        // Click listeners are attached only here, so they keep the UpdateInfo from the call that
        // built the dialog; later calls refresh only the texts and the dismiss listener.
        if (mDialogUpdate == null) {
            LogUtil.d(TAG, "showUpdateDialog == null");
            // 创建dialogbuilder
            mDialogUpdate = buildDialog(R.layout.dialog_update_version, (int) getResources().getDimension(R.dimen.webdemen_300), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Outside taps are ignored so the user has to choose one of the buttons.
            mDialogUpdate.setCanceledOnTouchOutside(false);
            Window window = mDialogUpdate.getWindow();
            TextView do_later = (TextView) window.findViewById(R.id.tv_do_later);
            TextView do_now = (TextView) window.findViewById(R.id.tv_do_now);


            TextView tv_update_title = (TextView) window.findViewById(R.id.tv_update_title);
            mLroot = window.findViewById(R.id.ll_root_upadate_version);
            Drawable drawable = getResources().getDrawable(R.drawable.background);
            // Assumes the background resource is a bitmap; any other drawable type makes this cast
            // throw.
            Bitmap overlay = ((BitmapDrawable) drawable).getBitmap();

            Bitmap bitmap = UIUtils.toRoundCorner(overlay, (int) getResources().getDimension(R.dimen.webdemen_4));
            // The same rounded drawable backs both the update title and the download title.
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            tv_update_title.setBackground(bd);

            // These views are kept in fields because the download callbacks update them long after
            // this method returns.
            mRootProgress = window.findViewById(R.id.layout_progress);
            View tv_install = window.findViewById(R.id.tv_install);
            mPb = (ProgressBar) window.findViewById(R.id.pb);
            mTvRatio = (TextView) window.findViewById(R.id.tv_ratio);
            mTvPercent = (TextView) window.findViewById(R.id.tv_percent);
            mTvDownloadTitle = (TextView) window.findViewById(R.id.tv_download_title);
            mTvDownloadTitle.setBackground(bd);


            // 立即更新
            do_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, LoginRegisterHelper.getDownloadApkPath(getApplicationContext()), " ", BaseUtil.getPkgName()," ");

                    LogUtil.d(TAG, "updateInfo.getUpdateFlag():", updateInfo.getUpdateFlag());
                    doWithUpdateByType(updateInfo);
                }
            });

            // 稍后
            do_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nulling the field makes the next showUpdateDialog rebuild; dismiss also
                    // fires the listener set further down.
                    if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
                        mDialogUpdate.dismiss();
                        mDialogUpdate = null;
                    }
                    // For a forced upgrade (flag 2), postponing is not allowed, so the activity
                    // closes.
                    if (updateInfo.getUpdateFlag() == 2) {
                        finish();
                    }

                }
            });

            // 安装apk
            tv_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "100%" is written by onDownloadFinish, or by onProgress when progress
                    // reaches 100; until then installing only shows a toast.
                    if (mTvPercent.getText().equals("100%")) {
                        if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
                            mDialogUpdate.dismiss();
                            mDialogUpdate = null;
                        }
                        // Launches the installer on the APK at the same path the forced download
                        // writes to.
                        startActivity(Utils.getInstallApkIntent(BaseCheckUpdateActivity.this, LoginRegisterHelper.getDownloadApkPath(getApplicationContext())));
                    } else {
                        ToastUtil.toast(getApplicationContext(), getString(R.string.downloading), false);
                    }

                }
            });
        }

        // 初始化数据
        Window window = mDialogUpdate.getWindow();
        TextView tv_version_content = (TextView) window.findViewById(R.id.tv_version_content);
        TextView tv_version_num = (TextView) window.findViewById(R.id.tv_version_num);
        String latestVersionName = updateInfo.getLatestVersionName();
        if (!TextUtils.isEmpty(latestVersionName)) {
            // Two leading spaces separate the number from the label; an empty name keeps the
            // layout's own text.
            tv_version_num.setText(StringUtils.jointString("  ", latestVersionName));
        }

        // 版本内容
        String versionDesc = updateInfo.getVersionDesc();
        if (!TextUtils.isEmpty(versionDesc)) {
            tv_version_content.setText(versionDesc);
        }

        // Replaced on every call, so the latest UpdateInfo decides; a forced upgrade finishes on
        // dismiss unless a download-failure dialog exists to show its message.
        mDialogUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (updateInfo.getUpdateFlag() == 2 && null == mDialogDownloadFail) {
                    finish();
                }
            }
        });
    }

    /**
     * desc    : 根据不同的升级类型显示不同的dialog
     */
    private void doWithUpdateByType(UpdateInfo updateInfo) {
        // doNetChangeEvent passes the service's stored info, which may be null.
        if (null == updateInfo) {
            return;
        }
        // 强制更新
        if (updateInfo.getUpdateFlag() == 2) {
            // Forced path: downloads to the app's APK path with this activity receiving the
            // progress callbacks.
            mAccountService.downLoadUpgradeFile(LoginRegisterHelper.getDownloadApkPath(getApplicationContext()), BaseUtil.getPkgName(), this, true);
            if (null != mDialogUpdate && mDialogUpdate.isShowing()) {
                // 显示进度条
                if (mRootProgress.getVisibility() != View.VISIBLE) {
                    mRootProgress.setVisibility(View.VISIBLE);
                    mLroot.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-forced path: the dialog goes away and the download continues in UpdateService
            // without progress shown here.
            if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
                mDialogUpdate.dismiss();
                mDialogUpdate = null;
            }
            // 显示后台更新
            ToastUtil.toast(this, getString(R.string.downloading_backgroud), false);
            Intent intent = new Intent(this, UpdateService.class);
            startService(intent);
        }
    }

    @Override
    public void onProgress(final int currentDownloadLength, final int totalDownloadLength) {
        runOnUiThread(() -> {
            // Float division avoids integer truncation, e.g. 512000 of 2048000 bytes gives 0.25 ×
            // 100 = 25; a total of 0 gives NaN or Infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int progress = (int) ((float) currentDownloadLength / totalDownloadLength * 100);
            LogUtil.d(TAG, "progress:", progress);
            // Views change only when the whole percent changes, so repeated callbacks within one
            // percent cost nothing.
            if (progress != mPb.getProgress()) {
                LogUtil.d(TAG, "after progress", progress);
                mPb.setProgress(progress);
                // 下载进度值
                String ratio = StringUtils.jointString(String.valueOf(FileUtil.bytes2kb(currentDownloadLength)), "/",
                        String.valueOf(FileUtil.bytes2kb(totalDownloadLength)));
                LogUtil.d(TAG, "ratio", ratio);
                if (!mTvRatio.getText().equals(ratio)) {
                    LogUtil.d(TAG, "after ratio", ratio);
                    mTvRatio.setText(ratio);
                }

                // For example "25%"; at 100 this yields the "100%" text that unlocks installing.
                String percent = StringUtils.jointString(String.valueOf(progress), "%");
                LogUtil.d(TAG, "percent", percent);
                if (!mTvPercent.getText().equals(percent)) {
                    LogUtil.d(TAG, "after percent", percent);
                    mTvPercent.setText(percent);
                }
            }
        });
    }

    @Override
    public void onDownloadFinish() {
        runOnUiThread(() -> {
            mTvDownloadTitle.setText(getString(R.string.downloading_finish));
            mPb.setProgress(100);
            // Both sides of the ratio use the real file size, so the text reads as a full
            // download, e.g. "2000/2000".
            long fileSize = FileUtil.getFileSize(LoginRegisterHelper.getDownloadApkPath(getApplicationContext()));
            String ratio = StringUtils.jointString(String.valueOf(FileUtil.bytes2kb(fileSize)), "/",
                    String
                            .valueOf(FileUtil.bytes2kb(fileSize)));
            mTvRatio.setText(ratio);
            // Marks completion for the install button and stops doNetChangeEvent from restarting
            // the download.
            mTvPercent.setText("100%");
        });
    }

    @Override
    public void onDownloadFail() {
        LogUtil.d(TAG, "downloadFail");
        runOnUiThread(() -> {
            // With no network the update dialog stays open so doNetChangeEvent can resume the
            // download later; otherwise the dialog is closed and the failure dialog is shown.
            boolean netWorkAvailable = NetworkUtil.isNetWorkAvailable(getApplicationContext());
            if (!netWorkAvailable) {
                showConfirmDialog(getString(R.string.net_error_update), getString(R.string.agreen));
            } else {
                if (null != mDialogUpdate && mDialogUpdate.isShowing()) {
                    mDialogUpdate.dismiss();
                    mDialogUpdate = null;
                }
                showDownloadFailDialog(getString(R.string.downloading_fail));

            }
        });
    }

    protected void showDownloadFailDialog(String message) {
        // Reuses the failure dialog while it exists; its dismiss listener clears the field so the
        // next failure builds a new one.
        if (null == mDialogDownloadFail) {
            mDialogDownloadFail = buildDialog(this, R.layout.dissolution_conference_notice, (int) getResources().getDimension(R.dimen.webdemen_300), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mDialogDownloadFail.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialogDownloadFail = null;
                }
            });
        }

        Window window = mDialogDownloadFail.getWindow();
        TextView content = (TextView) window.findViewById(R.id.content_tv);
        content.setText(message);
        View tv_ok = window.findViewById(R.id.tv_ok);
        // Reattached on each call; dismissing here also nulls mDialogDownloadFail through the
        // listener above.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogDownloadFail.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the activity goes away so neither outlives its window.
        if (null != mDialogUpdate && mDialogUpdate.isShowing()) {
            mDialogUpdate.dismiss();
            mDialogUpdate = null;
        }

        if (null != mDialogDownloadFail && mDialogDownloadFail.isShowing()) {
            mDialogDownloadFail.dismiss();
            mDialogDownloadFail = null;
        }
        
        mNeedCheckUpdate = false;

        // Unregistered before super.onDestroy so no network event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Delivered on the main thread; resumes a forced download only after a check was started,
     * while the update dialog shows an unfinished download with the progress panel visible and the
     * network is back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doNetChangeEvent(NetChangeEvent netChangeEvent) {
        LogUtil.d(TAG, "doNetChangeEvent:", "netChangeEvent.avaliable ", netChangeEvent.avaliable);
        LogUtil.d(TAG, "mNeedCheckUpdate:", mNeedCheckUpdate);
        if (mNeedCheckUpdate) {
            if (null != mDialogUpdate && mDialogUpdate.isShowing() && !mTvPercent.getText().equals("100%")) {
                // 当前更新的dialog正在显示的时候，并且没有更新完成的情况下
                if (mRootProgress.getVisibility() == View.VISIBLE) {
                    // 如果是已下载的界面显示就恢复
                    if (netChangeEvent.avaliable) {
                        // Uses the UpdateInfo held by AccountService, because the original one is
                        // not stored in this activity.
                        UpdateInfo updateInfo = AccountService.getInstance().getUpdateInfo();
                        doWithUpdateByType(updateInfo);
                    }
                }
            }
        }
    }

}
