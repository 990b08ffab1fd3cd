/*
 * Abstract voice-related HTTP service that keeps the IHttpApi used for its requests. Callers
 * obtain a concrete instance through getService. Subclasses build the device-portal and code-auth
 * URLs from a host, a scheme flag and query parameters.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.service.impl.VoiceServiceFactory;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class VoiceService extends HiCloudService {
    protected IHttpApi httpApi;

    protected VoiceService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    /**
     * Construction is delegated to VoiceServiceFactory, which picks the concrete subclass.
     */
    public static VoiceService getService(IHttpApi httpApi) {
        return VoiceServiceFactory.create(httpApi);
    }

    public abstract String getDevicePortalUrl(String serverHost, boolean isHttps, HashMap<String, String> queryParams);

    public abstract String getCodeAuthUrl(String serverHost, boolean isHttps, HashMap<String, String> queryParams);
}
