/*
 * Forwards native download progress and events to the wrapped AccUpgrade, passing back its
 * progress answer unchanged.
 */
package com.zalnovia.account;

/**
 * Passes native download progress and events to the Java AccUpgrade.
 */
public class HiMtgAccUpgrade {

    private IHiMtgAccountCallback.AccUpgrade callback;

    public HiMtgAccUpgrade(IHiMtgAccountCallback.AccUpgrade callback) {
        this.callback = callback;
    }

    public boolean onDownloadProgress(int position, int filesize) {
        return callback.onDownloadProgress(position, filesize);
    }

    public void onEvent(int eventCode, int eventValue) {
        callback.onEvent(eventCode, eventValue);
    }
}
