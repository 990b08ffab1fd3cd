package com.zalmevik.conference.task;

import android.os.CountDownTimer;

/**
 * Count-down that tells its listener when the time is up; ticks are not reported.
 */
public class CustomTimeCount extends CountDownTimer {

    public interface OnDoListener {
        void onFinish();
    }

    private final OnDoListener listener;

    public CustomTimeCount(long millisInFuture, long countDownInterval, OnDoListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
