/*
 * Plain mutable holder for one chat message: sender, target receiver, text, a private-or-public
 * flag, timestamp, whether sending succeeded and whether it is a system message. It is read and
 * written only through getters and setters, with no checks.
 */
package com.zalmevik.videoconference.model;

/**
 * @descep 聊天消息实体类
 */
public class ChatMessage {

    private String sender; //发送者
    private String receiver; //目标接收方
    /**
     * Message text; the accessors keep the same spelling, getConent and setConent.
     */
    private String conent;
    private boolean isPrivate; //true-表示私聊，false-表示公聊
    private long timeStamp; //时间戳
    private boolean isSent; //true-表示已经成功发送消息，fasle-表示发送失败，通常是网络状况不好
    private boolean isSystem; //是否是系统消息

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getConent() {
        return conent;
    }

    public void setConent(String conent) {
        this.conent = conent;
    }

    public ChatMessage() {

    }

    /**
     * Leaves isSystem false; the int timeStamp argument is widened into the long field.
     */
    public ChatMessage(String sender, String receiver, String conent, boolean isPrivate, int timeStamp, boolean isSent) {
        this.sender = sender;
        this.receiver = receiver;
        this.conent = conent;
        this.isPrivate = isPrivate;
        this.timeStamp = timeStamp;
        this.isSent = isSent;
    }


    @Override
    public String toString() {
        return "ChatMessage{" +
                "sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", conent='" + conent + '\'' +
                ", isPrivate=" + isPrivate +
                ", timeStamp=" + timeStamp +
                ", isSent=" + isSent +
                ", isSystem=" + isSystem +
                '}';
    }

}
