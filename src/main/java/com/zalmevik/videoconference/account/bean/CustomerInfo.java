/*
 * A Serializable holder filled through setters; customerId and mobilePhoneChecked have setters but
 * no getters.
 */
package com.zalmevik.videoconference.account.bean;

import java.io.Serializable;

/**
 * The "customerInfo" part of the user-info reply.
 */
public class CustomerInfo implements Serializable {
    private String name;
    private String customerId;
    private String customerPicUrl;
    private String nickName;
    private String loginName;
    /**
     * Read and written through getMobilePphone and setMobilePphone.
     */
    private String mobilePhone;
    /**
     * Stays false when the reply never sets it.
     */
    private boolean mobilePhoneChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerPicUrl() {
        return customerPicUrl;
    }

    public void setCustomerPicUrl(String customerPicUrl) {
        this.customerPicUrl = customerPicUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMobilePphone() {
        return mobilePhone;
    }

    public void setMobilePphone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setMobilePhoneChecked(boolean mobilePhoneChecked) {
        this.mobilePhoneChecked = mobilePhoneChecked;
    }

    @Override
    public String toString() {
        // Prints name, customerId, nickName, loginName and the check flag but not the picture URL
        // or phone number, so logging it leaves those out.
        return "CustomerInfo{" +
                "name='" + name + '\'' +
                ", customerId='" + customerId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", loginName='" + loginName + '\'' +
                ", mobilePhoneChecked=" + mobilePhoneChecked +
                '}';
    }
}
