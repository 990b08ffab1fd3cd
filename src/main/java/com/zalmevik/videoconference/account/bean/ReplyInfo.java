/*
 * Serializable reply envelope for account requests, carrying a server signature, a result flag, an
 * optional ErrorInfo, a description and a result code, all read through plain accessors.
 */
package com.zalmevik.videoconference.account.bean;

import java.io.Serializable;

public class ReplyInfo implements Serializable {
    private static final long serialVersionUID = 9062430960119306826L;
    private String signatureSever;//服务端签名认证
    /**
     * Starts at Integer.MIN_VALUE so a reply flag that was never set can be told apart from a real
     * value such as 0.
     */
    private int reply = Integer.MIN_VALUE;//结果标识
    /**
     * May be null; AccountErrorHandler.getErrorDesc returns an empty description in that case.
     */
    private ErrorInfo error;//错误对象，包含错误描述和错误代码
    private String desc;
    private int resultcode;

    //服务签名
    public String getSignatureSever() {
        return signatureSever;
    }

    public void setSignatureSever(String signatureSever) {
        this.signatureSever = signatureSever;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getReply() {
        return reply;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getresultcode() {
        return resultcode;
    }

    public void setresultcode(int resultcode) {
        this.resultcode = resultcode;
    }
}
