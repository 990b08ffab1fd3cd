// Stand-in for the brsproxy native library (libbrsproxy.so), which allocates the RTC signaling
// server for a room and issues the room token. Its init succeeds, and getRoomToken answers through
// BRSLister.onGetRoomToken, on another thread, with the address of the RTC signaling stand-in
// (RtcSignalingServer) read from the system property "rtc.signaling.address" ("host:port") and a
// token naming the room and the user that the stand-in server reads back at join.
package com.zalmevik.brsproxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@Implements(BRSProxy.class)
public class ShadowBRSProxy {
    public static final String ADDRESS_PROPERTY = "rtc.signaling.address";

    private static volatile boolean initialized;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int brsInit(boolean isInternet, String areaCode, String areaServer, String roomServer,
                                 String localDNSServer, boolean areaHTTPS, boolean roomHTTPS) {
        initialized = true;
        return 0;
    }

    @Implementation
    protected static int brsNetworkChange() {
        return 0;
    }

    /**
     * The listener's slots are read by the kit as (token, resultCode, errorMessage, host, port,
     * isTLS, path, tokenId, signature); tokenId and signature go into the signaling join.
     */
    @Implementation
    protected static int brsGetRoomToken(String reqId, String appId, String appKey, String userId, String role,
                                         String roomId, BRSLister lister) {
        String address = System.getProperty(ADDRESS_PROPERTY, "");
        int colon = address.lastIndexOf(':');
        new Thread(() -> {
            if (!initialized) {
                lister.onGetRoomToken(reqId, BRSLister.BRS_ERROR_CODE_UNKNOWN, "not initialized", "", 0, false, "", "", "");
            } else if (colon <= 0 || userId == null || userId.isEmpty() || roomId == null || roomId.isEmpty()) {
                lister.onGetRoomToken(reqId, BRSLister.BRS_ERROR_CODE_GET_TOKEN_FAILED,
                        colon <= 0 ? "no room server" : "no user or room", "", 0, false, "", "", "");
            } else {
                String tokenId = issueToken(appId, roomId, userId, role);
                lister.onGetRoomToken(reqId, BRSLister.BRS_ERROR_CODE_SUCCESS, "", address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1)), false, "", tokenId, RtcSignalingServer.sign(tokenId));
            }
        }, "brsproxy").start();
        return 0;
    }

    static String issueToken(String appId, String roomId, String userId, String role) {
        try {
            JSONObject token = new JSONObject().put("appId", appId).put("roomId", roomId).put("userId", userId).put("role", role);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
