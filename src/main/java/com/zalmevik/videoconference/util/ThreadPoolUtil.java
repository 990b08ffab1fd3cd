/*
 * One shared ThreadPoolExecutor with 5 core threads, up to 10 threads and a 10-slot queue, reached
 * through static execute and cancel methods; the class cannot be instantiated.
 */
package com.zalmevik.videoconference.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p/>
 * 基于线程池封装的异步任务处理类
 */
public class ThreadPoolUtil {

    //核心线程数
    private static int CORE_POOL_SIZE = 5;
    //最大线程数
    private static int MAX_POOL_SIZE = 10;
    //线程活动保持时间
    private static int KEEP_ALIVE_TIME = 10 * 1000;

    /**
     * Holds at most 10 waiting tasks. Threads beyond the 5 core ones start only when this queue is
     * full, so with all tasks blocking, tasks 1 to 5 run, 6 to 15 wait, 16 to 20 get new threads,
     * and a 21st is refused with RejectedExecutionException by the default policy.
     */
    private static BlockingQueue workQueue = new ArrayBlockingQueue<Runnable>(10);

    private static ThreadFactory threadFactory = new ThreadFactory() {

        // Numbers threads in creation order: VideoThreadPool0, VideoThreadPool1 and so on.
        private final AtomicInteger integer = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "VideoThreadPool" + integer.getAndIncrement());
        }
    };

    /**
     * KEEP_ALIVE_TIME is read as seconds here, so idle threads above the core 5 are kept for
     * 10,000 seconds.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory);

    private ThreadPoolUtil() {
    }

    /**
     * 开启线程
     */
    public static void execute(Runnable r) {
        threadPool.execute(r);
    }

    public static void execute(FutureTask future) {
        threadPool.execute(future);
    }

    /**
     * 停止当前任务
     */
    public static void cancel(FutureTask future) {
        // cancel(true) interrupts the task if it is running, and a task that has not started yet
        // will not run.
        future.cancel(true);
    }
}
