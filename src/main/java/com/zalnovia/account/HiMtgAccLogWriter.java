/*
 * Adapts an AccLogWriter for the native side: each onWrite(type, len, text) call goes unchanged to
 * the wrapped callback, and registerNativeObject records whatever handle it is passed.
 */
package com.zalnovia.account;

public class HiMtgAccLogWriter {

    private long nativeObject;
    private IHiMtgAccountCallback.AccLogWriter callback;
    private IReleaseNativeObj releaseNativeObj;

    public HiMtgAccLogWriter(IReleaseNativeObj obj, IHiMtgAccountCallback.AccLogWriter callback) {
        this.callback = callback;
        releaseNativeObj = obj;
    }

    public void onWrite(int type, int len, String text) {
        callback.onWrite(type, len, text);
    }

    public void registerNativeObject(long nativeObject) {
        this.nativeObject = nativeObject;
    }

}
