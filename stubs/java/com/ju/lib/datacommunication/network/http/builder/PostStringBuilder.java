// Stand-in for the vendor HTTP library (com.ju.lib, not served): a POST of one string body.
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;

import java.nio.charset.StandardCharsets;

public class PostStringBuilder extends RequestBuilder<PostStringBuilder> {
    private String content = "";
    private String contentType = "text/plain; charset=UTF-8";

    public PostStringBuilder content(String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    public PostStringBuilder contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public HiResponse execute() throws HttpException {
        return send("POST", url, content.getBytes(StandardCharsets.UTF_8), contentType);
    }
}
