/*
 * Runs doInBackGround on the TaskService pool and delivers its result to onPostExecute on the main
 * thread. execute arms a 30-second watchdog on the main handler. The pool task disarms it as soon
 * as it starts and again before posting the result. The watchdog therefore fires only if the task
 * waits more than 30 s in the queue, and it then kills the process.
 */
package com.zalmevik.conference.task;

import com.ju.lib.utils.log.LogUtil;

/**
 * 前后台线程任务控制类
 *
 */

public abstract class BackForeTask<Result> {

    public BackForeTask() {

    }

    public final void execute() {
        checkTimeout(true);
        TaskService.getInstance().doBackTask(new Runnable() {
            @Override
            public void run() {
                checkTimeout(false);
                Result result = doInBackGround();
                postResult(result);
            }
        });
    }

    private void postResult(final Result result) {
        checkTimeout(false);
        TaskService.getInstance().postTaskInMain(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    /**
     * Pending watchdog, or null once disarmed.
     */
    protected Runnable mTimeoutRunnable;

    protected void checkTimeout(boolean check) {
        if (check) {
            // Removing any earlier watchdog first keeps at most one pending per instance.
            if (mTimeoutRunnable != null) {
                TaskService.getInstance().getHandler().removeCallbacks(mTimeoutRunnable);
            }
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("BackForeTask", "back task pool timeout");
                    android.os.Process.killProcess(
                            android.os.Process.myPid());
                    System.exit(0);
                }
            };
            TaskService.getInstance().getHandler().postDelayed(mTimeoutRunnable, 30000);
        } else {
            if (mTimeoutRunnable != null) {
                TaskService.getInstance().getHandler().removeCallbacks(mTimeoutRunnable);
                mTimeoutRunnable = null;
            }
        }
    }

    protected abstract Result doInBackGround();

    protected abstract void onPostExecute(Result result);

}
