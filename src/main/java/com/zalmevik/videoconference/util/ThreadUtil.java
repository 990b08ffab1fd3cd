/*
 * Runs work on the main (UI) thread. runOnUiThread calls the Runnable directly when it is already
 * on the main thread and otherwise posts it, as executeTask and executeDelay do, through a Handler
 * on the main Looper.
 */
package com.zalmevik.videoconference.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    //在UI线程中执行
    public static void runOnUiThread(Runnable r) {
        if (isRunUIThread()) {
            r.run();
        } else {
            executeTask(r);
        }
    }

    /**
     * 立即执行
     * 通过添加Runnable的方式执行任务，Runnable将被添加到整个队列的尾部，所以如果有其他任务遗留，这个任务将延迟执行
     */
    public static void executeTask(Runnable r) {
        Handler uiHandler = getUIHandler();
        uiHandler.post(r);
    }

    /**
     * 延时执行
     */
    public static void executeDelay(Runnable r, long delayMillis) {
        Handler uiHandler = getUIHandler();
        uiHandler.postDelayed(r, delayMillis);
    }

    private static Handler getUIHandler() {
        // A new Handler is made per call; all of them post to the same main message queue.
        return new Handler(Looper.getMainLooper());
    }

    public static boolean isRunUIThread() {
        // Compares the current thread's id with the id of the main Looper's thread.
        return Thread.currentThread().getId() == getMainThreadId();
    }

    private static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

}
