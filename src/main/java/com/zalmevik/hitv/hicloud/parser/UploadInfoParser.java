/*
 * Parses an upload reply into an UploadInfo, picking the success or error shape by resultCode; any
 * JSON problem is rethrown as IOException.
 */
package com.zalmevik.hitv.hicloud.parser;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.sns.UploadInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads an upload reply: {"resultCode":0,"fileId","fileUrl","fileSize"} on success, else
 * {"resultCode":n,"errorCode","errorName"}, which fills the error info.
 */
public class UploadInfoParser {

    public UploadInfo parse(String text) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            UploadInfo info = new UploadInfo();
            // A missing resultCode also throws and ends up as IOException.
            if (json.getInt("resultCode") != 0) {
                // optString gives "" for an absent field.
                info.setErrorInfo(new ErrorInfo(json.optString("errorCode"), json.optString("errorName")));
                return info;
            }
            // All three fields are required; one missing fails the whole parse.
            info.setFileId(json.getString("fileId"));
            info.setFileUrl(json.getString("fileUrl"));
            info.setFileSize(json.getLong("fileSize"));
            return info;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
