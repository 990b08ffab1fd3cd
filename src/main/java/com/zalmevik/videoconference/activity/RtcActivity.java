/*
 * Base activity that turns the launching Intent's extras into protected fields for conference
 * screens to read. A subclass calls getParametersFromIntent, which copies each setting from the
 * extras keyed by the constants below, substituting a default when an extra is absent. The
 * settings cover room and user identity, video capture and codec choices, bitrates, audio
 * processing switches, data channel options and server addresses. Until that call runs, every
 * field holds its Java default or the zero it is declared with. createSurfaceView supplies a new
 * rendering view for a subclass to use.
 */
package com.zalmevik.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;

/**
 * Abstract, so it only runs as a subclass that inherits these keys, fields and the parsing method.
 */
public abstract class RtcActivity extends AppCompatActivity {
    private static final String TAG = RtcActivity.class.getSimpleName();

    /**
     * Intent extra keys. A sender must put each value with the type of the getter used in
     * getParametersFromIntent (boolean, int or String), or that getter returns its default
     * instead.
     */
    protected static final String EXTRA_NEGOTIATED
            = "com.zalmevik.hiclient.NEGOTIATED";
    protected static final String EXTRA_MAX_RETRANSMITS_MS
            = "com.zalmevik.hiclient.MAX_RETRANSMITS_MS";
    protected static final String EXTRA_MAX_RETRANSMITS
            = "com.zalmevik.hiclient.MAX_RETRANSMITS";
    protected static final String EXTRA_URLPARAMETERS
            = "com.zalmevik.hiclient.URLPARAMETERS";
    protected static final String EXTRA_LOOPBACK
            = "com.zalmevik.hiclient.LOOPBACK";
    protected static final String EXTRA_VIDEO_CALL
            = "com.zalmevik.hiclient.VIDEO_CALL";
    protected static final String EXTRA_SCREENCAPTURE
            = "com.zalmevik.hiclient.SCREENCAPTURE";
    protected static final String EXTRA_CAMERA2
            = "com.zalmevik.hiclient.CAMERA2";
    protected static final String EXTRA_VIDEO_WIDTH
            = "com.zalmevik.hiclient.VIDEO_WIDTH";
    protected static final String EXTRA_VIDEO_HEIGHT
            = "com.zalmevik.hiclient.VIDEO_HEIGHT";
    protected static final String EXTRA_VIDEO_FPS
            = "com.zalmevik.hiclient.VIDEO_FPS";
    protected static final String EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED
            = "com.zalmevik.hiclient.VIDEO_CAPTUREQUALITYSLIDER";
    protected static final String EXTRA_VIDEO_MAX_BITRATE
            = "com.zalmevik.hiclient.VIDEO_BITRATE";
    protected static final String EXTRA_VIDEO_MIN_BITRATE
            = "com.zalmevik.hiclient.VIDEO_MIN_BITRATE";
    /**
     * This key, not EXTRA_VIDEO_MIN_BITRATE, is the one getParametersFromIntent reads for
     * minVideoBitRate, defaulting to 0.
     */
    protected static final String EXTRA_MIN_VIDEO_BITRATE
            = "com.zalmevik.hiclient.EXTRA_MIN_VIDEO_BITRATE";
    protected static final String EXTRA_VIDEOCODEC
            = "com.zalmevik.hiclient.VIDEOCODEC";
    protected static final String EXTRA_AUDIOCODEC
            = "com.zalmevik.hiclient.AUDIOCODEC";
    protected static final String EXTRA_HW_ENCODEC_ENABLED
            = "com.zalmevik.hiclient.HWENCODEC";
    protected static final String EXTRA_HW_DECODEC_ENABLED
            = "com.zalmevik.hiclient.HWDECODEC";
    protected static final String EXTRA_ENCODEC_X264_ENABLED
            = "com.zalmevik.hiclient.ENCODEC_X264";
    protected static final String EXTRA_CAPTURETOTEXTURE_ENABLED
            = "com.zalmevik.hiclient.CAPTURETOTEXTURE";
    protected static final String EXTRA_FLEXFEC_ENABLED
            = "com.zalmevik.hiclient.FLEXFEC";
    protected static final String EXTRA_NOAUDIOPROCESSING_ENABLED
            = "com.zalmevik.hiclient.NOAUDIOPROCESSING";
    protected static final String EXTRA_AUDIO_BITRATE
            = "com.zalmevik.hiclient.AUDIO_BITRATE";
    protected static final String EXTRA_AUDIO_INPUTSAMPLERATE
            = "com.zalmevik.hiclient.AUDIO_INPUTSAMPLERATE";
    protected static final String EXTRA_AECDUMP_ENABLED
            = "com.zalmevik.hiclient.AECDUMP";
    protected static final String EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED
            = "com.zalmevik.hiclient.SAVE_INPUT_AUDIO_TO_FILE";
    protected static final String EXTRA_OPENSLES_ENABLED
            = "com.zalmevik.hiclient.OPENSLES";
    protected static final String EXTRA_DISABLE_BUILT_IN_AEC
            = "com.zalmevik.hiclient.DISABLE_BUILT_IN_AEC";
    protected static final String EXTRA_DISABLE_BUILT_IN_AGC
            = "com.zalmevik.hiclient.DISABLE_BUILT_IN_AGC";
    protected static final String EXTRA_DISABLE_BUILT_IN_NS
            = "com.zalmevik.hiclient.DISABLE_BUILT_IN_NS";
    protected static final String EXTRA_DISABLE_WEBRTC_AGC_AND_HPF
            = "com.zalmevik.hiclient.DISABLE_WEBRTC_GAIN_CONTROL";
    protected static final String EXTRA_DISPLAY_HUD
            = "com.zalmevik.hiclient.DISPLAY_HUD";
    protected static final String EXTRA_TRACING
            = "com.zalmevik.hiclient.TRACING";
    protected static final String EXTRA_ENABLE_RTCEVENTLOG
            = "com.zalmevik.hiclient.ENABLE_RTCEVENTLOG";
    protected static final String EXTRA_USE_VALUES_FROM_INTENT
            = "com.zalmevik.hiclient.USE_VALUES_FROM_INTENT";
    protected static final String EXTRA_DATA_CHANNEL_ENABLED
            = "com.zalmevik.hiclient.DATA_CHANNEL_ENABLED";
    protected static final String EXTRA_ORDERED
            = "com.zalmevik.hiclient.ORDERED";
    protected static final String EXTRA_PROTOCOL
            = "com.zalmevik.hiclient.PROTOCOL";
    protected static final String EXTRA_CMDLINE
            = "com.zalmevik.hiclient.CMDLINE";
    protected static final String EXTRA_RUNTIME
            = "com.zalmevik.hiclient.RUNTIME";
    protected static final String EXTRA_VIDEO_FILE_AS_CAMERA
            = "com.zalmevik.hiclient.VIDEO_FILE_AS_CAMERA";
    protected static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE
            = "com.zalmevik.hiclient.SAVE_REMOTE_VIDEO_TO_FILE";
    protected static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_WIDTH
            = "com.zalmevik.hiclient.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH";
    protected static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT
            = "com.zalmevik.hiclient.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT";
    /**
     * Read as an int into statisReportInterval, defaulting to 5.
     */
    protected static final String EXTRA_STATISREPORT_INTERVAL = "com.zalmevik.hiclient.STATISREPORT_INTERVAL";
    protected static String ROOMID_KEY = "roomid";
    protected static final String EXTRA_ROOMID = "com.zalmevik.hiclient.ROOMID";
    /**
     * Unlike the prefixed EXTRA_ keys, the customer id and user name are read under these bare
     * names, so a launcher must put them under exactly "customerid" and "username".
     */
    protected static String CUSTOMER_KEY = "customerid";
    protected static String USERNAME_KEY = "username";
    protected static final String EXTRA_ID = "com.zalmevik.hiclient.ID";

    /**
     * Read as an area number (default 1), an internet flag (default false) and two address strings
     * (null if absent).
     */
    protected static final String EXTRA_AREA_SETTING = "com.zalmevik.hiclient.EXTRA_AREA_SETTING";
    protected static final String EXTRA_INTERNET = "com.zalmevik.hiclient.EXTRA_INTERNET";
    protected static final String EXTRA_ROOM_SERVER = "com.zalmevik.hiclient.EXTRA_ROOM_SERVER";
    protected static final String EXTRA_AREA_SERVER = "com.zalmevik.hiclient.EXTRA_AREA_SERVER";

    /**
     * Session identity, filled by getParametersFromIntent; each is null when its extra is missing.
     */
    protected String mRoomId;
    protected String mUserName;
    protected String mCustomerId;

    protected boolean dataChannelEnabled; // Enable DataChannel
    protected boolean ordered;
    protected boolean negotiated;
    protected int maxRetrMs;
    protected int maxRetr;
    protected int audioStartBitrate;
    protected String protocol;
    protected boolean tracing;
    /**
     * Enable RtcEventLog.
     */
    protected boolean rtcEventLogEnabled;
    protected String audioCodec;
    protected boolean noAudioProcessing;
    protected boolean aecDump;
    protected boolean saveInputAudioToFile;
    protected boolean useOpenSLES;
    protected boolean disableBuiltInAEC;
    protected boolean disableBuiltInAGC;
    protected boolean disableBuiltInNS;
    protected boolean disableWebRtcAGCAndHPF;
    protected int inputSampleRate;
    protected String resolution;
    protected boolean videoCallEnabled;
    protected boolean displayHud;
    protected boolean flexfecEnabled;

    protected boolean useScreencapture;
    protected boolean useCamera2;
    protected boolean x264Encodec;
    protected boolean hwEnCodec;
    protected boolean hwDeCodec;
    protected boolean captureToTexture;
    protected String videoCodec;
    /**
     * Stay 0 until getParametersFromIntent runs, which then sets them from the extras, or to 720
     * by 1280 at 15 when those extras are absent.
     */
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    protected int cameraFps = 0;
    protected boolean captureQualitySlider;
    protected int maxVideoBitRate = 0;
    protected int minVideoBitRate;
    protected int statisReportInterval;

    protected int areaValue;
    protected boolean isInternet;
    protected String roomServerIp;
    protected String areaServerIp;

    /**
     * Copies every extra into its field in one pass. It reads whatever getIntent() currently
     * returns, so calling it again after a new Intent is set overwrites all fields, including any
     * a subclass changed since.
     */
    protected void getParametersFromIntent() {
        Intent i = getIntent();
        // The room id uses the prefixed EXTRA_ROOMID key while the next two lines use bare keys;
        // getStringExtra gives null for any that is missing.
        mRoomId = getIntent().getStringExtra(EXTRA_ROOMID);
        mCustomerId = getIntent().getStringExtra(CUSTOMER_KEY);
        mUserName = getIntent().getStringExtra(USERNAME_KEY);

        // Video calling is the one boolean that defaults to true; every other flag read below
        // defaults to false.
        videoCallEnabled = i.getBooleanExtra(EXTRA_VIDEO_CALL, true);
        useScreencapture = i.getBooleanExtra(EXTRA_SCREENCAPTURE, false);
        useCamera2 = i.getBooleanExtra(EXTRA_CAMERA2, false);
        // Codec names stay null when absent; no default codec is substituted here.
        videoCodec = i.getStringExtra(EXTRA_VIDEOCODEC);
        audioCodec = i.getStringExtra(EXTRA_AUDIOCODEC);
        hwEnCodec = i.getBooleanExtra(EXTRA_HW_ENCODEC_ENABLED, false);
        hwDeCodec = i.getBooleanExtra(EXTRA_HW_DECODEC_ENABLED, false);
        x264Encodec = i.getBooleanExtra(EXTRA_ENCODEC_X264_ENABLED, false);
        captureToTexture = i.getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED, false);
        flexfecEnabled = i.getBooleanExtra(EXTRA_FLEXFEC_ENABLED, false);
        noAudioProcessing = i.getBooleanExtra(EXTRA_NOAUDIOPROCESSING_ENABLED, false);
        aecDump = i.getBooleanExtra(EXTRA_AECDUMP_ENABLED, false);
        saveInputAudioToFile = i.getBooleanExtra(EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED, false);
        useOpenSLES = i.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false);
        disableBuiltInAEC = i.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AEC, false);
        disableBuiltInAGC = i.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AGC, false);
        disableBuiltInNS = i.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_NS, false);
        disableWebRtcAGCAndHPF = i.getBooleanExtra(EXTRA_DISABLE_WEBRTC_AGC_AND_HPF, false);
        // The defaults give a frame taller than it is wide, 720 by 1280, captured at 15 frames per
        // second.
        videoWidth = i.getIntExtra(EXTRA_VIDEO_WIDTH, 720);
        videoHeight = i.getIntExtra(EXTRA_VIDEO_HEIGHT, 1280);
        cameraFps = i.getIntExtra(EXTRA_VIDEO_FPS, 15);
        captureQualitySlider = i.getBooleanExtra(EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED, false);
        // When absent, the maximum video bitrate defaults to 1000 and the audio start bitrate to
        // 50, while the minimum video bitrate further down defaults to 0.
        maxVideoBitRate = i.getIntExtra(EXTRA_VIDEO_MAX_BITRATE, 1000);
        audioStartBitrate = i.getIntExtra(EXTRA_AUDIO_BITRATE, 50);
        displayHud = i.getBooleanExtra(EXTRA_DISPLAY_HUD, false);
        tracing = i.getBooleanExtra(EXTRA_TRACING, false);
        rtcEventLogEnabled = i.getBooleanExtra(EXTRA_ENABLE_RTCEVENTLOG, false);
        dataChannelEnabled = i.getBooleanExtra(EXTRA_DATA_CHANNEL_ENABLED, false);
        ordered = i.getBooleanExtra(EXTRA_ORDERED, false);
        negotiated = i.getBooleanExtra(EXTRA_NEGOTIATED, false);
        // Both retransmit limits default to 0 when their extras are missing.
        maxRetrMs = i.getIntExtra(EXTRA_MAX_RETRANSMITS_MS, 0);
        maxRetr = i.getIntExtra(EXTRA_MAX_RETRANSMITS, 0);
        protocol = i.getStringExtra(EXTRA_PROTOCOL);
        minVideoBitRate = i.getIntExtra(EXTRA_MIN_VIDEO_BITRATE, 0);
        statisReportInterval = i.getIntExtra(EXTRA_STATISREPORT_INTERVAL, 5);
        // The area defaults to 1. The two server addresses stay null when not supplied, so code
        // using them must handle null.
        areaValue = i.getIntExtra(EXTRA_AREA_SETTING, 1);
        isInternet = i.getBooleanExtra(EXTRA_INTERNET, false);
        roomServerIp = i.getStringExtra(EXTRA_ROOM_SERVER);
        areaServerIp = i.getStringExtra(EXTRA_AREA_SERVER);
        // The input sample rate defaults to 0 when the extra is absent.
        inputSampleRate = i.getIntExtra(EXTRA_AUDIO_INPUTSAMPLERATE, 0);
    }

    /**
     * Each call builds a fresh HiCloudSurfaceView bound to the given context; a subclass can
     * override this to supply a different View.
     */
    protected View createSurfaceView(Context context) {
        return new HiCloudSurfaceView(context);
    }
}
