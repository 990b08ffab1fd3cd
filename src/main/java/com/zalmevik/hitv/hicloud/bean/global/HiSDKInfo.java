package com.zalmevik.hitv.hicloud.bean.global;

import android.text.TextUtils;

/**
 * What the cloud services need to reach the server for one user: the server's domain (host and
 * port) and the user's access token. Without a domain of its own it takes the setting
 * hicloud.domain (system property).
 */
public class HiSDKInfo {
    public static final String DOMAIN_SETTING = "hicloud.domain";

    private String domainName;
    private String token;

    public String getDomainName() {
        return TextUtils.isEmpty(domainName) ? System.getProperty(DOMAIN_SETTING) : domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
