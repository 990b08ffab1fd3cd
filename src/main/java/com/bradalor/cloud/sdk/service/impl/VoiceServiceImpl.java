/*
 * Both page addresses share query, which merges the shared parameters into the caller's and
 * appends them after the host and path that buildUrl gives.
 */
package com.bradalor.cloud.sdk.service.impl;

import com.bradalor.cloud.sdk.service.VoiceService;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the voice pages' addresses: host and path, then the caller's query parameters and the
 * shared ones, url-encoded in key order.
 */
class VoiceServiceImpl extends VoiceService {

    VoiceServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    @Override
    public String getDevicePortalUrl(String serverHost, boolean isHttps, HashMap<String, String> queryParams) {
        return buildUrl(serverHost, "voice/device/portal", isHttps) + query(queryParams);
    }

    @Override
    public String getCodeAuthUrl(String serverHost, boolean isHttps, HashMap<String, String> queryParams) {
        return buildUrl(serverHost, "voice/code/auth", isHttps) + query(queryParams);
    }

    private String query(HashMap<String, String> queryParams) {
        // Works on a copy, so the caller's map is never changed, and a null queryParams still gets
        // the shared parameters.
        HashMap<String, String> all = new HashMap<>();
        if (queryParams != null) {
            all.putAll(queryParams);
        }
        mergeSystemParams(all);
        StringBuilder sb = new StringBuilder();
        try {
            // TreeMap sorts by key, so the order is stable: {b=2, a=x y} gives ?a=x+y&b=2, with
            // URLEncoder turning the space into +.
            for (Map.Entry<String, String> e : new TreeMap<>(all).entrySet()) {
                sb.append(sb.length() == 0 ? '?' : '&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                // A null value gives key= with nothing after it. With no parameters at all the
                // result is empty and the URL gets no '?'.
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
