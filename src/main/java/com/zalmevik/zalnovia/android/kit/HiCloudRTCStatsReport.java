/*
 * Turns each WebRTC stats snapshot for one stream into plain report objects and hands them to a
 * StatisticsReporter. onStatsDelivered walks every stats entry. It fills one send report from
 * outbound-rtp entries, joining each with its codec entry, its track entry and the matching
 * remote-inbound-rtp entry, and one receive report from inbound-rtp entries, logging a short line
 * per entry. onSimpleAudioStatsDelivered does the same for audio levels alone, from media-source
 * and track entries. Reports are created lazily, so the reporter is called only for a direction
 * that had a matching entry, and always receive before send.
 */
package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

public class HiCloudRTCStatsReport implements RTCStatsCollectorCallback {
    private final String TAG = "HiCloudRTCStatsReport";
    /**
     * A per-entry log line is written only when it is longer than 20 characters. The prefix " id:"
     * is 4 characters, so an entry with an id of at most 16 characters that added no stats gives
     * at most 20 characters and is not logged.
     */
    private final int LOG_THRESHOLD = 20;
    /**
     * Track ids longer than 20 characters are logged from character 20 onward; for example, a
     * 30-character id logs only its last 10 characters.
     */
    private final int ID_THRESHOLD = 20;

    /**
     * Receives the finished reports; every call carries the streamJointKey given at construction,
     * so one reporter can serve many collectors.
     */
    public interface StatisticsReporter {
        void onSendReport(StreamJointKey jointKey, HiCloudStatisticsSendReport report);

        void onReceiveReport(StreamJointKey jointKey, HiCloudStatisticsReceiveReport report);

        void onSimpleAudioSendReport(StreamJointKey jointKey, HiCloudSimpleAudioStatsSendReport report);

        void onSimpleAudioReceiveReport(StreamJointKey jointKey, HiCloudSimpleAudioStatsReceiveReport report);

    }

    @NonNull
    private final StreamJointKey streamJointKey;
    @NonNull
    private final StatisticsReporter statisticsReporter;

    /**
     * The key is never replaced and is passed back unchanged with every report, tying the reports
     * to this stream.
     */
    HiCloudRTCStatsReport(StatisticsReporter statisticsReporter, StreamJointKey streamJointKey) {
        this.statisticsReporter = statisticsReporter;
        this.streamJointKey = streamJointKey;
    }

    /**
     * Delegates to the key so a caller can find the collector for a given stream id and direction.
     */
    public boolean isSameStream(String streamId, boolean self) {
        return streamJointKey.isSameStream(streamId, self);
    }

    /**
     * Used only as the "tid:" prefix of log lines; it stays empty until setStreamId is called and
     * does not affect the reports.
     */
    private String streamId = "";

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
        // Both reports stay null until the first entry of their direction, which is how the end of
        // the method knows whether to report that direction at all.
        HiCloudStatisticsSendReport mSendReport = null;
        HiCloudStatisticsReceiveReport mReceiveReport = null;
        // Rebuilt for every entry, so each log line describes exactly one stats entry.
        StringBuilder stringBuilder = null;
        // frame size is shared by the outbound stats entries of this report
        long demo_frameWidth = 0;
        long demo_frameHeight = 0;
        // Every entry in the snapshot is visited once; the codec, track and remote-inbound lookups
        // below reach back into the same map by id.
        for (RTCStats rtcStats : rtcStatsReport.getStatsMap().values()) {
            Map<String, Object> map = rtcStats.getMembers();
            // An entry without a trackId gets an empty string so the length check and substring
            // below always have a value.
            String trackId = (String) map.get("trackId");
            if(trackId == null) {
                trackId = "";
            }
            if(trackId.length() > ID_THRESHOLD) {
                // Keep only the part after the first ID_THRESHOLD characters
                stringBuilder = new StringBuilder(String.format(" id:%s", trackId.substring(ID_THRESHOLD)));
            } else {
                stringBuilder = new StringBuilder(String.format(" id:%s", trackId));
            }
            // When several outbound entries exist, for example one audio and one video, they all
            // write into the same send report: the audio fields come from the audio entry and the
            // video fields from the video entry.
            if (rtcStats.getType().equals("outbound-rtp")) {
                if (mSendReport == null) {
                    mSendReport = new HiCloudStatisticsSendReport();
                }
                String codecId = (String) map.get("codecId");
                if (codecId != null) {
                    // The codecId names another entry of this same snapshot; its mimeType is only
                    // appended to the log line.
                    String mimeType = (String) rtcStatsReport.getStatsMap().get(codecId).getMembers()
                            .get("mimeType");
                    stringBuilder.append(" ").append(mimeType);
                }
                // Each outbound entry overwrites the timestamp, so the report keeps that of the
                // last outbound entry visited.
                double timestampUs = rtcStats.getTimestampUs();
                HiCloudLog.v(TAG, "send timestampUs:" + timestampUs);
                //统计对象
                mSendReport.timeStamp = timestampUs;
                // sendByteLen
                BigInteger sendBytes = (BigInteger) map.get("bytesSent");
                // sendPacketLen
                long sendPackets = (Long) map.get("packetsSent");
                // -1 marks a missing packetsLost so that it can be left out of the log line, since
                // 0 is a real count.
                int sendPacketsLost = -1;
                if (map.containsKey("packetsLost")) {
                    sendPacketsLost = (int) map.get("packetsLost");
                }
                // 发送的媒体类型

                if (map.get("mediaType").equals("video")) {
                    // bytesSent is read as a BigInteger; longValue keeps only its low 64 bits.
                    mSendReport.videoBytesSent = sendBytes.longValue();
                    mSendReport.videoPacketsSent = sendPackets;
                    stringBuilder.append(" byte:").append(sendBytes).append(",pkt:").append(sendPackets);
                } else if (map.get("mediaType").equals("audio")) {
                    mSendReport.audioBytesSent = sendBytes.longValue();
                    mSendReport.audioPacketsSent = sendPackets;
                    if (codecId != null) {
                        // The sample rate is the clockRate of the same codec entry used for the
                        // mimeType; without a codecId it keeps its previous value, 0 on a new
                        // report.
                        mSendReport.audioSampleRate = (long) rtcStatsReport.getStatsMap().get(codecId).getMembers()
                                .get("clockRate");
                    }
                    stringBuilder.append(" byte:").append(sendBytes).append(",pkt:").append(sendPackets).append(",sr:").append(mSendReport.audioSampleRate);
                }
                //丢包数没有取到时不输出
                if (sendPacketsLost >= 0) {
                    stringBuilder.append(" ,loss:").append(sendPacketsLost);
                }
                // 上行视频track的相关统计（frameWidth，frameHeight，framesSent）
                RTCStats rtcStatsi = rtcStatsReport.getStatsMap().get(trackId);
                // The lookup uses this entry's trackId, so the frame data always comes from the
                // track this outbound stream carries.
                if (rtcStatsi != null) {
                    Map<String, Object> map1 = rtcStatsi.getMembers();
                    String trackIdentifier = "";
                    if (map1.containsKey("trackIdentifier")) {
                        trackIdentifier = (String) map1.get("trackIdentifier");
                    }
                    if (map1.get("kind").equals("video")) {
                        // Width and height are read only once at least one frame was sent;
                        // otherwise the values from an earlier outbound video entry in this
                        // snapshot, or 0, are kept because the two variables live outside the
                        // loop.
                        long framesSent = (long) map1.get("framesSent");
                        if (framesSent > 0) {
                            Object temp = map1.get("frameWidth");
                            if (temp != null) {
                                demo_frameWidth = (long) temp;
                            }
                            temp = map1.get("frameHeight");
                            if (temp != null) {
                                demo_frameHeight = (long) temp;
                            }
                        }
                        // These can hold a size read for an earlier entry when this track has sent
                        // no frames yet.
                        mSendReport.width = demo_frameWidth;
                        mSendReport.height = demo_frameHeight;
                        mSendReport.framesSent = framesSent;
                        stringBuilder.append(" w:").append(demo_frameWidth).append(",h:").append(demo_frameHeight).append(",f:").append(framesSent);

                    } else if (map1.get("kind").equals("audio")) {

                        HiCloudLog.v(TAG, map1.toString());
                    }

                }
                // 上行rtt,packetsLost
                for (RTCStats rtcStati : rtcStatsReport.getStatsMap().values()) {
                    // Scans the whole snapshot for the remote-inbound-rtp entry whose localId is
                    // this outbound entry's id; the first match wins because of the break.
                    if (rtcStati.getType().equals("remote-inbound-rtp")) {
                        Map<String, Object> map1 = rtcStati.getMembers();
                        if (rtcStats.getId().equals(map1.get("localId"))) {
                            int packetsLost = (int) map1.get("packetsLost");
                            double rtt = (double) map1.get("roundTripTime");
                            // Any kind other than audio is stored as video loss and round-trip
                            // time.
                            if (map1.get("kind").equals("audio")) {
                                mSendReport.audioPacketsLost = packetsLost;
                                mSendReport.audioRtt = rtt;
                            } else {
                                mSendReport.videoPacketsLost = packetsLost;
                                mSendReport.videoRtt = rtt;
                            }
                            stringBuilder.append(" rtt:").append(rtt).append(",packetsLost:").append(packetsLost);
                            break;
                        }
                    }
                }
            }
            // 下行数据（收流数据统计）
            if (rtcStats.getType().equals("inbound-rtp")) {
                // As with sending, all inbound entries share one receive report, each filling the
                // fields of its own media type.
                if (mReceiveReport == null) {
                    mReceiveReport = new HiCloudStatisticsReceiveReport();
                }
                // codec
                String codecId = (String) map.get("codecId");
                if (codecId != null) {
                    stringBuilder.append(" ").append((String) rtcStatsReport.getStatsMap().get(codecId).getMembers().get("mimeType"));
                }
                // 当前时间戳
                double timestampUs = rtcStats.getTimestampUs();
                HiCloudLog.v(TAG, "receive timestampUs:" + timestampUs);
                // Overwritten by every inbound entry, so the report carries the timestamp of the
                // last one visited.
                mReceiveReport.timeStamp = timestampUs;
                // recvByteLen
                BigInteger recvBytes = (BigInteger) (map.get("bytesReceived"));
                // packetsLost
                int receivePacketsLost = (int) map.get("packetsLost");
                long receivePacketsReceive = (long) (map.get("packetsReceived"));

                // An entry whose mediaType is neither video nor audio still sets the timestamp but
                // fills no counters.
                if (map.get("mediaType").equals("video")) {
                    mReceiveReport.videoBytesReceive = recvBytes.longValue();
                    mReceiveReport.videoPacketsLost = receivePacketsLost;
                    mReceiveReport.videoPacketsReceive = receivePacketsReceive;
                    stringBuilder.append(" byte:").append(recvBytes).append(",loss:").append(receivePacketsLost).append(",pkts:").append(receivePacketsReceive);
                } else if (map.get("mediaType").equals("audio")) {
                    mReceiveReport.audioBytesReceive = recvBytes.longValue();
                    mReceiveReport.audioPacketsLost = receivePacketsLost;
                    mReceiveReport.audioPacketsReceive = receivePacketsReceive;
                    if (codecId != null) {
                        // Taken from the codec entry's clockRate; it keeps its previous value, 0
                        // on a new report, when the entry has no codecId.
                        mReceiveReport.audioSampleRate = (long) rtcStatsReport.getStatsMap().get(codecId).getMembers()
                                .get("clockRate");
                    }
                    stringBuilder.append(" byte").append(recvBytes).append(",loss:").append(receivePacketsLost).append(",pkts:").append(receivePacketsReceive).append(",srt:").append(mReceiveReport.audioSampleRate);
                }
                // Looks up the receiving track by the inbound entry's trackId to get the frame
                // counts and size.
                RTCStats rtcStats1 = rtcStatsReport.getStatsMap().get(trackId);
                if (rtcStats1 != null) {
                    Map<String, Object> map1 = rtcStats1.getMembers();
                    String trackIdentifier = "";
                    if (map1.containsKey("trackIdentifier")) {
                        trackIdentifier = (String) map1.get("trackIdentifier");
                    }
                    HiCloudLog.v(TAG, map1.toString());
                    if (map1.get("kind").equals("video")) {
                        long framesReceived = (long) map1.get("framesReceived");
                        // Unlike the send side, width and height restart at 0 for each entry, so a
                        // track with no received frames reports 0 by 0.
                        long recvFrameWidth = 0;
                        long recvFrameHeight = 0;
                        if (framesReceived > 0) {
                            Object temp = map1.get("frameWidth");
                            if (temp != null) {

                                recvFrameWidth = (long) temp;
                            }
                            temp = map1.get("frameHeight");
                            if (temp != null) {
                                recvFrameHeight = (long) temp;
                            }
                        }
                        mReceiveReport.width = recvFrameWidth;
                        mReceiveReport.height = recvFrameHeight;
                        mReceiveReport.framesReceived = framesReceived;
                        stringBuilder.append(" w:").append(recvFrameWidth).append(",h:").append(recvFrameHeight).append(",f:").append(framesReceived);
                    } else if (map1.get("kind").equals("audio")) {

                        HiCloudLog.v(TAG, map1.toString());
                    }
                }
            }
            // The line is built even when nothing was appended; only the length check below
            // decides whether it is written.
            String statisticsLog = stringBuilder.toString();
            if (statisticsLog.length() > LOG_THRESHOLD) {
                HiCloudLog.i(TAG, "tid:" + streamId + " " + statisticsLog);
            }
        }
        if (statisticsReporter != null) {
            // Receive is delivered before send; a direction with no matching entry in the snapshot
            // is not reported at all.
            if (mReceiveReport != null) {
                statisticsReporter.onReceiveReport(streamJointKey, mReceiveReport);
            }
            if (mSendReport != null) {
                statisticsReporter.onSendReport(streamJointKey, mSendReport);
            }
        }
    }

    @Override
    public void onSimpleAudioStatsDelivered(RTCStatsReport rtcStatsReport) {
        // Like the full callback, each report exists only once an entry of its type is seen.
        HiCloudSimpleAudioStatsSendReport hiCloudSimpleAudioStatsSendReport = null;
        HiCloudSimpleAudioStatsReceiveReport hiCloudSimpleAudioStatsReceiveReport = null;
        for (RTCStats rtcStats : rtcStatsReport.getStatsMap().values()) {
            // media-source entries feed the send-side level; when several exist, the last one
            // visited sets the value.
            if (rtcStats.getType().equals("media-source")) {
                if (hiCloudSimpleAudioStatsSendReport == null) {
                    hiCloudSimpleAudioStatsSendReport = new HiCloudSimpleAudioStatsSendReport();
                }
                Map<String, Object> map = rtcStats.getMembers();
                if (map.containsKey("audioLevel")) {
                    // A media-source entry without audioLevel still causes a send report, whose
                    // level stays 0.0.
                    hiCloudSimpleAudioStatsSendReport.audioLevel = (double) map.get("audioLevel");
                }
            }
            // track entries feed the receive-side level; the last track entry visited with an
            // audioLevel decides the value.
            if (rtcStats.getType().equals("track")) {
                if (hiCloudSimpleAudioStatsReceiveReport == null) {
                    hiCloudSimpleAudioStatsReceiveReport = new HiCloudSimpleAudioStatsReceiveReport();
                }
                Map<String, Object> map = rtcStats.getMembers();
                if (map.containsKey("audioLevel")) {
                    hiCloudSimpleAudioStatsReceiveReport.audioLevel = (double) map.get("audioLevel");
                }
            }
        }

        if (statisticsReporter != null) {
            // Receive before send, matching the order used for the full reports.
            if (hiCloudSimpleAudioStatsReceiveReport != null) {
                statisticsReporter.onSimpleAudioReceiveReport(streamJointKey, hiCloudSimpleAudioStatsReceiveReport);
            }
            if (hiCloudSimpleAudioStatsSendReport != null) {
                statisticsReporter.onSimpleAudioSendReport(streamJointKey, hiCloudSimpleAudioStatsSendReport);
            }
        }
    }
}
