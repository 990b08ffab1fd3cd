/*
 * Plain holder for the send side of one stats snapshot: outbound bytes and packets, audio sample
 * rate, remote-reported loss and round-trip time, and video frame data; absent values stay zero.
 */
package com.zalmevik.zalnovia.android.kit;

public class HiCloudStatisticsSendReport {
    public double timeStamp; // 上报时间戳
    public long videoBytesSent; // 发送字节数
    public long audioBytesSent; // 发送字节数
    public long audioSampleRate;
    public long videoPacketsSent;
    public long audioPacketsSent;
    public long videoPacketsLost; // 丢包数量
    public long audioPacketsLost; // 丢包数量
    public long width; // 宽
    public long height; // 高
    public long framesSent; // 发送帧数
    public double videoRtt; // 往返时延
    public double audioRtt; // 往返时延
}
