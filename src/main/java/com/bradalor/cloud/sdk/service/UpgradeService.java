/*
 * Base for the upgrade calls. Each call takes a domain, a test flag and a parameter map and
 * returns an upgrade reply bean; the three event reports return ReplyInfo. It keeps the IHttpApi
 * passed at construction and offers addCommonParams and two post helpers over the inherited
 * doPostForm. Subclasses supply the nine call bodies.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckAppUpgradeListReply;
import com.bradalor.cloud.sdk.bean.upgrade.CheckSilentSppUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.DevUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.PhoneDevUpgradeReply;
import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.util.HashMap;
import java.util.Map;

/**
 * Upgrade calls: signed form posts with XML replies.
 */
public abstract class UpgradeService extends HiCloudService {
    /**
     * Set once by the constructor. The post helpers take their own IHttpApi argument and do not
     * read this field.
     */
    protected IHttpApi httpApi;

    protected UpgradeService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    /** Adds the shared parameters set through setSystemParams / addSystemParams. */
    protected void addCommonParams(HashMap<String, String> params) {
        // Returns nothing, so any shared parameters it adds land in the caller's map, which can
        // then be posted as it is.
        mergeSystemParams(params);
    }

    /**
     * postRequest and sendPostRequest pass the same arguments to doPostForm; sendPostRequest also
     * logs the URL at debug level first.
     */
    protected String postRequest(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature, String defaultResult, String failedKey) {
        return doPostForm(httpApi, url, params, signature, defaultResult, failedKey);
    }

    protected String sendPostRequest(IHttpApi httpApi, String url, Map<String, String> params, ISignature signature, String defaultResult, String failedKey) {
        SDKUtil.LogD("UpgradeService", "post " + url);
        return doPostForm(httpApi, url, params, signature, defaultResult, failedKey);
    }

    public abstract DevUpgradeReply checkVersion(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract ReplyInfo reportUpgradeEvent(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract PhoneDevUpgradeReply detectVersion(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract ReplyInfo reportPhoneUpgradeEvent(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract AppUpgradeReply checkAppVersion(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract AppDiffUpgradeReply checkAppDiffVersion(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract CheckSilentSppUpgradeReply checkSilentSppUpgrade(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract CheckAppUpgradeListReply checkAppUpgradeList(String domainName, boolean isTest, HashMap<String, String> params);

    public abstract ReplyInfo reportSilentAppUpgradeEvent(String domainName, boolean isTest, HashMap<String, String> params);
}
