/*
 * Tracks the app's Activity instances in one shared static stack so other code can find, query or
 * finish them from anywhere. Callers push each activity with addActivity, and the newest entry is
 * treated as the current one. Entries leave the stack only through finishActivity(Activity),
 * finishAllActivity, finishAllBackActivity and finishAllWithout. The stack is created by the
 * singleton's constructor, so getInstance must run before any other method touches it. Lookups
 * come in two flavours: contains and find accept subclasses, while findActivity and
 * finishActivity(Class) require the exact class.
 */
package com.zalmevik.conference.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ju.lib.utils.log.LogUtil;

import java.util.List;
import java.util.Stack;

public class AppExitManager {

    private static final String TAG = AppExitManager.class.getSimpleName();
    /**
     * Static and shared across the process; the last element is the most recently added activity.
     */
    private static volatile Stack<Activity> mActivityStack = null;
    private static volatile AppExitManager mAppExitManager = null;

    private AppExitManager() {
        if (null == mActivityStack) {
            mActivityStack = new Stack<>();
        }
    }

    /**
     * Double-checked creation inside an already synchronized method; the constructor also creates
     * the stack, so this call is what makes the stack non-null.
     */
    public synchronized static AppExitManager getInstance() {
        if (null == mAppExitManager) {
            synchronized (AppExitManager.class) {
                if (null == mAppExitManager) {
                    mAppExitManager = new AppExitManager();
                }
            }
        }
        return mAppExitManager;
    }

    public void addActivity(Activity activity) {
        LogUtil.i(TAG, "add activity to stack, activity is: ", activity == null ? "" : activity.getClass().getSimpleName());
        mActivityStack.add(activity);
    }

    /**
     * lastElement throws on an empty stack; the catch turns that into a null return.
     */
    public Activity currentActivity() {
        try {
            Activity activity = mActivityStack.lastElement();
            LogUtil.i(TAG, "current activity is:", activity == null ? "" : activity.getClass().getSimpleName());
            return activity;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Needs at least two entries; the top is popped only to peek beneath it and then pushed back,
     * so the stack ends unchanged. Example: [A, B, C] yields B and stays [A, B, C].
     */
    public Activity lastButOneActivity() {
        try {
            if (mActivityStack.size() < 2) {
                return null;
            }
            Activity lastActivity = mActivityStack.pop();
            Activity lastButOneActivity = mActivityStack.lastElement();
            LogUtil.i(TAG, "lastButOne activity is:", lastButOneActivity);
            mActivityStack.push(lastActivity);
            return lastButOneActivity;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the live shared stack rather than a copy, so changes made by the caller affect every
     * other method here.
     */
    public Stack<Activity> currentActivityList() {
        return mActivityStack;
    }


    /**
     * isAssignableFrom also matches subclasses of activityClass, unlike findActivity, which needs
     * the exact class.
     */
    public boolean contains(@NonNull Class<? extends Activity> activityClass) {
        for (Activity activity : mActivityStack) {
            if (activityClass.isAssignableFrom(activity.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iteration runs from the bottom of the stack, so the oldest matching entry is returned.
     */
    public <Act extends Activity> Act find(@NonNull Class<Act> activityClass) {
        try {
            for (Activity activity : mActivityStack) {
                if (activityClass.isAssignableFrom(activity.getClass())) {
                    return activityClass.cast(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finishes the top activity but leaves it in the stack.
     */
    public void finishActivity() {
        Activity activity = mActivityStack.lastElement();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Finishes every entry whose class is exactly cls; the entries stay in the stack.
     */
    public void finishActivity(Class cls) {
        for (Activity activity : mActivityStack) {
            if (activity != null) {
                LogUtil.i(TAG, "finishActivity, activityStack:", activity.getClass());
                if (activity.getClass().equals(cls)) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "****** finishActivity Param_Print———>finish error:", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Exact class match; returns the oldest such entry, or null when none matches.
     */
    public Activity findActivity(Class cls) {
        for (Activity activity : mActivityStack) {
            if (activity != null) {
                LogUtil.i(TAG, "findActivity, activityStack:", activity.getClass());
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Removes only this instance from the stack; finish() is not called here.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            LogUtil.i(TAG, "finishActivity:", activity.getClass());
            try {
                mActivityStack.remove(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes from top to bottom, then empties the stack in one step, so indexes stay valid
     * throughout the loop.
     */
    public void finishAllActivity() {
        LogUtil.i(TAG, "Finish all activity:", mActivityStack.size());
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            try {
                if (null != mActivityStack.get(i)) {
                    mActivityStack.get(i).finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mActivityStack != null && mActivityStack.size() > 0) {
            mActivityStack.clear();
        }
    }


    /**
     * Starts just below the top and walks downward, finishing and removing each non-null entry;
     * removing at i never shifts lower indexes. Example: [A, B, C] finishes B, then A, and leaves
     * [C]. Null entries stay in place.
     */
    public void finishAllBackActivity() {
        LogUtil.i(TAG, "finish all back activity:", mActivityStack.size());
        for (int i = mActivityStack.size() - 2; i >= 0; i--) {
            try {
                if (null != mActivityStack.get(i)) {
                    mActivityStack.get(i).finish();
                    mActivityStack.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps instances of activityClass and its subclasses and finishes and removes the rest; any
     * exception ends the sweep early.
     */
    public <Act> void finishAllWithout(@NonNull Class<Act> activityClass) {
        LogUtil.i(TAG, "finishAllWithout, size:", mActivityStack.size());
        try {
            for (int i = 0; i < mActivityStack.size(); i++) {
                Activity activity = mActivityStack.get(i);
                if (!activityClass.isAssignableFrom(activity.getClass())) {
                    activity.finish();
                    // Example: with [A, X, B] and X kept, A is removed at index 0, X slides to 0
                    // and is kept, then B is removed at index 1, leaving [X].
                    mActivityStack.remove(activity);
                    // 移除后下一个元素前移到当前下标
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getStackSize() {
        LogUtil.i(TAG, "getStackSize:", mActivityStack.size());
        return mActivityStack.size();
    }

    /**
     * Same as finishAllActivity, except that any exception is caught here.
     */
    public void appExit() {
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断App是否在应用流程顶层
     */
    public boolean isTopActivity(Context context, String packageName) {
        // True only when some running process reports IMPORTANCE_FOREGROUND and its process name
        // equals packageName; a null or empty process list yields false.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            LogUtil.d(TAG, Integer.toString(process.importance));
            LogUtil.d(TAG, process.processName);
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
