// Stand-in for the kit's fork of WebRTC's JavaAudioDeviceModule, which drives the microphone and
// speaker through native code. There is no audio device on this host: nothing is recorded or
// played; custom audio (enableCustomAudioCapture/sendCustomAudioData) goes through the kit's
// CustomAudioSource and is reported to the samples callback as recorded samples.
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;

import com.zalmevik.zalnovia.android.kit.engine.CustomAudioSource;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import org.webrtc.audio.AudioDeviceModule;

import java.nio.ByteBuffer;

/**
 * Unlike WebRTC's module, nothing here reaches native code or an Android AudioRecord or
 * AudioTrack, so neither error callback is ever called and setSpeakerMute only stores a flag.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class AudioSamples {
        private final int sampleRate;
        private final int channelCount;
        private final int bytesPerSample;
        private final ByteBuffer data;

        public AudioSamples(int sampleRate, int channelCount, int bytesPerSample, ByteBuffer data) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.bytesPerSample = bytesPerSample;
            this.data = data;
        }

        public ByteBuffer getData() {
            return data;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int bytesPerSample() {
            return bytesPerSample;
        }
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int audioSource;
        /**
         * The default rate is a fixed 48000 Hz, whereas WebRTC's builder takes the device's native
         * sample rate.
         */
        private int inputSampleRate = 48000;
        private SamplesReadyCallback samplesReadyCallback;
        private boolean useHardwareAcousticEchoCanceler;
        private boolean useHardwareNoiseSuppressor;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        /** A value of 0 or less keeps the default rate. */
        public Builder setInputSampleRate(int sampleRate) {
            if (sampleRate > 0) {
                this.inputSampleRate = sampleRate;
            }
            return this;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            this.samplesReadyCallback = callback;
            return this;
        }

        /** There are no hardware audio effects here, so these stay off. */
        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            this.audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            this.audioTrackErrorCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    private final int inputSampleRate;
    private final SamplesReadyCallback samplesReadyCallback;
    private final CustomAudioSource customAudioSource = new CustomAudioSource();
    private volatile boolean microphoneMute;
    private volatile boolean speakerMute;

    private JavaAudioDeviceModule(Builder builder) {
        inputSampleRate = builder.inputSampleRate;
        samplesReadyCallback = builder.samplesReadyCallback;
    }

    public boolean isUseHardwareEchoCanceler() {
        return false;
    }

    public boolean isUseHardwareNoiseSuppressor() {
        return false;
    }

    /**
     * Empty because there is no native module to free; WebRTC's release frees its native module.
     */
    @Override
    public void release() {
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public void enableCustomAudioCapture(boolean enable) {
        if (enable) {
            customAudioSource.initRecording(inputSampleRate, 1);
            customAudioSource.startRecording();
        } else {
            customAudioSource.stopRecording();
            customAudioSource.dispose();
        }
    }

    public void sendCustomAudioData(HiCloudRTCBase.HiCloudRTCAudioFrame frame) {
        if (!customAudioSource.started()) {
            return;
        }
        customAudioSource.putPacket(frame);
        ByteBuffer samples = ByteBuffer.allocateDirect(frame.length);
        customAudioSource.readSource(samples, frame.length);
        // While the microphone is muted the callback gets nothing at all, whereas WebRTC's
        // recorder still reports the samples, zeroed.
        if (samplesReadyCallback != null && !microphoneMute) {
            samplesReadyCallback.onWebRtcAudioRecordSamplesReady(new AudioSamples(frame.sampleRate, frame.channel,
                    frame.bitDepth, ByteBuffer.wrap(frame.data, 0, frame.length)));
        }
    }
}
