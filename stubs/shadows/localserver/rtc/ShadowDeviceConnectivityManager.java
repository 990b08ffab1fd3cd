// Host shadow (Robolectric is this app's host): on a device the network that ConnectivityManager
// reports as active has link properties (its DNS servers, routes); Robolectric's has none unless a
// test sets some. The RTC kit reads them while its engine is built (HiCloudNetworkMonitor.getDns).
// This shadow answers empty link properties for such a network, and whatever was set otherwise.
package localserver.rtc;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class ShadowDeviceConnectivityManager extends ShadowConnectivityManager {
    @Implementation
    @Override
    protected LinkProperties getLinkProperties(Network network) {
        LinkProperties linkProperties = super.getLinkProperties(network);
        if (linkProperties == null && network != null && network.equals(getActiveNetwork())) {
            return new LinkProperties();
        }
        return linkProperties;
    }
}
