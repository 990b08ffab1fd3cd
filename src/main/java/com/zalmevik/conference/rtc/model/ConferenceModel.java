/*
 * Holds the state of one conference on the client: its id, password, name, time and capacity,
 * switches for muting, screen and whiteboard sharing and enter/exit hints, and two lists of
 * people. The participant list is a synchronized list of Customer objects. The role and focus
 * queries walk it while holding its lock, so each answers from a consistent view of the list at
 * that moment. All other members read or write a field directly with no checks.
 */
package com.zalmevik.conference.rtc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 会议实体类，包含一些会议的状态，数据
 */
public class ConferenceModel implements Serializable {
    private String conferenceId;
    private String conferencePassword;
    private String conferenceName;
    private Date conferenceTime;
    private String meetingTheme;
    private int conferenceCapacity;
    private boolean isAllowMuteForJoiner;
    private boolean muteStatus;
    private boolean isShareScreen;
    /**
     * Stored as an int but read through hintEnterExit, which treats only the value 1 as on.
     */
    private int isHintEnterExitMeeting;
    private boolean isAllShareDeskTop;
    private boolean isCreate;//是否创建
    private String boardShareUserId;
    private int muteEnterMode;
    private String subStreamUserId;

    //与会者列表
    private final List<Customer> adderList = Collections.synchronizedList(new ArrayList<>());
    //未审核参会人列表
    private final List<String> pendingUserIdList = new ArrayList<>();

    public String getSubStreamUserId() {
        return subStreamUserId;
    }

    public void setSubStreamUserId(final String subStreamUserId) {
        this.subStreamUserId = subStreamUserId;
    }


    public String getConferencePassword() {
        return conferencePassword;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public void setConferencePassword(String conferencePassword) {
        this.conferencePassword = conferencePassword;
    }

    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    /**
     * Returns the live synchronized list, not a copy. Single calls such as add or get lock on
     * their own, but a caller that iterates must hold synchronized on the list, as the queries
     * below do, or a concurrent change can throw ConcurrentModificationException.
     */
    public List<Customer> getAdderList() {
        return adderList;
    }

    public Date getConferenceTime() {
        return conferenceTime;
    }

    public int getConferenceCapacity() {
        return conferenceCapacity;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setConferenceTime(Date conferenceTime) {
        this.conferenceTime = conferenceTime;
    }

    public void setConferenceCapacity(int conferenceCapacity) {
        this.conferenceCapacity = conferenceCapacity;
    }

    public int getMuteEnterMode() {
        return muteEnterMode;
    }

    public void setMuteEnterMode(int mute) {
        muteEnterMode = mute;
    }

    /**
     * Reads the flag written by setAllowOpenMic; the getter and setter names differ from the field
     * name but share this one field.
     */
    public boolean allowOpenMic() {
        return isAllowMuteForJoiner;
    }

    /**
     * Maps the int setting to a boolean: 1 gives true, and 0, 2 or any other value gives false.
     */
    public boolean hintEnterExit() {
        boolean result = false;
        if (isHintEnterExitMeeting == 1) {
            result = true;
        }
        return result;
    }

    public boolean isAllShareDeskTop() {
        return isAllShareDeskTop;
    }

    public void setAllowOpenMic(boolean allowOpenMic) {
        isAllowMuteForJoiner = allowOpenMic;
    }

    public void setHintEnterExit(int hintEnterExit) {
        this.isHintEnterExitMeeting = hintEnterExit;
    }

    public void setAllShareDesktop(boolean allShareDesktop) {
        isAllShareDeskTop = allShareDesktop;
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

    public String getMeetingTheme() {
        return meetingTheme;
    }

    public void setMeetingTheme(String meetingTheme) {
        this.meetingTheme = meetingTheme;
    }

    /**
     * Returns the live pending id list, a plain ArrayList without the synchronized wrapper, so
     * edits through the returned reference change this model directly.
     */
    public List<String> getPendingUserIdList() {
        return pendingUserIdList;
    }

    /**
     * Scans the participants under the list lock for an entry marked as the local user whose role
     * is HOST or ADMIN. An empty list, or a local user with role PARTICIPANT, gives false; a local
     * user with role 2 gives true.
     */
    public boolean isHostOrManager() {
        synchronized (adderList) {
            boolean result = false;
            for (int i = 0; i < adderList.size(); i++) {
                Customer customer = adderList.get(i);
                if (customer.isLocalUser() && (customer.getRole() == Customer.Role.HOST || customer.getRole() == Customer.Role.ADMIN)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

    }

    /**
     * Same scan as isHostOrManager but accepts only HOST (1), so a local ADMIN gives false.
     */
    public boolean isHost() {
        synchronized (adderList) {
            boolean result = false;
            for (int i = 0; i < adderList.size(); i++) {
                Customer customer = adderList.get(i);
                if (customer.isLocalUser() && customer.getRole() == Customer.Role.HOST) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * True as soon as any participant, local or remote, has its focus flag set; the for-each loop
     * iterates the synchronized list, so the whole loop runs inside its lock.
     */
    public boolean hasFocusCustomer(){
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isFocus()){
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }

    public String getBoardShareUserId() {
        return boardShareUserId;
    }

    public void setBoardShareUserId(String boardShareUserId) {
        this.boardShareUserId = boardShareUserId;
    }

    public boolean isShareScreen() {
        return isShareScreen;
    }

    public void setShareScreen(boolean shareScreen) {
        isShareScreen = shareScreen;
    }
}
