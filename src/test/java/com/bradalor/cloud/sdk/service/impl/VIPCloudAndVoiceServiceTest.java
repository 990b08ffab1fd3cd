/*
 * Checks VIPCloudServiceImpl favorites and VoiceService URLs against LocalCloudServer, using the
 * domain returned by start. Favorites are uploaded, queried, deleted and downloaded in turn, each
 * step reading the server's JSON reply; a 503 comes back as a JSON failure reply; and the user
 * code read from the voice portal URL is accepted by the auth URL.
 */
package com.bradalor.cloud.sdk.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalor.cloud.sdk.service.VIPCloudService;
import com.bradalor.cloud.sdk.service.VoiceService;
import com.ju.lib.datacommunication.network.http.IHttpApi;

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
public class VIPCloudAndVoiceServiceTest {
    private final IHttpApi api = new IHttpApi() {
    };
    private LocalCloudServer server;
    private String domain;

    @Before
    public void setUp() throws Exception {
        server = new LocalCloudServer();
        domain = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void favoritesUploadQueryDeleteAndDownload() throws Exception {
        VIPCloudService vip = VIPCloudServiceImpl.getInstance(api);
        String body = new JSONObject().put("customerId", "c1").put("items", new JSONArray()
                .put(new JSONObject().put("mediaId", "m1").put("title", "A"))
                .put(new JSONObject().put("mediaId", "m2").put("title", "B"))).toString();
        // Both items are counted on upload.
        assertEquals(2, new JSONObject(vip.favoriteUpload(domain, false, body)).getInt("count"));

        HashMap<String, String> query = new HashMap<>();
        query.put("customerId", "c1");
        query.put("mediaId", "m2");
        // The query asks about m2 for customer c1.
        assertTrue(new JSONObject(vip.favoriteQuery(domain, false, query)).getBoolean("favorite"));

        String delete = new JSONObject().put("customerId", "c1").put("mediaIds", new JSONArray().put("m1")).toString();
        // Deleting m1 removes one item.
        assertEquals(1, new JSONObject(vip.favoriteDelete(domain, false, delete)).getInt("count"));

        HashMap<String, String> download = new HashMap<>();
        download.put("customerId", "c1");
        // Only m2 is left to download.
        JSONArray items = new JSONObject(vip.favoriteDownload(domain, false, download)).getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("m2", items.getJSONObject(0).getString("mediaId"));
    }

    @Test
    public void vipServerErrorComesBackAsFailureReply() throws Exception {
        // A 503 becomes a JSON reply with resultCode 1 and errorDesc "503", not an exception.
        server.failWith(503);
        HashMap<String, String> download = new HashMap<>();
        download.put("customerId", "c1");
        JSONObject reply = new JSONObject(VIPCloudServiceImpl.getInstance(api).playHistoryDownload(domain, false, download));
        assertEquals(1, reply.getInt("resultCode"));
        assertEquals("503", reply.getString("errorDesc"));
    }

    @Test
    public void voicePortalGivesCodeThatAuthAccepts() throws Exception {
        VoiceService voice = VoiceService.getService(api);
        HashMap<String, String> params = new HashMap<>();
        // The device id contains a space, yet the portal URL must still start with the server's
        // domain.
        params.put("deviceId", "dev 1");
        String portal = voice.getDevicePortalUrl(domain, false, params);
        assertTrue(portal, portal.startsWith("http://" + domain + "/"));
        // The portal URL is fetched and its JSON gives the userCode.
        String code = new JSONObject(api.get().url(portal).execute().getBody().string()).getString("userCode");

        // The same map, now with the userCode, builds the auth URL.
        params.put("userCode", code);
        String auth = voice.getCodeAuthUrl(domain, false, params);
        assertTrue(new JSONObject(api.get().url(auth).execute().getBody().string()).getBoolean("authorized"));
    }
}
