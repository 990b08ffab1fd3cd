/*
 * Defines the two code sets that the engine's event handler receives: HiCloudRTCErrorCode values
 * arrive through onError and HiCloudRTCWarningCode values through onWarning, each paired with a
 * message string. Neither enum assigns explicit numbers, so each constant is identified by its
 * name and its position in the declaration. Moving, inserting or removing a constant shifts the
 * ordinal of every constant after it. Renaming one changes what name() returns and what valueOf
 * accepts.
 */
package com.zalmevik.zalnovia.android.kit.engine;

/**
 * Serves only as a holder for the two nested enums and declares no state or methods of its own.
 */
public class HiCloudRTCCode {

    /**
     * Failure codes, grouped roughly as server and signature checks, room requests, camera,
     * microphone and speaker faults, encoding and format limits, live stream playback, and further
     * room request timeouts. ERR_NULL comes first, so it is ordinal 0, and its own comment marks
     * it as the empty, undefined code rather than a real failure. Room request timeouts appear in
     * two places: quit and connect sit near the room token entries, while enter, video data,
     * ability change, status report, close video and receive settings come at the end. Code that
     * handles every room timeout has to cover both groups.
     */
    public enum HiCloudRTCErrorCode {
        /**空，未定义错误码.*/
        ERR_NULL,
        /**不支持的参数.*/
        ERR_UNSUPPORTED_PARAM,
        /**服务器未找到 appId.*/
        ERR_SERVER_APPID_NOT_FOUND,
        /**服务端签名校验未通过.*/
        ERR_SERVER_SIG_INVALID,
        /**权限被安全策略限制.*/
        ERR_SERVER_LIMITED_BY_SECURITY,
        /**登录状态无效.*/
        ERR_SERVER_INVALID_LOGIN_STATUS,
        /**票据校验失败.*/
        ERR_SERVER_TICKET_VERIFICATION_FAILED,
        /**票据过期.*/
        ERR_SERVER_TICKET_EXPIRED,
        /**帐户在黑名单中.*/
        ERR_SERVER_ACCOUNT_IN_BLACKLIST,
        /**帐户超出购买额度.*/
        ERR_SERVER_ACCOUNT_EXCEED_PURCHASES,
        /**签名错误.*/
        ERR_SERVER_SIGN_ERROR,
        /**签名超时.*/
        ERR_SERVER_SIGN_TIMEOUT,
        /**请求令牌参数无效.*/
        ERR_ROOM_REQUEST_TOKEN_INVALID_PARAMETER,
        /**进房参数为空.*/
        ERR_ENTER_ROOM_PARAM_NULL,
        /**应用 ID 无效.*/
        ERR_SDK_APPID_INVALID,
        /**用户签名无效.*/
        ERR_USER_SIG_INVALID,
        /**服务器系统错误.*/
        ERR_SERVER_CENTER_SYSTEM_ERROR,
        /**房间 ID 无效.*/
        ERR_SERVER_CENTER_ROOM_ID_INVALID,
        /**用户 ID 无效.*/
        ERR_SERVER_CENTER_USER_ID_INVALID,
        /**创建房间失败.*/
        ERR_SERVER_CENTER_CREATE_ROOM_FAILED,
        /**房间不存在.*/
        ERR_SERVER_CENTER_ROOM_NOT_EXIST,
        /**用户加入房间失败.*/
        ERR_SERVER_CENTER_ADD_USER_FAILED,
        /**未能在房间中找到此用户.*/
        ERR_SERVER_CENTER_FIND_USER_FAILED,
        /**此用户无权创建房间.*/
        ERR_SERVER_CENTER_NO_PRIVILEGE_CREATE_ROOM,
        /**此用户无权进入房间.*/
        ERR_SERVER_CENTER_NO_PRIVILEGE_ENTER_ROOM,
        /**此用户无权推送视频流.*/
        ERR_SERVER_CENTER_NO_PRIVILEGE_PUSH_VIDEO,
        /**路由表错误.*/
        ERR_SERVER_CENTER_ROUTE_TABLE_ERROR,
        /**此用户无权推送子流.*/
        ERR_SERVER_CENTER_NO_PRIVILEGE_PUSH_SUB_VIDEO,
        /**其他用户正在推送子流.*/
        ERR_SERVER_CENTER_ANOTHER_USER_PUSH_SUB_VIDEO,
        /**未推送子流.*/
        ERR_SERVER_CENTER_NOT_PUSH_SUB_VIDEO,
        /**用户已被删除.*/
        ERR_SERVER_CENTER_USER_WAS_DELETED,
        /**此用户无权请求视频数据.*/
        ERR_SERVER_CENTER_NO_PRIVILEGE_REQUEST_VIDEO,
        /**退出房间请求超时.*/
        ERR_ROOM_REQUEST_QUIT_ROOM_TIMEOUT,
        /**连接房间超时.*/
        ERR_ROOM_REQUEST_CONN_ROOM_TIMEOUT,
        /**连接房间参数无效.*/
        ERR_ROOM_REQUEST_CONN_ROOM_INVALID_PARAM,
        /**房间请求令牌错误.*/
        ERR_ROOM_REQUEST_TOKEN_ERROR,
        /**重新进入房间过晚.*/
        ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR,
        /**检查摄像机功能错误.*/
        /**相机启动失败.*/
        ERR_CAMERA_START_FAIL,
        /**相机未授权.*/
        ERR_CAMERA_NOT_AUTHORIZED,
        /**相机参数设置失败.*/
        ERR_CAMERA_SET_PARAM_FAIL,
        /**相机已被占用.*/
        ERR_CAMERA_OCCUPY,
        /**相机不存在.*/
        ERR_CAMERA_NOT_EXIST,
        /**mic 启动失败.*/
        ERR_MIC_START_FAIL,
        /**mic 未被授权.*/
        ERR_MIC_NOT_AUTHORIZED,
        /**mic 参数设置失败.*/
        ERR_MIC_SET_PARAM_FAIL,
        /**mic 已被占用.*/
        ERR_MIC_OCCUPY,
        /**mic 停止失败.*/
        ERR_MIC_STOP_FAIL,
        /**扬声器启动失败.*/
        ERR_SPEAKER_START_FAIL,
        /**扬声器参数设置失败.*/
        ERR_SPEAKER_SET_PARAM_FAIL,
        /**扬声器停止失败.*/
        ERR_SPEAKER_STOP_FAIL,
        /**视频编码失败.*/
        ERR_VIDEO_ENCODE_FAIL,
        /**音频编码失败.*/
        ERR_AUDIO_ENCODE_FAIL,
        /**不支持当前分辨率.*/
        ERR_UNSUPPORTED_RESOLUTION,
        /**不支持当前采样率.*/
        ERR_UNSUPPORTED_SAMPLERATE,
        /**屏幕采集启动失败.*/
        ERR_SCREEN_CAPTURE_START_FAIL,
        /**不支持屏幕采集.*/
        ERR_SCREEN_CAPTURE_UNSUPPORT,
        /**不支持的像素格式.*/
        ERR_PIXEL_FORMAT_UNSUPPORTED,
        /**视频过程或播放功能错误.*/
        /**播放直播流时网络断开.*/
        ERR_PLAY_LIVE_STREAM_NET_DISCONNECT,
        /**文件不存在.*/
        ERR_FILE_NOT_FOUND,
        /**直播流切换失败.*/
        ERR_PLAY_LIVE_STREAM_SWITCH_FAIL,
        /**服务器拒绝连接.*/
        ERR_PLAY_LIVE_STREAM_SERVER_REFUSE,
        /**房间心跳失败.*/
        ERR_ROOM_HEARTBEAT_FAIL,
        /**进入房间请求超时.*/
        ERR_ROOM_REQUEST_ENTER_ROOM_TIMEOUT,
        /**请求视频数据超时.*/
        ERR_ROOM_REQUEST_VIDEO_DATA_ROOM_TIMEOUT,
        /**修改能力请求超时.*/
        ERR_ROOM_REQUEST_CHANGE_ABILITY_TIMEOUT,
        /**状态上报请求超时.*/
        ERR_ROOM_REQUEST_STATUS_REPORT_TIMEOUT,
        /**关闭视频请求超时.*/
        ERR_ROOM_REQUEST_CLOSE_VIDEO_TIMEOUT,
        /**设置接收请求超时.*/
        ERR_ROOM_REQUEST_SET_RECEIVE_TIMEOUT,
    }

    /**
     * Non-critical conditions, reported through onWarning. The encoder and decoder fallback codes
     * point in opposite directions: WARNING_VIDEO_ENCODER_SW_TO_HW reports a switch from software
     * to hardware encoding, while WARNING_VIDEO_DECODER_HW_TO_SW reports a switch from hardware to
     * software decoding. As with the error codes, adding a warning anywhere but the end shifts the
     * ordinals of those after it.
     */
    public enum HiCloudRTCWarningCode {
        /** 当前网络不稳定.*/
        WARNING_NET_BUSY,
        /** 硬件编码器启动失败.*/
        WARNING_HW_ENCODER_START_FAIL,
        /** 视频编码从软件编码切换到硬件编码.*/
        WARNING_VIDEO_ENCODER_SW_TO_HW,
        /** 采集帧率不足.*/
        WARNING_INSUFFICIENT_CAPTURE_FPS,
        /** 软件编码器启动失败.*/
        WARNING_SW_ENCODER_START_FAIL,
        /** 采集分辨率降低.*/
        WARNING_REDUCE_CAPTURE_RESOLUTION,
        /** 视频帧解码错误.*/
        WARNING_VIDEO_FRAME_DECODE_FAIL,
        /** 音频帧解码错误.*/
        WARNING_AUDIO_FRAME_DECODE_FAIL,
        /** 直播流服务器重连.*/
        WARNING_LIVE_STREAM_SERVER_RECONNECT,
        /** 视频播放卡顿.*/
        WARNING_VIDEO_PLAY_LAG,
        /** 硬件解码器启动失败.*/
        WARNING_HW_DECODER_START_FAIL,
        /** 视频解码从硬件解码切换到软件解码.*/
        WARNING_VIDEO_DECODER_HW_TO_SW,
        /** 软件解码器启动失败.*/
        WARNING_SW_DECODER_START_FAIL,
        /** 直播流信息连接失败.*/
        WARNING_PLAY_LIVE_STREAM_INFO_CONNECT_FAIL,
        /** 流源不存在.*/
        WARNING_NO_STEAM_SOURCE_FAIL,
        /** 房间连接断开.*/
        WARNING_ROOM_DISCONNECT,
        /** 房间重连.*/
        WARNING_ROOM_RECONNECT,
        /** 当前房间的网络连接不稳定.*/
        WARNING_ROOM_NET_BUSY,
        /** 同时打开的摄像机过多.*/
        WARNING_TOO_MANY_CAMERAS,
        /** 本地媒体流已停止.*/
        WARNING_LOCAL_MEDIA_STREAM_STOPPED,
        /** 远端媒体流已停止.*/
        WARNING_REMOTE_MEDIA_STREAM_STOPPED,
    }
}
