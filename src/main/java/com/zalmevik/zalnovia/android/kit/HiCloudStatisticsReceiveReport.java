/*
 * Plain holder for the receive side of one stats snapshot: inbound bytes, packets, loss, audio
 * sample rate and video frame data; absent values stay zero.
 */
package com.zalmevik.zalnovia.android.kit;

public class HiCloudStatisticsReceiveReport {
    public double timeStamp; // 上报时间戳
    public long videoBytesReceive; // 接收字节数
    public long audioBytesReceive; // 接收字节数
    public long audioSampleRate; // 音频采样率
    public long videoPacketsReceive;
    public long audioPacketsReceive;
    public long videoPacketsLost; // 丢包数量
    public long audioPacketsLost; // 丢包数量
    public long width; // 宽
    public long height; // 高
    public long framesReceived; // 接收帧数
}
