/*
 * Chat message model whose setters only take effect on the thread of the Looper passed at
 * construction; calls from other threads are ignored without error. None of its fields carries a
 * ChangeId, so its setters never notify ChangeCallbacks registered on the base class.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

/**
 * chat message
 */

public class ConferenceChatMessage extends ConferenceModelBase {
    private String fromUserId;
    private String toUserId;

    private boolean isPrivate;
    /**
     * Boxed so that an unset value stays null; getNew reports null as false.
     */
    private Boolean isNew;
    private long timestamp;

    private String fromCustomerNickName;
    private String toCustomerNickName;
    private boolean isSent;
    private boolean isSystem;
    private String message;

    /**
     * The Looper chosen here decides, for the object's whole lifetime, which thread may call the
     * setters.
     */
    public ConferenceChatMessage(final Looper changeLooper) {
        super(changeLooper);
    }

    public String getFromCustomerNickName() {
        return fromCustomerNickName;
    }

    public void setFromCustomerNickName(final String fromCustomerNickName) {
        // Every setter below uses the same guard: off the owning thread the assignment is dropped
        // and no error is raised.
        if (changeAllowed()) {
            this.fromCustomerNickName = fromCustomerNickName;
        }
    }

    public String getToCustomerNickName() {
        return toCustomerNickName;
    }

    public void setToCustomerNickName(final String toCustomerNickName) {
        if (changeAllowed()) {
            this.toCustomerNickName = toCustomerNickName;
        }
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        if (changeAllowed()) {
            this.isSystem = system;
        }
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        if (changeAllowed()) {
            this.isSent = sent;
        }
    }

    /**
     * MessageParser.packChatMessage copies fromUserId into the "from" key, and toUserId into "to"
     * for private messages only.
     */
    public void setFromUserId(final String id) {
        if (changeAllowed()) {
            this.fromUserId = id;
        }
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setToUserId(final String id) {
        if (changeAllowed()) {
            this.toUserId = id;
        }
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setMessage(final String chatMessage) {
        if (changeAllowed()) {
            this.message = chatMessage;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setPrivate(final boolean privateChat) {
        if (changeAllowed()) {
            this.isPrivate = privateChat;
        }
    }

    /**
     * Public messages packed by MessageParser leave out toUserId, so this flag decides whether the
     * recipient is sent at all.
     */
    public boolean getPrivate() {
        return isPrivate;
    }

    public void setNew(final boolean newMessage) {
        if (changeAllowed()) {
            this.isNew = newMessage;
        }
    }

    public boolean getNew() {
        // Unboxing a null would throw, so null maps to false.
        return isNew==null?false:isNew;
    }

    public void setTimestamp(final long timestamp) {
        if (changeAllowed()) {
            this.timestamp = timestamp;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints isNew as "null" when setNew was never called, while getNew returns false in that
        // case.
        final StringBuffer sb = new StringBuffer("ConferenceChatMessage{");
        sb.append("fromUserId:'").append(fromUserId).append('\'');
        sb.append(", toUserId:'").append(toUserId).append('\'');
        sb.append(", message:'").append(message).append('\'');
        sb.append(", isPrivate:").append(isPrivate);
        sb.append(", isNew:").append(isNew);
        sb.append(", timestamp:").append(timestamp);
        sb.append(", isSent:").append(isSent);
        sb.append(", isSystem:").append(isSystem);
        sb.append(", fromCustomerNickName:'").append(fromCustomerNickName).append('\'');
        sb.append(", toCustomerNickName:'").append(toCustomerNickName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
