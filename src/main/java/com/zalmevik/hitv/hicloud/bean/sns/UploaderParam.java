/*
 * Built by FileUploader.getUploaderParam from the SDK info's domain and token, with error info set
 * when either is empty.
 */
package com.zalmevik.hitv.hicloud.bean.sns;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/** Where and as whom to upload, or why no upload can be made. */
public class UploaderParam {
    private String domainName;
    private String token;
    /**
     * The domain is checked first, so a missing domain hides a missing token.
     */
    private ErrorInfo errorInfo;

    public String getDomainName() {
        return domainName;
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

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
