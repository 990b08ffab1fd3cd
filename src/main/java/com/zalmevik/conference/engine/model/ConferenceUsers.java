/*
 * Keeps the conference's participants as a ConferenceListBase of ConferenceUser models and answers
 * lookups over them. Every query locks this instance, walks getModels() in order and returns the
 * first match. Each entry is cast to ConferenceUser, so the list must hold only that type.
 * Matching by participant uses UserUtil.equals on rtcUserId, compared against either a raw id or a
 * Parameter.ComCustomerInfo. Additions and removals go through addMemberOnThread and
 * removeMemberOnThread.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.UserUtil;

import java.util.List;

public class ConferenceUsers extends ConferenceListBase {

    public ConferenceUsers(Looper looper) {
        super(looper);
    }

    /**
     * Returns the first user whose focus flag is set, or null when none is; if several users are
     * flagged, list order decides.
     */
    public ConferenceUser getFocusedUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser) user).getFocusStatus()) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * Same first-match scan as getFocusedUser, using the select flag instead.
     */
    public ConferenceUser getSelectUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser) user).getSelectStatus()) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * Matches the first user whose userMode equals 1; the default from the ConferenceUser
     * constructor is 0.
     */
    public ConferenceUser getModeOneUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser) user).getUserMode() == 1) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * Compares each role to Parameter.Role.UserRoleHost and returns the first host in list order,
     * or null.
     */
    public ConferenceUser getHostUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser) user).getRole() == Parameter.Role.UserRoleHost) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first user marked through setLocal, or null before any user is marked.
     */
    public ConferenceUser getLocalUser() {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (((ConferenceUser) user).isLocal()) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * Finds the user whose rtcUserId matches customerInfo and removes it through
     * removeUser(ConferenceUser). It returns that user only when removal reports true, and null
     * when no user matches or removal fails.
     */
    public ConferenceUser removeUser(Parameter.ComCustomerInfo customerInfo) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(), customerInfo)) {
                    return removeUser((ConferenceUser) user) ? (ConferenceUser) user : null;
                }
            }
            return null;
        }
    }

    public ConferenceUser findUser(Parameter.ComCustomerInfo customerInfo) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(), customerInfo)) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * Same scan as the ComCustomerInfo overload, but compares against a raw rtcUserId.
     */
    public ConferenceUser findUser(String rtcUserId) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(), rtcUserId)) {
                    return (ConferenceUser) user;
                }
            }
            return null;
        }
    }

    /**
     * True only when a single entry both matches the id and holds the host role; a matching user
     * with another role gives false.
     */
    public boolean isHost(String rtcUserId) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(),
                        rtcUserId) && ((ConferenceUser) user).getRole() == Parameter.Role.UserRoleHost) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isHost(Parameter.ComCustomerInfo customerInfo) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(),
                        customerInfo) && ((ConferenceUser) user).getRole() == Parameter.Role.UserRoleHost) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Like isHost, but checks for Parameter.Role.UserRoleAdmin.
     */
    public boolean isManager(String rtcUserId) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(),
                        rtcUserId) && ((ConferenceUser) user).getRole() == Parameter.Role.UserRoleAdmin) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isManager(Parameter.ComCustomerInfo customerInfo) {
        synchronized (this) {
            List<ConferenceModelBase> users = getModels();
            for (ConferenceModelBase user : users) {
                if (UserUtil.equals(((ConferenceUser) user).getRtcUserId(), customerInfo)
                        && ((ConferenceUser) user).getRole() == Parameter.Role.UserRoleAdmin) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Unlike the lookups, add and remove take no lock on this instance here; each returns the
     * result of the base member operation.
     */
    public boolean addUser(ConferenceUser user) {
        return addMemberOnThread(user);
    }

    public boolean removeUser(ConferenceUser user) {
        return removeMemberOnThread(user);
    }
}
