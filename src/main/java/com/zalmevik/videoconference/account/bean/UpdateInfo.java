/*
 * A Serializable holder for an update check, filled through setters; getters exist only for the
 * description, the flag, and the latest version code and name.
 */
package com.zalmevik.videoconference.account.bean;

import java.io.Serializable;

/**
 * The update-check reply. updateFlag 2 is a forced update.
 */
public class UpdateInfo implements Serializable {
    private String downloadUrl;
    private String versionDesc;
    /**
     * A long, so values past Integer.MAX_VALUE fit.
     */
    private long fileSize;
    /**
     * Defaults to 0 when unset, which is not the forced value.
     */
    private int updateFlag;
    /**
     * Kept as an int so two codes compare numerically, e.g. 12 > 11, unlike the name string.
     */
    private int latestVersionCode;
    private String latestVersionName;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }
}
