package com.zalmevik.videoconference.model;

/**
 * One row of the chat receiver list: the nickname, the letter shown in its avatar and the RTC
 * user id ("0" for everyone).
 */
public class Member {

    private String nick;
    private String firstLetter;
    private String userId;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
