package com.zalmevik.brsproxy;

import android.util.Log;

import com.zalmevik.brsproxyutils.Utils;

/**
 * Thin Java front for the brsproxy native library. All native entry points are static, so an
 * instance holds no state of its own.
 */
public class BRSProxy {

    private static final String TAG = "BRSProxy";

    /**
     * This runs once, when the class is first loaded. If the library is missing, that first use
     * fails with UnsatisfiedLinkError, even from the static report methods.
     */
    static
    {
        System.loadLibrary("brsproxy");
    }

    /**
     * 错误上报
     * @param errorLevel 错误级别
     * @param errorInfo 错误信息
     */
    public static void errReport(int errorLevel, String errorInfo) {
        Utils.getmInstance().errReport(errorLevel, errorInfo);
    }

    /**
     * 日志上报
     * @param logLevel 日志级别
     * @param logInfo 日志信息
     */
    public static void reportLog(int logLevel, String logInfo) {
        Utils.getmInstance().reportLog(logLevel, logInfo);
    }

    /**
     * 初始化
     * @param isInternet: 是否是外网
     * @param areaCode: 地区代码
     * @param areaAddr: 区域服务地址
     * @param addr: 分配服务器地址
     * @param localDNSServer: 本地DNS地址
     */
    public int init(boolean isInternet, String areaCode, String areaAddr, String addr,
                    String localDNSServer, boolean areaHTTPS, boolean roomHTTPS) {
        // The log labels differ from the parameter names: areaAddr is logged as areaServer and
        // addr as roomServer.
        Log.i(TAG, "init isInternet " + isInternet + " areaCode " + areaCode + " areaServer " + areaAddr
                + " roomServer " + addr + " localDNSServer " + localDNSServer + " areaUseHTTPS:" + areaHTTPS + " roomUseHTTPS:" + roomHTTPS);
        return brsInit(isInternet, areaCode, areaAddr, addr, localDNSServer, areaHTTPS, roomHTTPS);
    }

    /**
     * 网络状态改变
     */
    public int networkChange() {
        Log.i(TAG, "networkChange");
        return brsNetworkChange();
    }

    /**
     * 获取Token
     * @param reqId: 请求ID
     * @param appId: 小会的appId
     * @param appKey: 小会的key
     * @param userId:  用户ID
     * @param role: 角色
     * @param roomId: 会议房间id
     * @param lister: 回调函数
     */
    public int getRoomToken(String reqId, String appId, String appKey, String userId, String role,
                               String roomId, BRSLister lister) {
        // appKey is printed as *** so it never reaches the log. appId and roomId are logged as
        // serviceId and roomName.
        Log.i(TAG, "getRoomToken reqId " + reqId + " serviceId " + appId + " serviceKey ***"
                + " userId " + userId + " role " + role + " roomName " + roomId);
        // The return value comes straight from native code. The token details arrive through
        // lister.onGetRoomToken.
        return brsGetRoomToken(reqId, appId, appKey, userId, role, roomId, lister);
    }

    private static native int brsInit(boolean isInternet, String areaCode, String areaServer,
                                      String roomServer, String localDNSServer, boolean areaHTTPS, boolean roomHTTPS);

    private static native int brsNetworkChange();

    private static native int brsGetRoomToken(String reqId, String appId, String appKey, String userId,
                                              String role, String roomId, BRSLister lister);
}
