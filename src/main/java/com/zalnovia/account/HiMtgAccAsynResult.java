package com.zalnovia.account;

/**
 * Passes a native asynchronous result to the Java AccAsynResult.
 */
public class HiMtgAccAsynResult {

    private IHiMtgAccountCallback.AccAsynResult callback;

    public HiMtgAccAsynResult(IHiMtgAccountCallback.AccAsynResult callback) {
        this.callback = callback;
    }

    public void onAsynResult(long resultCode, String resultParam) {
        callback.onAsynResult(resultCode, resultParam);
    }
}
