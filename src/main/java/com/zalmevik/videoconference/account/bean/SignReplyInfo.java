/*
 * A Serializable holder for a sign-in: the access token with its create and expire times, the
 * refresh token with its expiry, the subscriber and customer ids, and a nested CustomerInfo. Of
 * these, only the token, subscriberId, customerId and customerInfo have getters.
 */
package com.zalmevik.videoconference.account.bean;

import java.io.Serializable;

/**
 * Sign-in reply of the account engine; for user info only customerInfo and subscriberId are set.
 */
public class SignReplyInfo implements Serializable {
    private String token;
    private long tokenCreateTime;
    private long tokenExpireTime;
    private String refreshToken;
    private long refreshTokenExpiredTime;
    private String subscriberId;
    /**
     * Held apart from the customerId inside customerInfo; setting one leaves the other unchanged.
     */
    private String customerId;
    /**
     * CustomerInfo is Serializable too, so the whole object graph can be serialized.
     */
    private CustomerInfo customerInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenCreateTime(long tokenCreateTime) {
        this.tokenCreateTime = tokenCreateTime;
    }

    public void setTokenExpireTime(long tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRefreshTokenExpiredTime(long refreshTokenExpiredTime) {
        this.refreshTokenExpiredTime = refreshTokenExpiredTime;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }
}
