package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalmevik.zalnovia.android.kit.HiCloudService;

import java.util.List;

/**
 * Public engine API, reached through one process-wide instance that is always a HiCloudService.
 */
public abstract class IHiCloudRTCEngine {
    private static IHiCloudRTCEngine hiCloudRTCEngineInstance = null;
    /**
     * The context is used only when the instance is created. Later calls return the existing
     * engine and ignore their argument. Locking on the class keeps creation and destruction from
     * interleaving, so two threads never build two engines.
     */
    public static IHiCloudRTCEngine sharedInstance(Context context) {
        synchronized (IHiCloudRTCEngine.class) {
            if (hiCloudRTCEngineInstance == null) {
                hiCloudRTCEngineInstance = new HiCloudService(context);
            }
            return hiCloudRTCEngineInstance;
        }
    }
    /**
     * Disposes the engine and clears the reference, so the next sharedInstance call builds a new
     * HiCloudService. With no instance this does nothing. References obtained earlier still point
     * at the disposed engine.
     */
    public static void destroyInstance() {
        synchronized (IHiCloudRTCEngine.class) {
            if (hiCloudRTCEngineInstance != null) {
                ((HiCloudService) hiCloudRTCEngineInstance).dispose();
                hiCloudRTCEngineInstance = null;
            }
        }
    }

    public abstract String getSDKVersion();
    public abstract void addCallback(HiCloudRTCEventHandler callback);
    public abstract void removeCallback(HiCloudRTCEventHandler callback);
    public abstract boolean setParameters(HiCloudRTCParameters rtcParameters);

    public abstract void selectAudioDevice(HiCloudRTCBase.AudioDevice device);
    public abstract HiCloudRTCBase.IHiCloudRTCDeviceCollection getMicDevicesList();
    public abstract String getCurrentMicDeviceID();
    public abstract void setCurrentMicDeviceID(String devId);
    public abstract int getCurrentMicDeviceVolume();
    public abstract void setCurrentMicDeviceVolume(int volume);
    public abstract HiCloudRTCBase.IHiCloudRTCDeviceCollection getSpeakerDevicesList();
    public abstract String getCurrentSpeakerDevice();
    public abstract void setCurrentSpeakerDevice(String deviceId);
    public abstract int getCurrentSpeakerVolume();
    public abstract void setCurrentSpeakerVolume(int volume);
    public abstract HiCloudRTCBase.IHiCloudRTCDeviceCollection getCameraDevicesList();
    public abstract String getCurrentCameraDeviceId();
    public abstract void setCurrentCameraDeviceId(String deviceId, boolean front);
    public abstract void setVideoEncoderParam(HiCloudRTCBase.HiCloudRTCVideoEncodeParam param);
    public abstract void setVideoEncoderMirror(boolean mirror);
    public abstract void setLocalViewMirror(boolean mirror);    //Mirror the local preview
    public abstract void setConsoleEnabled(boolean enable);
    public abstract void setLogDirPath(String logDirStr);
    public abstract void setLogLevel(HiCloudRTCBase.HiCloudRTCLogLevel level);
    public abstract void setLogCompressEnabled(boolean enable);
    public abstract void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback);
    public abstract void showDebugView(int debugType);       //Set the debug information display type 0-not displayed; 1-displayed

    public abstract void muteLocalAudio(boolean mute);//Mute local audio stream
    public abstract void muteLocalVideoStream(boolean mute);//Mute video stream
    public abstract void muteAllRemoteAudio(boolean mute);//Mute or unmute all remote audio streams   
    public abstract void muteRemoteAudio(String streamId, boolean mute);//Mute or unmute remote audio
    public abstract void muteRemoteVideo(String streamId, boolean mute);//Mute/unmute remote video
    public abstract void enterRoom(String serverUrl, String roomId, String userId, String sign);//Create or join a meeting
    public abstract void exitRoom();                            //Exit the call
    public abstract void enableCustomAudioCapture(boolean enable);//use custom acquisition
    public abstract void sendCustomAudioData(HiCloudRTCBase.HiCloudRTCAudioFrame audioFrame);//Send user-collected audio data
    public abstract void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback);//audio data callback
    public abstract void setEnableAudioEFB(boolean enable);   //Enable file-playing echo cancellation and background noise suppression function
    public abstract void setEnableAudioNS(boolean enable);    //enable or disable noise suppression
    public abstract void setEnableAudioAGC(boolean enable);   //enable or disable automatic gain adjustment function
    public abstract void setEnableAudioAEC(boolean enable);   //enable or disable echo cancellation

    public abstract void enableSubCustomVideoCapture(boolean enable);//Set to use custom capture to the secondary stream
    public abstract void enableCustomVideoCapture(boolean enable);//use custom acquisition
    public abstract void sendSubCustomVideoData(HiCloudRTCBase.HiCloudRTCVideoFrame videoFrame);//Send user-collected data to the secondary stream
    public abstract void sendCustomVideoData(HiCloudRTCBase.HiCloudRTCVideoFrame videoFrame);//Send user-collected data
    public abstract void setVideoPostProcessCallback(HiCloudRTCBase.HiCloudRTCVideoPixelFormat format, HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback callback);   //Preprocessing callback function

    public abstract void setWaterMark(HiCloudRTCBase.HiCloudRTCVideoStreamType streamType, Bitmap bitmap, float x, float y, float width, float height);

    public abstract void setBeautyStyle(int type, int value1, int value2);//Beauty settings

    public abstract void setRemoteViewFillMode(String streamId, HiCloudRTCBase.HiCloudRTCVideoFillMode fillMode);  //Set the fill mode of the remote video display
    public abstract void setLocalViewFillMode(HiCloudRTCBase.HiCloudRTCVideoFillMode fillMode); //Set the fill mode of the local video display

    /**
     * Each preview call comes in two overloads, one per view class in this package.
     */
    public abstract void startLocalPreview(HiCloudTextureView view);//Start local preview
    public abstract void startLocalPreview(HiCloudSurfaceView view);//Start local preview

    public abstract void stopLocalPreview();//Stop local preview

    public abstract void startLocalSubview(HiCloudTextureView view, Intent intent);  //Start local sub-stream preview
    public abstract void startLocalSubview(HiCloudSurfaceView view, Intent intent);
    public abstract void stopLocalSubview();    //Stop local sub-stream preview

    public abstract void updateRemoteViewLayer(String streamId, int layer);   //Set the media stream display layer
    public abstract void startRemoteView(String streamId, HiCloudTextureView view, int layer);  //Start remote preview
    public abstract void startRemoteView(String streamId, HiCloudSurfaceView view, int layer);  //Start remote preview
    public abstract void startRemoteSubStreamView(String streamId, HiCloudTextureView view);//Start remote sub-stream preview
    public abstract void startRemoteSubStreamView(String streamId, HiCloudSurfaceView view);//Start remote sub-stream preview

    public abstract void stopRemoteView(String streamId);//Stop remote preview
    public abstract void setRemoteSubStreamViewFillMode(String streamId, HiCloudRTCBase.HiCloudRTCVideoFillMode fillMode);  //Set the remote secondary stream filling mode
    public abstract void stopRemoteSubStreamView(String streamId);//Stop remote sub-stream data display
    public abstract void stopAllRemoteView();//Stop all remote views

    public abstract void sendMessage(List<String> userIDs, String message);//Send a message to a user
    public abstract int setLocalVideoRenderCallback(HiCloudRTCBase.HiCloudRTCVideoPixelFormat format, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback);   //Set up local video frame rendering callback
    public abstract int setRemoteVideoRenderCallback(String streamId, HiCloudRTCBase.HiCloudRTCVideoPixelFormat format, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback);

    public abstract void startLocalAudio();
    public abstract void stopLocalAudio();
}
