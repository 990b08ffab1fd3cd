package com.zalmevik.hitv.hicloud.clock;

import android.content.Context;
import android.os.SystemClock;

/**
 * The time one device (by its id) works with. It is read at the first call and then advanced by
 * the monotonic elapsed-time clock, so later changes to the wall clock do not move it until
 * resetCurrentTimeMillis() reads the wall clock again.
 */
public class SystemTime {

    private static SystemTime sInstance;

    private final String mUuid;
    private long mBaseTime;
    private long mBaseElapsed;

    private SystemTime(Context context, String uuid) {
        mUuid = uuid;
        resetCurrentTimeMillis();
    }

    public static synchronized SystemTime getInstance(Context context, String uuid) {
        if (sInstance == null || !String.valueOf(uuid).equals(String.valueOf(sInstance.mUuid))) {
            sInstance = new SystemTime(context, uuid);
        }
        return sInstance;
    }

    public synchronized long currentTimeMillis() {
        return mBaseTime + (SystemClock.elapsedRealtime() - mBaseElapsed);
    }

    public synchronized void resetCurrentTimeMillis() {
        mBaseTime = System.currentTimeMillis();
        mBaseElapsed = SystemClock.elapsedRealtime();
    }
}
