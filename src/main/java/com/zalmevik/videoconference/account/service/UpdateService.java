/*
 * Started service that downloads the upgrade package and reports the outcome by broadcasting the
 * "downloadFinishAction" action with a boolean "downloadFinishResult" extra. Each onStartCommand
 * begins a download through AccountService. The service stops itself once the listener reports
 * finish or failure, so it lives only as long as the download.
 */
package com.zalmevik.videoconference.account.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.videoconference.account.LoginRegisterHelper;

public class UpdateService extends Service {
    private static final String TAG = "UpdateService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动下载
     */
    private void startDownload() {
        // The target path comes from LoginRegisterHelper and the package name from BaseUtil.
        // Progress callbacks are only logged.
        AccountService.getInstance().downLoadUpgradeFile(LoginRegisterHelper.getDownloadApkPath(getApplicationContext()),
                BaseUtil.getPkgName(), new AccountService.OnDownloadListener() {
                    @Override
                    public void onProgress(int position, int dataSize) {
                        LogUtil.d(TAG, "position:", position);
                    }

                    @Override
                    public void onDownloadFinish() {
                        LogUtil.d(TAG, "to install");
                        Intent intent = new Intent();
                        intent.setAction("downloadFinishAction");
                        // Receivers read this extra under the same action string: true here, false
                        // in onDownloadFail.
                        intent.putExtra("downloadFinishResult", true);
                        sendBroadcast(intent);
                        // Both the success and failure paths call stopSelf.
                        stopSelf();
                    }

                    @Override
                    public void onDownloadFail() {
                        Intent intent = new Intent();
                        intent.setAction("downloadFinishAction");
                        intent.putExtra("downloadFinishResult", false);
                        sendBroadcast(intent);
                        stopSelf();
                    }
                }, true);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started and never bound.
        return null;
    }
}
