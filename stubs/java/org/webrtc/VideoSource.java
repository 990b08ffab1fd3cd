// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes frames from a capturer through its CapturerObserver, passes them through the video
 * processor when one is set, and hands them to every track made from it.
 */
public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final Object processorLock = new Object();
    private VideoProcessor videoProcessor;
    private boolean capturerStarted;

    private final VideoSink trackSink = frame -> {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    };

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            synchronized (processorLock) {
                capturerStarted = success;
                state = success ? State.LIVE : State.ENDED;
                if (videoProcessor != null) {
                    videoProcessor.onCapturerStarted(success);
                }
            }
        }

        @Override
        public void onCapturerStopped() {
            synchronized (processorLock) {
                capturerStarted = false;
                state = State.ENDED;
                if (videoProcessor != null) {
                    videoProcessor.onCapturerStopped();
                }
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor processor;
            synchronized (processorLock) {
                processor = videoProcessor;
            }
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                // Frames go to the tracks exactly as captured in this stub, whereas the library's
                // source first runs each one through its native adaptation (crop, scale and drop
                // as set by adaptOutputFormat) before the processor or the tracks see it.
                trackSink.onFrame(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    boolean isScreencast() {
        return isScreencast;
    }

    public void setVideoProcessor(VideoProcessor newProcessor) {
        synchronized (processorLock) {
            if (videoProcessor != null) {
                videoProcessor.setSink(null);
                if (capturerStarted) {
                    videoProcessor.onCapturerStopped();
                }
            }
            videoProcessor = newProcessor;
            if (newProcessor != null) {
                newProcessor.setSink(trackSink);
                if (capturerStarted) {
                    newProcessor.onCapturerStarted(true);
                }
            }
        }
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    @Override
    public void dispose() {
        setVideoProcessor(null);
        tracks.clear();
        super.dispose();
    }
}
