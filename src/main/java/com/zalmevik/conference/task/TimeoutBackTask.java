/*
 * Runs doInBackGround on the TaskService pool as a FutureTask and makes the calling thread wait up
 * to time milliseconds for it. A result goes to onPostExecute, while a timeout or any failure
 * cancels the task with interruption and calls onTimeout. Either callback runs inline or is posted
 * to the main thread, as the caller chooses. run cancels the previous future and builds a fresh
 * one before executing, because a FutureTask runs its callable at most once.
 */
package com.zalmevik.conference.task;

import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 具有超时的任务控制模板类
 *
 */
public abstract class TimeoutBackTask<Result> {
    private final static String TAG = TimeoutBackTask.class.getSimpleName();
    private FutureTask<Result> future;
    /**
     * Wait limit in milliseconds for execute.
     */
    private long time;

    public TimeoutBackTask(long time) {
        this.time = time;
        future = new FutureTask<>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                LogUtil.i(TAG,"future call:");
                return doInBackGround();
            }
        });
    }

    public void interrupt() {
        if(future != null) {
            future.cancel(true);
        }
    }

    public void run(boolean isUseMainThread) {
        interrupt();
        future = new FutureTask<>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                LogUtil.i(TAG,"future call:");
                return doInBackGround();
            }
        });
        execute(isUseMainThread);
    }

    public final void execute(boolean isUseMainThread) {
        LogUtil.i(TAG,"execute, runOnMain:",isUseMainThread);
        TaskService.getInstance().doBackTask(future);

        try {
            // Blocks the calling thread until the result arrives or time ms pass. For example,
            // with time 5000 and a task needing 8 s, a TimeoutException after 5 s leads to
            // onTimeout.
            Result result = future.get(time, TimeUnit.MILLISECONDS);
            LogUtil.i(TAG,"future get:",result);
            if (isUseMainThread) {
                TaskService.getInstance().postTaskInMain(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            } else {
                onPostExecute(result);
            }
        } catch (Exception e) {
            // A timeout, an exception from doInBackGround and an interrupt of the waiting thread
            // all end here and are reported alike through onTimeout.
            Log.e(TAG, "future failure:", e);
            future.cancel(true);
            if (isUseMainThread) {
                TaskService.getInstance().postTaskInMain(new Runnable() {
                    @Override
                    public void run() {
                        onTimeout();
                    }
                });
            } else {
                onTimeout();
            }
        } finally {
            future.cancel(false);
        }
    }

    protected abstract Result doInBackGround();

    protected abstract void onPostExecute(Result result);

    /**
     * 超时回调
     */
    protected abstract void onTimeout();
}
