package com.zalnovia.account;

/**
 * SDK entry point. Most asynchronous calls return a long request id to pass to cancel. With
 * HiMtgAccountManage, 0, false or null comes back while the native handle is not registered, and
 * getSessionState returns -1.
 */
public abstract class IHiMtgAccount {
    /**
     * Shared instance, set only through getMtgAccountInstance and cleared by
     * releaseMtgAccountInstance.
     */
    static IHiMtgAccount instance;

    /**
     * 在不需要使用时必须调用releaseMtgAccountInstance接口释放
     *
     * @return IHiMtgAccount
     */
    public static IHiMtgAccount getMtgAccountInstance() {
        // Created lazily. Constructing HiMtgAccountManage loads the native libraries and creates
        // the native object.
        if (instance == null) {
            instance = new HiMtgAccountManage();
        }

        // The same instance is returned on every call until it is released.
        return instance;
    }

    /**
     * 释放HiMtgAccount实例，释放后SDK不可用
     */
    public static void releaseMtgAccountInstance() {
        // Calling this when nothing was created, or calling it twice, does nothing.
        if (instance != null) {
            ((HiMtgAccountManage)instance).destroy();
            // After this, the next getMtgAccountInstance builds a new HiMtgAccountManage and a new
            // native object instead of reusing the destroyed one.
            instance = null;
        }
    }

    /**
     * 设置日志回调
     *
     * @param cb  见IHiMtgAccountCallback.AccLogWriter
     * @return    是否设置成功
     */
    public abstract boolean setLogWriter(IHiMtgAccountCallback.AccLogWriter cb);

    /**
     * Returns false while the native handle is not registered.
     */
    public abstract boolean init(int platform, int region, String hi_AccAppId, String hi_AccAppKey, String appId, String appKey, String city);

    /**
     * 登陆
     *
     * @param account     账号
     * @param pswd        密码
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long signIn(String account, String pswd, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * @param type        @AuthCodeType
     * @param acc         账号
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long acquireAuthCode(int type, String acc, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 注册
     *
     * @param acc         账号,手机号或邮箱
     * @param pswd        密码
     * @param authCode    验证码
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long register(String acc, String pswd, String authCode, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 获取登录链接
     *
     * @param nonce   随机字符串
     * @return        登录链接
     */
    public abstract String buildLongSigninUrl(String nonce);

    /**
     * 通过短链获取二维码
     *
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @param nonce       随机字符串
     * @return            返回值cancel取消Request
     */
    public abstract long buildShortSigninUrl(IHiMtgAccountCallback.AccAsynResult asynResult, String nonce);

    /**
     * 轮询用户是否登录成功
     *
     * @param shortUrl    由buildShortSigninUrl接口得到的短URL
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @param maxTimes    询问次数
     * @return            返回值cancel取消Request
     */
    public abstract long enterPollQrCode(String shortUrl, IHiMtgAccountCallback.AccAsynResult asynResult, int maxTimes);

    /**
     * 停止轮询二维码登录状态
     */
    public abstract boolean leavePollQrCode();

    /**
     * 配合getSessionToken接口使用，用于另外APP获取短Token使用
     *
     * @param callback    token
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long signInWithToken(String callback, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 匿名登录
     *
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long signInWithAnonymous(IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * token失效后接口回调
     *
     * @param asynResult  IHiMtgAccountCallback.AccAsynResult
     * @param isRefresh   true 需要刷新 false 不需要刷新
     */
    public abstract boolean setRefreshTokenEvent(IHiMtgAccountCallback.AccAsynResult asynResult, boolean isRefresh);

    /**
     * 获取token
     *
     * @param deferredTime 过期定时器，单位为秒
     * @param isRefresh    是否强制刷新
     */
    public abstract String getSessionToken(int deferredTime, boolean isRefresh);

    /**
     * 获取Session状态
     *
     * @param isSync
     * @return 0:HI_ACC_USER_NOT_SIGNED_IN 未登录
     * @return 1:HI_ACC_USER_SIGNED_IN 已登录
     * @return 2:HI_ACC_USER_SIGNING_IN 正在登录
     * @return 3:HI_ACC_USER_SIGNING_OUT 正在登出
     */
    public abstract int getSessionState(boolean isSync);

    /**
     * 退出登陆
     *
     * @param isCancel    退出或取消退出
     */
    public abstract boolean exit(boolean isCancel);

    /**
     * 获取用户数据
     *
     * @return            见IHiMtgAccountCallback.AccAsynResult
     */
    public abstract long getUserInfo(IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * Asynchronous: the result comes through asynResult, and the returned id can be passed to
     * cancel.
     */
    public abstract long modifyUserInfo(String name, String desc, String sex, String path, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * The first argument reaches the native side as accPswd.
     */
    public abstract long modifyPhoneNumberByAuthCode(String resource, String authCode, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 根据验证码修改密码
     *
     * @param loginName   登陆账号
     * @param authCode    验证码
     * @param newPswd     新密码
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long modifyPswdByAuthCode(String loginName, String authCode, String newPswd, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 修改密码
     *
     * @param originPswd  原密码
     * @param newPswd     新密码
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long modifyPswd(String originPswd, String newPswd, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 获取用户头像列表
     *
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long getSysPortraits(IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 取消异步请求
     *
     * @param requestId   请求id
     */
    public abstract boolean cancel(long requestId);

    /**
     * 检查版本
     *
     * @return            返回值cancel取消Request
     */
    public abstract long checkUpgradeVersion(int upgradeType, String currVersion, String platform, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 下载升级压缩包文件
     */
    public abstract boolean downLoadUpgradeFile(String url, IHiMtgAccountCallback.AccUpgrade upgrade, int downLoadType);

    /**
     * 报告升级事件
     *
     * @param upgradeType @ReportUpgradeType UpgradeAll
     * @param reportCode  @ReportUpgradeEventCode
     * @param state       @ReportInstallSubCode
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long reportUpgradeEvents(int upgradeType, String currVersion, String reportCode, String state, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 登录名是否存在
     *
     * @param loginName   登录名
     * @param asynResult  结果回调见IHiMtgAccountCallback.AccAsynResult
     * @return            返回值cancel取消Request
     */
    public abstract long verifyLoginName(String loginName, IHiMtgAccountCallback.AccAsynResult asynResult);

    /**
     * 软登录，token有效就用token登录成功，否则就用pswd登录
     */
    public abstract boolean signinWithDatas(String datas);
}
