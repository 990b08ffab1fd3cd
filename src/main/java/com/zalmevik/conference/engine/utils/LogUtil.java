/*
 * Logs through the library LogUtil: each level method joins its arguments into one line prefixed
 * with the process and thread ids. It writes that line at its level and also through f_d. The
 * message is built separately for each of the two calls.
 */
package com.zalmevik.conference.engine.utils;

/**
 * 日志打印，带pid和tid
 */
public class LogUtil {

    public static void d(String tag, Object... msg) {
        com.ju.lib.utils.log.LogUtil.d(tag, doWithMsg(msg));
        com.ju.lib.utils.log.LogUtil.f_d(tag, doWithMsg(msg));
    }

    public static void e(String tag, Object... msg) {
        com.ju.lib.utils.log.LogUtil.e(tag, doWithMsg(msg));
        com.ju.lib.utils.log.LogUtil.f_d(tag, doWithMsg(msg));
    }

    public static void w(String tag, Object... msg) {
        com.ju.lib.utils.log.LogUtil.w(tag, doWithMsg(msg));
        com.ju.lib.utils.log.LogUtil.f_d(tag, doWithMsg(msg));
    }

    public static void i(String tag, Object... msg) {
        com.ju.lib.utils.log.LogUtil.i(tag, doWithMsg(msg));
        com.ju.lib.utils.log.LogUtil.f_d(tag, doWithMsg(msg));
    }

    public static String getPidAndTidMsg(){
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        String strPid = String.valueOf(pid);
        String strTid = String.valueOf(tid);
        return StringUtils.jointString("PID:",strPid," TID:",strTid," msg:");
    }

    /**
     * Null arguments are skipped and the rest joined with no separator, so ("a", null, 3) gives
     * "a3", sent as "PID:123 TID:456 msg:a3" for pid 123 and tid 456.
     */
    private static String doWithMsg(Object... msg){
        StringBuffer msb = new StringBuffer();
        for (Object oj : msg){
            if(oj!=null){
                msb.append(oj.toString());
            }
        }
        return StringUtils.jointString(getPidAndTidMsg(), msb.toString());
    }
}
