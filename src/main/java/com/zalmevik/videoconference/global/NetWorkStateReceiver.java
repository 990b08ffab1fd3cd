/*
 * For each broadcast it receives, checks whether a network is usable and posts a NetChangeEvent
 * with that result to the default EventBus. When no network is usable it also shows the error_33
 * toast. Below Lollipop it checks the Wi-Fi and mobile NetworkInfo directly; from Lollipop on it
 * relies on NetworkUtil.isNetWorkAvailable. An event is posted in both outcomes, so subscribers
 * see losses as well as recoveries.
 */
package com.zalmevik.videoconference.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.ToastUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.model.NetChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 网络变化监听
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetWorkStateReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager;
        LogUtil.d(TAG, "net changed");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Type-based lookup, used only on releases below Lollipop.
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetChangeEvent event = new NetChangeEvent();
            // Usable if either link is connected; the null check covers a device that reports no
            // mobile network.
            if (wifiNetworkInfo.isConnected() || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) {
                event.avaliable = true;
            } else {
                ToastUtil.toast(context, context.getString(R.string.error_33),false);
                event.avaliable = false;
            }
            EventBus.getDefault().post(event);
        } else {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetChangeEvent event = new NetChangeEvent();
            // NetworkUtil alone decides availability on newer releases.
            boolean available = NetworkUtil.isNetWorkAvailable(context);
            if (available) {
                event.avaliable = true;
            } else {
                ToastUtil.toast(context, context.getString(R.string.error_33),false);
                event.avaliable = false;
            }
            EventBus.getDefault().post(event);
        }
    }

}
