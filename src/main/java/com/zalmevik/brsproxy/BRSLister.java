package com.zalmevik.brsproxy;

/**
 * The BRS_ERROR_CODE_* constants are the codes for errorCode in onGetRoomToken. Note that role
 * arrives here as an int, while getRoomToken sends it as a String.
 */
public interface BRSLister {
    // 成功
    int BRS_ERROR_CODE_SUCCESS = 0;
    // 未知错误
    int BRS_ERROR_CODE_UNKNOWN = 1;
    // 获取外网IP失败
    int BRS_ERROR_CODE_GET_PUBLIC_IP_FAILED = 2;
    // 获取外网IP请求过于频繁
    int BRS_ERROR_CODE_GET_PUBLIC_IP_TOO_FREQUENT = 3;
    // 获取区域码失败
    int BRS_ERROR_CODE_GET_AREA_CODE_FAILED = 4;
    // 获取Token失败
    int BRS_ERROR_CODE_GET_TOKEN_FAILED = 5;
    /**
     * 获取会议Token回调
     * @param reqId: 请求ID
     * @param errorCode: 错误码
     * @param userId: userId
     * @param roomId: roomId
     * @param role: role
     * @param isHost: 是否是主持人
     * @param token: token
     * @param roomToken: roomtoken
     * @param domain: 域名信息
     */
    void onGetRoomToken(String reqId, int errorCode, String userId, String roomId,
                        int role, boolean isHost, String token, String roomToken, String domain);
}
