/*
 * Tracks the current network transport type and whether that network is usable, and reports each
 * change to an optional NetworkCallBack. On API 21 and above it registers a ConnectivityManager
 * callback for every network; below that it registers a connectivity broadcast receiver. Both
 * routes call getNetworkInfo, which recomputes the type and state and fires the callback only when
 * either one differs from its previous value. dispose must be called to unregister whichever
 * listener was set up. The class also offers a DNS lookup, a telephony generation classifier and a
 * ping check.
 */
package com.zalmevik.zalnovia.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class HiCloudNetworkMonitor {

    private final String TAG = "HiCloudNetworkMonitor";

    private NetworkReceiver receiver;

    private ConnectivityManager connectivityManager;

    private NetworkCallBack networkCallBack;

    private ConnectivityManager.NetworkCallback networkCallback;
    @NonNull
    private final Context context;

    /**
     * Host used by isAvailable; addPingUrl overwrites it rather than adding a second host.
     */
    private String pingUrl = "www.baidu.com";

    private NetworkType networkType = NetworkType.NETWORK_UNKNOWN;

    /**
     * True when the network is considered usable: from the ping result below API 23, or from the
     * internet capability from API 23 on.
     */
    private boolean state = false;

    public HiCloudNetworkMonitor(final Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Runs before any NetworkCallBack can be set, so the initial detection never notifies.
        // Below API 23 it also runs the blocking ping on the constructing thread.
        getNetworkInfo(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            receiver = null;
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    getNetworkInfo(context);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    getNetworkInfo(context);
                }
            };
            if (connectivityManager != null) {
                try {
                    // An empty NetworkRequest matches every network. If registration throws, the
                    // failure is only logged and no later updates arrive through this path.
                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
                } catch (Exception e) {
                    HiCloudLog.d(TAG, "too many requestNetwork!!!");
                }
            }

        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    public void dispose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager != null) {
                // Must receive the same callback instance that was registered, which is why it is
                // kept in a field.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } else {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }


    public String getDns() {
        String dns = "";
        HiCloudLog.d(TAG, "getDns");

        // Below API 26 the result is always an empty string. Otherwise it returns the first
        // non-empty DNS server address of the active network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HiCloudLog.d(TAG, "getDns from ConnectivityManager:" + connectivityManager);
            if (connectivityManager != null) {
                Network activeNetworkInfo = connectivityManager.getActiveNetwork();
                if (activeNetworkInfo != null) {
                    LinkProperties lp = connectivityManager.getLinkProperties(activeNetworkInfo);
                    HiCloudLog.d(TAG, "activeNetworkInfo:" + activeNetworkInfo + ",lp:" + lp);
                    List<InetAddress> inetAddresses = lp.getDnsServers();
                    for (InetAddress s : inetAddresses) {
                        if (!TextUtils.isEmpty(s.getHostAddress())) {
                            dns = s.getHostAddress();
                            break;
                        }
                    }
                }
            }
        }
        HiCloudLog.d(TAG, "dns:" + dns);
        return dns;
    }


    /**
     * Several callbacks may arrive in a row; comparing old and new values means listeners hear
     * only about real changes.
     */
    private void getNetworkInfo(Context context) {
        if (connectivityManager == null)
            return;
        // The previous values are saved first so that the change check and the callback can report
        // both the old and the new pair.
        NetworkType tempNetworkType = this.networkType;
        boolean tempState = this.state;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_ETHERNET:
                        networkType = NetworkType.NETWORK_TYPE_ETHERNET;
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        networkType = NetworkType.NETWORK_TYPE_BLUETOOTH;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = NetworkType.NETWORK_TYPE_WIFI;
                        break;
                    case ConnectivityManager.TYPE_VPN:
                        networkType = NetworkType.NETWORK_TYPE_VPN;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = NetworkType.NETWORK_TYPE_MOBILE;
                        break;
                    // An unlisted type leaves networkType as it was, while state is still
                    // recomputed.
                    default:
                        break;
                }
                // The ping blocks this thread until it finishes, which can be several seconds, and
                // it runs inside broadcast delivery.
                state = isAvailable();
            } else {
                networkType = NetworkType.NETWORK_UNKNOWN;
                state = false;
            }
        } else {
            try {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    // When several transports are set, the first match wins, in the order wifi,
                    // cellular, ethernet, bluetooth, VPN; if none match, the previous type is
                    // kept.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        networkType = NetworkType.NETWORK_TYPE_WIFI;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        networkType = NetworkType.NETWORK_TYPE_MOBILE;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        networkType = NetworkType.NETWORK_TYPE_ETHERNET;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        networkType = NetworkType.NETWORK_TYPE_BLUETOOTH;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        networkType = NetworkType.NETWORK_TYPE_VPN;
                    }
                    state = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                } else {
                    networkType = NetworkType.NETWORK_UNKNOWN;
                    state = false;
                }
            } catch (Exception e) {
                networkType = NetworkType.NETWORK_UNKNOWN;
                state = false;
            }

        }

        if (tempNetworkType != networkType || tempState != state) {
            if (this.networkCallBack != null) {
                this.networkCallBack.onNetworkChanged(tempNetworkType, tempState, networkType, state);
            }
        }
    }

    /**
     * Classifies the current telephony network by generation and does not touch the tracked type
     * or state. LTE maps to 4G, and any type not listed, including
     * TelephonyManager.NETWORK_TYPE_UNKNOWN, falls back to the generic mobile value.
     */
    public NetworkType getMobileNetworkClass(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getNetworkType();
        NetworkType networkClass;

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case 11: //iDen
                networkClass = NetworkType.NETWORK_TYPE_MOBILE_2G;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                networkClass = NetworkType.NETWORK_TYPE_MOBILE_4G;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B://EVDO
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkClass = NetworkType.NETWORK_TYPE_MOBILE_3G;
                break;
            default:
                networkClass = NetworkType.NETWORK_TYPE_MOBILE;
                break;
        }
        return networkClass;
    }

    public void setNetworkCallBack(NetworkCallBack networkCallBack) {
        this.networkCallBack = networkCallBack;

    }

    /**
     * Runs ping with three echo requests and blocks until it exits. It is true only on exit status
     * 0. Only the check below API 23 calls it.
     */
    public boolean isAvailable() {
        boolean state = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            // Pass the host as a single argument so it cannot add further ping options
            Process process = runtime.exec(new String[]{"ping", "-c", "3", pingUrl});
            state = (process.waitFor() == 0);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        return state;
    }

    public void addPingUrl(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    /**
     * Declared as an inner class so that it can call the outer instance's getNetworkInfo; it is
     * used only below API 21.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNetworkInfo(context);
        }
    }

    public interface NetworkCallBack {
        void onNetworkChanged(NetworkType oldNetworkType, boolean oldState, NetworkType newNetworkType, boolean newState);
    }

    /**
     * getNetworkInfo produces only the first six values; the 2G, 3G and 4G values come only from
     * getMobileNetworkClass.
     */
    public enum NetworkType {
        NETWORK_UNKNOWN,
        NETWORK_TYPE_WIFI,
        NETWORK_TYPE_ETHERNET,
        NETWORK_TYPE_MOBILE,
        NETWORK_TYPE_BLUETOOTH,
        NETWORK_TYPE_VPN,
        NETWORK_TYPE_MOBILE_2G,
        NETWORK_TYPE_MOBILE_3G,
        NETWORK_TYPE_MOBILE_4G
    }
}
