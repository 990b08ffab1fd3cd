package com.zalmevik.hitv.hicloud.clock;

import android.content.Context;

/**
 * The time one device (by its id) works with: the wall clock plus an offset. No time server is
 * set here, so the offset stays 0 and resetCurrentTimeMillis() drops any offset.
 */
public class SystemTime {

    private static SystemTime sInstance;

    private final String mUuid;
    private long mOffset;

    private SystemTime(Context context, String uuid) {
        mUuid = uuid;
    }

    public static synchronized SystemTime getInstance(Context context, String uuid) {
        if (sInstance == null || !String.valueOf(uuid).equals(String.valueOf(sInstance.mUuid))) {
            sInstance = new SystemTime(context, uuid);
        }
        return sInstance;
    }

    public synchronized long currentTimeMillis() {
        return System.currentTimeMillis() + mOffset;
    }

    public synchronized void resetCurrentTimeMillis() {
        mOffset = 0;
    }
}
