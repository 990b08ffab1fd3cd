/*
 * Checks UpgradeServiceImpl against LocalCloudServer. App, device, diff and list checks come back
 * as reply beans; an event report carries both caller and common params; an HTTP error or an
 * unreachable server becomes a failure reply; and an empty domain gives null. Each test gets a
 * fresh server from setUp, which tearDown stops.
 */
package com.bradalor.cloud.sdk.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.service.UpgradeService;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import localserver.cloud.LocalCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceImplTest {
    private static final String APP = "com.zalmevik.videoconference";

    private final IHttpApi api = new IHttpApi() {
    };
    private LocalCloudServer server;
    private String domain;
    private UpgradeService service;

    @Before
    public void setUp() throws Exception {
        server = new LocalCloudServer();
        server.start();
        // The domain comes from the hicloud.domain property rather than from start's return value,
        // so these tests depend on that property being set once the server has started.
        domain = System.getProperty("hicloud.domain");
        service = UpgradeServiceImpl.getInstance(api);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes key/value pairs in turn, so params("a", "1", "b", "2") gives {a=1, b=2}. An odd count
     * throws on the missing value.
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void appCheckFindsNewerVersionThenNone() throws Exception {
        // At versionCode 110 the server offers 120, named "1.2.0".
        AppUpgradeReply newer = service.checkAppVersion(domain, false, params("packageName", APP, "versionCode", "110"));
        assertEquals(0, newer.getResultCode());
        assertEquals(1, newer.getUpgradeFlag());
        assertEquals(120, newer.getVersionCode());
        assertEquals("1.2.0", newer.getVersionName());
        assertEquals(APP, newer.getPackageName());
        // The APK is fetched through the same api, and its UTF-8 byte length must match the
        // reported file size.
        String apk = api.get().url(newer.getDownloadUrl()).execute().getBody().string();
        assertEquals(newer.getFileSize(), apk.getBytes("UTF-8").length);

        // At the offered version 120 the flag drops to 0 and no download URL is given.
        AppUpgradeReply none = service.checkAppVersion(domain, false, params("packageName", APP, "versionCode", "120"));
        assertEquals(0, none.getResultCode());
        assertEquals(0, none.getUpgradeFlag());
        assertNull(none.getDownloadUrl());
    }

    @Test
    public void deviceDiffAndListRepliesComeBackAsBeans() {
        DevUpgradeReply device = service.checkVersion(domain, false, params("deviceType", "phone-x1", "versionCode", "8"));
        assertEquals(1, device.getUpgradeFlag());
        assertEquals("V9", device.getVersionName());

        AppDiffUpgradeReply diff = service.checkAppDiffVersion(domain, false, params("packageName", APP, "versionCode", "110"));
        // The patch URL ends with the from and to versions, here -110-120.
        assertTrue(diff.getPatchUrl().endsWith("-110-120"));
        assertTrue(diff.getPatchSize() > 0);

        CheckAppUpgradeListReply list = service.checkAppUpgradeList(domain, false,
                params("packageList", APP + ":100,com.zalmevik.board:35"));
        assertEquals(0, list.getResultCode());
        assertEquals(1, list.getAppList().size());
        assertEquals(APP, list.getAppList().get(0).getPackageName());
        assertEquals(120, list.getAppList().get(0).getVersionCode());
    }

    @Test
    public void reportCarriesFixedAndCommonParams() {
        // The deviceId added as a system param reaches the server alongside the call's own params.
        service.addSystemParams("deviceId", "dev-7");
        ReplyInfo reply = service.reportUpgradeEvent(domain, false, params("eventCode", "03", "version", "1.0"));
        assertEquals(0, reply.getResultCode());
        Map<String, String> event = server.upgradeEvents().get(0);
        assertEquals("03", event.get("eventCode"));
        assertEquals("dev-7", event.get("deviceId"));
        // The caller passed version "1.0", but the server saw "7.4", so the service's own value
        // wins over the caller's.
        assertEquals("7.4", event.get("version"));
    }

    @Test
    public void serverErrorComesBackAsFailureReply() {
        // With an HTTP 500 the reply has resultCode 1, errorCode "000000" and the status code as
        // its description.
        server.failWith(500);
        AppUpgradeReply reply = service.checkAppVersion(domain, false, params("packageName", APP, "versionCode", "110"));
        assertEquals(1, reply.getResultCode());
        assertEquals("000000", reply.getErrorCode());
        assertEquals("500", reply.getErrorDesc());
    }

    @Test
    public void unreachableServerGivesExceptionTextAndNoDomainGivesNull() {
        server.stop();
        ReplyInfo reply = service.reportUpgradeEvent(domain, false, params("eventCode", "03"));
        assertEquals(1, reply.getResultCode());
        assertTrue(reply.getErrorDesc(), reply.getErrorDesc().contains("ConnectException"));
        // An empty domain gives null rather than a failure reply.
        assertNull(service.checkAppVersion("", false, params("packageName", APP)));
    }
}
