/*
 * Sends favorite and play-history requests under the vipcloud paths and returns the raw JSON reply
 * string without parsing it. Upload and delete calls post a caller-built body string through
 * postJsonBody. Download and query calls post a parameter map through postSignedJson. Both helpers
 * put an MD5 of what they send into the X-Sign-For header and pass the same JSON error fallback.
 * One shared instance is created lazily through getInstance.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.service.VIPCloudService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.HashMap;
import java.util.Map;

public class VIPCloudServiceImpl extends VIPCloudService {
    private static volatile VIPCloudService instance;

    protected VIPCloudServiceImpl(IHttpApi iHttpApi) {
        super(iHttpApi);
    }

    /**
     * Uses a double-checked lock on the volatile field, so only the first caller's httpapi is kept
     * and later arguments are ignored.
     */
    public static VIPCloudService getInstance(IHttpApi httpapi) {
        if (instance == null) {
            synchronized (VIPCloudServiceImpl.class) {
                if (instance == null) {
                    instance = new VIPCloudServiceImpl(httpapi);
                }
            }
        }
        return instance;
    }

    /**
     * An error reply with resultCode 1, handed to every post call along with networkErrorName.
     */
    private static String errorJson = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"}";
    private static String networkErrorName = "networkError";

    @Override
    public String favoriteUpload(String domainName, boolean isTest, String bodyParams) {
        return postJsonBody(domainName, isTest, "vipcloud/favorite/upload", bodyParams);
    }

    @Override
    public String favoriteDownload(String domainName, boolean isTest, HashMap<String, String> params) {
        return postSignedJson(domainName, isTest, "vipcloud/internal/favorite_download", params);
    }

    @Override
    public String favoriteUniversalDownload(String domainName, boolean isTest, HashMap<String, String> params) {
        return postSignedJson(domainName, isTest, "vipcloud/favorite/download", params);
    }

    @Override
    public String playHistoryDownload(String domainName, boolean isTest, HashMap<String, String> params) {
        return postSignedJson(domainName, isTest, "vipcloud/playhistory/download", params);
    }

    @Override
    public String playHistoryUpload(String domainName, boolean isTest, String bodyParams) {
        return postJsonBody(domainName, isTest, "vipcloud/playhistory/upload", bodyParams);
    }

    @Override
    public String favoriteQuery(String domainName, boolean isTest, HashMap<String, String> params) {
        return postSignedJson(domainName, isTest, "vipcloud/favorite/query", params);
    }

    @Override
    public String favoriteDelete(String domainName, boolean isTest, String bodyParams) {
        return postJsonBody(domainName, isTest, "vipcloud/favorite/delete", bodyParams);
    }

    /**
     * Returns null without a request when domainName is null or empty. The caller's map is copied,
     * so it is left unchanged. Common params are added before the MD5 is taken, so the header
     * covers the same map that is posted.
     */
    private String postSignedJson(String domainName, boolean isTest, String urlSufix, HashMap<String, String> params) {
        String result = null;
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("VIPCloudService", "domainName is null");
            return result;
        }
        HashMap<String, String> postparams = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            postparams.putAll(params);
        }
        addCommonParams(postparams);
        // MD5 signature of the parameters is sent in a request header
        String sign = HiCloudKey.encyptMapMD5(postparams);
        Map<String, String> heads = new HashMap<>();
        heads.put("X-Sign-For", sign);
        result = postRequestWithHeaders(httpApi, buildUrl(domainName, urlSufix, isTest), postparams, JsonSignature.createJsonSignature(),
                errorJson, networkErrorName, heads);
        return result;
    }

    /**
     * Unlike postSignedJson, this adds no common params. The body string is hashed and then posted
     * as is with content type application/json, so the hash covers the same string that is sent.
     */
    private String postJsonBody(String domainName, boolean isTest, String urlSufix, String bodyParams) {
        String result = null;
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("VIPCloudService", "domainName is null");
            return result;
        }
        String sign = HiCloudKey.encyptStringMD5(bodyParams);
        Map<String, String> heads = new HashMap<>();
        heads.put("X-Sign-For", sign);
        result = postBodyWithHeaders(httpApi, buildUrl(domainName, urlSufix, isTest), bodyParams, JsonSignature.createJsonSignature(),
                errorJson, networkErrorName, heads, "application/json");
        return result;
    }

}
