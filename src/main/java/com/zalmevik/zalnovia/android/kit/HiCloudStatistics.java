/*
 * Gathers per-stream RTC send and receive reports that HiCloudRTCStatsReport objects push in, and
 * turns each pair of successive reports into loss, frame-rate, bitrate, RTT and CPU figures, which
 * it hands to a StatisticsHook. The main timer runs a cycle on each tick: move the current reports
 * into the "last" maps, ask the hook for fresh reports, then post StatisticsRunnable to a private
 * worker thread after a short delay. Reports that arrive during that delay fill the current maps,
 * and the runnable compares them with the last maps stream by stream. A second, independent timer
 * runs the same cycle for simple audio levels under its own lock. The report maps are shared
 * between the callback, timer and worker threads, and each group is guarded by either this or
 * simpleAudioStatsLock.
 */
package com.zalmevik.zalnovia.android.kit;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraCapturer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class HiCloudStatistics implements HiCloudRTCStatsReport.StatisticsReporter {
    private final String TAG = "HiCloudStatistics";
    /**
     * Upper bound on the delay passed to postRunnableDelayed after a statistics request; the delay
     * is otherwise a third of the interval, so an interval of 2000 gives 666, capped to 500, while
     * 900 gives 300.
     */
    private final int STATISTICS_REPORT_DELAY = 500;
    /**
     * Same cap for the simple audio cycle: an interval of 100 gives 33, capped to 10, while an
     * interval of 15 gives 5.
     */
    private final int SIMPLE_AUDIO_STATS_REPORT_DELAY = 10;
    /**
     * Static, so timer thread names keep counting up across instances and each started Timer gets
     * a distinct suffix.
     */
    private static int counter = 0;
    /**
     * The audio timer uses the same "StatTimer" prefix, but with this separate counter.
     */
    private static int audioLevelReportCounter = 0;
    private boolean timerStarted = false;
    private boolean getSimpleAudioStatsTimerStarted = false;
    private int statsReportInterval;
    private int simpleAudioStatsReportInterval = 0;
    private StatisticsRunnable statisticsRunnable = null;
    /**
     * The "last" maps hold the snapshot taken at the previous tick, and the "current" maps collect
     * reports arriving after it; every computed rate is a current-minus-last difference for keys
     * present in both.
     */
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsReceiveReport> lastReceiverReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsSendReport> lastSenderReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsReceiveReport > currentReceiverReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsSendReport > currentSenderReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudSimpleAudioStatsReceiveReport> lastSimpleAudioReceiverReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudSimpleAudioStatsSendReport> lastSimpleAudioSenderReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudSimpleAudioStatsReceiveReport> currentSimpleAudioReceiverReport =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudSimpleAudioStatsSendReport> currentSimpleAudioSenderReport =
            new ConcurrentHashMap<>();

    /**
     * Only memoryStatistics reads this.
     */
    private final ActivityManager activityManager;

    /**
     * getStatistics and getSimpleAudioStats are called on the timer thread to request new reports;
     * the two on* methods receive the shared statistics object on the worker thread.
     */
    public interface StatisticsHook {
        void getStatistics();
        void getSimpleAudioStats();
        void onStatistics(HiCloudRTCStats statistics);
        void onSimpleAudioStatsReport(HiCloudRTCStats statistics);
    }
    private final StatisticsHook statisticsHook;
    private Timer statsTimer;
    private TimerTask statisticsTask;
    private Timer simpleAudioStatsReportTimer;
    private TimerTask simpleAudioStatsReportTask;
    private SimpleAudioStatsReportRunnable simpleAudioStatsReportRunnable;
    /**
     * Both files stay open for the object's lifetime and are reread from the start on each tick;
     * either is null if opening failed, and CPU figures are then skipped.
     */
    private final RandomAccessFile procStatFile;
    private final RandomAccessFile appStatFile;
    /**
     * Boxed so that null means "no previous sample": the first CPU tick only records a baseline.
     */
    private Long lastCpuTime;
    private Long lastAppCpuTime;
    /**
     * One instance is cleared and refilled each cycle, so the hook always receives the same
     * object.
     */
    private final HiCloudRTCStats statistics = new HiCloudRTCStats();
    /**
     * One report object per (userId, hasVideo) stream, created on demand by prepareStatistics.
     */
    private final List<HiCloudRTCStatsReport> streamStatistics = new ArrayList<>();
    /**
     * Camera capture count seen at the previous send computation, used as the baseline for
     * captureFrameRate.
     */
    private long lastCapturedFrameCount = 0;
    private Object simpleAudioStatsLock = new Object();

    @NonNull
    private final HiCloudThreadHelper statisticsThread = new HiCloudThreadHelper("HiCloudStatistics");

    /**
     * If /proc/stat opens but the per-process file does not, procStatFile stays open but unused,
     * because CPUStatistics needs both files.
     */
    HiCloudStatistics(Context context, StatisticsHook hook) {
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        statisticsHook = hook;
        RandomAccessFile tempProcStatFile = null;
        RandomAccessFile tempAppStatFile;
        try {
            tempProcStatFile = new RandomAccessFile("/proc/stat", "r");
            tempAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
        } catch (FileNotFoundException e) {
            HiCloudLog.e(TAG, "Can not get process cpu info:"+e);
            tempAppStatFile = null;
        }
        procStatFile = tempProcStatFile;
        appStatFile = tempAppStatFile;
    }

    /**
     * A newer report for the same key replaces the older one; locking on this keeps the put from
     * interleaving with the rotation in saveLastReport and the pairing in receiveStatistics.
     */
    @Override
    public void onReceiveReport(StreamJointKey key, HiCloudStatisticsReceiveReport report) {
        synchronized (this) {
            currentReceiverReport.put(key, report);
        }
    }

    @Override
    public void onSendReport(StreamJointKey key, HiCloudStatisticsSendReport report) {
        synchronized (this) {
            currentSenderReport.put(key, report);
        }
    }


    /**
     * Audio-level reports use simpleAudioStatsLock instead of this, so the fast audio cycle does
     * not contend with the full statistics cycle.
     */
    @Override
    public void onSimpleAudioReceiveReport(StreamJointKey key, HiCloudSimpleAudioStatsReceiveReport report) {
        synchronized (simpleAudioStatsLock) {
            currentSimpleAudioReceiverReport.put(key, report);
        }
    }

    @Override
    public void onSimpleAudioSendReport(StreamJointKey key, HiCloudSimpleAudioStatsSendReport report) {
        synchronized (simpleAudioStatsLock) {
            currentSimpleAudioSenderReport.put(key, report);
        }
    }

    /**
     * The timers are stopped first so no new runnables are queued. The files are then closed in a
     * posted task, which runs after any runnable already queued on the worker thread. That thread
     * is quit last, from inside its own task.
     */
    public void dispose() {
        stopStatistics();
        stopSimpleAudioStatsReport();
        statisticsThread.postRunnable(
                () -> {
                     HiCloudLog.d(TAG, "HiCloudStatistics disposed");
                     try {
                         if (procStatFile != null) {
                             procStatFile.close();
                         }
                         if (appStatFile != null) {
                             appStatFile.close();
                         }
                     } catch (IOException e) {
                         HiCloudLog.e(TAG, "Can not close cpu info files:" + e);
                     }
                     statisticsThread.quitRunnableThread();
                     HiCloudLog.d(TAG, "HiCloudStatistics disposed done");
                 }
        );
    }

    /**
     * Removes at most one matching entry from each of the eight maps, since each loop breaks on
     * the first key for which isSameStream matches. Removing from a ConcurrentHashMap while
     * iterating over its entrySet does not throw. Everything runs under this, including the simple
     * audio maps.
     */
    public void removeLastStatistics(String userId, boolean hasVideo) {
        synchronized (this) {
            for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> report : lastReceiverReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    lastReceiverReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> report : currentReceiverReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    currentReceiverReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> report : lastSenderReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    lastSenderReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> report : currentSenderReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    currentSenderReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey,HiCloudSimpleAudioStatsReceiveReport> report : lastSimpleAudioReceiverReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    lastSimpleAudioReceiverReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey,HiCloudSimpleAudioStatsReceiveReport> report : currentSimpleAudioReceiverReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    currentSimpleAudioReceiverReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey,HiCloudSimpleAudioStatsSendReport> report : lastSimpleAudioSenderReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    lastSimpleAudioSenderReport.remove(key);
                    break;
                }
            }
            for (Map.Entry<StreamJointKey,HiCloudSimpleAudioStatsSendReport> report : currentSimpleAudioSenderReport.entrySet()) {
                StreamJointKey key = report.getKey();
                if (key.isSameStream(userId, hasVideo)) {
                    currentSimpleAudioSenderReport.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * Runs on statisticsThread: CPU first, then send and receive figures, then delivery of the
     * filled statistics object.
     */
    private class StatisticsRunnable implements Runnable {
        @Override
        public void run() {
            CPUStatistics();
            transmissionStatistics();
            statisticsHook.onStatistics(statistics);
        }
    }

    /**
     * The lock is held through the hook call, so saveSimpleAudioLastReport cannot clear the audio
     * lists or swap the maps while they are being built or delivered.
     */
    private class SimpleAudioStatsReportRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (simpleAudioStatsLock) {
                transmissionSimpleAudioStats();
                statisticsHook.onSimpleAudioStatsReport(statistics);
            }
        }
    }

    /**
     * Find-or-create by linear search: an existing report for the same user and media kind is
     * reused; otherwise a new one bound to this reporter is added to streamStatistics.
     */
    public HiCloudRTCStatsReport prepareStatistics(String userId, boolean hasVideo) {
        HiCloudRTCStatsReport statisticsReport = null;
        for (HiCloudRTCStatsReport statistics : streamStatistics) {
            if (statistics.isSameStream(userId, hasVideo)) {
                statisticsReport = statistics;
                break;
            }
        }
        if (statisticsReport == null) {
            StreamJointKey key = new StreamJointKey(userId, hasVideo);
            statisticsReport = new HiCloudRTCStatsReport(this, key);
            streamStatistics.add(statisticsReport);
        }
        return statisticsReport;
    }

    /**
     * Ignored while a timer is running or when the interval is not positive. The first tick fires
     * immediately (delay 0), and timerStarted becomes true only if schedule succeeds. A cancelled
     * Timer cannot be rescheduled, which is why each start creates a new one.
     */
    public void startStatistics(int statsReportInterval) {
        if (!timerStarted && statsReportInterval > 0) {
            this.statsReportInterval = statsReportInterval;
            HiCloudLog.d(TAG, "startStatistics");
            statsTimer = new Timer("StatTimer"+ counter++);
            statisticsRunnable = new StatisticsRunnable();
            statisticsTask = new TimerTask() {
                @Override
                public void run() {
                    HiCloudLog.d(TAG, "statistics start");
                    if (statisticsHook != null) {
                        // The rotation must come before the request, so reports answering this
                        // request land in the now-empty current maps rather than being moved into
                        // last.
                        saveLastReport();
                        statisticsHook.getStatistics();
                        // The computation waits a fraction of the interval, at most
                        // STATISTICS_REPORT_DELAY, so it runs before the next tick rotates the
                        // maps again.
                        int delay = HiCloudStatistics.this.statsReportInterval / 3;
                        if (delay > STATISTICS_REPORT_DELAY) {
                            delay = STATISTICS_REPORT_DELAY;
                        }
                        statisticsThread.postRunnableDelayed(statisticsRunnable, delay);
                    }
                    HiCloudLog.d(TAG, "statistics done");
                }
            };
            try {
                statsTimer.schedule(statisticsTask, 0, statsReportInterval);
                timerStarted = true;
            } catch (Exception e) {
                HiCloudLog.e(TAG, "Can not schedule statistics timer:"+e);
            }
            HiCloudLog.d(TAG, "startStatistics done");
        }
    }

    /**
     * Mirrors startStatistics for audio levels, with its own started flag, timer and runnable; an
     * interval of zero or less, or a second call while running, does nothing.
     */
    public void startGetSimpleAudioStats(int simpleAudioStatsReportInterval) {
        if (!getSimpleAudioStatsTimerStarted && simpleAudioStatsReportInterval > 0 ) {
            this.simpleAudioStatsReportInterval = simpleAudioStatsReportInterval;
            simpleAudioStatsReportTimer = new Timer("StatTimer"+ audioLevelReportCounter++);
            simpleAudioStatsReportRunnable = new SimpleAudioStatsReportRunnable();
            simpleAudioStatsReportTask = new TimerTask() {
                @Override
                public void run() {
                    if (statisticsHook != null) {
                        saveSimpleAudioLastReport();
                        statisticsHook.getSimpleAudioStats();
                        int delay = HiCloudStatistics.this.simpleAudioStatsReportInterval /3;
                        if (delay > SIMPLE_AUDIO_STATS_REPORT_DELAY) {
                            delay = SIMPLE_AUDIO_STATS_REPORT_DELAY;
                        }
                        statisticsThread.postRunnableDelayed(simpleAudioStatsReportRunnable,delay);
                    }
                }
            };
            try {
                simpleAudioStatsReportTimer.schedule(simpleAudioStatsReportTask,0, simpleAudioStatsReportInterval);
                getSimpleAudioStatsTimerStarted = true;
            } catch (Exception e) {
                HiCloudLog.e(TAG, "Can not schedule audioLevel report timer:"+e);
            }
        }
    }

    /**
     * Removing the pending runnable keeps a computation queued before the stop from firing
     * afterwards; the task and timer are then cancelled and the references cleared so a later
     * start builds fresh ones.
     */
    public void stopSimpleAudioStatsReport() {
        HiCloudLog.d(TAG, "stopAudioLevelReport:" + getSimpleAudioStatsTimerStarted);
        if (getSimpleAudioStatsTimerStarted) {
            statisticsThread.removeCallback(simpleAudioStatsReportRunnable);
            simpleAudioStatsReportRunnable = null;
            simpleAudioStatsReportTask.cancel();
            simpleAudioStatsReportTask = null;
            simpleAudioStatsReportTimer.cancel();
            simpleAudioStatsReportTimer = null;
            getSimpleAudioStatsTimerStarted = false;
        }
        HiCloudLog.d(TAG, "stopAudioLevelReport done");
    }

    /**
     * Same teardown order as the audio variant. Calling it again when nothing is running only
     * logs.
     */
    public void stopStatistics() {
        HiCloudLog.d(TAG, "stopStatistics:" + timerStarted);
        if (timerStarted) {
            statisticsThread.removeCallback(statisticsRunnable);
            statisticsRunnable = null;
            statisticsTask.cancel();
            statisticsTask = null;
            statsTimer.cancel();
            statsTimer = null;
            timerStarted = false;
        }
        HiCloudLog.d(TAG, "stopStatistics done");
    }

    /**
     * Moves current audio reports into last, empties current, and clears the audio lists in
     * statistics; holding the lock keeps a callback put from falling between the copy and the
     * clear and being lost.
     */
    private void saveSimpleAudioLastReport() {
        synchronized (simpleAudioStatsLock) {
            lastSimpleAudioReceiverReport.clear();
            lastSimpleAudioReceiverReport.putAll(currentSimpleAudioReceiverReport);
            currentSimpleAudioReceiverReport.clear();

            lastSimpleAudioSenderReport.clear();
            lastSimpleAudioSenderReport.putAll(currentSimpleAudioSenderReport);
            currentSimpleAudioSenderReport.clear();
            statistics.simpleAudioStatsClear();
        }
    }

    /**
     * Rotates both send and receive maps and resets statistics atomically under this, so a
     * callback cannot land in a map between putAll and clear.
     */
    private void saveLastReport() {
        synchronized (this) {
            lastReceiverReport.clear();
            lastReceiverReport.putAll(currentReceiverReport);
            currentReceiverReport.clear();

            lastSenderReport.clear();
            lastSenderReport.putAll(currentSenderReport);
            currentSenderReport.clear();
            statistics.clear();
        }
    }

    /**
     * getTotalPss returns kilobytes, so dividing by 1024 gives megabytes, e.g. 204800 KB gives
     * 200.0; an empty result array gives 0.0.
     */
    private double memoryStatistics() {
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int []{android.os.Process.myPid()});
        double memoryNumber = 0.0;
        if (memInfo.length > 0) {
            double totalPSS = memInfo[0].getTotalPss();
            memoryNumber = totalPSS / 1024.0;
        }
        return memoryNumber;
    }

    /**
     * Reads the aggregate "cpu" line of /proc/stat and this process's stat line. The double space
     * after "cpu" makes split(" ") yield an empty element at index 1, so indices 2 to 8 are user,
     * nice, system, idle, iowait, irq and softirq. In the process line, indices 13 and 14 are
     * utime and stime.
     */
    private void CPUStatistics() {
        if (procStatFile != null && appStatFile != null) {
            try {
                // readLine advances the file pointer, so each tick must seek back to the start to
                // read the current values.
                procStatFile.seek(0L);
                appStatFile.seek(0L);

                String procStatString = procStatFile.readLine();
                String appStatString = appStatFile.readLine();

                String[] procStats = procStatString.split(" ");
                String[] appStats = appStatString.split(" ");

                long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3]) + Long.parseLong(procStats[4]) +
                        Long.parseLong(procStats[5]) + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7]) +
                        Long.parseLong(procStats[8]);
                long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

                if (lastAppCpuTime != null) {
                    // Tick difference times 100, divided by the report interval: 50 ticks over a
                    // 1000 interval gives 5.
                    statistics.appCpu = (int)((appTime - lastAppCpuTime) * 100 / statsReportInterval);
                }
                if (lastCpuTime != null) {
                    statistics.systemCpu = (int)((cpuTime - lastCpuTime) * 100 / statsReportInterval);
                }
                lastCpuTime = cpuTime;
                lastAppCpuTime = appTime;
            } catch (IOException e) {
                HiCloudLog.e(TAG, "Can not seek cpu data:"+e);
            }
        }
    }

    private void transmissionSimpleAudioStats() {
        receiverSimpleAudioStats();
        senderSimpleAudioStats();
    }

    /**
     * For each current audio entry, every last entry with the same stream adds one record carrying
     * the current audioLevel. A stream with no report in the previous cycle is skipped. The caller
     * holds simpleAudioStatsLock.
     */
    private void receiverSimpleAudioStats() {
        for (Map.Entry<StreamJointKey, HiCloudSimpleAudioStatsReceiveReport> currentReceiver :
                currentSimpleAudioReceiverReport.entrySet()) {
            for (Map.Entry<StreamJointKey, HiCloudSimpleAudioStatsReceiveReport> lastReceiver :
                    lastSimpleAudioReceiverReport.entrySet()) {
                StreamJointKey key = currentReceiver.getKey();
                if (key.isSameStream(lastReceiver.getKey())) {
                    HiCloudSimpleAudioStatsReceiveReport audioReport = currentReceiver.getValue();
                    HiCloudRTCStats.HiCloudSimpleAudioStatistics simpleAudioStatistics = statistics.createSimpleAudioStatistics();
                    simpleAudioStatistics.userId = key.userId;
                    simpleAudioStatistics.audioLevel = audioReport.audioLevel;

                    statistics.remoteSimpleAudioStatistics.add(simpleAudioStatistics);
                }
            }
        }
    }

    /**
     * Same pairing for local audio; results go to localSimpleAudioStatistics.
     */
    private void senderSimpleAudioStats() {
        for (Map.Entry<StreamJointKey, HiCloudSimpleAudioStatsSendReport> currentSender :
                currentSimpleAudioSenderReport.entrySet()) {
            for (Map.Entry<StreamJointKey, HiCloudSimpleAudioStatsSendReport> lastSender :
                    lastSimpleAudioSenderReport.entrySet()) {
                StreamJointKey key = currentSender.getKey();
                if (key.isSameStream(lastSender.getKey())) {
                    HiCloudSimpleAudioStatsSendReport audioReport = currentSender.getValue();
                    HiCloudRTCStats.HiCloudSimpleAudioStatistics simpleAudioStatistics = statistics.createSimpleAudioStatistics();
                    simpleAudioStatistics.userId = key.userId;
                    simpleAudioStatistics.audioLevel = audioReport.audioLevel;
                    statistics.localSimpleAudioStatistics.add(simpleAudioStatistics);
                }
            }
        }
    }

    /**
     * Send figures are computed before receive figures, each in its own pass under this.
     */
    private void transmissionStatistics() {
        sendStatistics();
        receiveStatistics();
    }

    /**
     * Pairs each current receive report with the previous one for the same stream, fills one
     * remote entry per pair, then derives the aggregate downLoss and receivedRate.
     */
    private void receiveStatistics() {
        long totalBytes = 0;
        long totalLostPackets = 0;
        long totalPackets = 0;

        synchronized (this) {
            for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> currentReceiver : currentReceiverReport.entrySet()) {
                for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> lastReceiver : lastReceiverReport.entrySet()) {
                    StreamJointKey key = currentReceiver.getKey();
                    if (key.isSameStream(lastReceiver.getKey())) {
                        HiCloudStatisticsReceiveReport last = lastReceiver.getValue();
                        HiCloudStatisticsReceiveReport current = currentReceiver.getValue();

                        // The cast applies to the timestamp difference, and integer division by
                        // 1000 follows, so a difference under 1000 yields 0. That return leaves
                        // the whole method, skipping the remaining streams and the aggregate
                        // downLoss and receivedRate for this cycle.
                        long deltaMs = (long) (current.timeStamp - last.timeStamp) / 1000;
                        if (deltaMs == 0) {
                            // Time interval is invalid, give up this round
                            return;
                        }
                        HiCloudRTCStats.HiCloudRTCRemoteStatistics downStatistics = statistics.createRemoteStatistics();
                        downStatistics.userId = key.userId;
                        downStatistics.streamType = key.type;
                        if (current.audioPacketsReceive != 0 || current.videoPacketsReceive != 0) {
                            // Loss in units of 1/10000 from cumulative counters: 5 lost with 995
                            // received gives 10000 * 5 / 1000 = 50. The guard skips the division
                            // when no packets were received, which leaves downLoss unset.
                            downStatistics.downLoss = (int) (10000 * (current.audioPacketsLost + current.videoPacketsLost) /
                                    (current.audioPacketsLost + current.audioPacketsReceive + current.videoPacketsLost +
                                            current.videoPacketsReceive));
                        }
                        downStatistics.width = (int) current.width;
                        downStatistics.height = (int) current.height;
                        // Per-second rates: frames going from 300 to 330 over deltaMs 1000 give
                        // 30, and 125000 new video bytes give 125000 * 8 * 1000 / 1000 = 1000000
                        // bits.
                        downStatistics.frameRate = (int) ((current.framesReceived - last.framesReceived) * 1000 / deltaMs);
                        downStatistics.videoBitrate = (int) ((current.videoBytesReceive - last.videoBytesReceive) * 8 * 1000 / deltaMs);

                        downStatistics.audioSampleRate = (int) current.audioSampleRate;
                        downStatistics.audioBitrate = (int) ((current.audioBytesReceive - last.audioBytesReceive) * 8 * 1000 / deltaMs);
                        statistics.remoteStatistics.add(downStatistics);
                        // Lost and received totals sum the cumulative counters, while the byte
                        // total sums only the differences since the last report.
                        totalLostPackets += (current.audioPacketsLost + current.videoPacketsLost);
                        totalPackets += (current.audioPacketsReceive + current.videoPacketsReceive);
                        totalBytes += ((current.videoBytesReceive - last.videoBytesReceive) +
                                (current.audioBytesReceive - last.audioBytesReceive));
                        HiCloudLog.d(TAG, downStatistics.userId + ":downLoss:" + downStatistics.downLoss +
                                ",video frameRate:" + downStatistics.frameRate +
                                ",videoBitrate:" + downStatistics.videoBitrate +
                                ",audioBitrate:" + downStatistics.audioBitrate +
                                ",statistics time:" + deltaMs);
                    }
                }
            }
        }
        HiCloudLog.d(TAG, "lostPacketsReceived:" + totalLostPackets + ",totalPacketsReceived:" + totalPackets);
        // Aggregate loss over all paired streams in 1/10000 units, skipped when both totals are
        // zero.
        if (totalPackets + totalLostPackets != 0) {
            statistics.downLoss = (int) (10000 * totalLostPackets / (totalPackets + totalLostPackets));
        }
        // This interval-based value is only logged; it is overwritten just below by the sum of the
        // per-stream bitrates.
        statistics.receivedRate = (int) ((totalBytes * 8 * 1000) / statsReportInterval);
        HiCloudLog.d(TAG, "receivedRate:" + statistics.receivedRate);

        int totalRate = 0;
        for (HiCloudRTCStats.HiCloudRTCRemoteStatistics report : statistics.remoteStatistics) {
            totalRate += (report.videoBitrate + report.audioBitrate);
        }
        statistics.receivedRate = totalRate;
        HiCloudLog.d(TAG, "total downLoss:" + statistics.downLoss + ",receivedRate:" + statistics.receivedRate);
    }

    /**
     * Mirrors receiveStatistics for outgoing streams, adding the camera capture frame rate and a
     * round-trip time.
     */
    private void sendStatistics() {
        long totalLostPackets = 0;
        long totalPackets = 0;
        long totalBytes = 0;
        int rtt = 0;
        // The baseline is read once before the loop, so every matched stream measures capture
        // frames against the same previous count.
        long capturedFrameBaseline = lastCapturedFrameCount;

        synchronized (this) {
            for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> currentSender : currentSenderReport.entrySet()) {
                for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> lastSender : lastSenderReport.entrySet()) {
                    StreamJointKey key = currentSender.getKey();
                    if (key.isSameStream(lastSender.getKey())) {
                        HiCloudStatisticsSendReport last = lastSender.getValue();
                        HiCloudStatisticsSendReport current = currentSender.getValue();

                        // As on the receive side, a timestamp difference under 1000 truncates to 0
                        // and aborts the whole computation, including upLoss, sentRate and rtt.
                        long deltaMs = (long) (current.timeStamp - last.timeStamp) / 1000;
                        if (deltaMs == 0) {
                            // Time interval is invalid, give up this round
                            return;
                        }
                        HiCloudRTCStats.HiCloudRTCLocalStatistics upStatistics = statistics.createLocalStatistics();
                        upStatistics.streamType = key.type;
                        if (current.audioPacketsSent != 0 || current.videoPacketsSent != 0) {
                        }
                        upStatistics.width = (int) current.width;
                        upStatistics.height = (int) current.height;
                        upStatistics.frameRate = (int) ((current.framesSent - last.framesSent) * 1000 / deltaMs);
                        upStatistics.videoBitrate = (int) ((current.videoBytesSent - last.videoBytesSent) * 8 * 1000 / deltaMs);
                        upStatistics.audioSampleRate = (int) current.audioSampleRate;
                        upStatistics.audioBitrate = (int) ((current.audioBytesSent - last.audioBytesSent) * 8 * 1000 / deltaMs);
                        long captureFrameCount = CameraCapturer.captureFrameCount;
                        // If the capture counter fell below the baseline, the baseline is moved to
                        // the current count, so the rate comes out 0 rather than negative; e.g.
                        // baseline 500, count 20 gives 0.
                        if (captureFrameCount - capturedFrameBaseline < 0) {
                            capturedFrameBaseline = captureFrameCount;
                        }
                        upStatistics.captureFrameRate = (int) ((captureFrameCount - capturedFrameBaseline) * 1000 / deltaMs);
                        lastCapturedFrameCount = captureFrameCount;

                        statistics.localStatistics.add(upStatistics);
                        totalLostPackets += (current.audioPacketsLost + current.videoPacketsLost);
                        totalPackets += (current.audioPacketsSent + current.videoPacketsSent);
                        totalBytes += ((current.videoBytesSent - last.videoBytesSent) +
                                (current.audioBytesSent - last.audioBytesSent));
                        // Video RTT is preferred, and audio RTT is used only when no nonzero RTT
                        // has been taken yet. Either is scaled by 1000, and a later stream with a
                        // nonzero video RTT overwrites an earlier one.
                        if (current.videoRtt != 0) {
                            rtt = (int) (current.videoRtt * 1000);
                        }
                        if (rtt == 0 && current.audioRtt != 0) {
                            rtt = (int) (current.audioRtt * 1000);
                        }
                        HiCloudLog.d(TAG, "local:" + key.type +
                                ",video capture frameRate:" + upStatistics.captureFrameRate +
                                ",frameRate:" + upStatistics.frameRate +
                                ",videoBitrate:" + upStatistics.videoBitrate +
                                ",audioBitrate:" + upStatistics.audioBitrate +
                                ",statistics time:" + deltaMs);
                    }
                }
            }
        }
        // Aggregate upload loss in 1/10000 units: 3 lost out of 997 sent gives 30; it is left
        // unset when both totals are zero.
        if (totalPackets + totalLostPackets != 0) {
            statistics.upLoss = (int) (10000 * totalLostPackets / (totalPackets + totalLostPackets));
        }
        statistics.sentRate = (int) ((totalBytes * 8 * 1000) / statsReportInterval);
        HiCloudLog.d(TAG, "sentRate:" + statistics.sentRate);

        // The reported sentRate is the sum of the per-stream video and audio bitrates; it replaces
        // the interval-based value logged above.
        int totalRate = 0;
        for (HiCloudRTCStats.HiCloudRTCLocalStatistics report : statistics.localStatistics) {
            totalRate += (report.videoBitrate + report.audioBitrate);
        }
        statistics.sentRate = totalRate;
        statistics.rtt = rtt;
        HiCloudLog.d(TAG, "total upLoss:" + statistics.upLoss + ",sentRate:" + statistics.sentRate + ",rtt:" + statistics.rtt);
    }
}
