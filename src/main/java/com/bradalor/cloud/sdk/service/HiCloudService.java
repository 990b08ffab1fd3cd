/*
 * Shared base for HTTP service clients that sends GET, form-POST and string-POST requests through
 * a caller-supplied IHttpApi and always hands back a String rather than throwing on HTTP failures.
 * Each request method starts from a caller-given default result and returns the response body on
 * success. On a non-success status or an HttpException it returns that default with the failedKey
 * placeholder replaced by the status code or exception text. The systemParams map is per-instance
 * state that subclasses can fold into their request parameters with mergeSystemParams.
 */
package com.bradalor.cloud.sdk.service;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.util.HashMap;
import java.util.Map;

public abstract class HiCloudService {
    /**
     * Extra parameters kept for every request of this service; null until set or until the first
     * addSystemParams call creates it.
     */
    protected HashMap<String, String> systemParams;

    public void setSystemParams(HashMap<String, String> systemParams) {
        this.systemParams = systemParams;
    }

    /**
     * Calls with a null or empty key are silently ignored. A repeated key overwrites the earlier
     * value.
     */
    public void addSystemParams(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (systemParams == null) {
            systemParams = new HashMap<>();
        }

        systemParams.put(key, value);
    }

    /**
     * Copies systemParams into the given map in place, so on a duplicate key the system value
     * replaces the caller's value.
     */
    protected void mergeSystemParams(HashMap<String, String> params) {
        HashMap<String, String> allParams = params == null ? new HashMap<String, String>() : params;

        if (systemParams != null && !systemParams.isEmpty()) {
            allParams.putAll(systemParams);
        }
    }

    /**
     * Joins scheme, host and location with a single slash and does no trimming, so a location that
     * already starts with "/" yields a double slash after the host.
     */
    protected String buildUrl(String host, String location, boolean isHttps) {
        StringBuilder url = isHttps ? new StringBuilder("https://" + host) : new StringBuilder("http://" + host);
        url.append("/");
        url.append(location);
        url.append("");
        return url.toString();
    }

    /**
     * Headers are only attached when the map is non-empty. A null response leaves the default
     * result unchanged. Example: defaultResult {"code":"FAIL"} with failedKey FAIL and status 404
     * returns {"code":"404"}.
     */
    protected String doGetWithHeaders(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature, String defaultResult, String failedKey, Map<String, String> headers) {
        HiResponse response = null;
        String result = defaultResult;

        try {
            if (headers != null && !headers.isEmpty()) {
                response = httpApi.get().url(url)
                        .addQueryParams(params)
                        .hearders(headers)
                        .signature(signature)
                        .execute();
            } else {
                response = httpApi.get().url(url)
                        .addQueryParams(params)
                        .signature(signature)
                        .execute();
            }

            if (null != response) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    // Double quotes are stripped so the substituted text cannot break a quoted
                    // template such as a JSON string value.
                    String strcode = "" + response.getCode();
                    strcode = strcode.replace("\"", "");
                    result = defaultResult.replace(failedKey, strcode);
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            // The exception, its message and its cause are joined with colons into the text that
            // replaces failedKey.
            String strcode = SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + String.valueOf(e.getCause()));
            strcode = strcode.replace("\"", "");
            result = defaultResult.replace(failedKey, strcode);
        }

        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    /**
     * Same as doGetWithHeaders but never sends custom headers.
     */
    protected String doGet(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature, String defaultResult, String failedKey) {
        return doGetWithHeaders(httpApi, url, params, signature, defaultResult, failedKey, null);
    }

    /**
     * Same flow as doGetWithHeaders, but the query is passed as one prebuilt string instead of a
     * parameter map.
     */
    protected String doGetWithRawQuery(IHttpApi httpApi, String url, String query, ISignature signature, String defaultResult, String failedKey, Map<String, String> headers) {
        HiResponse response = null;
        String result = defaultResult;

        try {
            if (headers != null && !headers.isEmpty()) {
                response = httpApi.get().url(url)
                        .addQueryParams(query)
                        .hearders(headers)
                        .signature(signature)
                        .execute();
            } else {
                response = httpApi.get().url(url)
                        .addQueryParams(query)
                        .signature(signature)
                        .execute();
            }

            if (null != response) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    String strcode = "" + response.getCode();
                    strcode = strcode.replace("\"", "");
                    // Non-success status: the numeric code replaces failedKey in the default
                    // result.
                    result = defaultResult.replace(failedKey, strcode);
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            String strcode = SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + String.valueOf(e.getCause()));
            strcode = strcode.replace("\"", "");
            // Network or protocol failure: the exception text, with quotes removed, replaces
            // failedKey.
            result = defaultResult.replace(failedKey, strcode);
        }

        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    /**
     * Sends params as a form body. Success, status failure and exception handling follow the same
     * rules as the GET variants.
     */
    protected String doPostFormWithHeaders(IHttpApi httpApi, String url, Map<String, String> params,
                                           ISignature signature, String defaultResult, String failedKey, Map<String, String> headers) {
        HiResponse response = null;
        String result = defaultResult;

        try {
            if (headers != null && !headers.isEmpty()) {
                response = httpApi.postForm()
                        .url(url)
                        .params(params)
                        .hearders(headers)
                        .signature(signature)
                        .execute();
            } else {
                response = httpApi.postForm()
                        .url(url)
                        .params(params)
                        .signature(signature)
                        .execute();
            }

            if (null != response) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    String strcode = "" + response.getCode();
                    strcode = strcode.replace("\"", "");
                    result = defaultResult.replace(failedKey, strcode);
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            String strcode = SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + String.valueOf(e.getCause()));
            strcode = strcode.replace("\"", "");
            result = defaultResult.replace(failedKey, strcode);
        }

        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    /**
     * Form POST without custom headers.
     */
    protected String doPostForm(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature, String defaultResult, String failedKey) {
        return doPostFormWithHeaders(httpApi, url, params, signature, defaultResult, failedKey, null);
    }

    /**
     * Posts body as raw content. A content type is set only when contentType is non-empty;
     * otherwise the builder's default applies. Headers are likewise added only when non-empty,
     * which gives four builder chains with the same result handling.
     */
    protected String doPostString(IHttpApi httpApi, String url, String body, ISignature signature, String defaultResult, String failedKey, Map<String, String> headers, String contentType) {
        HiResponse response = null;
        String result = defaultResult;

        try {
            if (headers != null && !headers.isEmpty()) {
                if (TextUtils.isEmpty(contentType)) {
                    response = httpApi.postString()
                            .url(url)
                            .content(body)
                            .hearders(headers)
                            .signature(signature)
                            .execute();
                } else {
                    response = httpApi.postString()
                            .url(url)
                            .content(body)
                            .contentType(contentType)
                            .hearders(headers)
                            .signature(signature)
                            .execute();
                }
            } else {
                if (TextUtils.isEmpty(contentType)) {
                    response = httpApi.postString()
                            .url(url)
                            .content(body)
                            .signature(signature)
                            .execute();
                } else {
                    response = httpApi.postString()
                            .url(url)
                            .content(body)
                            .contentType(contentType)
                            .signature(signature)
                            .execute();
                }
            }

            if (null != response) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    String strcode = "" + response.getCode();
                    strcode = strcode.replace("\"", "");
                    // Non-success status: the code is substituted into the default result in place
                    // of failedKey.
                    result = defaultResult.replace(failedKey, strcode);
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            String strcode = SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + String.valueOf(e.getCause()));
            strcode = strcode.replace("\"", "");
            result = defaultResult.replace(failedKey, strcode);
        }

        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }
}
