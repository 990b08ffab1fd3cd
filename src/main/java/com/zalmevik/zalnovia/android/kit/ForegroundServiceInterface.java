/*
 * Single-method hook for starting an Android foreground service.
 */
package com.zalmevik.zalnovia.android.kit;

public interface ForegroundServiceInterface {
    /**
     * start Foreground Service
     */
    void startForegroundService();
}
