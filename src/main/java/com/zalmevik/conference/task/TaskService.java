/*
 * Lazily created singleton that gives the app three places to run work. The first is a shared
 * background thread pool, and the second is the main thread through a Handler on the main Looper.
 * The third is a dedicated HandlerThread whose Handler runs database work one task at a time, in
 * posting order. Delayed background work waits on the main handler and is then handed to the pool.
 */
package com.zalmevik.conference.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ju.lib.utils.log.LogUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务线程控制类，包括提交任务到后台线程池，提交任务到数据库线程，
 * 以及提交任务到主线程
 */
public class TaskService {
  private final ThreadPoolExecutor mExecutorService;
  private final Handler mHandler;
  private final Handler mDbHandler;
  private static volatile TaskService sTaskService;
  private static String TAG = "TaskService";

  private TaskService() {
    final int cpuNum = Runtime.getRuntime().availableProcessors();
    // Core size is the CPU count and the maximum is 2 × cpu + 1 (with 4 CPUs, 4 and 9). Because
    // the deque is unbounded, extra tasks queue instead of adding threads beyond the core count.
    mExecutorService = new ThreadPoolExecutor(cpuNum,
        (cpuNum * 2) + 1, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(),
        new ThreadFactory() {
          private final AtomicInteger mCount = new AtomicInteger(1);

          @Override
          public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "TaskService #" + mCount.getAndIncrement());
          }
        });
    //设置核心线程也能够被回收
    mExecutorService.allowCoreThreadTimeOut(true);
    mHandler = new Handler(Looper.getMainLooper());

    // Started here and not quit in this class, so its Looper keeps serving doDbTask.
    HandlerThread mDbHandlerThread = new HandlerThread("db_thread");
    mDbHandlerThread.start();
    mDbHandler = new Handler(mDbHandlerThread.getLooper());
  }

  public static TaskService getInstance() {
    // Double-checked locking; volatile makes the fully constructed instance visible to other
    // threads.
    if (sTaskService == null) {
      synchronized (TaskService.class) {
        if (sTaskService == null) {
          sTaskService = new TaskService();
        }
      }
    }
    return sTaskService;
  }

  public void doBackTask(Runnable action) {
    if (action != null) {
      LogUtil.d(TAG,"doBackTask:",action);
      mExecutorService.execute(action);
      LogUtil.d(TAG,"doBackTask finished:",action);
    }
  }

  public void removeBackTask(Runnable action) {
    if (mExecutorService != null && action != null) {
      // Only removes a task that is still waiting in the queue; one already running is unaffected.
      mExecutorService.remove(action);
    }
  }

  public void doBackTask(final Runnable action, long delay) {
    if (action != null) {
      // Negative delays are clamped to 0. The wait happens on the main looper, and the action is
      // then submitted to the pool.
      if (delay < 0) {
        delay = 0;
      }
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          doBackTask(action);
        }
      }, delay);
    }
  }

  public void postTaskInMain(Runnable action) {
    if (action != null) {
      mHandler.post(action);
    }
  }

  public void postTaskInMain(Runnable action, long delayMillis) {
    if (action != null) {
      mHandler.postDelayed(action, delayMillis);
    }
  }

  public void removeTaskInMain(Runnable action) {
    if (action != null) {
      mHandler.removeCallbacks(action);
    }
  }

  /**
   * Tasks run one at a time on db_thread, in posting order.
   */
  public void doDbTask(Runnable action) {
    if (mDbHandler != null) {
      mDbHandler.post(action);
    }
  }

  public Handler getDbHandler() {
    return mDbHandler;
  }
  public Handler getHandler() {
    return mHandler;
  }

  public void runOnUiThread(Runnable runnable) {
      // Runs inline when already on the main thread; otherwise it queues behind pending
      // main-thread messages.
      if (isRunUIThread()) {
          runnable.run();
      } else {
          postTaskInMain(runnable);
      }
  }

  public boolean isRunUIThread() {
      // Compares thread ids rather than Looper instances to detect the main thread.
      return Thread.currentThread().getId() == getMainThreadId();
  }

  private long getMainThreadId() {
      return Looper.getMainLooper().getThread().getId();
  }
}
