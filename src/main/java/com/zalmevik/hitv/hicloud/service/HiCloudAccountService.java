/*
 * Builds the bind-status URL from the SDK info's domain and the given token, fetches it in one
 * try, and maps the JSON into BlogInfo entries. No reply, a non-zero or missing resultCode, and
 * malformed JSON all give null.
 */
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.bean.account.BlogInfo;
import com.zalmevik.hitv.hicloud.bean.account.BlogStatusReply;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.http.HttpHandler;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Account calls of the hicloud services.
 */
public class HiCloudAccountService {
    private static final String TAG = "HiCloudAccountService";
    private final HiSDKInfo sdkInfo;

    public HiCloudAccountService(HiSDKInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    /**
     * The blogs bound to the account of token, or null when the call or its reply failed.
     * Reply: {"resultCode":0,"blogList":[{"blogId":"..","fileTypes":["jpg",..]},..]}.
     */
    public BlogStatusReply getBlogBindStatus(String token) {
        String url;
        try {
            // A null token is sent as an empty accessToken.
            url = "http://" + sdkInfo.getDomainName() + "/sns/blog/bindStatus?accessToken="
                    + URLEncoder.encode(token == null ? "" : token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Unreachable in practice, as UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        // A null here covers network errors and non-200 answers alike.
        String result = HttpHandler.doGet(url, "UTF-8", false, 1);
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("resultCode") != 0) {
                SDKUtil.log(TAG, "getBlogBindStatus failed: " + result);
                return null;
            }
            BlogStatusReply reply = new BlogStatusReply();
            List<BlogInfo> blogs = new ArrayList<>();
            // A missing blogList gives an empty list, not null.
            JSONArray list = json.optJSONArray("blogList");
            for (int i = 0; list != null && i < list.length(); i++) {
                // An entry that is not an object throws, dropping the whole reply rather than just
                // that entry.
                JSONObject item = list.getJSONObject(i);
                BlogInfo blog = new BlogInfo();
                blog.setBlogId(item.optString("blogId"));
                JSONArray types = item.optJSONArray("fileTypes");
                // A blog without fileTypes gets an empty array, which checkFileFormat treats as
                // taking no type; only null means no limit.
                String[] fileTypes = new String[types == null ? 0 : types.length()];
                for (int t = 0; t < fileTypes.length; t++) {
                    fileTypes[t] = types.getString(t);
                }
                blog.setFileTypes(fileTypes);
                blogs.add(blog);
            }
            reply.setBlogList(blogs);
            return reply;
        } catch (JSONException e) {
            SDKUtil.log(TAG, "bad reply: " + e);
            return null;
        }
    }
}
