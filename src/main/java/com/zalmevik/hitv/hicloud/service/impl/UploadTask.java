/*
 * Prepares and runs one file upload through a shared FileUploader. The constructor first checks
 * that the file exists. When blog ids are given and the uploader's blog file-type cache is empty,
 * it fills the cache from the account service's bind status. It then runs the uploader's format
 * check for each requested blog and logs the result. call delegates to upload, which stops early
 * on parameter errors. Otherwise upload posts the file to a URL built from the uploader parameters
 * and parses the reply into an UploadInfo.
 */
package com.zalmevik.hitv.hicloud.service.impl;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.account.BlogInfo;
import com.zalmevik.hitv.hicloud.bean.account.BlogStatusReply;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.sns.FileFormatException;
import com.zalmevik.hitv.hicloud.bean.sns.UploadInfo;
import com.zalmevik.hitv.hicloud.bean.sns.UploaderParam;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.parser.UploadInfoParser;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Declared with a raw Callable, so call returns Object; the value is the UploadInfo from upload or
 * null.
 */
class UploadTask implements Callable {
    final FileUploader uploader;
    File file = null;

    public UploadTask(final FileUploader uploader, String path, HiSDKInfo sdkInfo, List<String> blogIds) throws FileNotFoundException, FileFormatException {
        this.uploader = uploader;
        file = new File(path);

        // A missing path fails here, before any account or network call is made.
        if (!file.exists()) {
            throw new FileNotFoundException();
        }

        HiCloudAccountService service = HiCloudServiceFactory.getHiCloudAccountService(sdkInfo);
        if (null != blogIds && blogIds.size() != 0) {
            // The cache lives on the uploader, so every task sharing that uploader reuses it. If
            // the bind status yields no entries, the cache stays empty and the next task queries
            // again.
            if (uploader.blogFileTypes.isEmpty()) {
                BlogStatusReply reply = service.getBlogBindStatus(sdkInfo.getToken());
                SDKUtil.log(uploader.logTag, "reply is empty ");
                if (reply != null) {
                    List<BlogInfo> bindedLst = reply.getBlogList();
                    if (bindedLst != null && bindedLst.size() > 0) {
                        for (int idx = 0; idx < bindedLst.size(); idx++) {
                            // The numeric blog id becomes a string so it can be compared with the
                            // string ids in blogIds.
                            String blogId = String.valueOf(bindedLst.get(idx).getBlogId());
                            SDKUtil.log(uploader.logTag, "blogIds: " + blogId + " " + bindedLst.get(idx).getFileTypes().length);
                            if (!TextUtils.isEmpty(blogId)) {
                                uploader.blogFileTypes.put(blogId, bindedLst.get(idx).getFileTypes());
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < blogIds.size(); i++) {
                String str = blogIds.get(i);
                SDKUtil.log(uploader.logTag, "thirdBlogId: " + str);
                // An empty id runs a check with no type list and then returns, ending the loop.
                // For ["12", "", "7"], id 12 is checked, then the generic check runs, and 7 is
                // never reached.
                if (TextUtils.isEmpty(str)) {
                    SDKUtil.log(uploader.logTag, "file format: " + uploader.checkFileFormat(file, null, str));
                    return;
                } else if (uploader.blogFileTypes.containsKey(str)) {
                    SDKUtil.log(uploader.logTag, "contains blog ID " + str + ": " + uploader.checkFileFormat(file, uploader.blogFileTypes.get(str), str));
                } else {
                    SDKUtil.log(uploader.logTag, "imgFileTypes is empty " + uploader.checkFileFormat(file, null, str));
                }
            }
        } else {
            // With no blog list, a single check runs with null types and a null blog id.
            SDKUtil.log(uploader.logTag, "file format: " + uploader.checkFileFormat(file, null, null));
        }
    }

    @Override
    public Object call() throws Exception {
        return upload();
    }

    public UploadInfo upload() throws Exception {

        UploadInfo info = null;

        UploaderParam uploaderParam = uploader.getUploaderParam();
        // A parameter error is returned inside an UploadInfo, and no upload takes place.
        if (uploaderParam != null && uploaderParam.getErrorInfo() != null) {
            info = new UploadInfo();
            info.setErrorInfo(uploaderParam.getErrorInfo());
            return info;
        }
        String result = uploader.uploadFile(file, uploader.buildUploadUrl(uploader.getUploaderParam()));
        SDKUtil.log(uploader.logTag, "after upload: " + result);
        // A null or empty response yields null, so callers must handle null as well as error info.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        UploadInfoParser handler = new UploadInfoParser();
        try {
            info = handler.parse(result);
        } catch (IOException e) {
            // The parse failure is printed and rethrown, so it reaches the caller of call.
            e.printStackTrace();
            throw e;
        }
        return info;
    }


}
