package com.zalmevik.hitv.hicloud.bean.account;

/** A blog bound to the account, and the file types it takes (extensions without the dot). */
public class BlogInfo {
    private String blogId;
    private String[] fileTypes = new String[0];

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
    }
}
