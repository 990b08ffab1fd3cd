/*
 * Checks LiveTVServiceImpl against a LocalCloudServer that is started before each test and stopped
 * after it. One test reads the city list and the EPG list that the server returns as JSON. The
 * other calls failWith(500) and then expects getProvinces and reportLog to return null.
 */
package com.zalmevik.hitv.hicloud.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.LiveTVService;

import localserver.cloud.LocalCloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LiveTVServiceImplTest {
    private LocalCloudServer server;
    private LiveTVService service;

    @Before
    public void setUp() throws Exception {
        server = new LocalCloudServer();
        server.start();
        HiSDKInfo info = new HiSDKInfo();
        info.setToken("token-1");
        // The service comes from getInstance with an HiSDKInfo whose token is "token-1", the same
        // string passed to getCitys below.
        service = LiveTVServiceImpl.getInstance(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void areaAndChannelListsComeFromServer() throws Exception {
        // getCitys returns the reply body as a String, which is parsed here; its "data" array must
        // hold two entries, with "Qingdao" first.
        JSONArray cities = new JSONObject(service.getCitys("token-1", 1)).getJSONArray("data");
        assertEquals(2, cities.length());
        assertEquals("Qingdao", cities.getJSONObject(0).getString("name"));

        // No token in the caller's map: the SDK's token is added as a system parameter.
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", "1001");
        JSONObject epg = new JSONObject(service.epgList(params));
        assertEquals(0, epg.getInt("resultCode"));
        assertEquals("Noon news", epg.getJSONArray("data").getJSONObject(1).getString("title"));
    }

    @Test
    public void serverErrorGivesNull() {
        server.failWith(500);
        // Both calls must return null rather than throw, including reportLog given a null
        // argument.
        assertNull(service.getProvinces("token-1"));
        assertNull(service.reportLog(null));
    }
}
