/*
 * Answers connectivity questions from a Context: whether the active network is connected, and the
 * hardware address of the interface behind it. The MAC lookup first names the active interface,
 * through LinkProperties on API 23 and later or the network type name before that. It then scans
 * the NetworkInterface entries for a case-insensitive name match and formats that interface's
 * bytes.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtil {
    /*
        获取网络状态是否连接
     */
    public static boolean isNetWorkAvailable(Context context){
        // A null context counts as no network.
        if (context == null){
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return  activeNetworkInfo != null && activeNetworkInfo.isConnected()?true:false;
    }

    /*
        获取当前激活网络的mac地址
     */
    public static String getActiveMacAddress(Context context){
        String macSerial = "";
        if(context != null){
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String activeNetName ;
            // On API 23 and later the interface name comes from the active network's link
            // properties, falling back to "wlan0" when either is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = manager.getActiveNetwork();
                if (activeNetwork != null) {
                    LinkProperties linkProperties = manager.getLinkProperties(activeNetwork);
                    activeNetName = linkProperties != null ? linkProperties.getInterfaceName() : "wlan0";
                } else {
                    activeNetName = "wlan0";
                }
            } else {
                // Below API 23, a missing active network returns "" at once; otherwise the type
                // name serves as the interface name to match.
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    return macSerial;
                }
                activeNetName = activeNetworkInfo.getTypeName();
            }

            try {
                List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaces) {
                    // Only the first interface whose name matches is used, and its result is
                    // returned even when it has no hardware address.
                    if (!networkInterface.getName().equalsIgnoreCase(activeNetName)) {
                        continue;
                    }
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon, negative
                            // bytes included (-1 gives "FF"). The trailing colon is then dropped,
                            // so {0x0A, 0x1B} yields "0A:1B".
                            res1.append(String.format("%02X:", b));
                        }
                        if (!TextUtils.isEmpty(res1)) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        macSerial = res1.toString();
                    }
                    return macSerial;
                }
            } catch (Exception e) {
                // Any failure while listing interfaces also returns "".
                e.printStackTrace();
                return macSerial;
            }
        }
        return macSerial;
    }
}
