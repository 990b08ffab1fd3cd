// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    private static volatile boolean initialized;
    private static ExecutorService signalingThread;

    /** The thread every PeerConnection calls its observers on. */
    static synchronized ExecutorService signalingThread() {
        if (signalingThread == null) {
            signalingThread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "signaling_thread");
                t.setDaemon(true);
                return t;
            });
        }
        return signalingThread;
    }

    public static class InitializationOptions {
        final String fieldTrials;
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        private InitializationOptions(String fieldTrials, Loggable loggable, Logging.Severity loggableSeverity) {
            this.fieldTrials = fieldTrials;
            this.loggable = loggable;
            this.loggableSeverity = loggableSeverity;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private String fieldTrials = "";
            private Loggable loggable;
            private Logging.Severity loggableSeverity;

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            /**
             * Ignored in this stub, like the native library name below, whereas the library
             * applies both when it initializes.
             */
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setNativeLibraryName(String name) {
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(fieldTrials, loggable, loggableSeverity);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options;
        private AudioDeviceModule audioDeviceModule;
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            this.videoEncoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            this.videoDecoderFactory = factory;
            return this;
        }

        /**
         * Only the options reach the new factory; the audio device module and codec factories set
         * above are dropped, whereas the library builds its native factory from them.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(options);
        }
    }

    private final Options options;
    private volatile boolean disposed;

    private PeerConnectionFactory(Options options) {
        this.options = options;
    }

    /**
     * Loads no native library and ignores the field trials, unlike the library's initialize; it
     * only injects the logger and lets factories be created.
     */
    public static void initialize(InitializationOptions options) {
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.loggableSeverity);
        }
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    private void checkFactoryExists() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        checkFactoryExists();
        return new PeerConnection(rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        checkFactoryExists();
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        checkFactoryExists();
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        checkFactoryExists();
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        checkFactoryExists();
        return new AudioSource(constraints);
    }

    /**
     * The source argument is ignored, whereas the library builds the track from it.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        checkFactoryExists();
        return new AudioTrack(id);
    }

    /** Echo-feedback (howling) detection needs captured audio; none is captured here. */
    public boolean getEfbControlDetectResult() {
        return false;
    }

    public void resetEfbControlState() {
    }

    public void dispose() {
        disposed = true;
    }
}
