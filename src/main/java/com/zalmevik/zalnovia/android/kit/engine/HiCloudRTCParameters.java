/*
 * Collects engine settings as key-value pairs keyed by the int KEY_ constants, with one HashMap
 * per value type: boolean, integer, string and int array. Callers fill it through the typed
 * setters, and readers take each map whole from the matching getter. No code ties a key to the
 * type it suits.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import java.util.HashMap;

public class HiCloudRTCParameters {
    /**
     * Key values fall in bands: 0x01 to 0x0a, 0x65 to 0x6d (101 to 109), 0xc9 to 0xcf (201 to 207)
     * and 0x12d (301). All of them are distinct, so a new key must avoid the existing values.
     */
    public static final int KEY_VIDEO_FPS_REPORTED = 0x01;
    /** Noise suppressor. */
    public static final int KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR = 0x02;
    /** Automatic gain control. */
    public static final int KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL = 0x03;
    /** Echo cancellation. */
    public static final int KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER = 0x04;
    /** Use flexfec. */
    public static final int KEY_FLEXFEC_ENABLED = 0x05;
    /** Enable hw encode. */
    public static final int KEY_HW_ENCODEC_ENABLED = 0x06;
    /** Enable hw decode. */
    public static final int KEY_HW_DECODEC_ENABLED = 0x07;
    public static final int KEY_CONNECT_INTERNET = 0x08;
    public static final int KEY_ENCODEC_X264_ENABLED = 0x09;
    public static final int KEY_EFB_CONTROL = 0x0a;
    public static final int KEY_DEVICE_FIXED_ROTATION = 0x65;
    public static final int KEY_VIDEO_FRAME_RATE = 0x66;
    public static final int KEY_VIDEO_MIN_BITRATE = 0x67;
    public static final int KEY_VIDEO_MAX_BITRATE = 0x68;
    public static final int KEY_AUDIO_SAMPLERATE = 0x69;
    public static final int KEY_STATS_REPORT_INTERVAL = 0x6a;
    public static final int KEY_AREA_SETTING = 0x6b;
    public static final int KEY_STATS_SIMPLE_AUDIO_REPORT_INTERVAL = 0x6c;
    public static final int KEY_AUDIO_SOURCE = 0x6d;
    public static final int KEY_VIDEO_CODEC_TYPE = 0xcb;
    public static final int KEY_AUDIO_CODEC_TYPE = 0xcc;

    public static final int KEY_SCREEN_CAPTURE_RESOLUTION = 0xc9;
    public static final int KEY_VIDEO_PREVIEW_RESOLUTION = 0xca;
    public static final int KEY_AREASERVER_IP = 0xcf;
    public static final int KEY_ROOMSERVER_IP = 0xce;
    public static final int KEY_VIDEO_ENCODING_PARAMETER = 0x12d;

    /**
     * A key holds one value per map, so setting it twice keeps only the later value. The same key
     * may still appear in several maps.
     */
    private HashMap<Integer, Boolean> mBoolParameters;
    private HashMap<Integer, Integer> mIntegerParameters;
    private HashMap<Integer, String> mStringParameters;
    private HashMap<Integer, int[]> mArrayParameters;

    public HiCloudRTCParameters() {
        mBoolParameters = new HashMap<>();
        mIntegerParameters = new HashMap<>();
        mStringParameters = new HashMap<>();
        mArrayParameters = new HashMap<>();
    }

    public void setBoolean(int rtcKey, boolean value) {
        mBoolParameters.put(rtcKey, value);
    }

    public void setInteger(int rtcKey, int value) {
        mIntegerParameters.put(rtcKey, value);
    }

    public void setString(int rtcKey, String value) {
        mStringParameters.put(rtcKey, value);
    }

    /**
     * Stores the array reference, so later edits to the caller's array show through this map.
     */
    public void setArrayParameters(int rtcKey, int[] value) {
        mArrayParameters.put(rtcKey, value);
    }

    /**
     * Returns the live map, not a copy, so caller edits change these settings; the other getters
     * do likewise.
     */
    public HashMap<Integer, Boolean> getBoolParamters() {
        return mBoolParameters;
    }

    public HashMap<Integer, Integer> getIntegerParamters() {
        return mIntegerParameters;
    }

    public HashMap<Integer, String> getStringParamters() {
        return mStringParameters;
    }

    public HashMap<Integer, int[]> getArrayParameters() {
        return mArrayParameters;
    }
}
