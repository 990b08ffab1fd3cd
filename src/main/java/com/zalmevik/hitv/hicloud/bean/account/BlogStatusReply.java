/*
 * Holds a bind-status reply's blogs; the list starts empty, so a list that was never set still
 * reads as empty, not null.
 */
package com.zalmevik.hitv.hicloud.bean.account;

import java.util.ArrayList;
import java.util.List;

/** The blogs bound to an account. */
public class BlogStatusReply {
    private List<BlogInfo> blogList = new ArrayList<>();

    public List<BlogInfo> getBlogList() {
        return blogList;
    }

    public void setBlogList(List<BlogInfo> blogList) {
        this.blogList = blogList;
    }
}
