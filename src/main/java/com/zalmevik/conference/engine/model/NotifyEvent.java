/*
 * Holds the hint text for each pushed event (camera, microphone, host set by server, start and
 * stop recording) plus a reconnect status. Each hint has a getter and a setter that passes the
 * value with its change id to the base class's setDataOnThread. Each also has a reset that sets
 * the field to null directly, only when changeAllowed() returns true.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

/**
 * 用于显示推送事件提醒
 */
public class NotifyEvent extends ConferenceModelBase {

    /**
     * Used only as a holder of int constants; isReconnecting compares the stored status with
     * ReConnecting (1).
     */
    public @interface ReConnectStatus {
        int None = 0;
        int ReConnecting = 1;
    }

    public static final int ID_REQUEST_VIDEO = 0;
    public static final int ID_REQUEST_AUDIO = 1;
    public static final int ID_SET_HOST_BY_SERVER = 2;
    // 有录屏请求
    public static final int ID_REQUEST_RECORD = 3;
    // 有关闭录屏请求
    public static final int ID_CLOSE_RECORD_REQUEST = 4;
    // 重连
    public static final int ID_RECONNECT = 5;

    @ChangeId(ID_REQUEST_VIDEO)
    private String videoRequestHint = null;

    @ChangeId(ID_REQUEST_AUDIO)
    private String audioRequestHint = null;

    @ChangeId(ID_SET_HOST_BY_SERVER)
    private String setHostByServerHint = null;

    @ChangeId(ID_REQUEST_RECORD)
    private String recordRequestHint = null;

    @ChangeId(ID_CLOSE_RECORD_REQUEST)
    private String closeRecordRequestHint = null;

    /**
     * Starts at None (0), so getReconnectStatus and isReconnecting have a value to unbox before
     * any change.
     */
    @ChangeId(ID_RECONNECT)
    private Integer reconnectStatus = ReConnectStatus.None;

    public NotifyEvent(Looper looper) {
        super(looper);
    }

    public String getCameraHint() {
        return videoRequestHint;
    }

    /**
     * Passes an extra true to setDataOnThread, as requestMic does; the other hint setters use the
     * two-argument form.
     */
    public void requestCamera(String hint) {
        setDataOnThread(ID_REQUEST_VIDEO, hint, true);
    }

    public void resetCameraHint() {
        if (changeAllowed()) {
            videoRequestHint = null;
        }
    }

    public String getMicHint() {
        return audioRequestHint;
    }

    public void requestMic(String hint) {
        setDataOnThread(ID_REQUEST_AUDIO, hint, true);
    }

    public void resetMicHint() {
        if (changeAllowed()) {
            audioRequestHint = null;
        }
    }

    public String getSetHostByServerHint() {
        return setHostByServerHint;
    }

    public void setSetHostByServer(String hint) {
        setDataOnThread(ID_SET_HOST_BY_SERVER, hint);
    }

    public void resetSetHostByServer() {
        if (changeAllowed()) {
            setHostByServerHint = null;
        }
    }

    public String getRecordHint() {
        return recordRequestHint;
    }

    public void requestRecord(String hint) {
        setDataOnThread(ID_REQUEST_RECORD, hint);
    }

    public void resetRecordHint() {
        if (changeAllowed()) {
            recordRequestHint = null;
        }
    }

    public void closeRecordRequest(String hint) {
        setDataOnThread(ID_CLOSE_RECORD_REQUEST, hint);
    }

    public String getCloseRecordRequestHint() {
        return closeRecordRequestHint;
    }

    public void resetCloseRecordRequestHint() {
        if (changeAllowed()) {
            closeRecordRequestHint = null;
        }
    }

    public int getReconnectStatus() {
        return reconnectStatus;
    }

    /**
     * Checks changeAllowed() before handing the status to setDataOnThread, which none of the hint
     * setters do.
     */
    public void setReconnectStatus(Integer status) {
        if (changeAllowed()) {
            setDataOnThread(ID_RECONNECT, status);
        }
    }

    /**
     * Unboxes the Integer for the comparison; true only for status 1.
     */
    public boolean isReconnecting() {
        return reconnectStatus == ReConnectStatus.ReConnecting;
    }

    public void resetReconnectStatus() {
        if (changeAllowed()) {
            reconnectStatus = ReConnectStatus.None;
        }
    }
}
