/*
 * Creates the VoiceService implementation, which is package-private, so callers reach it only
 * through create.
 */
package com.bradalor.cloud.sdk.service.impl;

import com.bradalor.cloud.sdk.service.VoiceService;
import com.ju.lib.datacommunication.network.http.IHttpApi;

public class VoiceServiceFactory {

    public static VoiceService create(IHttpApi httpApi) {
        return new VoiceServiceImpl(httpApi);
    }
}
