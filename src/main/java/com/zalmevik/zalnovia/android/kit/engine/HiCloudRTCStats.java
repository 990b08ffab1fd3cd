package com.zalmevik.zalnovia.android.kit.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot passed to onRTCStatistics. The scalar fields and lists are reset by clear() and
 * simpleAudioStatsClear(), so the same instance can be refilled for each report.
 */
public class HiCloudRTCStats {

    /**
     * Uplink network quality.
     */
    HiCloudRTCBase.HiCloudRTCNetworkQuality upQuality;
    /**
     * Package-private, because HiCloudRTCNetworkQuality is. Neither quality field is touched by
     * clear().
     */
    HiCloudRTCBase.HiCloudRTCNetworkQuality downQuality;

    /**
     * Uplink packet loss rate.
     */
    public int upLoss;

    /**
     * Downlink packet loss rate.
     */
    public int downLoss;

    /**
     * Current App CPU usage.
     */
    public int appCpu;
    /**
     * Current system CPU usage.
     */
    public int systemCpu;
    /**
     * Round-trip time to the server.
     */
    public int rtt;
    /**
     * Total received bitrate.
     */
    public int receivedRate;
    /**
     * Total sent bitrate.
     */
    public int sentRate;

    /**
     * Statistics of the local audio and video stream.
     */
    public List<HiCloudRTCLocalStatistics> localStatistics = new ArrayList<>();

    /**
     * Statistics of the remote audio and video stream
     */
    public List<HiCloudRTCRemoteStatistics> remoteStatistics = new ArrayList<>();

    /**
     * Simple audio statistics of the local user
     */
    public List<HiCloudSimpleAudioStatistics> localSimpleAudioStatistics = new ArrayList<>();

    /**
     * Simple audio statistics of the remote users
     */
    public List<HiCloudSimpleAudioStatistics> remoteSimpleAudioStatistics = new ArrayList<>();

    /**
     * The statistics classes are non-static inner classes and need an enclosing instance, so these
     * factories are the way to create them from outside. The new object is not added to any list;
     * the caller must add it.
     */
    public HiCloudRTCLocalStatistics createLocalStatistics(){
        return new HiCloudRTCLocalStatistics();
    }

    public HiCloudRTCRemoteStatistics createRemoteStatistics(){
        return new HiCloudRTCRemoteStatistics();
    }

    public HiCloudSimpleAudioStatistics createSimpleAudioStatistics() {
        return new HiCloudSimpleAudioStatistics();
    }

    /**
     * Empties only the two simple-audio lists and leaves every other field as it is.
     */
    public void simpleAudioStatsClear() {
        localSimpleAudioStatistics.clear();
        remoteSimpleAudioStatistics.clear();

    }

    /**
     * Zeroes the scalars and empties the local and remote lists. The simple-audio lists are left
     * alone and have their own clear method, so the two kinds of report can be refreshed at
     * different times.
     */
    public void clear(){
        upLoss = 0;

        downLoss = 0;

        appCpu = 0;

        systemCpu = 0;

        rtt = 0;

        receivedRate = 0;

        sentRate = 0;

        localStatistics.clear();

        remoteStatistics.clear();
    }

    /**
     * The statistics of the local stream.
     */
    public class HiCloudRTCLocalStatistics {
        public  int           height;

        public int                     width;

        public HiCloudRTCBase.HiCloudRTCVideoStreamType streamType;

        /**
         * Sending bitrate.
         */
        public  int           videoBitrate;

        /**
         * Frames per second of the sent stream.
         */
        public  int           frameRate;

        /**
         * The number of video frames captured each second.
         */
        public  int           captureFrameRate;

        /**
         * Local media sampling rate (Hz).
         */
        public  int           audioSampleRate;

        /**
         * Local media average sending bitrate.
         */
        public  int           audioBitrate;

    }

    public class HiCloudRTCRemoteStatistics {
        /**
         * 用户ID
         */
        public String userId;

        public int         width;

        public int         height;

        public HiCloudRTCBase.HiCloudRTCVideoStreamType   streamType;

        /**
         * 接收到的码率
         */
        public int         videoBitrate;

        /**
         * 视频帧率
         */
        public int         frameRate;

        /**
         * 上行丢包率
         */
        public int         upLoss;

        /**
         * 下行丢包率
         */
        public int         downLoss;

        /**
         * <p>媒体流音频采样率</p>
         */
        public int         audioSampleRate;

        /**
         * <p>媒体流音频平均码率</p>
         */
        public int         audioBitrate;

    }

    /**
     * audioLevel is a double, unlike the int volume fields used elsewhere in this package.
     */
    public class HiCloudSimpleAudioStatistics {
        /**
         * 用户ID
         */
        public String userId;

        /**
         *  音量大小
         */
        public double audioLevel;
    }
}
