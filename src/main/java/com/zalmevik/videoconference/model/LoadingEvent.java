package com.zalmevik.videoconference.model;

/**
 * 会议加载进度条
 */
public class LoadingEvent {
    /**
     * Defaults to 0, so an event left unset means close.
     */
    public int loadingStatus; //0:关闭  1:打开
}
