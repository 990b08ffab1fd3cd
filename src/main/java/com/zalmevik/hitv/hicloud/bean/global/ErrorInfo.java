/*
 * An immutable code-and-name pair set only by the constructor; toString gives, for example,
 * ErrorInfo{1, no access token}.
 */
package com.zalmevik.hitv.hicloud.bean.global;

/** Why a cloud call failed. */
public class ErrorInfo {
    private String errorCode;
    private String errorName;

    public ErrorInfo(String errorCode, String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + errorCode + ", " + errorName + "}";
    }
}
