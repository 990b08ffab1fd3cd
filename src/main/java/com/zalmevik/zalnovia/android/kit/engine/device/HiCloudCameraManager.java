/*
 * Builds and tracks two video capture sources for a session: a main source that is either a camera
 * capturer or a custom-frame capturer, and a sub source that is either screen capture or a
 * custom-frame capturer. The two customized flags must be set before the create calls, because
 * they choose which kind of HiCloudCaptureProxy gets built, and sendCustomVideoData forwards
 * frames only when the matching flag is on and its proxy exists. Camera lookups go through one
 * Camera1Enumerator, which also backs the device-collection interface. release tears down both
 * proxies and resets both flags, so customization has to be enabled again afterwards.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.zalmevik.zalnovia.android.kit.HiCloudCaptureProxy;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.engine.CustomVideoCapture;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.camera.Camera1Enumerator;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraCapturer;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraEnumerator;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;

import org.webrtc.ScreenCapturerAndroid;

public class HiCloudCameraManager implements HiCloudRTCBase.IHiCloudRTCDeviceCollection {
    private final String TAG = "HiCloudCameraManager";

    private final CameraEnumerator enumerator;
    private HiCloudCaptureProxy mainCapturer;
    private HiCloudCaptureProxy subCapturer;

    /**
     * Read only when a proxy is created, so changing a flag does not replace a proxy that already
     * exists; createMainCapture keeps an available old proxy whatever the flag says.
     */
    private boolean customizedMain = false;
    private boolean customizedSub = false;


    public HiCloudCameraManager(Context context) {
        enumerator = new Camera1Enumerator(true);
    }

    public void release() {
        if (mainCapturer != null) {
            mainCapturer.releaseCapture();
            mainCapturer = null;
            HiCloudLog.d(TAG, "ReleaseMainCapture");
        }
        if (subCapturer != null) {
            subCapturer.releaseCapture();
            subCapturer = null;
            HiCloudLog.d(TAG, "ReleasesubCapture");
        }

        customizedMain = false;
        customizedSub = false;
    }

    /**
     * Prefers the first front-facing camera, falls back to index 0, and returns -1 when there are
     * no cameras. With names [back, front] it returns 1, with [back] it returns 0, and with none
     * it returns -1.
     */
    public int getDefaultCameraIndex() {
        final String[] deviceNames = enumerator.getDeviceNames();
        int defaultIndex = -1;
        // Fall back to the first camera when none is front facing
        if (deviceNames != null && deviceNames.length > 0) {
            defaultIndex = 0;
        }
        for (int i = 0; deviceNames != null && i < deviceNames.length; i++) {
            String deviceName = deviceNames[i];
            if (enumerator.isFrontFacing(deviceName)) {
                return i;
            }
        }
        return defaultIndex;
    }

    public void releaseMainCapture() {
        if (mainCapturer != null) {
            mainCapturer.releaseCapture();
            mainCapturer = null;
            HiCloudLog.d(TAG, "ReleaseMainCapture");
        }
    }

    /**
     * Three outcomes: no usable proxy leads to a new one; an existing available proxy with a valid
     * index is returned unchanged; an available proxy with an out-of-range index is released and
     * replaced.
     */
    public HiCloudCaptureProxy createMainCapture(int cameraIndex, CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
        if (mainCapturer == null || !mainCapturer.isAvailable()) {
            if (customizedMain) {
                mainCapturer = new HiCloudCaptureProxy(new CustomVideoCapture());
            } else {
                mainCapturer = createCameraCapturer(cameraIndex, cameraEventsHandler);
            }
            HiCloudLog.d(TAG, "create new capture, customize:" + customizedMain + " for camera " + cameraIndex);
        } else if (cameraIndex >= 0 && cameraIndex < getCount()) {
            HiCloudLog.d(TAG, "return old capture for camera " + cameraIndex);
        } else {
            // With an index such as -1, createCameraCapturer builds a proxy with no capturer
            // behind it, even in customized mode.
            mainCapturer.releaseCapture();
            mainCapturer = createCameraCapturer(cameraIndex, cameraEventsHandler);
            HiCloudLog.d(TAG, "create null capture");
        }
        return mainCapturer;
    }

    /**
     * Any previous sub proxy is released first, so each call replaces it. The result is null when
     * no intent is given or the API level is below 21, so callers must check for null.
     */
    public HiCloudCaptureProxy createSubCapture(Intent screenCaptureIntent) {
        if (subCapturer != null) {
            subCapturer.releaseCapture();
            subCapturer = null;
            HiCloudLog.d(TAG, "ReleasesubCapture");
        }
        // The customized check comes before the API-level check, so custom sub frames work even
        // where screen capture is not available.
        if (customizedSub) {
            subCapturer = new HiCloudCaptureProxy(new CustomVideoCapture());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (screenCaptureIntent != null) {
                    subCapturer = new HiCloudCaptureProxy(new ScreenCapturerAndroid(screenCaptureIntent, new MediaProjection.Callback() {
                        @Override
                        public void onStop() {
                            HiCloudLog.w(TAG, "screen capture stopped");
                        }
                    }));
                } else {
                    subCapturer = null;
                    HiCloudLog.w(TAG, "createSubCapture without screenCaptureIntent for screen capture");
                }
            } else {
                subCapturer = null;
                HiCloudLog.w(TAG, "SDK version too old to support screen capture:"+ Build.VERSION.SDK_INT);
            }
        }
        return subCapturer;
    }

    public boolean isCustomizedMainStream() {
        return customizedMain;
    }

    public void enableCustomizedMainStream(boolean enable) {
        customizedMain = enable;
    }

    public boolean isCustomizedSubStream() {
        return customizedSub;
    }

    public void enableCustomizedSubStream(boolean enable) {
        customizedSub = enable;
    }

    /**
     * An index outside 0..getCount()-1 is ignored without a log. A valid index is handed to the
     * current proxy together with the restart flag.
     */
    public void switchCamera(int cameraIndex, boolean restart) {
        if (cameraIndex >= 0 && cameraIndex < getCount()) {
            if (customizedMain) {
                HiCloudLog.w(TAG, "do not support switch camera in customized mode");
            } else {
                if (mainCapturer != null) {
                    mainCapturer.switchCamera(cameraIndex, restart);
                } else {
                    HiCloudLog.w(TAG, "camera can not be switched, because no camera is opened");
                }
            }
        }
    }

    /**
     * Frames are dropped with only a warning unless the chosen stream is in customized mode and
     * its proxy has already been created through createMainCapture or createSubCapture.
     */
    public void sendCustomVideoData(HiCloudRTCBase.HiCloudRTCVideoFrame frame, boolean isMainStream) {
        if (isMainStream) {
            if (customizedMain) {
                if (mainCapturer == null) {
                    HiCloudLog.w(TAG, "please start local stream first");
                } else {
                    mainCapturer.sendCustomVideoData(frame);
                }
            } else {
                HiCloudLog.w(TAG, "send customized video data, but not enable this mode");
            }
        } else {
            if (customizedSub) {
                if (subCapturer == null) {
                    HiCloudLog.w(TAG, "please start local stream first");
                } else {
                    subCapturer.sendCustomVideoData(frame);
                }
            } else {
                HiCloudLog.w(TAG, "send customized video data, but not enable this mode");
            }
        }
    }

    /**
     * Falls back to the no-argument proxy when the index is out of range, so it always returns a
     * non-null proxy.
     */
    private HiCloudCaptureProxy createCameraCapturer(int cameraIndex, CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
        final boolean validCamera = cameraIndex >= 0 && cameraIndex < getCount();

        HiCloudCaptureProxy capture;

        if (validCamera) {
            String cameraName = getCameraName(cameraIndex);
            CameraCapturer cameraCapturer = enumerator.createCapturer(cameraName, cameraEventsHandler);
            capture = new HiCloudCaptureProxy(cameraCapturer);
        } else {
            capture = new HiCloudCaptureProxy();
        }
        return capture;
    }

    /**
     * Returns an empty string for an index past the end; a negative index is not checked here,
     * because the only caller has already validated the range.
     */
    private String getCameraName(int deviceIndex) {
        String deviceName = "";

        final String[] deviceNames = enumerator.getDeviceNames();

        HiCloudLog.d(TAG, "camera deviceNames:" + deviceNames);
        if (deviceNames != null && deviceNames.length > 0 && deviceIndex < deviceNames.length) {
            deviceName = deviceNames[deviceIndex];
            HiCloudLog.d(TAG, "Creating camera capturer:" + deviceIndex);
        }

        HiCloudLog.d(TAG, "deviceName:" + deviceName);
        return deviceName;
    }


    @Override
    public int getCount() {
        if (enumerator != null) {
            String[] deviceNames = enumerator.getDeviceNames();
            if (deviceNames != null) {
                return deviceNames.length;
            }
        }
        return 0;
    }

    @Override
    public String getDeviceName(int index) {
        if (enumerator != null) {
            String[] deviceNames = enumerator.getDeviceNames();
            if (deviceNames != null && index >= 0 && deviceNames.length > index) {
                return deviceNames[index];
            }
        }
        return "";
    }

    @Override
    public String getDeviceID(int index) {
        return String.valueOf(index);
    }

    @Override
    public boolean isFront(int index) {
        boolean isFront;
        if (index >= 0 && index < getCount()) {
            isFront = enumerator.isFrontFacing(getDeviceName(index));
        } else {
            HiCloudLog.w(TAG, "isFront wrong camera index:" + index);
            isFront = false;
        }
        HiCloudLog.d(TAG, "isFront:" + isFront);
        return isFront;
    }
}
