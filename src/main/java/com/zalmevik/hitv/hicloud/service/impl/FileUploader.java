/*
 * Offers the steps of an upload as package-private methods: getUploaderParam checks for a domain
 * and token, buildUploadUrl puts the token into the address, checkFileFormat tests a file against
 * a blog's types, and uploadFile streams the raw bytes. buildUploadUrl needs a param without error
 * info, and uploadFile needs that URL because it appends the file name with '&'.
 */
package com.zalmevik.hitv.hicloud.service.impl;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.sns.FileFormatException;
import com.zalmevik.hitv.hicloud.bean.sns.UploaderParam;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Uploads files for one account (see UploadTask). blogFileTypes caches, per bound blog id, the
 * file types that blog takes.
 */
public class FileUploader {
    final String logTag = "FileUploader";
    /**
     * An unknown blog id gives null, which checkFileFormat treats as no limit; it is a plain
     * HashMap, so it has no locking.
     */
    final Map<String, String[]> blogFileTypes = new HashMap<>();
    private final HiSDKInfo sdkInfo;

    public FileUploader(HiSDKInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    /**
     * True when the file's extension is one of fileTypes (case-insensitive) or when fileTypes is
     * null (no limit); otherwise throws FileFormatException naming blogId.
     */
    boolean checkFileFormat(File file, String[] fileTypes, String blogId) throws FileFormatException {
        if (fileTypes == null) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The text after the last dot: a.tar.gz gives gz, and a name without a dot, or ending in
        // one, gives "", which only an empty type matches.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String type : fileTypes) {
            // Both sides use Locale.ROOT, so JPG matches jpg under any device locale; null entries
            // are skipped.
            if (type != null && type.toLowerCase(Locale.ROOT).equals(ext)) {
                return true;
            }
        }
        // A mismatch always throws, so an empty array rejects every file.
        throw new FileFormatException("file type '" + ext + "' is not taken by blog " + blogId);
    }

    /** The server and token to upload with; holds an error when either is missing. */
    UploaderParam getUploaderParam() {
        UploaderParam param = new UploaderParam();
        param.setDomainName(sdkInfo.getDomainName());
        param.setToken(sdkInfo.getToken());
        // The domain is checked first, so at most one error is set; both errors use code "1".
        if (TextUtils.isEmpty(param.getDomainName())) {
            param.setErrorInfo(new ErrorInfo("1", "no server domain"));
        } else if (TextUtils.isEmpty(param.getToken())) {
            param.setErrorInfo(new ErrorInfo("1", "no access token"));
        }
        return param;
    }

    String buildUploadUrl(UploaderParam param) throws IOException {
        // URLEncoder.encode throws NullPointerException on a null token.
        return "http://" + param.getDomainName() + "/sns/upload?accessToken="
                + URLEncoder.encode(param.getToken(), "UTF-8");
    }

    /** Posts the file's bytes; the reply body, or null when the server did not answer 200. */
    String uploadFile(File file, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "&fileName="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Sends the file length as Content-Length and streams without buffering the whole
            // file.
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                // Closing out ends the body before getResponseCode; both streams close even when
                // the copy fails.
                in.close();
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                SDKUtil.log(logTag, "upload " + file.getName() + " -> " + code);
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream reply = conn.getInputStream();
            copy(reply, body);
            reply.close();
            // The whole reply is held in memory and decoded as UTF-8.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Only the n bytes read are written, so a short last chunk is copied exactly.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
