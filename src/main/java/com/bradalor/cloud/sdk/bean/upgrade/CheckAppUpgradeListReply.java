package com.bradalor.cloud.sdk.bean.upgrade;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

import java.util.ArrayList;
import java.util.List;

/** The answer for several apps at once: one entry per app. */
public class CheckAppUpgradeListReply extends ReplyInfo {
    private List<AppUpgradeReply> appList = new ArrayList<>();

    public List<AppUpgradeReply> getAppList() {
        return appList;
    }

    public void setAppList(List<AppUpgradeReply> appList) {
        this.appList = appList;
    }
}
