/*
 * Sends upgrade requests to a cloud domain and turns each XML reply into a typed reply bean
 * through ReplyParser. Each public endpoint method picks a path suffix, hands the caller's
 * parameters to one of two posting helpers, and parses the string it gets back. The helpers copy
 * the parameters and add fixed and common fields. They then sign the map with HiCloudKey's RSA
 * public key and post it, passing an XML error reply as the fallback. One shared instance is
 * created lazily through getInstance and reused for every request.
 */
package com.bradalor.cloud.sdk.service.impl;

import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckSilentSppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.PhoneDevUpgradeReply;
import com.bradalor.cloud.sdk.parser.ReplyParser;
import com.bradalor.cloud.sdk.service.UpgradeService;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.XmlSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.util.HashMap;

public class UpgradeServiceImpl extends UpgradeService {
    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile UpgradeService instance;

    protected UpgradeServiceImpl(IHttpApi iHttpApi) {
        super(iHttpApi);
    }

    /**
     * Returns the single shared instance. The IHttpApi argument is used only by the call that
     * creates it, so a later call with a different httpapi still gets the first one.
     */
    public static UpgradeService getInstance(IHttpApi httpapi) {
        if (instance == null) {
            synchronized (UpgradeServiceImpl.class) {
                if (instance == null) {
                    instance = new UpgradeServiceImpl(httpapi);
                }
            }
        }
        return instance;
    }

    @Override
    public DevUpgradeReply checkVersion(String domainName, boolean isTest, HashMap<String, String> params) {
        // The posting helpers declare no checked exception, so this catch can only be reached from
        // the parse step, and null is then returned; every endpoint method below follows the same
        // pattern.
        try {
            String xml = postXmlRequestLogged(domainName, isTest, "upgrade/check_version", params);
            return ReplyParser.parseDevUpgradeReply(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ReplyInfo reportUpgradeEvent(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequestLogged(domainName, isTest, "upgrade/report_upgrade_event", params);
            return ReplyParser.parseReplyInfo(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PhoneDevUpgradeReply detectVersion(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequestLogged(domainName, isTest, "upgrade/detect_version", params);
            return ReplyParser.parsePhoneDevUpgradeReply(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ReplyInfo reportPhoneUpgradeEvent(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequestLogged(domainName, isTest, "upgrade/report_phone_upgrade_event", params);
            return ReplyParser.parseReplyInfo(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AppUpgradeReply checkAppVersion(String domainName, boolean isTest, HashMap<String, String> params) {
        // Goes through postXmlRequest rather than the logged variant, as do the next three
        // queries; checkVersion, detectVersion and the report calls use postXmlRequestLogged.
        try {
            String xml = postXmlRequest(domainName, isTest, "upgrade/check_app_version", params);
            return ReplyParser.parseAppUpgradeReply(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AppDiffUpgradeReply checkAppDiffVersion(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequest(domainName, isTest, "upgrade/check_app_diff_version", params);
            return ReplyParser.parseAppDiffUpgradeReply(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CheckSilentSppUpgradeReply checkSilentSppUpgrade(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequest(domainName, isTest, "upgrade/check_silent_app_upgrade", params);
            return ReplyParser.parseCheckSilentSppUpgradeReply(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CheckAppUpgradeListReply checkAppUpgradeList(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequest(domainName, isTest, "upgrade/check_app_upgrade_list", params);
            return ReplyParser.parseCheckAppUpgradeListReply(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ReplyInfo reportSilentAppUpgradeEvent(String domainName, boolean isTest, HashMap<String, String> params) {
        try {
            String xml = postXmlRequestLogged(domainName, isTest, "upgrade/report_silent_app_upgrade_event", params);
            return ReplyParser.parseReplyInfo(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passed together with the fallback XML to every post call; its text matches the errorDesc and
     * error_name elements in that XML.
     */
    private static String networkErrorName = "networkError";

    /**
     * Returns null without any network call when domainName is null or empty; otherwise returns
     * whatever postRequest yields for the URL built from domainName, urlSuffix and isTest.
     */
    public String postXmlRequest(String domainName, boolean isTest, String urlSuffix, HashMap<String, String> params) {
        String result = null;
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("UpgradeService", "domainName is null");
            return result;
        }
        // Copying into a fresh map leaves the caller's map untouched, and a null or empty params
        // gives a map holding only the fields added below.
        HashMap<String, String> postparams = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            postparams.putAll(params);
        }
        // These puts run after putAll, so they override caller entries with the same key: a caller
        // "version" of "1" is sent as "7.4".
        postparams.put("version", "7.4");
        // Seconds since the epoch as a decimal string, with the fraction dropped by integer
        // division; for example 1234567 ms becomes "1234".
        postparams.put("timeStamp", (System.currentTimeMillis() / 1000) + "");
        postparams.put("format", String.valueOf(0));
        postparams.put("languageId", "0");
        postparams.put("sourceType", "1");
        // Runs after the fixed fields, so anything addCommonParams adds lands in the same map
        // before signing.
        addCommonParams(postparams);
        // The map returned by HiCloudKey.encyptMapRSA, given the public key and the field name
        // "sign", is what gets posted. The literal XML reply with resultCode 1 and
        // networkErrorName are passed together as the error fallback.
        result = postRequest(httpApi, buildUrl(domainName, urlSuffix, isTest), HiCloudKey.encyptMapRSA(postparams, HiCloudKey.getPublicKey(), "sign"),
                new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode>" +
                        "<errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", networkErrorName);
        return result;
    }

    /**
     * Follows the same steps as postXmlRequest, except that the final map is logged at debug level
     * and the request goes through sendPostRequest instead of postRequest.
     */
    public String postXmlRequestLogged(String domainName, boolean isTest, String urlSuffix, HashMap<String, String> params) {
        String result = null;
        if (TextUtils.isEmpty(domainName)) {
            HttpLog.e("UpgradeService", "domainName is null");
            return result;
        }
        HashMap<String, String> postparams = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            postparams.putAll(params);
        }
        postparams.put("version", "7.4");
        postparams.put("timeStamp", (System.currentTimeMillis() / 1000) + "");
        postparams.put("format", String.valueOf(0));
        postparams.put("languageId", "0");
        postparams.put("sourceType", "1");
        addCommonParams(postparams);
        // Logged before signing, so the output shows the plain parameter map, including the common
        // params.
        HttpLog.d("UpgradeService", "postparams is " + postparams);
        result = sendPostRequest(httpApi, buildUrl(domainName, urlSuffix, isTest), HiCloudKey.encyptMapRSA(postparams, HiCloudKey.getPublicKey(), "sign"),
                new XmlSignature(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode>" +
                        "<errorCode>000000</errorCode><errorDesc>networkError</errorDesc><error_code>000000</error_code><error_name>networkError</error_name></response>", networkErrorName);
        return result;
    }

}
