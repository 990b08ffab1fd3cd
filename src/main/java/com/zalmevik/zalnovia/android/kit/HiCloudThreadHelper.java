/*
 * Serialises work onto one Android Looper: a new HandlerThread named by the tag, or the main
 * looper for the no-argument constructor. Every post and removal takes runnableLock and checks
 * threadRunning. After quitRunnableThread clears the flag and empties this handler's queue, later
 * calls only log and drop their work. The looper is quit only when it is not the main looper, so a
 * main-thread helper never stops the main looper.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.locks.ReentrantLock;

public class HiCloudThreadHelper {
    private final Handler handler;
    private final String threadTag;

    /**
     * Makes the threadRunning check and the handler call one step, so no runnable can be queued
     * between quitRunnableThread clearing the queue and later calls.
     */
    private ReentrantLock runnableLock = new ReentrantLock();
    /**
     * Set false once by quitRunnableThread and never set back, so a helper cannot be restarted.
     */
    private volatile boolean threadRunning = true;

    public HiCloudThreadHelper(String tag) {
        this.threadTag = tag;
        HandlerThread handlerThread = new HandlerThread(threadTag);
        handlerThread.start();
        // getLooper waits until the new thread has prepared its looper, so the handler is bound
        // before the constructor returns.
        handler = new Handler(handlerThread.getLooper());
    }

    //for main thread use this function only
    public HiCloudThreadHelper() {
        this.threadTag = "main";
        handler = new Handler(Looper.getMainLooper());
    }

    public void postRunnable(Runnable runnable) {
        HiCloudLog.v(threadTag, "will post runnable:"
                + runnable);
        runnableLock.lock();
        if(threadRunning) {
            handler.post(runnable);
        } else {
            HiCloudLog.d(threadTag,"postRunnable handlerThread is already disposed!!!");
        }
        runnableLock.unlock();
    }

    /**
     * When targetLooper is this helper's own looper, the runnable runs at once on the calling
     * thread instead of being queued; otherwise it is posted like postRunnable.
     */
    public void postRunnable(Looper targetLooper, Runnable runnable) {
        runnableLock.lock();
        if(threadRunning) {
            if(targetLooper == handler.getLooper()) {
                HiCloudLog.v(threadTag, "already in destination thread");
                // The lock is released while the runnable runs so other threads can post in the
                // meantime, then taken again for the final unlock.
                runnableLock.unlock();
                if(runnable != null) {
                    runnable.run();
                }
                runnableLock.lock();
            } else {
                handler.post(runnable);
            }
        } else {
            HiCloudLog.d(threadTag,"postRunnable handlerThread is already disposed!!!");
        }
        runnableLock.unlock();
    }

    public void postRunnableDelayed(Runnable runnable, int delayMills) {
        HiCloudLog.v(threadTag, "will post runnable:"
                + runnable);
        runnableLock.lock();
        if(threadRunning) {
            // delayMills is in milliseconds; the runnable is still dropped if quitRunnableThread
            // runs before it is due.
            handler.postDelayed(runnable, delayMills);
        } else {
            HiCloudLog.d(threadTag,"postRunnableDelayed handlerThread is already disposed!!!");
        }
        runnableLock.unlock();
    }

    public void removeCallback(Runnable runnable) {
        runnableLock.lock();
        if(threadRunning) {
            handler.removeCallbacks(runnable);
        } else {
            HiCloudLog.d(threadTag,"removeCallback handlerThread is already disposed!!!");
        }
        runnableLock.unlock();
    }

    public void removeAllCallbacks() {
        runnableLock.lock();
        if(threadRunning) {
            // A null token makes removeCallbacksAndMessages remove every pending callback and
            // message of this handler.
            handler.removeCallbacksAndMessages(null);
        } else {
            HiCloudLog.d(threadTag,"removeCallbacks handlerThread is already disposed!!!");
        }
        runnableLock.unlock();
    }

    public void quitRunnableThread() {
        HiCloudLog.d(threadTag,"quitRunnableThread");
        runnableLock.lock();
        threadRunning = false;
        // quitSafely exists only from API 18; older versions fall back to quit, which drops any
        // messages still pending on the looper.
        if(Build.VERSION.SDK_INT >= 18) {
            handler.removeCallbacksAndMessages(null);
            if(handler.getLooper() != Looper.getMainLooper()) handler.getLooper().quitSafely();
        } else {
            handler.removeCallbacksAndMessages(null);
            if(handler.getLooper() != Looper.getMainLooper()) handler.getLooper().quit();
        }
        runnableLock.unlock();
    }
}
