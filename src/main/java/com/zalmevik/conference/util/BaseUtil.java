/*
 * Gathers process-wide helpers for device identity, app version, network state, QR bitmaps and
 * task placement. The package, version, network, service and task helpers read the static sApp, so
 * it must be assigned before their first call. Device id and version strings are computed on first
 * use and cached in static fields. getNetworkType's codes feed isNetworkConnected and
 * getLocalInetAddress, and through it getIp.
 */
package com.zalmevik.conference.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.ju.lib.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class BaseUtil {
    public static final String sAppVersion = "t.54.01.000.001";
    public static Application sApp;
    private static final String TAG = BaseUtil.class.getSimpleName();

    /**
     * Shared by getVersionCode and getVersionName; either call fills both, and an empty value
     * means not yet loaded.
     */
    private static String mAppVersionCode = "";
    private static String mAppVersionName = "";
    /**
     * Stays empty after a failed lookup, so the next call retries.
     */
    private static String mDeviceid = "";
    private static String mMac = "";

    public static String getDeviceId() {
        if (TextUtils.isEmpty(mDeviceid)) {
            String pkg = getPkgName();
            try {
                // Package names containing ".tv." use the TV id source; all others use the phone
                // id source.
                if (pkg.contains(".tv.")) {
                    mDeviceid = DeviceConfig.getDeviceId(sApp);
                } else {
                    mDeviceid = DeviceConfig.getPhoneDeviceId(sApp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every call that found the cache empty, not only the very first.
            LogUtil.i(TAG, "first getDeviceId:", mDeviceid);
        }
        return mDeviceid;
    }

    public static String getDeviceModel() {
        // Tries three system properties in order and uses Build.MODEL only when all of them are
        // empty.
        String name = DeviceConfig.getProp("ro.product.hisense.model");
        if (TextUtils.isEmpty(name)) {
            name = DeviceConfig.getProp("ro.build.product.name");
        }
        if (TextUtils.isEmpty(name)) {
            name = DeviceConfig.getProp("ro.product.series");
        }
        if (TextUtils.isEmpty(name)) {
            name = Build.MODEL;
        }
        return name;
    }

    /**
     * One PackageInfo lookup fills both caches. On NameNotFoundException the code becomes "-1",
     * which is non-empty and so stays cached, while the name stays empty.
     */
    public static String getVersionCode() {
        if (TextUtils.isEmpty(mAppVersionCode)) {
            try {
                PackageManager manager = sApp.getPackageManager();
                PackageInfo info = manager.getPackageInfo(getPkgName(), 0);
                mAppVersionName = info.versionName;
                mAppVersionCode = "" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                mAppVersionCode = "-1";
                e.printStackTrace();
            }
        }
        return mAppVersionCode;
    }


    /**
     * On failure the name becomes "-1" and the cached code is left as it was.
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(mAppVersionName)) {
            try {
                PackageManager manager = sApp.getPackageManager();
                PackageInfo info = manager.getPackageInfo(getPkgName(), 0);
                mAppVersionName = info.versionName;
                mAppVersionCode = "" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mAppVersionName = "-1";
            }
        }
        return mAppVersionName;
    }

    public static String getPkgName() {
        return sApp.getPackageName();
    }

    public static Bitmap createQRCode(String qrcStr, int widthPix, int heightPix) {
        LogUtil.i(TAG, "createQRCode:", widthPix, "x", heightPix);
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");//统一编码格式
            hst.put(EncodeHintType.MARGIN, "1");//二维码边距
            QRCodeWriter writer = new QRCodeWriter();
            // The hints fix UTF-8 content and a one-module quiet zone. The encoder can return a
            // matrix larger than requested, so the bitmap uses the matrix's own size.
            BitMatrix bitMatrix = writer.encode(qrcStr, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            int generateWidth = bitMatrix.getWidth();
            int generateHeight = bitMatrix.getHeight();
            LogUtil.i(TAG, "createQRCode, generate:", generateWidth, "x", generateHeight);
            int[] pixels = new int[generateWidth * generateHeight];
            for (int y = 0; y < generateHeight; y++) {
                for (int x = 0; x < generateWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: in a matrix 200 pixels wide, module (3, 2) lands at 2 *
                        // 200 + 3 = 403. Set bits become opaque black and clear bits opaque white.
                        pixels[y * generateWidth + x] = 0xff000000;
                    } else {
                        pixels[y * generateWidth + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(generateWidth, generateHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, generateWidth, 0, 0, generateWidth, generateHeight);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static BitMatrix deleteWhite(BitMatrix matrrix) {
        int[] rec = matrrix.getEnclosingRectangle();
        LogUtil.i(TAG, "deleteWhite:", matrrix.getWidth(), ", rec:", Arrays.toString(rec));
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrrix.get(rec[0] + i, rec[1] + j)) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;

    }

    /**
     * @return -1:disable, 0:ethernet, 1:wifi, 2:other.
     */
    public static int getNetworkType() {
        // The platform type is replaced by the app's own codes; a missing ConnectivityManager or
        // active network counts as disconnected.
        ConnectivityManager cm = (ConnectivityManager) sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = -1;
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                type = 1;
                LogUtil.d(TAG, "getNetworkType:wifi");
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                type = 0;
                LogUtil.d(TAG, "getNetworkType:eth");
            } else {
                type = 2;
                LogUtil.d(TAG, "getNetworkType:other");
            }
        } else {
            LogUtil.d(TAG, "getNetworkType:disable");
        }
        return type;
    }

    public static boolean isNetworkConnected() {
        return getNetworkType() != -1;
    }

    /**
     * Tries the Wi-Fi address first, then Ethernet; never returns null.
     */
    public static String getLocalMac() {
        String mac = getWiFiMac();
        if (TextUtils.isEmpty(mac)) {
            mac = getEthernetMac();
        }
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        }
        return mac;
    }

    public static String getEthernetMac() {
        String mac = "";
        try {
            // Returns the text from a single read of the file, or "" when it cannot be read or is
            // empty.
            FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
            byte[] array = new byte[8192];
            int len = fis.read(array);
            if (len > 0) {
                mac = new String(array, 0, len, Charset.defaultCharset());
            }
            fis.close();
        } catch (Exception e) {
            Log.e(TAG, "getEthernetMac error:", e);
        }
        return mac;
    }

    public static String getWiFiMac() {
        String mac = "";
        try {
            // The existence check means a device without this file returns "" without logging an
            // error.
            File file = new File("sys/class/net/wlan0/address");
            if (file.exists()) {
                FileInputStream fis = new FileInputStream("sys/class/net/wlan0/address");
                byte[] array = new byte[8192];
                int len = fis.read(array);
                if (len > 0) {
                    mac = new String(array, 0, len, "utf-8");
                }
                fis.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getWiFiMac error:", e);
        }
        return mac;
    }

    public static String getIp() {
        InetAddress address = getLocalInetAddress();
        // Falls back to the loopback literal when no matching address is found.
        return address == null ? "127.0.0.1" : address.getHostAddress();
    }


    public static InetAddress getLocalInetAddress() {
        try {
            List<NetworkInterface> niList = Collections.list(NetworkInterface.getNetworkInterfaces());
            // getNetworkType returns 1 for Wi-Fi, which equals ConnectivityManager.TYPE_WIFI, so
            // Wi-Fi searches interfaces named like "wlan". Every other state, including
            // disconnected, searches "eth".
            String ethName = getNetworkType() == ConnectivityManager.TYPE_WIFI ? "wlan" : "eth";
            for (NetworkInterface intf : niList) {
                List<InetAddress> inetList = Collections.list(intf.getInetAddresses());
                if (intf.getName().contains(ethName)) {
                    for (InetAddress inetAddress : inetList) {
                        // Returns the first non-loopback IPv4 address on the first matching
                        // interface; IPv6 addresses are skipped.
                        if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                            LogUtil.i(TAG, "getLocalInetAddress:", inetAddress);
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String createUUID() {
        // Yields 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isServiceRunning(Class cls) {
        ActivityManager mAm = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name against every running service reported.
        List<ActivityManager.RunningServiceInfo> runServices = mAm.getRunningServices(Integer.MAX_VALUE); //获取运行的服务,参数表示最多返回的数量
        for (ActivityManager.RunningServiceInfo runServiceInfo : runServices) {
            if (cls.getName().equals(runServiceInfo.service.getClassName()))
                return true;
        }
        return false;
    }

    public static String getCallStack() {
        StackTraceElement stackElements[] = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder(1024);
        // Appends at most three frames, indexes 4 through 6, each followed by " - "; a shorter
        // stack gives fewer frames.
        for (int i = 4; i < stackElements.length && i < 7; i++) {
            sb.append(stackElements[i].toString()).append(" - ");
        }
        return sb.toString();
    }

    public static Rect getGlobalRect(View mVideo){
        Rect r = new Rect();
        // r holds the view's visible area in global coordinates, as filled in by
        // getGlobalVisibleRect.
        mVideo.getGlobalVisibleRect(r);
        LogUtil.i(TAG, "getGlobalRect r:", r);
        return r;
    }

    /**
     * 获取当前手机型号
     */
    public static String getPhoneModel(){
       return Build.MODEL;
    }

    /**
     * 当前task 栈是否位于手机的最上层，
     * 不同于当前app进程是否位于手机的最上层
     */
    public static boolean isTaskTop(){
        LogUtil.d(TAG,"isTaskTop");
        ActivityManager am = (ActivityManager ) sApp.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(30);
        // Only the first task in the returned list is checked; the result is true when its top
        // activity belongs to this package.
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        if (TextUtils.equals(runningTaskInfo.topActivity.getPackageName(),sApp.getPackageName())){
            return true;
        }
        return false;
    }

    /**
     * 将app 的task转入到机顶盒最前上
     */
    public static void moveAppToFront() {
        LogUtil.d(TAG, "moveAppToFront");
        final ActivityManager activityManager = (ActivityManager) sApp.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(30);
        // Moves the first task whose top activity belongs to this package, then stops. The version
        // check gates moveTaskToFront, which needs API 11.
        for (ActivityManager.RunningTaskInfo info : recentTaskInfos) {
            LogUtil.d(TAG, "info pack：", info.topActivity.getPackageName());
            if (info.topActivity.getPackageName().equals(sApp.getPackageName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    activityManager.moveTaskToFront(info.id, 0);
                break;
            }
        }
    }

}
