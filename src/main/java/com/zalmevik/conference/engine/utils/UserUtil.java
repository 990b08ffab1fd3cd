/*
 * Every comparison reduces to a null-tolerant string equality of rtc ids. A customer info is first
 * mapped to its rtc id by RtcUserUtil from its device id, device type and customer id.
 */
package com.zalmevik.conference.engine.utils;

import android.text.TextUtils;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.rtc.RtcUserUtil;

/**
 * Compares users by rtc id. A ComCustomerInfo is turned into its rtc id first; a null user or
 * customer info never matches.
 */
public class UserUtil {

    public static boolean equals(String rtcUserId, String otherRtcUserId) {
        // TextUtils.equals treats two nulls as equal, so equals(null, null) is true here, unlike
        // the overloads that take objects.
        return TextUtils.equals(rtcUserId, otherRtcUserId);
    }

    public static boolean equals(String rtcUserId, Parameter.ComCustomerInfo customerInfo) {
        if (customerInfo == null) {
            return false;
        }
        return TextUtils.equals(rtcUserId, RtcUserUtil.getRtcUserId(customerInfo.deviceId,
                customerInfo.deviceType, customerInfo.customerId));
    }

    public static boolean equals(Parameter.ComCustomerInfo customerInfo,
                                 Parameter.ComCustomerInfo otherCustomerInfo) {
        if (customerInfo == null || otherCustomerInfo == null) {
            return false;
        }
        // Converts the first customer info and reuses the String overload, which converts the
        // second. Both sides are mapped the same way, so the result does not depend on argument
        // order.
        return equals(RtcUserUtil.getRtcUserId(customerInfo.deviceId,
                customerInfo.deviceType, customerInfo.customerId), otherCustomerInfo);
    }

    public static boolean equals(String rtcUserId, ConferenceUser user) {
        if (user == null) {
            return false;
        }
        return TextUtils.equals(rtcUserId, user.getRtcUserId());
    }
}
