package com.bradalor.cloud.sdk.bean.upgrade;

/** The apps to upgrade without asking the user: one entry per app. */
public class CheckSilentSppUpgradeReply extends CheckAppUpgradeListReply {
}
