package com.bradalor.cloud.sdk.bean.upgrade;

/** A phone's version check answer; the same fields as a device's. */
public class PhoneDevUpgradeReply extends DevUpgradeReply {
}
