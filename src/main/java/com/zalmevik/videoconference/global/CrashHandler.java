/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaced. When a thread dies, handleException logs the throwable and writeExceptionLog builds a
 * comma-separated key:value record of the stack traces, time, app version, device id and SDK
 * level, then passes it to FileUtil under the app's external "crash_log" directory. After that the
 * handler waits one second, finishes the tracked activities and kills the process. The previous
 * handler is used only for a null throwable, and only if one was saved. init must run with a
 * Context before any crash, because writeExceptionLog reads mContext.
 */
package com.zalmevik.videoconference.global;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.videoconference.util.FileUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * @description 采集崩溃日志
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * Single shared instance, created by getInstance on its first call.
     */
    private static CrashHandler mCrashHandler;
    private Context mContext;

    /**
     * Handler that was installed before init ran; it gets the throwable only when handleException
     * returns false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler();
        }
        return mCrashHandler;
    }

    public void init(Context context) {
        mContext = context;
        // Read the current default before replacing it, otherwise the earlier handler could no
        // longer be chained.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // False only for a null throwable; any other throwable counts as handled, even if writing
        // the log failed.
        boolean isResolve = handleException(e);
        if (!isResolve && mDefaultHandler != null) {
            Log.e(TAG, "default handle");
            mDefaultHandler.uncaughtException(t, e);
        } else {
            try {
                Thread.sleep(1000);
            } catch (Throwable error) {
                error.printStackTrace();
            } finally {
                // exit sits in finally, so the process is still killed if the one-second sleep is
                // interrupted.
                exit();
            }
        }
    }

    private void exit() {
        // Activities tracked by AppExitManager are finished before the process kills its own pid.
        AppExitManager.getInstance().finishAllActivity();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }
        Log.e(TAG, "fatal exception ", e);
        try {
            // Errors while building or writing the log are caught and printed here, so the crash
            // still ends in exit rather than in the previous handler.
            getInstance().writeExceptionLog(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public void writeExceptionLog(Throwable e) {
        String exceptionType = e.toString();

        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        // printStackTrace on e already prints its "Caused by" sections; the loop below then
        // appends each cause's own trace again.
        e.printStackTrace(mPrintWriter);
        Throwable cause = e.getCause();
        int i = 0;
        while (cause != null) {
            cause.printStackTrace(mPrintWriter);
            cause = cause.getCause();
            i++;
            // Caps the walk at 1001 causes, so a cause chain that loops back on itself cannot run
            // forever.
            if (i > 1_000) {
                break;
            }
        }
        mPrintWriter.close();
        String exceptionMsg = mStringWriter.toString();

        long exceptionTime = System.currentTimeMillis();
        String versionName = BaseUtil.getVersionName();
        String versionCode = BaseUtil.getVersionCode();
        String deviceId = BaseUtil.getDeviceId();
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

        // Produces e.g.
        // "exceptiontype:java.lang.NullPointerException,exceptionmsg:<traces>,exceptiontime:<millis>,versionname:...,versioncode:...,deviceid:...,androidversion:30".
        final StringBuilder exceptionLogBuilder = new StringBuilder();
        exceptionLogBuilder.append("exceptiontype");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(exceptionType);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("exceptionmsg");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(exceptionMsg);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("exceptiontime");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(exceptionTime);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("versionname");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(versionName);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("versioncode");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(versionCode);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("deviceid");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(deviceId);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("androidversion");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(androidVersion);
        String exceptionLog = exceptionLogBuilder.toString();
        Log.e(TAG, "exceptionLog is " + exceptionLog);

        // Only the directory is chosen here, the app-specific external "crash_log" folder;
        // FileUtil picks the file within it.
        FileUtil.writeCrashLog(mContext.getExternalFilesDir("crash_log").getAbsolutePath(), exceptionLog);
    }

    /**
     * 获得错误日志
     * @param limitLength 长度限制 超过直接丢弃
     */
    public String getExceptionInfo(Throwable ex,int limitLength) {
        String exceptionType = ex.toString();
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        ex.printStackTrace(mPrintWriter);
        Throwable cause = ex.getCause();
        int i = 0;
        while (cause != null) {
            cause.printStackTrace(mPrintWriter);
            cause = cause.getCause();
            i++;
            if (i > 1_000) {
                break;
            }
        }
        mPrintWriter.close();
        String exceptionMsg = mStringWriter.toString();
        // Same type and trace text as the crash log, without time, version or device fields.
        final StringBuilder exceptionLogBuilder = new StringBuilder();
        exceptionLogBuilder.append("exceptiontype");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(exceptionType);
        exceptionLogBuilder.append(",");
        exceptionLogBuilder.append("exceptionmsg");
        exceptionLogBuilder.append(":");
        exceptionLogBuilder.append(exceptionMsg);
        String info = exceptionLogBuilder.toString();
        if (info.length() > limitLength) {
            // Keeps the first limitLength characters, e.g. 50 chars with limit 20 gives 20; a
            // negative limit gives an empty string through Math.max.
            info = info.substring(0, Math.max(limitLength, 0));
        }
        return info;
    }
}
