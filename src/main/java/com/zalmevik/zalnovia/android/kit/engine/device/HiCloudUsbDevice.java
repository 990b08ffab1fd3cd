/*
 * Watches USB attach and detach broadcasts and reports each matched event to a caller-supplied
 * callback, together with a device type worked out from the device's USB class codes and audio
 * endpoint directions. The constructor registers the broadcast receiver straight away, and dispose
 * unregisters it, so each instance should be disposed exactly once. The receiver and the camera
 * lookup share the same private checks. getUsbCameraDevice offers a separate one-off scan of the
 * devices that are already connected.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.HashMap;
import java.util.Iterator;

public class HiCloudUsbDevice {
    private final String  TAG   = "HiCloudUsbDevice";
    @NonNull
    private final Context context;
    @NonNull
    private final USBReceiver usbReceiver;

    public interface UsbChangedCallback {
        /**
         * @param attach true attach,false detach
         * @param type   device type
         */
        void onUsbChanged(boolean attach, HiCloudRTCBase.HiCloudRTCDeviceType type);
    }

    /**
     * Invoked from onReceive for every broadcast whose action maps to attach or detach. Because
     * registerReceiver is given no handler, this runs on the main thread.
     */
    private UsbChangedCallback mUsbChangedCallback;

    public HiCloudUsbDevice(Context context, UsbChangedCallback callback) {
        this.context = context;
        mUsbChangedCallback = callback;
        this.usbReceiver = new USBReceiver();
        registerReceiver();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so a second
     * call to dispose fails.
     */
    public void dispose() {
        context.unregisterReceiver(usbReceiver);
    }

    /**
     * Returns the first connected device that passes isUsbCamera, or null if none does. HashMap
     * iteration order is unspecified, so with two cameras attached the one returned is not
     * predictable.
     */
    public UsbDevice getUsbCameraDevice() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null) {
            return null;
        }
        Iterator<String> iterator = deviceList.keySet().iterator();
        UsbDevice device;
        while (iterator.hasNext()) {
            device = deviceList.get(iterator.next());
            if (isUsbCamera(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * A device that exposes interfaces counts as a camera as soon as any interface has the video
     * class. The device-level class and subclass are checked only when the device has no
     * interfaces.
     */
    private boolean isUsbCamera(UsbDevice device) {
        UsbInterface usbInterface;
        if (device.getInterfaceCount() > 0) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                usbInterface = device.getInterface(i);
                if (usbInterface != null) {
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                        HiCloudLog.d(TAG, "isUsbCamera for video in");
                        return true;
                    }
                }
            }
        } else {
            if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC && device.getDeviceSubclass() == 2) {
                HiCloudLog.d(TAG, "isUsbCamera for misc comm");
                return true;
            }
        }
        return false;
    }

    /**
     * True when any audio-class interface has at least one IN endpoint, meaning data flows from
     * the device to the host. The break leaves only the endpoint loop, so later interfaces are
     * still scanned and logged, but the result stays true.
     */
    private boolean isUsbMic(UsbDevice device) {
        HiCloudLog.d(TAG, "isUsbMic");
        boolean isMic = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint end = usbInterface.getEndpoint(j);
                    HiCloudLog.d(TAG, "isUsbMic end:" + end + ",direction:" + end.getDirection());
                    //USB_DIR_IN
                    if (end.getDirection() == UsbConstants.USB_DIR_IN) {
                        isMic = true;
                        break;
                    }
                }
            }
        }
        HiCloudLog.d(TAG, "isUsbMic:" + isMic);
        return isMic;
    }

    /**
     * Mirrors isUsbMic but looks for an OUT endpoint. A headset with both directions is reported
     * as a mic and as an output.
     */
    private boolean isUsbAudioOutput(UsbDevice device) {
        HiCloudLog.d(TAG, "isUsbAudioOutput");
        boolean isOut = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface != null && usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint end = usbInterface.getEndpoint(j);
                    HiCloudLog.d(TAG, "isUsbAudioOutput end:" + end + ",direction:" + end.getDirection());
                    //USB_DIR_OUT
                    if (end.getDirection() == UsbConstants.USB_DIR_OUT) {
                        isOut = true;
                        break;
                    }
                }
            }
        }
        HiCloudLog.d(TAG, "isUsbAudioOutput:" + isOut);
        return isOut;
    }

    /**
     * Both device and accessory actions are registered, and onReceive maps the accessory ones as
     * well.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    private class USBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "device" extra. When an intent carries no such extra, all three flags
            // below stay false and the callback still fires with the Unknown type.
            UsbDevice usbDevice = intent.getParcelableExtra("device");
            boolean bc = usbDevice != null && isUsbCamera(usbDevice);
            boolean bm = usbDevice != null && isUsbMic(usbDevice);
            boolean bs = usbDevice != null && isUsbAudioOutput(usbDevice);
            HiCloudRTCBase.HiCloudRTCDeviceType type = HiCloudRTCBase.HiCloudRTCDeviceType.HiCloudRTCDeviceTypeUnknown;

            int action = -1;
            // Maps each action to a code from 0 to 3. Any other action leaves it at -1, which
            // falls to default and does not invoke the callback.
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    action = 0;
                    break;
                case UsbManager.ACTION_USB_ACCESSORY_ATTACHED:
                    action = 1;
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    action = 2;
                    break;
                case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
                    action = 3;
                    break;
            }
            boolean attached = false;
            // The missing break after the attach cases is what lets attach and detach share one
            // classification path; attach cases only set attached first. For example, attaching a
            // webcam with an IN audio endpoint gives onUsbChanged(true, CameraMic), and unplugging
            // it gives (false, CameraMic).
            switch (action) {
                case 0:
                case 1:
                    attached = true;
                case 2:
                case 3:
                    // Precedence is camera, then mic, then speaker. Speaker is chosen only when
                    // neither camera nor mic matched, so a camera that has only an OUT audio
                    // endpoint is reported as Camera.
                    if (bc) {
                        if (bm) {
                            type = HiCloudRTCBase.HiCloudRTCDeviceType.HiCloudRTCDeviceTypeCameraMic;
                        } else {
                            type = HiCloudRTCBase.HiCloudRTCDeviceType.HiCloudRTCDeviceTypeCamera;
                        }
                    } else {
                        if (bm) {
                            type = HiCloudRTCBase.HiCloudRTCDeviceType.HiCloudRTCDeviceTypeMic;
                        } else if (bs) {
                            type = HiCloudRTCBase.HiCloudRTCDeviceType.HiCloudRTCDeviceTypeSpeaker;
                        }
                    }
                    mUsbChangedCallback.onUsbChanged(attached, type);
                default:
                    break;
            }

        }
    }
}
