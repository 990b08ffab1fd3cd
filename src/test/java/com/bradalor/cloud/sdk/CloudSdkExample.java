/*
 * The cloud SDK's example (README, cloud): calls the SDK as a caller does, against LocalCloudServer
 * on this machine. Not named *Test, so Surefire's default run skips it:
 *   mvn -B -ntp test -Dtest=CloudSdkExample -Dsurefire.failIfNoSpecifiedTests=false -Dexample.versionCode=110
 */
package com.bradalor.cloud.sdk;

import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.service.impl.UpgradeServiceImpl;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.impl.LiveTVServiceImpl;

import localserver.cloud.LocalCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Robolectric supplies the Android framework classes on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSdkExample {

    @Test
    public void run() throws Exception {
        // start returns the domain that both SDK calls below are pointed at.
        LocalCloudServer server = new LocalCloudServer();
        String domain = server.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            // System properties can override the defaults, as with -Dexample.versionCode=110.
            params.put("packageName", System.getProperty("example.packageName", "com.zalmevik.videoconference"));
            params.put("versionCode", System.getProperty("example.versionCode", "110"));
            // An IHttpApi with nothing overridden is all the upgrade service is given.
            AppUpgradeReply upgrade = UpgradeServiceImpl.getInstance(new IHttpApi() {
            }).checkAppVersion(domain, false, params);
            System.out.println("upgrade for " + params + ": result " + upgrade.getResultCode()
                    + ", upgradeFlag " + upgrade.getUpgradeFlag() + ", versionCode " + upgrade.getVersionCode()
                    + ", versionName " + upgrade.getVersionName() + ", download " + upgrade.getDownloadUrl());

            HiSDKInfo info = new HiSDKInfo();
            info.setToken("example-token");
            // The provinces call takes the token set on the HiSDKInfo just above.
            System.out.println("live TV provinces: " + LiveTVServiceImpl.getInstance(info).getProvinces(info.getToken()));
        } finally {
            // The server is stopped even when an SDK call throws.
            server.stop();
        }
    }
}
