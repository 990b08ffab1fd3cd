/*
 * Base for the favorite and play-history calls, which return the reply text as a String rather
 * than a bean. Uploads and deletes take a ready-made body string; downloads and queries take a
 * parameter map. It keeps the IHttpApi given at construction and wraps the inherited
 * doPostFormWithHeaders and doPostString, so subclasses can send extra headers and, for body
 * posts, a content type.
 */
package com.bradalor.cloud.sdk.service;

import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP cloud favorite and play-history calls with JSON replies.
 */
public abstract class VIPCloudService extends HiCloudService {
    /**
     * Set once by the constructor. The post helpers take their own IHttpApi argument and do not
     * read this field.
     */
    protected IHttpApi httpApi;

    protected VIPCloudService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    /** Adds the shared parameters set through setSystemParams / addSystemParams. */
    protected void addCommonParams(HashMap<String, String> params) {
        // Returns nothing, so any shared parameters it adds land in the caller's map.
        mergeSystemParams(params);
    }

    /**
     * Form post: params are sent as form fields, with headers added to the request.
     */
    protected String postRequestWithHeaders(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature, String defaultResult, String failedKey, Map<String, String> headers) {
        return doPostFormWithHeaders(httpApi, url, params, signature, defaultResult, failedKey, headers);
    }

    protected String postBodyWithHeaders(IHttpApi httpApi, String url, String body, ISignature signature, String defaultResult, String failedKey, Map<String, String> headers, String contentType) {
        // Raw body post: body is sent as given, under contentType.
        return doPostString(httpApi, url, body, signature, defaultResult, failedKey, headers, contentType);
    }

    public abstract String favoriteUpload(String domainName, boolean isTest, String bodyParams);

    public abstract String favoriteDownload(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract String favoriteUniversalDownload(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract String playHistoryDownload(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract String playHistoryUpload(String domainName, boolean isTest, String bodyParams);

    public abstract String favoriteQuery(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract String favoriteDelete(String domainName, boolean isTest, String bodyParams);
}
