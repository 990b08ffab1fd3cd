/*
 * Filled by UploadInfoParser: on success the file id, URL and size are set; on failure only
 * errorInfo is set, and the rest keep their defaults, null and 0.
 */
package com.zalmevik.hitv.hicloud.bean.sns;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/** An upload's outcome: the stored file, or the error. */
public class UploadInfo {
    private String fileId;
    private String fileUrl;
    private long fileSize;
    /**
     * Non-null only for a non-zero resultCode, so it marks a failed upload.
     */
    private ErrorInfo errorInfo;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
