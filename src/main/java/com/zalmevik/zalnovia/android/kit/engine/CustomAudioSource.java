/*
 * Queues audio frames pushed in from outside while in the started state and takes them off the
 * front one at a time in readSource. initRecording moves the state to INIT, startRecording to
 * STARTED and stopRecording back to IDLE. putPacket, readSource and dispose all lock the frame
 * list, so a producer thread and a reader thread can use it together.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.Logging;

public class CustomAudioSource {

    private enum STATE {
        IDLE, INIT, STARTED
    }

    private final String TAG = "CustomAudioSource";

    /**
     * Volatile so that state changes made by the recording calls are seen by threads in putPacket
     * and readSource.
     */
    private volatile STATE state = STATE.IDLE;

    private final List<HiCloudRTCBase.HiCloudRTCAudioFrame> customFrames = new ArrayList<>();

    public CustomAudioSource() {}

    public void putPacket(HiCloudRTCBase.HiCloudRTCAudioFrame pData) {
        synchronized (customFrames) {
            // Frames that arrive outside STARTED are dropped, not buffered.
            if(state == STATE.STARTED){
                customFrames.add(pData);
            }
        }
    }

    public int readSource(ByteBuffer pSamples, int sizeInBytes) {
        synchronized (customFrames) {
           if(state == STATE.STARTED){
               if(customFrames.size() > 0){
                   HiCloudRTCBase.HiCloudRTCAudioFrame aData = customFrames.get(0);
                   customFrames.remove(0);
               }
            }
            // The requested size is returned whether or not a frame was available.
            return sizeInBytes;
        }
    }

    public boolean started() {
        // True in INIT as well as STARTED.
        return state != STATE.IDLE;
    }

    public void initRecording(int sampleRate, int channels) {
        Logging.d(TAG, "initRecording(sampleRate=" + sampleRate
                + ", channels=" + channels + ")");
        state = STATE.INIT;
    }

    public void startRecording() {
        Logging.d(TAG, "startRecording");
        state = STATE.STARTED;
    }

    public boolean stopRecording() {
        Logging.d(TAG, "stopRecording");
        state = STATE.IDLE;
        return true;
    }

    public void dispose() {
        synchronized (customFrames) {
            // Only the queue is cleared; the state is left as it is.
            customFrames.clear();
        }
    }
}
