/*
 * Sends requests to the live-TV backend and returns each raw response string. Each endpoint method
 * gathers its arguments into a string map and calls setSystemParameters on that map. It then
 * builds the URL with assembleUrl and calls HttpHandler. GET endpoints put the map into the URL.
 * The report endpoints pass only the path to assembleUrl and hand the map to doPost. One shared
 * instance, created or refreshed in getInstance, carries the SDK info that every call relies on.
 */
package com.zalmevik.hitv.hicloud.service.impl;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.http.HttpHandler;
import com.zalmevik.hitv.hicloud.service.LiveTVService;

import java.util.HashMap;

public class LiveTVServiceImpl extends LiveTVService {
    /**
     * Shared by all callers. It is only created or changed inside the class-locked block in
     * getInstance.
     */
    private static LiveTVService instance;

    protected LiveTVServiceImpl(HiSDKInfo sdkInfo) {
        super(sdkInfo);
    }

    /**
     * Returns the shared instance, refreshed with the given SDK info.
     *
     * @param sdkInfo
     *            Hisense SDK info
     * @return LiveTVService instance
     */
    public static LiveTVService getInstance(HiSDKInfo sdkInfo) {
        // Locking on the class object stops two first callers from each creating an instance. It
        // also stops a refresh from overlapping with a creation.
        synchronized (LiveTVServiceImpl.class) {
            if (instance == null) {
                instance = new LiveTVServiceImpl(sdkInfo);
            } else {
                instance.refresh(sdkInfo);
            }
            // Runs for both the new and the reused instance, so the SDK info from the most recent
            // call applies to every holder of the instance.
            instance.setHiSDKInfo(sdkInfo);
            return instance;
        }
    }

    /*********************************直播后台接口**************************************/
    @Override
    public String getDefaultArea(String accessToken, String deviceId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("deviceId", deviceId);
        // Called before assembleUrl, so anything it puts into the map becomes part of the query
        // string.
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/getDefaultArea", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String getVodEvent(String accessToken, String deviceId, String eventName, String licenseTag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("deviceId", deviceId);
        mapParams.put("eventName", eventName);
        mapParams.put("licenseTag", licenseTag);
        setSystemParameters(mapParams);
        // Every GET in this class passes the same "UTF-8", true, 1 arguments to doGet; only the
        // path and the map differ.
        return HttpHandler.doGet(assembleUrl("livetv/control/getVodEvent", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String getProvinces(String accessToken) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/provinces", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String getCitys(String accessToken, long provinceId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        // Numeric ids are turned into strings by concatenation, so provinceId 31 is sent as "31"
        // and -1 as "-1".
        mapParams.put("provinceId", "" + provinceId);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/citys", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String serviceProviders(String accessToken, long cityId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("cityId", "" + cityId);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/serviceProviders", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String spChannels(String accessToken, long subSpId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("subSpId", "" + subSpId);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/spChannels", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String irSpRemotes(String accessToken, long spId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("spId", "" + spId);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/irSpRemotes", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String irRemote(String accessToken, long remoteId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("remoteId", "" + remoteId);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/irRemote", mapParams), "UTF-8", true, 1);
    }

    @Override
    public String checkConfig(String accessToken, String subSpId, String remoteId) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("accessToken", accessToken);
        mapParams.put("subSpId", subSpId);
        mapParams.put("remoteId", remoteId);
        setSystemParameters(mapParams);
        return HttpHandler.doGet(assembleUrl("livetv/control/checkConfig", mapParams), "UTF-8", true, 1);
    }


    @Override
    public String reportFeedback(HashMap<String, String> params) {
        // A null argument is replaced by an empty map so setSystemParameters still gets a map. A
        // non-null map from the caller is used directly rather than copied.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        setSystemParameters(params);
        // The URL carries only the path; the parameters travel as the POST body argument to
        // doPost.
        return HttpHandler.doPost(assembleUrl("livetv/control/reportFeedback"), "UTF-8", params, 1);
    }

    @Override
    public String reportLog(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        setSystemParameters(params);
        return HttpHandler.doPost(assembleUrl("livetv/control/reportLog"), "UTF-8", params, 1);
    }

    @Override
    public String reportConfig(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        setSystemParameters(params);
        return HttpHandler.doPost(assembleUrl("livetv/control/reportConfig"), "UTF-8", params, 1);
    }

    @Override
    public String irRemoteList(HashMap<String, String> params) {

        // The caller's map goes to setSystemParameters and assembleUrl exactly as given, without
        // the empty-map substitution the report methods do.
        setSystemParameters(params);
        return HttpHandler.doGet(assembleUrl("livetv/control/irRemoteList", params), "UTF-8", true, 1);
    }

    @Override
    public String sportChannelList(HashMap<String, String> params) {

        setSystemParameters(params);
        // This endpoint sits under livetv/channel, while the EPG and VOD lookups below sit under
        // livetv/event.
        return HttpHandler.doGet(assembleUrl("livetv/channel/sportChannelList", params), "UTF-8", true, 1);
    }

    @Override
    public String epgList(HashMap<String, String> params) {

        setSystemParameters(params);
        return HttpHandler.doGet(assembleUrl("livetv/event/epgList", params), "UTF-8", true, 1);
    }

    @Override
    public String getSingleVodMedia(HashMap<String, String> params) {

        setSystemParameters(params);
        return HttpHandler.doGet(assembleUrl("livetv/event/getSingleVodMedia", params), "UTF-8", true, 1);
    }

    @Override
    public String getVodMediaList(HashMap<String, String> params) {

        setSystemParameters(params);
        return HttpHandler.doGet(assembleUrl("livetv/event/getVodMediaList", params), "UTF-8", true, 1);
    }

    @Override
    public String getSystemConfig(HashMap<String, String> params) {

        setSystemParameters(params);
        return HttpHandler.doGet(assembleUrl("livetv/event/getSystemConfig", params), "UTF-8", true, 1);
    }
}
