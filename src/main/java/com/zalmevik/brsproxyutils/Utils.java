package com.zalmevik.brsproxyutils;

import com.zalmevik.brsproxy.BRSLister;
import com.zalmevik.brsproxy.BRSProxy;

/**
 * SDK 日志上报
 */
public class Utils {

    private static final String TAG = "BRSProxy-Utils";

    /**
     * Single process-wide instance, created on the first getmInstance call.
     */
    private static volatile Utils mInstance;
    private BRSProxy mBRSProxy;

    /**
     * 单例获取日志供上报使用
     */
    public static Utils getmInstance() {
        if (mInstance == null) {
            synchronized (Utils.class) {
                if (mInstance == null) {
                    mInstance = new Utils();
                }
            }
        }
        return mInstance;
    }

    private Utils() {
        // Creating BRSProxy triggers its static library load. The first getmInstance call
        // therefore needs the brsproxy native library to be present.
        mBRSProxy = new BRSProxy();
    }

    /**
     * 初始化
     * @param isInternet: 是否是外网
     * @param areaCode: 地区码
     * @param areaServer: 区域服务地址
     * @param roomServer: 分配服务器地址
     * @param localDNSServer: 本地DNS地址
     */
    public int init(boolean isInternet, String areaCode, String areaServer, String roomServer,
                       String localDNSServer, boolean areaUseHTTPS, boolean roomUseHTTPS) {
        // init, networkChange and getRoomToken forward unchanged to the one shared BRSProxy and
        // return its native result.
        return mBRSProxy.init(isInternet, areaCode, areaServer, roomServer, localDNSServer,
                areaUseHTTPS, roomUseHTTPS);
    }

    /**
     * 网络状态改变
     */
    public int networkChange() {
        return mBRSProxy.networkChange();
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
        return mBRSProxy.getRoomToken(reqId, appId, appKey, userId, role, roomId, lister);
    }

    /**
     * 错误上报
     * @param errorLevel 错误级别
     * @param errorInfo 错误信息
     */
    public int errReport(int errorLevel, String errorInfo) {
        return 0;
    }

    /**
     * 日志上报
     * @param logLevel 日志级别
     * @param logInfo 日志信息
     */
    public int reportLog(int logLevel, String logInfo) {
        return 0;
    }
}
