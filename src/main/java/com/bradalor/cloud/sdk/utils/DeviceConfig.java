package com.bradalor.cloud.sdk.utils;

import android.content.Context;

/**
 * Device identity for the cloud SDK; shares the one implementation in
 * com.zalmevik.hitv.hicloud.util.DeviceConfig.
 */
public class DeviceConfig {

    public static String getPhoneDeviceId(Context context) {
        return com.zalmevik.hitv.hicloud.util.DeviceConfig.getPhoneDeviceId(context);
    }
}
