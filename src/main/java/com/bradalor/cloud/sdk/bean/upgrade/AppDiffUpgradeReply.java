package com.bradalor.cloud.sdk.bean.upgrade;

/** An app's version check answer with the patch from the installed version to the newest. */
public class AppDiffUpgradeReply extends AppUpgradeReply {
    private String patchUrl;
    private long patchSize;
    private String patchMd5;

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public void setPatchMd5(String patchMd5) {
        this.patchMd5 = patchMd5;
    }
}
