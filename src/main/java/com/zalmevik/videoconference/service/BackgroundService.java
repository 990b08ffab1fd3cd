/*
 * Bound service that clients drive through NotificationBinder to put the process in the foreground
 * with a notification while the screen or the camera is being captured. Each start method builds a
 * high-importance channel without lights or vibration and registers it. It then calls
 * startForeground with its own id: 1 for screen capture and 2 for the camera. On releases before
 * Android O the start methods only log a warning. The stop and close methods require O, so callers
 * must check the version themselves.
 */
package com.zalmevik.videoconference.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.activity.PhoneVideoConferenceActivity;

import java.util.Objects;

public class BackgroundService extends Service {
    private final String TAG = "BackgroundService";

    private final String SCREEN_CAPTURE_CHANNEL_ID = "IdScreenCapture";
    private final String CAMERA_CHANNEL_ID = "IdCamera";
    private final int SCREEN_CAPTURE_NOTIFY_ID = 1;
    private final int CAMERA_NOTIFY_ID = 2;
    /**
     * The one binder handed to every client. Its methods call back into this service instance.
     */
    private NotificationBinder mBinder = new NotificationBinder();

    public BackgroundService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients share one set of notifications.
        return mBinder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startScreenCaptureChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = getString(R.string.hi_app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Android O, which is why this method and its
        // caller's version check require that API level.
        NotificationChannel notificationChannel = new NotificationChannel(SCREEN_CAPTURE_CHANNEL_ID, channelName, importance);
        notificationChannel.setDescription("start screen capture");
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        //保存通道信息，注册通道
        notificationManager.createNotificationChannel(notificationChannel);
        //开启前台服务，完成显示
        startForeground(SCREEN_CAPTURE_NOTIFY_ID, new Notification.Builder(this)
                .setContentText(getString(R.string.screen_capturing))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId(SCREEN_CAPTURE_CHANNEL_ID)
                .build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startCameraNotificationChannel() {
        // Locks on the service so that concurrent camera starts do not interleave channel creation
        // with startForeground.
        synchronized (this) {
            Intent intent = new Intent(getApplicationContext(), PhoneVideoConferenceActivity.class);
            // Tapping the notification opens the conference activity. FLAG_IMMUTABLE is required
            // for PendingIntents on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = getString(R.string.hi_app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CAMERA_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription("start camera capture");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            //保存通道信息，注册通道
            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
            //开启前台服务，完成显示
            startForeground(CAMERA_NOTIFY_ID,
                    new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId())
                            .setContentText(getString(R.string.camera_capturing))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setChannelId(CAMERA_CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }

    public class NotificationBinder extends Binder {
        public void startScreenCaptureNotification() {
            LogUtil.d(TAG, "startScreenCaptureNotification");
            // Older releases get neither a channel nor a foreground notification; only the warning
            // is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startScreenCaptureChannel();
            } else {
                LogUtil.w(TAG, "startScreenCaptureNotification, no need notification for sdk " + Build.VERSION.SDK_INT);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public void stopScreenCaptureNotification() {
            LogUtil.d(TAG, "stopScreenCaptureNotification");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).deleteNotificationChannel(SCREEN_CAPTURE_CHANNEL_ID);
        }

        public void startCameraNotification() {
            LogUtil.d(TAG, "startCameraNotification");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startCameraNotificationChannel();
            } else {
                LogUtil.w(TAG, "startCameraNotification, no need notification for sdk " + Build.VERSION.SDK_INT);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public void stopForegroundNotification() {
            LogUtil.d(TAG, "stopCameraNotification");
            // Passing true removes the current foreground notification, whichever start method
            // posted it last.
            stopForeground(true);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public void closeCameraNotification() {
            LogUtil.d(TAG, "closeCameraNotification");
            // Deletes the camera channel, and with it any notification posted there;
            // stopForegroundNotification is what ends foreground state.
            Objects.requireNonNull(((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))).deleteNotificationChannel(CAMERA_CHANNEL_ID);
        }
    }
}
