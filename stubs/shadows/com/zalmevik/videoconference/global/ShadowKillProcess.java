/*
 * Stands in for the kill of android.os.Process.killProcess, which Robolectric only records: the
 * app's own process ends here as on a device, killed (status 137), so a run in which CrashHandler
 * ends the app after an uncaught exception fails instead of ending as a success; the app's last
 * error log (the crash) is printed first.
 */
package com.zalmevik.videoconference.global;

import android.os.Process;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

@Implements(Process.class)
public class ShadowKillProcess extends ShadowProcess {

    @Implementation
    protected static void killProcess(int pid) {
        if (pid != Process.myPid()) {
            ShadowProcess.killProcess(pid);
            return;
        }
        // Straight to the process's standard error: a test runner's own streams would be lost.
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logs.size() - 1; i >= 0; i--) {
            ShadowLog.LogItem item = logs.get(i);
            if (item.type == Log.ERROR) {
                err.println("E/" + item.tag + ": " + item.msg);
                if (item.throwable != null) {
                    item.throwable.printStackTrace(err);
                }
                break;
            }
        }
        err.println("Process.killProcess(" + pid + "): the app ended its own process, on thread "
                + Thread.currentThread().getName());
        Runtime.getRuntime().halt(137);
    }
}
