package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Device identity and system properties. The device id is the platform's ANDROID_ID; when the
 * platform gives none, a random id is made once and kept in the app's preferences.
 */
public class DeviceConfig {

    private static final String PREFS = "hicloud_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /** Id of a TV device. */
    public static String getDeviceId(Context context) {
        return getPhoneDeviceId(context);
    }

    /** Id of a phone. */
    public static synchronized String getPhoneDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** A system property (android.os.SystemProperties), or "" when unset or unreadable. */
    public static String getProp(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
