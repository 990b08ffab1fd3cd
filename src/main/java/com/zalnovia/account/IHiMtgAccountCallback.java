package com.zalnovia.account;

/**
 * Callback types of the account SDK. The native side calls them through the wrappers
 * HiMtgAccAsynResult, HiMtgAccUpgrade and HiMtgAccLogWriter.
 */
public interface IHiMtgAccountCallback {

    /**
     * Result of an asynchronous request: resultCode is the transport code (2xx means a body came
     * back) and resultParam is the JSON body.
     */
    interface AccAsynResult {
        void onAsynResult(long resultCode, String resultParam);
    }

    /**
     * Download of the upgrade file: progress, and events 0 = start, 1 = download, 2 = check.
     */
    interface AccUpgrade {
        boolean onDownloadProgress(int position, int filesize);

        void onEvent(int eventCode, int eventValue);
    }

    interface AccLogWriter {
        void onWrite(int type, int len, String text);
    }
}
