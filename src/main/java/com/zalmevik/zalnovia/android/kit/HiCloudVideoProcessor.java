/*
 * Sits between a WebRTC video source and its sink and forwards each captured frame while capture
 * is running. The capturer callbacks toggle a shared started flag under the object's lock, and
 * onFrameCaptured checks that flag under the same lock before doing any work. When a fetcher is
 * set and returns a watermark, the frame is copied into a newly allocated I420 buffer, and that
 * copy is sent to the sink instead of the original. The fetcher is asked per frame with the
 * main-stream flag given at construction.
 */
package com.zalmevik.zalnovia.android.kit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zalmevik.zalnovia.android.kit.engine.WaterMark;

import java.nio.ByteBuffer;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;
import org.webrtc.YuvHelper;

public class HiCloudVideoProcessor implements VideoProcessor {
    private static final String TAG = "HiCloudVideoProcessor";

    /**
     * Guarded by this object's lock; frames arriving before a successful start or after a stop are
     * dropped.
     */
    private boolean started = false;
    private VideoSink videoSink=null;
    private WaterMarkFetcher waterMarkFetcher=null;
    /**
     * Passed to the fetcher on every frame so it can choose a watermark per stream.
     */
    private final boolean isMain;

    HiCloudVideoProcessor(boolean isMain){
        this.isMain=isMain;
    }

    public void setWaterMark(WaterMarkFetcher fetcher){
        waterMarkFetcher=fetcher;
    }

    @Override
    public void setSink(VideoSink videoSink) {
        this.videoSink=videoSink;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        synchronized (this) {
            started = success;
        }
    }

    @Override
    public void onCapturerStopped() {
        synchronized (this) {
            started = false;
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        // The lock is held through delivery to the sink, so a stop cannot interleave with a frame
        // in flight.
        synchronized (this) {
            if (!started) {
                return;
            }
            VideoFrame newFrame=videoFrame;
            if(waterMarkFetcher!=null){
                WaterMark waterMark=waterMarkFetcher.fetchWaterMarkedFrame(isMain);
                if(waterMark!=null){
                    // TODO add water mark
                    VideoFrame.I420Buffer buffer=videoFrame.getBuffer().toI420();
                    ByteBuffer y=buffer.getDataY();
                    ByteBuffer u=buffer.getDataU();
                    ByteBuffer v=buffer.getDataV();
                    int width=buffer.getWidth();
                    int height=buffer.getHeight();
                    // Destination planes get this buffer's own strides, which may differ from the
                    // source strides, so the copy goes row by row through I420Copy.
                    JavaI420Buffer javaBuffer=JavaI420Buffer.allocate(width,height);
                    ByteBuffer dest_y=javaBuffer.getDataY();
                    ByteBuffer dest_u=javaBuffer.getDataU();
                    ByteBuffer dest_v=javaBuffer.getDataV();
                    YuvHelper.I420Copy(y,buffer.getStrideY(),
                            u,buffer.getStrideU(),
                            v,buffer.getStrideV(),
                            dest_y,javaBuffer.getStrideY(),
                            dest_u,javaBuffer.getStrideU(),
                            dest_v,javaBuffer.getStrideV(),width,height);
                    buffer.release();
                    Bitmap bitmap=waterMark.getWaterMark();
                    float[] position=waterMark.getWaterMarkPosition();
                    float x_pos=position[0];
                    float y_pos=position[1];
                    // Position values are fractions of the frame size; for example 0.25 of a 640
                    // by 480 frame gives a 160 by 120 target.
                    int target_width=(int)(position[2]*width);
                    int target_height=(int)(position[3]*height);
                    int bWidth=bitmap.getWidth();
                    int bHeight=bitmap.getHeight();
                    Matrix matrix=new Matrix();
                    matrix.postScale((float) target_width / bWidth,(float)target_height / bHeight);
                    Bitmap target=Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, false);
                    int[] pixels=new int[target_width*target_height];
                    target.getPixels(pixels,0,target_width,0,0,target_width,target_height);
                    // Rotation and timestamp carry over from the captured frame, so downstream
                    // timing stays unchanged.
                    newFrame=new VideoFrame(javaBuffer,videoFrame.getRotation(),videoFrame.getTimestampNs());
                    HiCloudLog.d(TAG,"preprocess video");
                }
            }
            if (videoSink!=null){
                videoSink.onFrame(newFrame);
            }
            // Only a frame built here is released; the incoming frame is owned by the caller.
            if (newFrame!=videoFrame){
                newFrame.release();
            }
        }
    }

    public interface WaterMarkFetcher{
        WaterMark fetchWaterMarkedFrame(boolean isMain);
    }
}
