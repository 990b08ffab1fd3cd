package com.zalmevik.zalnovia.android.kit.engine;

import java.nio.ByteBuffer;

/**
 * Holder for the enums, value types and constant sets shared by the engine API. It has no state of
 * its own; every member is nested.
 */
public class HiCloudRTCBase {

    /**
     * Indexed view of a device list. Valid indices run from 0 to getCount() - 1, and the three
     * getters called with the same index describe the same device.
     */
    public interface IHiCloudRTCDeviceCollection {
        /**
         * Get the count of media devices
         * @return count of media devices
         */
        int getCount();

        /**
         * Get device id of media device
         * @param i index of media device
         * @return device id of media device
         */
        String getDeviceID(int i);

        /**
         * Get device name of media device
         * @param i index of media device
         * @return device name of media device
         */
        String getDeviceName(int i);

        /**
         * Whether the media device is a front device
         * @param i index of media device
         * @return front camera flag
         */
        boolean isFront(int i);
    }

    /**
     * Says how a watermark source is read: a PNG file, or a raw frame buffer in one of the listed
     * layouts. No constant has an explicit value, so anything that passes these by ordinal relies
     * on this declared order.
     */
    public enum HiCloudWaterMarkSrcType {
        /** png file */
        HiCloudWaterMarkSrcType_File,
        /** I420 of videoframe*/
        HiCloudWaterMarkSrcType_I420,
        /** NV12 of videoframe*/
        HiCloudWaterMarkSrcType_NV12,
        /** BGRA32 of videoframe*/
        HiCloudWaterMarkSrcType_BGRA32,
        /** RGBA32 of videoframe*/
        HiCloudWaterMarkSrcType_RGBA32;

        HiCloudWaterMarkSrcType(){}
    }

    /**
     * None comes first with ordinal 0, ahead of Verbose (1) through Fatal (6). Any threshold built
     * on ordinal order must treat None separately, because it sorts below every real level.
     */
    public enum HiCloudRTCLogLevel {
        HiCloudRTCLogLevelNone,
        HiCloudRTCLogLevelVerbose,
        HiCloudRTCLogLevelDebug,
        HiCloudRTCLogLevelInfo,
        HiCloudRTCLogLevelWarn,
        HiCloudRTCLogLevelError,
        HiCloudRTCLogLevelFatal;

        HiCloudRTCLogLevel(){}
    }

    /**
       Pixel format used by HiCloudRTCVideoFrame.
     **/
    public enum HiCloudRTCVideoPixelFormat {
        /**
         * Ordinals follow declaration order, from Unknown = 0 to Texture = 5. Add new formats at
         * the end so existing positions stay the same.
         */
        HiCloudRTCVideoPixelFormat_Unknown    /**< Unknown */ ,
        HiCloudRTCVideoPixelFormat_I420       /**< Pixel format I420. */,
        HiCloudRTCVideoPixelFormat_NV12       /**< Pixel format NV12. */,
        HiCloudRTCVideoPixelFormat_NV21       /**< Pixel format NV21. */,
        HiCloudRTCVideoPixelFormat_ARGB32     /**< Pixel format ARGB32. */,
        HiCloudRTCVideoPixelFormat_Texture    /**< Texture format. */
    }

    /** HiCloudRTCVideoRotation */
    public enum HiCloudRTCVideoRotation {
        /**
         * Each constant turns a further 90 degrees, so the angle is ordinal × 90. For example,
         * HiCloudRTCVideoRotation_270 has ordinal 3, and 3 × 90 = 270.
         */
        HiCloudRTCVideoRotation_0     /**< rotate 0*/  ,
        HiCloudRTCVideoRotation_90    /**< rotate 90 */,
        HiCloudRTCVideoRotation_180   /**< rotate 180 */,
        HiCloudRTCVideoRotation_270   /**< rotate 270 */
    }

    /** HiCloudRTCVideoFrame */
    public static class HiCloudRTCVideoFrame {

        /** video pixel format */
        public HiCloudRTCVideoPixelFormat videoFormat;

        /** data size */
        public int length;

        /** video data */
        public ByteBuffer data;

        /** video frame width */
        public int width;

        /** video frame height */
        public int height;

        /** video rotation */
        public HiCloudRTCVideoRotation rotation;

        /** timestamp */
        public long timestamp;
    }

    public enum HiCloudRTCVideoFillMode {
        HiCloudRTCVideoFillMode_Fill    /**< Uniformly stretch until the entire screen is filled with the video. */,
        HiCloudRTCVideoFillMode_Fit     /**< Uniformly stretch the video until one edge reaches the screen. */
    }

    /** audio frame format */
    public enum HiCloudRTCAudioFrameFormat {
        /** Undefined. */
        HiCloudRTCAudioFrameFormat_None,
        /** PCM. */
        HiCloudRTCAudioFrameFormat_PCM
    }

    public enum HiCloudRTCDeviceType {
        HiCloudRTCDeviceTypeUnknown,
        HiCloudRTCDeviceTypeMic,
        HiCloudRTCDeviceTypeSpeaker,
        HiCloudRTCDeviceTypeCamera,
        HiCloudRTCDeviceTypeCameraMic
    }

    /**
     * Only the Add constant carries the HiCloudRTCDeviceState prefix. The other three use
     * HiCloudRTCState, so references must use these exact spellings.
     */
    public enum HiCloudRTCDeviceState {
        HiCloudRTCDeviceStateAdd,
        HiCloudRTCStateRemove,
        HiCloudRTCStateActive,
        HiCloudRTCStateDisconnect
    }

    /** audio frame */
    public static class HiCloudRTCAudioFrame {

        /** HiCloudRTCAudioFrameFormat */
        public HiCloudRTCAudioFrameFormat audioFormat;

        /** data */
        public byte[] data;

        /** length */
        public int length;

        /** sample rate */
        public int sampleRate;

        /** channel number */
        public int channel;

        /** bit depth */
        public int bitDepth;

        /** timestamp */
        public long timestamp;

        /**
         * The array is kept by reference, so later writes to it by the caller show up in this
         * frame. length is stored as given and is not compared with data.length, so callers must
         * keep it within the array.
         */
        public HiCloudRTCAudioFrame(HiCloudRTCAudioFrameFormat format, byte[] data, int length, int sample_rate, int channel, int bit_depth, long timestamp) {
            this.audioFormat = format;
            this.data = data;
            this.length = length;
            this.sampleRate = sample_rate;
            this.channel = channel;
            this.bitDepth = bit_depth;
            this.timestamp = timestamp;
        }
    }

    public enum HiCloudRTCNetworkType {
        /** Network status unknown.*/
        HiCloudRTC_Network_Type_UNKNOWN,
        /** Disconnect.*/
        HiCloudRTC_Network_Type_DISCONNECTED,
        /** LAN network.*/
        HiCloudRTC_Network_Type_LAN,
        /** Wi-Fi network.*/
        HiCloudRTC_Network_Type_WIFI,
        /** 2G data network.*/
        HiCloudRTC_Network_Type_2G,
        /** 3G data network.*/
        HiCloudRTC_Network_Type_3G,
        /** 4G data network.*/
        HiCloudRTC_Network_Type_4G,
        /** 5G data network.*/
        HiCloudRTC_Network_Type_5G,
    }

    /**
     * Package-private, unlike the other enums here, so code outside this package cannot name it.
     * Ordinal 0 is Unknown, and ordinals 1 to 6 run from Excellent down to Down.
     */
    enum HiCloudRTCNetworkQuality {
        /**Unknown.*/
        HiCloudRTC_Network_Quality_Unknown,
        /**The network is excellent.*/
        HiCloudRTC_Network_Quality_Excellent,
        /**The network is good.*/
        HiCloudRTC_Network_Quality_Good,
        /**The network is poor.*/
        HiCloudRTC_Network_Quality_Poor,
        /**The network is bad.*/
        HiCloudRTC_Network_Quality_Bad,
        /**The network is very bad.*/
        HiCloudRTC_Network_Quality_Vbad,
        /**The network is down.*/
        HiCloudRTC_Network_Quality_Down,
    }

    /** 该类用于表示每个用户的音量信息.*/
    public static class HiCloudRTCAudioVolumeInfo {
        // 用户ID
        public String userId;
        // 音频音量
        public int volume;
    }

    /**
     * Plain holder with public fields and no constructor. Each field keeps Java's default (null, 0
     * or false) until it is set.
     */
    public static class HiCloudRTCAudioInspireInfo {
        public String userId;
        public int audioMuteTime;
        public int audioContinueTime;
        public boolean isExit;
        public boolean isInspired;
    }

    /**
     * Sample rates in Hz as plain ints rather than an enum, so nothing limits a parameter to just
     * these three values.
     */
    public final static int HiCloudRTCAudioSampleRate_32000 = 32000;
    public final static int HiCloudRTCAudioSampleRate_44100 = 44100;
    public final static int HiCloudRTCAudioSampleRate_48000 = 48000;

    /**
     * Used only as a namespace for string constants. Each value is width and height joined by an
     * upper-case X, for example "1280X720". Entries are not in size order; "240X180" comes last.
     */
    public @interface VideoResolution {
        String Resolution_120_120 = "120X120";
        String Resolution_160_90  = "160X90";
        String Resolution_160_120 = "160X120";
        String Resolution_160_160 = "160X160";
        String Resolution_256_144 = "256X144";
        String Resolution_270_270 = "270X270";
        String Resolution_280_210 = "280X210";
        String Resolution_320_180 = "320X180";
        String Resolution_320_240 = "320X240";
        String Resolution_400_300 = "400X300";
        String Resolution_480_270 = "480X270";
        String Resolution_480_360 = "480X360";
        String Resolution_480_480 = "480X480";
        String Resolution_640_360 = "640X360";
        String Resolution_640_480 = "640X480";
        String Resolution_960_540 = "960X540";
        String Resolution_960_720 = "960X720";
        String Resolution_1280_720 = "1280X720";
        String Resolution_1920_1080 = "1920X1080";
        String Resolution_240_180 = "240X180";
    }

    /**
     * Another constant namespace. Codec names are case-sensitive strings ("opus" is lower-case,
     * while "ISAC" and "H264" are upper-case), so compare them exactly.
     * VIDEO_CODEC_PARAM_START_BITRATE is a parameter key, not a codec name.
     */
    public @interface CodecType {
        /** Codec type of opus */
        String AUDIO_CODEC_OPUS = "opus";
        /** Codec type of iSAC */
        String AUDIO_CODEC_ISAC = "ISAC";
        /** Codec type of H264 */
        String VIDEO_CODEC_H264 = "H264";
        /** Codec type of H264 baseline */
        String VIDEO_CODEC_H264_BASELINE = "H264 Baseline";
        /** Codec type of H264 high */
        String VIDEO_CODEC_H264_HIGH = "H264 High";
        /** Codec type of VP8 */
        String VIDEO_CODEC_VP8 = "VP8";
        /** Codec type of VP9 */
        String VIDEO_CODEC_VP9 = "VP9";
        /** Codec start bit rate of parameters*/
        String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    }

    /** The video resolution mode. */
    enum HiCloudRTCVideoResolutionMode {
        /**< Landscape mode. */
        HiCloudRTCVideoResolutionMode_Landscape,
        /**< Portrait mode. */
        HiCloudRTCVideoResolutionMode_Portrait,
    }

    /**The video encoding parameters.
     * The video encoding parameters
     */
    public class HiCloudRTCVideoEncodeParam {
        /**
         * The fields are package-private, and the class is a non-static inner class. It is usable
         * only from this package, and each instance needs an enclosing HiCloudRTCBase instance.
         */
        VideoResolution videoResolution;
        HiCloudRTCVideoResolutionMode resMode;
        /**
         * The video encoding frame rate (fps).
         */
        int videoFps;
        /**
         * The video encoding bitrate.
         */
        int videoBitrate;
    }

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    /** The current stream type. */
    public enum HiCloudRTCStreamType {
        /**
         * Video
         */
        Video,
        /**
         * Audio
         */
        Audio,
    }

    /** The video stream type. */
    public enum HiCloudRTCVideoStreamType {
        /** Main stream. */
        HiCloudRTCVideoStreamTypeMain,
        /** Substream. */
        HiCloudRTCVideoStreamTypeSub,
    }
}
