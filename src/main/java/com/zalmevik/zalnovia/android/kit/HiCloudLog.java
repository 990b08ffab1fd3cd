/*
 * Process-wide logger that also serves as a WebRTC Loggable. Each message passing the severity
 * filter goes to logcat, to the optional app callback, and to a two-file rotating log on disk once
 * setLogDirPath has chosen a file. The static v/d/i/w/e/f helpers create the singleton on demand
 * and feed onLogMessage, so anything logged before setLogDirPath reaches only logcat and the
 * callback. File writes, rotation and opening or closing the stream share the instance monitor,
 * and file errors are caught so they never reach callers.
 */
package com.zalmevik.zalnovia.android.kit;

import android.util.Log;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.webrtc.Loggable;
import org.webrtc.Logging;

public class HiCloudLog implements Loggable
{
    /**
     * Budget for both files together; each file is rotated once it passes half, 20,000,000 bytes.
     */
    private static final int MAX_LOG_SIZE = 40 * 1000 *1000;
    /**
     * Size is only checked on every 1000th write, so a file can grow past its half-budget by up to
     * 999 more lines.
     */
    private static final int MAX_CHECK_WRITE_NUM = 1000;
    private static HiCloudLog hiCloudLog = null;//单例模式
    /**
     * Opened lazily by the next write and closed by flush, rotation or setLogDirPath; null means
     * no stream is open.
     */
    BufferedOutputStream out = null;
    /**
     * Minimum severity onLogMessage lets through; the default LS_VERBOSE passes everything.
     */
    private Logging.Severity logSeverity = Logging.Severity.LS_VERBOSE;
    private HiCloudRTCBase.HiCloudRTCLogLevel logUserSeverity = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelError;
    private boolean consoleEnable = true;
    private boolean compressEnable = false;
    private HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback = null;
    private String logPath = null;//java层设置的文件路径路径名
    /**
     * File currently written, logPath plus ".0" or ".1"; while null, nothing goes to disk.
     */
    private String usedLogPath = null;
    private int writeNum = 0;

    private HiCloudLog() {
    }

    public static synchronized HiCloudLog sharedInstance()
    {
        if(hiCloudLog == null)
            hiCloudLog = new HiCloudLog();
        return hiCloudLog;
    }

    /**
     * The next static log call then builds a fresh instance with defaults: no log file, console
     * on, verbose filter and no callback.
     */
    public static void destroyInstance(){//释放单例
        if(hiCloudLog != null) {
            hiCloudLog.CloseLogFile();
            hiCloudLog.logPath = null;
            hiCloudLog.usedLogPath = null;
            hiCloudLog = null;
        }
    }

    /**
     * Closing flushes the buffered bytes; the next message normally reopens the same file in
     * append mode.
     */
    public static void flush(){//访问外部接口
        if(hiCloudLog != null)
            hiCloudLog.CloseLogFile();
    }

    public static void v(String tag, String msg){//访问外部接口------Log.v
        sharedInstance().onLogMessage(msg + "\n", Logging.Severity.LS_VERBOSE, tag);
    }

    /**
     * Debug and info share LS_INFO, so they are filtered together and reach the callback as Info.
     */
    public static void d(String tag, String msg){//访问外部接口------Log.d
        sharedInstance().onLogMessage(msg + "\n", Logging.Severity.LS_INFO, tag);
    }

    public static void i(String tag, String msg){//访问外部接口------Log.i
        sharedInstance().onLogMessage(msg + "\n", Logging.Severity.LS_INFO, tag);
    }

    public static void w(String tag, String msg){//访问外部接口------Log.w
        sharedInstance().onLogMessage(msg + "\n", Logging.Severity.LS_WARNING, tag);
    }

    public static void e(String tag, String msg){//访问外部接口------Log.e
        sharedInstance().onLogMessage(msg + "\n", Logging.Severity.LS_ERROR, tag);
    }

    /**
     * Recorded exactly like e, at LS_ERROR.
     */
    public static void f(String tag, String msg){//访问外部接口------Log.e
        sharedInstance().onLogMessage(msg + "\n", Logging.Severity.LS_ERROR, tag);
    }

    private void CloseLogFile() {
        synchronized(HiCloudLog.this){
            try {
                if(this.out != null)
                {
                    this.out.close();
                    this.out = null;
                }
            }
            catch (Exception e) {
            }
        }
    }

    public void setLogLevel(HiCloudRTCBase.HiCloudRTCLogLevel level){//访问外部接口
        logSeverity = levelTransform(level);
    }

    public void setConsoleEnabled(boolean enable)//访问外部接口------设置控制台是否打印
    {
        consoleEnable = enable;
    }

    public void setLogCompressEnabled(boolean compress)//访问外部接口------是否压缩
    {
        compressEnable = compress;
    }

    //设置java文件  返回值 bool值
    //java内部创建了两个日志文件logPath.0   logPath.1
    public boolean setLogDirPath(String path){//设置日志文件路径-------------
        // Kept for rotation, which builds both file names from it.
        logPath = path;
        synchronized (HiCloudLog.this){
            try {
                File f = null;
                if(out != null){
                    out.close();
                    out = null;
                }
                // Takes the first of .0 and .1 that is missing (created empty) or under 20,000,000
                // bytes. For example, with .0 at 25,000,000 bytes and .1 at 3,000,000, .1 is
                // chosen.
                for(int index = 0;index < 2;index ++){//选择使用logPath.0还是logPath.1
                    String usingPath0 = logPath + "." + String.valueOf(index);
                    f = new File(usingPath0);
                    if(!f.exists()){
                        f.createNewFile();//不存在就创建
                        usedLogPath = usingPath0;
                        return true;
                    }
                    if(f.length() < MAX_LOG_SIZE / 2){
                        usedLogPath = usingPath0;
                        return true;
                    }
                }
                // Both files are full, so .1 is deleted and recreated empty while .0 is kept.
                usedLogPath = logPath + "." + String.valueOf(1);//重新创建
                f = new File(usedLogPath);
                f.delete();
                f.createNewFile();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback log){//访问外部接口------设置日志回调指针
        callback = log;
    }

    /**
     * Debug and Info collapse to LS_INFO, and Error and Fatal to LS_ERROR, so severityTransform
     * cannot map back to Debug or Fatal.
     */
    private Logging.Severity levelTransform(HiCloudRTCBase.HiCloudRTCLogLevel level){//日志等级转化
        Logging.Severity filter = Logging.Severity.LS_ERROR;//默认
        switch (level){
            case HiCloudRTCLogLevelNone:
                filter = Logging.Severity.LS_NONE;break;
            case HiCloudRTCLogLevelVerbose:
                filter = Logging.Severity.LS_VERBOSE;break;
            case HiCloudRTCLogLevelDebug:
            case HiCloudRTCLogLevelInfo:
                filter = Logging.Severity.LS_INFO;break;
            case HiCloudRTCLogLevelWarn:
                filter = Logging.Severity.LS_WARNING;break;
            case HiCloudRTCLogLevelError:
            case HiCloudRTCLogLevelFatal:
                filter = Logging.Severity.LS_ERROR;break;
        }
        return filter;
    }

    private HiCloudRTCBase.HiCloudRTCLogLevel severityTransform(Logging.Severity level){//日志等级转化
        HiCloudRTCBase.HiCloudRTCLogLevel filter = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelError;
        switch (level){
            case LS_NONE:
                filter = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelNone;break;
            case LS_VERBOSE:
                filter = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelVerbose;break;
            case LS_INFO:
                filter = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelInfo;break;
            case LS_WARNING:
                filter = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelWarn;break;
            case LS_ERROR:
                filter = HiCloudRTCBase.HiCloudRTCLogLevel.HiCloudRTCLogLevelError;break;
        }
        return filter;
    }

    @Override
    public void onLogMessage(String msg, Logging.Severity sev, String tag)
    {
        // Relies on the Severity enum order LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE.
        // With the filter at LS_WARNING, an LS_INFO message compares above zero and is dropped,
        // while LS_ERROR passes.
        if(logSeverity.compareTo(sev) <= 0) {//logSeverity: LOG_VERBOSE   sev:LOG_INFO 等
            if (consoleEnable){//默认允许
                // Console output always uses Log.i, whatever the message's severity.
                Log.i(tag,msg);
            }
            if (usedLogPath != null){    //将交给Java层设置的日志写入  写入的路径为logPath+.%d
                try {
                    // The pattern has no year and starts and ends with a space, so a line reads "[
                    // MM-dd HH:mm:ss.SSS W]tag msg".
                    SimpleDateFormat format = new SimpleDateFormat(" MM-dd HH:mm:ss.SSS ");
                    long time = System.currentTimeMillis();
                    String timestamp = format.format(new Date(time));
                    String sevStr = "";
                    switch (sev){
                        case LS_ERROR:{
                            sevStr = "E";
                        }break;
                        case LS_INFO:{
                            sevStr = "I";
                        }break;
                        case LS_VERBOSE:{
                            sevStr = "V";
                        }break;
                        case LS_WARNING:{
                            sevStr = "W";
                        }break;
                        default:
                            break;
                    }
                    // The counter, rotation and stream change together under the instance lock, so
                    // lines from different threads are not interleaved and the stream is not
                    // opened twice.
                    synchronized(HiCloudLog.this){
                        Boolean override = true;
                        writeNum++;
                        // Every 1000th write closes the stream and rechecks the size. For example,
                        // at writeNum 3000 with .0 at 20,100,000 bytes, writing switches to .1.
                        if(writeNum % MAX_CHECK_WRITE_NUM == 0 ){
                            if(out != null) {
                                out.close();
                                out = null;
                            }
                            File f = new File(usedLogPath);
                            if(f.exists()){
                                if(f.length() > MAX_LOG_SIZE / 2){
                                    if(usedLogPath.equalsIgnoreCase(logPath + ".1")){
                                        usedLogPath = logPath + ".0";
                                    } else{
                                        usedLogPath = logPath + ".1";
                                    }
                                    // override is passed as the append flag: false truncates the
                                    // file being switched to, discarding its old contents, while
                                    // true appends.
                                    override = false;
                                }
                            }
                        }
                        if(usedLogPath != null){
                            if(out == null)
                                out = new BufferedOutputStream(new FileOutputStream(usedLogPath, override));
                            String line = "[" + timestamp + sevStr + "]" + tag + " " + msg;
                            out.write(line.getBytes());//将打印的日志写入logpath
                        }
                    }
                }
                catch (Exception e) {
                }
            }
                // Runs for every message passing the filter, whether or not a file is set or the
                // write succeeded, and outside the file lock.
                if (callback != null) {
                    callback.onLog(tag, severityTransform(sev), msg);//状态回调，将消息通知APP上层
                }
        }
    }

    /**
     * Copies target in 1024-byte chunks through a GZIP stream into target plus ".gz", leaving the
     * source file in place; I/O errors are ignored.
     */
    private static void doCompressFile(String target){
        FileInputStream in = null;
        GZIPOutputStream gzip = null;
        try {
            try {
                gzip = new GZIPOutputStream(new FileOutputStream(target + ".gz"));
            } catch (FileNotFoundException e) {
            }
            try {

                in = new FileInputStream(target);
            } catch (FileNotFoundException e) {
            }
            byte[] buffer = new byte[1024];
            while (true) {
                int r=in.read(buffer);
                if(r<=0) break;
                gzip.write(buffer, 0, r);
            }
            in.close();
            gzip.finish();
            gzip.close();
        } catch (IOException e) {
        }
    }
}
