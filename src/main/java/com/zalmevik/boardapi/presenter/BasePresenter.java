/*
 * Tracks an initialized flag: init sets it before calling onInited, and suspend calls onSuspended
 * before clearing it, so both hooks see isInited as true.
 */
package com.zalmevik.boardapi.presenter;

public abstract class BasePresenter {
    private boolean mInited;

    public final boolean isInited() {
        return mInited;
    }

    public final void init() {
        mInited = true;
        onInited();
    }

    protected void onInited() {

    }

    public final void suspend() {
        onSuspended();
        mInited = false;
    }

    protected void onSuspended() {

    }
}
