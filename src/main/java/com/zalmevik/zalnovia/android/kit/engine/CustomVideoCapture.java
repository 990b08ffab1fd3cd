/*
 * Acts as a WebRTC video capturer with no camera of its own: callers push raw frames through
 * putPacket, which wraps NV21 or I420 data in WebRTC buffers and hands them to the observer given
 * in initialize. initialize must run before putPacket, or every frame is dropped; startCapture and
 * stopCapture only report the start and stop to that observer.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.os.SystemClock;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class CustomVideoCapture implements VideoCapturer {

    private final String TAG = "CustomVideoCapture";

    private org.webrtc.CapturerObserver capturerObserver;

    public CustomVideoCapture() {
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, org.webrtc.CapturerObserver capturerObserver) {
        // This observer is the only sink for frames pushed through putPacket.
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (capturerObserver != null) {
            // Reports a successful start; the width, height and frame rate are ignored.
            capturerObserver.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {}

    @Override
    public boolean isScreencast() {
        return false;
    }

    public void putPacket(HiCloudRTCBase.HiCloudRTCVideoFrame frame) {
        if(null == capturerObserver) {
            HiCloudLog.e(TAG, "Capture Observer is null, drop this frame");
            return;
        }
        // Frames with no data, or whose buffer has no accessible backing array, are dropped with
        // an error log.
        if (null == frame || null == frame.data || !frame.data.hasArray()) {
            HiCloudLog.e(TAG, "putPacket: invalid frame");
            return;
        }
        ByteBuffer buffer = frame.data;
        int rotation = parseRotation(frame.rotation);
        // The timestamp is taken from the monotonic elapsed-realtime clock when the frame is
        // pushed, converted from milliseconds to nanoseconds.
        long timestamp = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        VideoFrame videoFrame = null;

        switch (frame.videoFormat) {
            case HiCloudRTCVideoPixelFormat_NV21: {
                // Wraps the whole backing array with the frame's width and height; the release
                // callback is empty.
                NV21Buffer buffer2 = new NV21Buffer(buffer.array(), frame.width, frame.height, () -> {
                });
                videoFrame = new VideoFrame(buffer2, rotation, timestamp);
                break;
            }
            case HiCloudRTCVideoPixelFormat_I420:
                if (null != frame) {
                    // Y plane is width*height, U and V planes are a quarter of that each.
                    int ySize = frame.width * frame.height;
                    // For example 640x480 gives ySize 307200 and uvSize 76800, so U spans bytes
                    // 307200 to 384000 and V 384000 to 460800; the buffer must hold at least
                    // width*height*3/2 bytes.
                    int uvSize = ySize >> 2;
                    ((Buffer) buffer).position(0);
                    ((Buffer) buffer).limit(ySize);
                    ByteBuffer dataY = buffer.slice();

                    ((Buffer) buffer).position(ySize);
                    ((Buffer) buffer).limit(ySize + uvSize);
                    ByteBuffer dataU = buffer.slice();

                    ((Buffer) buffer).position(ySize + uvSize);
                    ((Buffer) buffer).limit(ySize + uvSize + uvSize);
                    // Slicing moves the caller's buffer position and limit, which are left at the
                    // V plane bounds.
                    ByteBuffer dataV = buffer.slice();

                    // The Y stride is the width and both chroma strides are half the width, so
                    // rows must be tightly packed; no release callback is given.
                    JavaI420Buffer buffer2 = JavaI420Buffer.wrap(frame.width, frame.height, dataY, frame.width, dataU, frame.width >> 1, dataV, frame.width >> 1, null);
                    videoFrame = new VideoFrame(buffer2, rotation, timestamp);
                }
                break;
            default:
                // Any other pixel format produces no frame and is only logged.
                HiCloudLog.e(TAG,"disable case:" + frame.videoFormat);
                break;
        }
        if (videoFrame != null) {
            capturerObserver.onFrameCaptured(videoFrame);
            // Once the observer has been handed the frame, this reference to it is released.
            videoFrame.release();
        }
    }

    private int parseRotation(HiCloudRTCBase.HiCloudRTCVideoRotation ratation2) {
        if(null == ratation2) {
            // A missing rotation is treated as 0 degrees.
            return 0;
        }
        int rotation = 0;
        switch (ratation2) {
            case HiCloudRTCVideoRotation_90:
                rotation = 90;
                break;
            case HiCloudRTCVideoRotation_180:
                rotation = 180;
                break;
            case HiCloudRTCVideoRotation_270:
                rotation = 270;
                break;
            default:
                // Any other value, including 0 degrees, maps to 0.
                break;
        }
        return rotation;
    }
}
