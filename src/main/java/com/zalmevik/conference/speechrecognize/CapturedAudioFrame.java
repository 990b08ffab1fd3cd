/*
 * Buffers captured RTC audio frames in a bounded queue and hands them to the speech SDK when it
 * pulls audio. The capture callback queues frames only after the first read has set the shared
 * volatile flag. read then drains whole frames into the SDK's buffer, and close resets the flag
 * and empties the queue.
 */
package com.zalmevik.conference.speechrecognize;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.ju.lib.utils.log.LogUtil;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

import java.util.concurrent.LinkedBlockingQueue;

public class CapturedAudioFrame  extends PullAudioInputStreamCallback implements HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback{
    private final String TAG = "CapturedAudioFrame";
    private final int BufferDelayMax = 1000;//ms
    /**
     * Queue capacity in frames: 1000 / 10 gives 100 slots. When the queue is full, the capture
     * side drops half of them.
     */
    private final int BufferDelayFrames = BufferDelayMax / 10;
    private LinkedBlockingQueue<byte[]> mDataQueueBuffer = new LinkedBlockingQueue<>(BufferDelayFrames);
    /**
     * Written by the reading thread and checked by the capture callback, hence volatile. It stays
     * false until the first read, so frames captured before recognition pulls audio are not
     * queued.
     */
    private volatile boolean startReadData = false;
    @Override
    public int read(byte[] dataBuffer) {
        int bufferLength = dataBuffer.length;
        LogUtil.d(TAG,"dataBuffer.length:",bufferLength);
        // The first read after construction or close turns queuing on.
        if(!startReadData) {
            startReadData = true;
            mDataQueueBuffer.clear();
        }
        int totalLen = 0;
        // Copies whole frames only and never splits one. Example: with a 3200-byte buffer and
        // 640-byte frames it takes five frames and returns 3200. With 1000-byte frames it takes
        // three (3000), then 3000 > 3200 - 1000 triggers the break and 3000 is returned.
        while (totalLen < bufferLength) {
            try {
                byte[] data = mDataQueueBuffer.peek();
                // When the queue is empty it polls every 100 ms, so read blocks until the buffer
                // is filled, a frame does not fit, or the thread is interrupted.
                if(data == null) {
                    LogUtil.d(TAG,"no valid audio data");
                    Thread.sleep(100);
                    continue;
                }
                int len = data.length;
                LogUtil.d(TAG, "len:" + len);
                // A single frame larger than the whole buffer cannot be delivered, so 0 is
                // returned and the frame stays at the head.
                if (bufferLength < len) {
                    LogUtil.d(TAG, "bufferLength < len :" + len);
                    return 0;
                } else if (totalLen <= (bufferLength - len)) {
                    System.arraycopy(data, 0, dataBuffer, totalLen, len);
                    // peek returned the head, and arrays compare by identity, so this removes
                    // exactly that frame.
                    mDataQueueBuffer.remove(data);
                    totalLen += len;
                    continue;
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns the bytes copied so far.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                LogUtil.d(TAG, "Read:");
            }
        }
        LogUtil.d(TAG,"totalLen:",totalLen);
        return totalLen;
    }

    @Override
    public void close() {
        startReadData = false;
        try {
            LogUtil.d(TAG,"mDataQueueBuffer.clear()");
            mDataQueueBuffer.clear();
        }catch (Exception e) {
            LogUtil.d(TAG,"close exception happened");
        }
    }
    @Override
    public void onCapturedAudioFrame(HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame) {
        LogUtil.d(TAG,"onCapturedAudioFrame");
        if(!startReadData) {
            return;
        }
        // When the queue is full, the 50 oldest frames (BufferDelayFrames / 2) are dropped first,
        // so put finds room and the newest audio is kept.
        if(mDataQueueBuffer.remainingCapacity() <= 0) {
            for(int i = BufferDelayFrames / 2;i > 0;i--) {
                mDataQueueBuffer.poll();
            }
        }
        try {
            mDataQueueBuffer.put(audioFrame.data);
            LogUtil.d(TAG,"mDataQueueBuffer.put(audioFrame.data.array()) mDataQueueBuffer.size:" + mDataQueueBuffer.size());
        }catch (Exception e) {
            LogUtil.d(TAG,"put data exception happened");
        }
    }

    /**
     * Remote participants' audio is not fed to recognition.
     */
    @Override
    public void onPlayRemoteAudioFrame(HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame, String s) {

    }
}
