/*
 * Checks, for the Robolectric application context, that DeviceConfig.getPhoneDeviceId gives a
 * non-empty id that repeats on a second call. The id must also equal what the same-named method in
 * com.bradalor.cloud.sdk.utils.DeviceConfig returns.
 */
package com.zalmevik.hitv.hicloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

    @Test
    public void deviceIdIsStableAndSharedByBothSdks() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceConfig.getPhoneDeviceId(context);
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceConfig.getPhoneDeviceId(context));
        assertEquals(id, com.bradalor.cloud.sdk.utils.DeviceConfig.getPhoneDeviceId(context));
    }
}
