/*
 * Drives BackgroundService through its binder. Starting the camera notification must put the
 * service in the foreground, with a notification whose tap intent opens
 * PhoneVideoConferenceActivity and is flagged immutable. Stopping must remove that notification.
 */
package com.zalmevik.videoconference.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.zalmevik.videoconference.activity.PhoneVideoConferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

/** The notifications that keep camera and screen capture going in the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @Test
    public void theCameraNotificationLeadsBackToTheMeetingAndGoesAwayOnStop() {
        // The service is created but never started; the binder returned by onBind is cast to
        // NotificationBinder.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        BackgroundService.NotificationBinder binder =
                (BackgroundService.NotificationBinder) service.onBind(new Intent());

        binder.startCameraNotification();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        // The PendingIntent shadow gives the intent it wraps and its flags.
        ShadowPendingIntent tap = shadowOf(shown.contentIntent);
        assertEquals(PhoneVideoConferenceActivity.class.getName(),
                tap.getSavedIntent().getComponent().getClassName());
        // With targetSdk 31 and later Android refuses a PendingIntent that states no mutability.
        assertTrue((tap.getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        binder.stopForegroundNotification();
        // Null after stopping means the foreground notification was removed.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
