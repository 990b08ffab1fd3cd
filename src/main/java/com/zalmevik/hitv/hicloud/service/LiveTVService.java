/*
 * A base for the live TV endpoints, holding the SDK info and a base URL derived from its domain.
 * refresh and setHiSDKInfo are independent: one recomputes baseUrl, the other swaps the token
 * source, so moving to another server takes both. setSystemParameters fills the token and
 * timestamp into a map that assembleUrl then turns into a sorted, encoded query.
 */
package com.zalmevik.hitv.hicloud.service;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Live TV calls. Each answer is the server's JSON text, or null when the call failed.
 */
public abstract class LiveTVService {
    protected HiSDKInfo sdkInfo;
    /**
     * Fixed at construction or refresh; later domain changes in sdkInfo are not seen until refresh
     * runs again.
     */
    private String baseUrl;

    protected LiveTVService(HiSDKInfo sdkInfo) {
        setHiSDKInfo(sdkInfo);
        refresh(sdkInfo);
    }

    /** Takes the server address from sdkInfo again. */
    public void refresh(HiSDKInfo sdkInfo) {
        baseUrl = sdkInfo == null ? null : "http://" + sdkInfo.getDomainName() + "/";
    }

    public void setHiSDKInfo(HiSDKInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    /** Adds the SDK's access token when the caller gave none, and the request time in seconds. */
    protected void setSystemParameters(HashMap<String, String> params) {
        // A non-empty caller token wins; params must not be null.
        if (TextUtils.isEmpty(params.get("accessToken")) && sdkInfo != null) {
            params.put("accessToken", sdkInfo.getToken());
        }
        // Replaces any caller value with whole seconds since the epoch, e.g. 1234567 ms gives
        // "1234".
        params.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    protected String assembleUrl(String path) {
        return baseUrl + path;
    }

    /** The address with params as its url-encoded query, keys in sorted order. */
    protected String assembleUrl(String path, HashMap<String, String> params) {
        StringBuilder url = new StringBuilder(assembleUrl(path));
        try {
            char sep = '?';
            // The TreeMap copy sorts keys, so {b=2, a=1} gives ?a=1&b=2; a null key throws
            // NullPointerException.
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    url.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                // The first pair gets '?', later ones '&'; an empty map adds no query.
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Unreachable in practice, as every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    public abstract String getDefaultArea(String accessToken, String deviceId);

    public abstract String getVodEvent(String accessToken, String deviceId, String eventName, String licenseTag);

    public abstract String getProvinces(String accessToken);

    public abstract String getCitys(String accessToken, long provinceId);

    public abstract String serviceProviders(String accessToken, long cityId);

    public abstract String spChannels(String accessToken, long subSpId);

    public abstract String irSpRemotes(String accessToken, long spId);

    public abstract String irRemote(String accessToken, long remoteId);

    public abstract String checkConfig(String accessToken, String subSpId, String remoteId);

    public abstract String reportFeedback(HashMap<String, String> params);

    public abstract String reportLog(HashMap<String, String> params);

    public abstract String reportConfig(HashMap<String, String> params);

    public abstract String irRemoteList(HashMap<String, String> params);

    public abstract String sportChannelList(HashMap<String, String> params);

    public abstract String epgList(HashMap<String, String> params);

    public abstract String getSingleVodMedia(HashMap<String, String> params);

    public abstract String getVodMediaList(HashMap<String, String> params);

    public abstract String getSystemConfig(HashMap<String, String> params);
}
