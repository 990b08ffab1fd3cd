/*
 * Static account helpers. They provide a device identifier that is read only when the phone-state
 * permission is granted, a random UUID string, and the path for a downloaded APK inside the app's
 * external files directory.
 */
package com.zalmevik.videoconference.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.bradalor.cloud.sdk.utils.DeviceConfig;

import java.util.UUID;

public class LoginRegisterHelper {
    private static final String TAG = "LoginRegisterHelper";

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // Without the permission, deviceId stays empty and the method returns "-1".
            int permissionRes = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permissionRes == PackageManager.PERMISSION_GRANTED) {
                deviceId = DeviceConfig.getPhoneDeviceId(context);
            }
        } catch (Exception e) {
            // Any exception from the permission check or the device lookup is logged, and the
            // fallback below still applies.
            Log.e(TAG, "getDeviceId ", e);
        }
        Log.i(TAG, "deviced Id = " + deviceId);
        // Callers get "-1" rather than an empty string, so they never receive a blank id.
        return TextUtils.isEmpty(deviceId) ? "-1" : deviceId;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getDownloadApkPath(Context context) {
        // Produces <external files dir "conference">/video.apk.
        return StringUtils.jointString(context.getExternalFilesDir("conference").getAbsolutePath(), "/" +"video" + ".apk");
    }
}
