/*
 * Holds one version check answer on top of ReplyInfo's result fields. ReplyParser.fillDev sets
 * every field from the element of the same name, leaving 0 for a missing number and null for a
 * missing text. Phone, app and app patch answers reuse these fields through subclasses.
 */
package com.bradalor.cloud.sdk.bean.upgrade;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * A version check's answer. upgradeFlag: 0 no newer version, 1 newer version, 2 forced upgrade.
 */
public class DevUpgradeReply extends ReplyInfo {
    /**
     * Read with toInt, so a reply without upgradeFlag reads as 0, the same as no newer version.
     */
    private int upgradeFlag;
    private int versionCode;
    private String versionName;
    private String downloadUrl;
    /**
     * A long, read with toLong, so a size past the int range is kept whole.
     */
    private long fileSize;
    private String md5;
    private String description;

    public int getUpgradeFlag() {
        return upgradeFlag;
    }

    public void setUpgradeFlag(int upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
