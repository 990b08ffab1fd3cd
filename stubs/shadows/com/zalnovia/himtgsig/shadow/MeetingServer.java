/* Stand-in for the meeting server that the signaling native libraries (HiMeetingApi, HiSignaling,
 * HiMTGSignalNative) talk to. A plain in-process server: it keeps meetings, members, roles, share and
 * focus holders, appointments, history and short links, and answers every request asynchronously on its
 * own thread through the JniMtgSignal JavaOn* callbacks, as the native side would. Raw request params
 * are turned into the JSON the callbacks parse. It commands no other machine.
 * Settings: meeting.rtc.serviceId (the RTC app id handed out with a meeting), meeting.invitation.url. */
package com.zalnovia.himtgsig.shadow;

import com.zalnovia.himtgsig.JniMtgSignal;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.himtgsig.Parameter.ComCustomerInfo;
import com.zalnovia.himtgsig.Parameter.FullCustomerInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MeetingServer {
    public static final int MAX_MEMBERS = 25;
    private static final int HISTORY_PAGE = 20;

    private static MeetingServer instance;

    public static synchronized MeetingServer get() {
        if (instance == null) {
            instance = new MeetingServer();
        }
        return instance;
    }

    /** Forgets every meeting, user and link; connected devices stay registered. */
    public static synchronized void reset() {
        // Reset keeps every registered device and its handle, so connected JniMtgSignal objects go
        // on working. It only clears each device's pending and joined meeting, while meetings,
        // nicknames, histories, appointments, applies and links start empty in the new instance.
        // The old worker is shut down only after the devices have been copied over.
        MeetingServer old = instance;
        instance = new MeetingServer();
        if (old != null) {
            instance.clients.putAll(old.clients);
            for (Client c : instance.clients.values()) {
                c.pending = null;
                c.meeting = null;
            }
            old.worker.shutdown();
        }
    }

    static final class Client {
        final long handle;
        final JniMtgSignal jni;
        Parameter.MeetingPublicParameter pub;
        Meeting pending;
        String pendingNick;
        ComCustomerInfo pendingWho;
        int pendingCompany;
        Meeting meeting;

        Client(long handle, JniMtgSignal jni) {
            this.handle = handle;
            this.jni = jni;
        }
    }

    static final class Member {
        final Client client;
        final FullCustomerInfo info;

        Member(Client client, FullCustomerInfo info) {
            this.client = client;
            this.info = info;
        }
    }

    static final class Meeting {
        String id;
        String key;
        String password;
        ComCustomerInfo creator;
        String creatorNick;
        String theme = "";
        long createTime;
        int joinMute;
        int remind;
        boolean shareDirectly;
        boolean removeAudioMute;
        ComCustomerInfo focus;
        ComCustomerInfo screen;
        ComCustomerInfo window;
        ComCustomerInfo board;
        final List<Member> members = new ArrayList<>();
        final Map<Integer, Parameter.Attendee> attendees = new LinkedHashMap<>();
    }

    private static final class Apply {
        final Client from;
        final int event;
        final String param;

        Apply(Client from, int event, String param) {
            this.from = from;
            this.event = event;
            this.param = param;
        }
    }

    /**
     * Every answer in this stub comes from this one daemon thread. Callbacks therefore arrive one
     * at a time, in the order the requests were posted, and each runs under the server's lock.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MeetingServer");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, Client> clients = new HashMap<>();
    private final Map<String, Meeting> meetings = new HashMap<>();
    private final Map<Integer, String> nickNames = new HashMap<>();
    private final Map<Integer, List<Parameter.MeetingHistoryItem>> histories = new HashMap<>();
    private final List<Parameter.AppointmentAttend> appointments = new ArrayList<>();
    private final Map<String, Apply> applies = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    private long nextHandle = 1;
    private long nextMeetingId = 600000001L;
    private int nextSeq = 1;

    // ---- connection of a device (createNatvieObject / destroyNative) ----

    synchronized long connect(JniMtgSignal jni) {
        long handle = nextHandle++;
        clients.put(handle, new Client(handle, jni));
        jni.registerNativeObject(handle);
        return handle;
    }

    synchronized void disconnect(JniMtgSignal jni) {
        for (Client c : new ArrayList<>(clients.values())) {
            if (c.jni == jni) {
                clients.remove(c.handle);
                if (c.meeting != null) {
                    Meeting m = c.meeting;
                    worker.execute(() -> {
                        synchronized (MeetingServer.this) {
                            // A device that disconnects while in a meeting is removed with leave
                            // type 1, while leaveMeetingReq uses 0. The removal is queued behind
                            // the requests already posted.
                            removeMember(m, member(c), 1);
                        }
                    });
                }
            }
        }
        jni.deRegisterNativeObject();
    }

    private synchronized void post(long handle, ClientTask task) {
        Client c = clients.get(handle);
        if (c == null) {
            return;
        }
        worker.execute(() -> {
            synchronized (MeetingServer.this) {
                task.run(c);
            }
        });
    }

    private interface ClientTask {
        void run(Client c);
    }

    // ---- requests ----

    boolean setPublicParameter(long handle, Parameter.MeetingPublicParameter p) {
        post(handle, c -> c.pub = p);
        return true;
    }

    boolean requestMeeting(long handle, Parameter.MeetingInfoReqParams p) {
        post(handle, c -> {
            Meeting m = isEmpty(p.meetingId) ? null : meetings.get(p.meetingId);
            int err = 0;
            switch (p.joinType) {
                case Parameter.JoinType.Create:
                    if (m != null && !m.members.isEmpty()) {
                        err = Parameter.ErrCode.ErrMeetingAlreadyExitst;
                    } else {
                        m = newMeeting(p);
                    }
                    break;
                case Parameter.JoinType.OwnerReCreate:
                    if (m != null) {
                        broadcastMeeting(m, Parameter.MeetingPrivilege.OwnForceClosure, "", p.customerInfo, null);
                        endMeeting(m);
                    }
                    m = newMeeting(p);
                    break;
                case Parameter.JoinType.OwnerRejoin:
                    if (m == null) {
                        err = Parameter.ErrCode.ErrMeetingNotExist;
                    } else if (!same(m.creator, p.customerInfo)) {
                        err = Parameter.ErrCode.ErrStateInvalid;
                    }
                    break;
                default:
                    if (m == null) {
                        err = Parameter.ErrCode.ErrMeetingNotExist;
                    } else if (!isEmpty(m.password) && isEmpty(p.meetingPswd)) {
                        err = Parameter.ErrCode.ErrMeetingNeedPassword;
                    } else if (!isEmpty(m.password) && !m.password.equals(p.meetingPswd)) {
                        err = Parameter.ErrCode.ErrMeetingIdOrPassword;
                    } else if (m.members.size() >= MAX_MEMBERS) {
                        err = Parameter.ErrCode.ErrOverMaxMeetingMember;
                    }
                    break;
            }
            if (err != 0) {
                c.jni.JavaOnStatus(Parameter.OnStatusType.StatusError, err,
                        Parameter.NativeMethodId.RequestMeetingID);
                return;
            }
            c.pending = m;
            c.pendingWho = copy(p.customerInfo);
            c.pendingNick = p.meetingNickName;
            c.pendingCompany = p.companyId;
            Parameter.MeetingInfo info = new Parameter.MeetingInfo();
            info.meetingId = m.id;
            info.meetingKey = m.key;
            // The RTC app id comes from a system property with a fixed default. The service key is
            // only the hex form of a hash of the meeting id and key, so no outside service issues
            // it.
            info.serviceId = System.getProperty("meeting.rtc.serviceId", "conference");
            info.serviceKey = Integer.toHexString(Objects.hash(m.id, m.key));
            info.enterType = p.joinType;
            c.jni.JavaOnRequestMeeting(info);
        });
        return true;
    }

    boolean joinMeetingWithPassword(long handle, String password) {
        post(handle, c -> {
            Meeting m = c.pending;
            if (m == null || meetings.get(m.id) != m) {
                c.jni.JavaOnStatus(Parameter.OnStatusType.StatusError, Parameter.ErrCode.ErrStateInvalid,
                        Parameter.NativeMethodId.JoinMeetingWithPasswordID);
                return;
            }
            c.pending = null;
            Member old = find(m, c.pendingWho);
            if (old != null) {
                m.members.remove(old);
            }
            FullCustomerInfo info = new FullCustomerInfo();
            info.customerInfo = c.pendingWho;
            info.meetingNickName = c.pendingNick;
            info.joinMeetingTime = System.currentTimeMillis();
            info.deviceStatus = 1;
            info.role = same(m.creator, c.pendingWho) && host(m) == null
                    ? Parameter.Role.UserRoleHost : Parameter.Role.UserRoleNormal;
            info.extra = "";
            info.companyId = c.pendingCompany;
            Member me = new Member(c, info);
            m.members.add(me);
            m.attendees.put(info.customerInfo.customerId, new Parameter.Attendee(info.customerInfo.customerId,
                    info.meetingNickName, "", info.customerInfo.deviceType, info.role));
            c.meeting = m;

            Parameter.JoinedMeetingResponse r = new Parameter.JoinedMeetingResponse();
            r.curMeetingInfo = current(m);
            r.customerInfoArray = infos(m);
            r.resultCode = 0;
            r.resultDetail = "ok";
            // Members are counted after the newcomer is added. With joinMute 2, the sixth member
            // still joins with audio open, and the seventh joins muted.
            r.isOpenAudio = m.joinMute == 0 || (m.joinMute == 2 && m.members.size() <= 6);
            c.jni.JavaOnJoinedMeeting(r);
            Parameter.JoinedMeetingBroadcast b = new Parameter.JoinedMeetingBroadcast();
            b.addCustomerInfo = copy(info);
            for (Member other : new ArrayList<>(m.members)) {
                if (other != me) {
                    other.client.jni.JavaOnJoinedMTGBroadcast(b);
                }
            }
        });
        return true;
    }

    boolean leaveMeetingReq(long handle) {
        post(handle, c -> {
            c.pending = null;
            if (c.meeting != null) {
                removeMember(c.meeting, member(c), 0);
            }
            c.jni.JavaOnLeaveMTGResponse(new Parameter.ResponseParameter(0, "ok"));
        });
        return true;
    }

    /** Synchronous: what the local member's role allows (Parameter.CheckPriviType). */
    synchronized boolean checkPrivilege(long handle, int type) {
        Client c = clients.get(handle);
        Member me = c == null ? null : member(c);
        if (me == null) {
            return false;
        }
        switch (me.info.role) {
            case Parameter.Role.UserRoleHost:
                return true;
            case Parameter.Role.UserRoleAdmin:
                return type != Parameter.CheckPriviType.EnableSetHost
                        && type != Parameter.CheckPriviType.EnableOverMeeting;
            default:
                if (type == Parameter.CheckPriviType.EnableShareScreen) {
                    return c.meeting.shareDirectly;
                }
                return type == Parameter.CheckPriviType.EnableHandsUpDown;
        }
    }

    boolean meetingPrivilegeManage(long handle, Parameter.RequestParameter req, ComCustomerInfo target) {
        post(handle, c -> {
            Member me = member(c);
            if (me == null) {
                c.jni.JavaOnStatus(Parameter.OnStatusType.StatusError, Parameter.ErrCode.ErrCustomerStateInvalid,
                        Parameter.NativeMethodId.MeetingPrivilegeManageID);
                return;
            }
            Meeting m = c.meeting;
            int ev = req.eventCode;
            String param = json(ev, req.eventParam);
            boolean allowed = me.info.role == Parameter.Role.UserRoleHost
                    || (me.info.role == Parameter.Role.UserRoleAdmin && ev != Parameter.MeetingPrivilege.Dissolution);
            if (allowed) {
                switch (ev) {
                    case Parameter.MeetingPrivilege.ModifyPassword: m.password = req.eventParam; break;
                    case Parameter.MeetingPrivilege.DeletePassword: m.password = null; break;
                    case Parameter.MeetingPrivilege.CloseMute: m.joinMute = 0; break;
                    case Parameter.MeetingPrivilege.OpenMute: m.joinMute = 1; break;
                    case Parameter.MeetingPrivilege.OverSixParticipantsAutoMute: m.joinMute = 2; break;
                    case Parameter.MeetingPrivilege.CloseTips: m.remind = 0; break;
                    case Parameter.MeetingPrivilege.OpenTips: m.remind = 1; break;
                    case Parameter.MeetingPrivilege.CloseScrnShare: m.shareDirectly = false; break;
                    case Parameter.MeetingPrivilege.OpenScrnShare: m.shareDirectly = true; break;
                    case Parameter.MeetingPrivilege.CloseAudioMute: m.removeAudioMute = false; break;
                    case Parameter.MeetingPrivilege.OpenAudioMute: m.removeAudioMute = true; break;
                    case Parameter.MeetingPrivilege.OpenAllMute:
                        m.removeAudioMute = !"0".equals(req.eventParam);
                        m.joinMute = 1;
                        break;
                    case Parameter.MeetingPrivilege.UpdateTheme: m.theme = req.eventParam; break;
                    default: break;
                }
            }
            Parameter.PrivilegeResponse resp = response(ev, param,
                    allowed ? 0 : Parameter.ErrCode.ErrCustomerNoPermission);
            c.jni.JavaOnMeetingPrivilegeResponse(resp);
            if (allowed) {
                broadcastMeeting(m, ev, param, me.info.customerInfo, target);
                if (ev == Parameter.MeetingPrivilege.Dissolution) {
                    endMeeting(m);
                }
            }
        });
        return true;
    }

    boolean customerPrivilegeManage(long handle, Parameter.RequestParameter req, ComCustomerInfo target) {
        post(handle, c -> {
            Member me = member(c);
            Meeting m = c.meeting;
            Member to = m == null ? null : find(m, target);
            int ev = req.eventCode;
            String param = json(ev, req.eventParam);
            int result = 0;
            if (me == null) {
                result = Parameter.ErrCode.ErrCustomerStateInvalid;
            } else if (to == null) {
                result = Parameter.ErrCode.ErrTargetCustomerInvalid;
            } else if (me.info.role == Parameter.Role.UserRoleNormal
                    || (me.info.role == Parameter.Role.UserRoleAdmin && ev == Parameter.CustomerPrivilege.NameHost)) {
                result = Parameter.ErrCode.ErrCustomerNoPermission;
            }
            if (result == 0) {
                switch (ev) {
                    case Parameter.CustomerPrivilege.NameHost:
                        me.info.role = Parameter.Role.UserRoleNormal;
                        to.info.role = Parameter.Role.UserRoleHost;
                        break;
                    case Parameter.CustomerPrivilege.NameAdmin:
                        for (Member each : m.members) {
                            if (each.info.role == Parameter.Role.UserRoleAdmin) {
                                each.info.role = Parameter.Role.UserRoleNormal;
                            }
                        }
                        to.info.role = Parameter.Role.UserRoleAdmin;
                        break;
                    case Parameter.CustomerPrivilege.CloseOtherShareScreen:
                        if (same(m.screen, target)) m.screen = null;
                        break;
                    case Parameter.CustomerPrivilege.CloseOtherShareWindow:
                        if (same(m.window, target)) m.window = null;
                        break;
                    case Parameter.CustomerPrivilege.CloseOtherShareBoard:
                        if (same(m.board, target)) m.board = null;
                        break;
                    case Parameter.CustomerPrivilege.ModifyOtherNickName:
                        to.info.meetingNickName = req.eventParam;
                        break;
                    case Parameter.CustomerPrivilege.CloseAllLookAtHim:
                        m.focus = null;
                        break;
                    case Parameter.CustomerPrivilege.SetAllLookAtHim:
                        m.focus = copy(to.info.customerInfo);
                        break;
                    case Parameter.CustomerPrivilege.SetHimHandsDown:
                        to.info.isHandsUp = false;
                        break;
                    default:
                        break;
                }
            }
            c.jni.JavaOnCustomerPrivilegeResponse(response(ev, param, result), target);
            if (result == 0) {
                Parameter.PrivelegeBroadcast b = broadcast(ev, param, me.info.customerInfo);
                for (Member each : new ArrayList<>(m.members)) {
                    each.client.jni.JavaOnCustomerPrivilegeBroadcast(b, target);
                }
                if (ev == Parameter.CustomerPrivilege.MoveOutRoom) {
                    m.members.remove(to);
                    to.client.meeting = null;
                    clearHeld(m, to.info.customerInfo);
                }
            }
        });
        return true;
    }

    boolean customerInfoUpdate(long handle, Parameter.RequestParameter req) {
        post(handle, c -> {
            Member me = member(c);
            int ev = req.eventCode;
            String param = json(ev, req.eventParam);
            int result = 0;
            Meeting m = c.meeting;
            ComCustomerInfo who = me == null ? null : me.info.customerInfo;
            if (me == null) {
                result = Parameter.ErrCode.ErrCustomerStateInvalid;
            } else if (ev == Parameter.CustomerInfoUpdate.OpenShareScreen
                    || ev == Parameter.CustomerInfoUpdate.OpenShareWindow) {
                ComCustomerInfo holder = m.screen != null ? m.screen : m.window;
                if (holder != null && !same(holder, who)) {
                    result = Parameter.ErrCode.ErrMeetingShareExist;
                } else if (me.info.role == Parameter.Role.UserRoleNormal && !m.shareDirectly) {
                    result = Parameter.ErrCode.ErrMeetingShareNotAllowed;
                }
            } else if (ev == Parameter.CustomerInfoUpdate.OpenShareBoard && m.board != null && !same(m.board, who)) {
                result = Parameter.ErrCode.ErrMeetingShareExist;
            }
            if (result == 0) {
                switch (ev) {
                    case Parameter.CustomerInfoUpdate.ModifyNick: me.info.meetingNickName = req.eventParam; break;
                    case Parameter.CustomerInfoUpdate.CloseShareScrren: if (same(m.screen, who)) m.screen = null; break;
                    case Parameter.CustomerInfoUpdate.CloseShareWindow: if (same(m.window, who)) m.window = null; break;
                    case Parameter.CustomerInfoUpdate.CloseShareBoard: if (same(m.board, who)) m.board = null; break;
                    case Parameter.CustomerInfoUpdate.OpenShareScreen: m.screen = copy(who); break;
                    case Parameter.CustomerInfoUpdate.OpenShareWindow: m.window = copy(who); break;
                    case Parameter.CustomerInfoUpdate.OpenShareBoard: m.board = copy(who); break;
                    case Parameter.CustomerInfoUpdate.HandUp: me.info.isHandsUp = true; break;
                    case Parameter.CustomerInfoUpdate.HandDown: me.info.isHandsUp = false; break;
                    default: break;
                }
            }
            Parameter.CustomerInfoUpdateResponse resp = new Parameter.CustomerInfoUpdateResponse();
            resp.eventCode = ev;
            resp.eventParam = param;
            resp.resultCode = result;
            resp.resultDetail = result == 0 ? "ok" : "refused";
            c.jni.JavaOnCustomerInfoUpdateResponse(resp);
            if (result == 0) {
                Parameter.PrivelegeBroadcast b = broadcast(ev, param, who);
                for (Member each : new ArrayList<>(m.members)) {
                    each.client.jni.JavaOnCustomerInfoUpdateBroadcast(b);
                }
            }
        });
        return true;
    }

    /** A member asks the host for a right (300 = record); the host answers with custPrivilegeReply. */
    boolean customerPrivilegeApply(long handle, Parameter.RequestParameter req) {
        post(handle, c -> {
            Member me = member(c);
            Member host = me == null ? null : host(c.meeting);
            if (host == null) {
                c.jni.JavaOnCustomerPrivilegeApplyResponse(response(req.eventCode, req.eventParam,
                        Parameter.ErrCode.ErrTargetCustomerInvalid), null);
                return;
            }
            String requestId = "apply-" + (nextSeq++);
            applies.put(requestId, new Apply(c, req.eventCode, req.eventParam));
            Parameter.CustPrivilegeApply apply = new Parameter.CustPrivilegeApply();
            apply.applyEvent = req.eventCode;
            apply.applyEventParam = req.eventParam;
            apply.requestId = requestId;
            apply.applyCustomerInfo = copy(me.info.customerInfo);
            host.client.jni.JavaOnPrivilegeApply(apply);
        });
        return true;
    }

    boolean custPrivilegeReply(long handle, Parameter.ResponseParameter resp, String requestId) {
        post(handle, c -> {
            Apply apply = applies.remove(requestId);
            Member me = member(c);
            if (apply == null || me == null) {
                return;
            }
            Parameter.PrivilegeResponse r = response(apply.event, apply.param,
                    resp.resultCode == Parameter.ReplyResultCode.ReplyAgree
                            ? 0 : Parameter.ErrCode.ErrCustomerPrivilegeReply);
            r.resultDetail = resp.resultDetail;
            apply.from.jni.JavaOnCustomerPrivilegeApplyResponse(r, copy(me.info.customerInfo));
        });
        return true;
    }

    boolean getSysConfig(long handle, long version) {
        post(handle, c -> {
            Parameter.MeetingSysConfig cfg = new Parameter.MeetingSysConfig();
            // The config here is fixed. lastVersion is the requested version, raised to at least
            // 1, so a request with 0 gets 1. maxMembers is 25, there is no tips service, and
            // invitationUrl is the base link.
            cfg.lastVersion = Math.max(version, 1);
            cfg.maxMembers = MAX_MEMBERS;
            cfg.tipsAskService = "";
            cfg.invitationUrl = invitationUrl();
            c.jni.JavaOnGetSysConfig(cfg);
        });
        return true;
    }

    boolean getUserInfo(long handle, int customerId) {
        post(handle, c -> {
            Parameter.MeetingUserInfo info = new Parameter.MeetingUserInfo();
            // In this stub any positive id counts as an existing user. The nickname is set only by
            // earlier modifyNickname calls on this server and is empty otherwise.
            info.status = customerId > 0 ? 1 : 0;
            info.nickName = nickNames.containsKey(customerId) ? nickNames.get(customerId) : "";
            info.roomId = personalRoomId(customerId);
            info.companyName = "";
            info.rightCapacity = MAX_MEMBERS;
            c.jni.JavaOnGetUserInfo(info);
        });
        return true;
    }

    boolean modifyNickname(long handle, int customerId, String nickName) {
        post(handle, c -> {
            boolean ok = customerId > 0 && !isEmpty(nickName);
            if (ok) {
                nickNames.put(customerId, nickName);
            }
            c.jni.JavaOnModifyNickname(ok);
        });
        return true;
    }

    boolean addMeetingAppointment(long handle, Parameter.MeetingAppointmentParam p) {
        post(handle, c -> {
            boolean ok = p.endTime > p.startTime;
            if (ok) {
                Parameter.AppointmentAttend a = new Parameter.AppointmentAttend();
                // The appointment id is the list position plus one, so the third appointment gets
                // 3. Its meeting number is drawn from the same counter that newMeeting uses for
                // meetings created without an id.
                a.appointmentId = appointments.size() + 1;
                a.customerId = p.customerId;
                a.launchNickName = nickNames.containsKey(p.customerId) ? nickNames.get(p.customerId) : "";
                a.theme = p.theme;
                a.startTime = p.startTime;
                a.endTime = p.endTime;
                a.meetingType = p.meetingType;
                a.isSendSMS = p.isSendSMS;
                a.isMute = p.isMute;
                a.meetingId = String.valueOf(nextMeetingId++);
                a.meetingPassword = p.meetingPassword;
                a.members = p.members == null ? new Parameter.Attendee[0] : p.members;
                a.numMember = a.members.length;
                appointments.add(a);
            }
            c.jni.JavaOnAddMeetingAppointment(ok);
        });
        return true;
    }

    /** Appointments of this customer (launched or invited to) that have not ended by `since`. */
    boolean getMeetingAppointments(long handle, int customerId, long since) {
        post(handle, c -> {
            List<Parameter.AppointmentAttend> list = new ArrayList<>();
            for (Parameter.AppointmentAttend a : appointments) {
                boolean mine = a.customerId == customerId;
                for (Parameter.Attendee member : a.members) {
                    mine |= member.customerId == customerId;
                }
                if (mine && a.endTime >= since) {
                    list.add(a);
                }
            }
            Parameter.AppointmentsInfo info = new Parameter.AppointmentsInfo();
            info.attends = list.toArray(new Parameter.AppointmentAttend[0]);
            info.numAttends = info.attends.length;
            c.jni.JavaOnGetMeetingAppointment(info);
        });
        return true;
    }

    /** Ended meetings the customer took part in, newest first, a page from row `startRow`. */
    boolean getMeetingHistoryInfo(long handle, int customerId, String startRow, int count) {
        post(handle, c -> {
            List<Parameter.MeetingHistoryItem> all = histories.containsKey(customerId)
                    ? histories.get(customerId) : new ArrayList<>();
            int start;
            try {
                start = Math.max(0, Integer.parseInt(startRow));
            } catch (NumberFormatException e) {
                start = 0;
            }
            int size = count > 0 ? count : HISTORY_PAGE;
            int end = Math.min(all.size(), start + size);
            Parameter.MeetingHistoryInfo info = new Parameter.MeetingHistoryInfo();
            info.historys = start < end ? all.subList(start, end).toArray(new Parameter.MeetingHistoryItem[0])
                    : new Parameter.MeetingHistoryItem[0];
            info.numHistorys = info.historys.length;
            info.startRow = String.valueOf(start + info.numHistorys);
            c.jni.JavaOnGetMeetingHistoryInfo(info);
        });
        return true;
    }

    boolean getShortUrl(long handle, String longUrl) {
        post(handle, c -> {
            int seq = nextSeq++;
            // The short link is the invitation base, then "/s/", then the sequence number in base
            // 36. For example, seq 37 gives ".../s/11". It resolves only through resolveShortUrl
            // on this server.
            String shortUrl = invitationUrl() + "/s/" + Integer.toString(seq, 36);
            shortUrls.put(shortUrl, longUrl);
            c.jni.JavaOnGetShortUrl(shortUrl, seq);
        });
        return true;
    }

    /** The long link a short one stands for, or null. */
    public synchronized String resolveShortUrl(String shortUrl) {
        return shortUrls.get(shortUrl);
    }

    // ---- server side events ----

    /** The link to the server drops (501) or comes back after a reconnect (150 / 151) for every device. */
    public void connectionStatus(int type, int status) {
        worker.execute(() -> {
            List<Client> all;
            synchronized (MeetingServer.this) {
                all = new ArrayList<>(clients.values());
            }
            for (Client c : all) {
                // The method id passed with each status is always 0 here.
                c.jni.JavaOnStatus(type, status, 0);
            }
        });
    }

    /** Waits until every request sent so far has been answered. */
    public void drain() {
        try {
            worker.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private Meeting newMeeting(Parameter.MeetingInfoReqParams p) {
        Meeting m = new Meeting();
        m.id = isEmpty(p.meetingId) ? String.valueOf(nextMeetingId++) : p.meetingId;
        // The meeting key is the bit pattern of a random double, written in hex.
        m.key = Long.toHexString(Double.doubleToLongBits(Math.random()));
        m.password = isEmpty(p.meetingPswd) ? null : p.meetingPswd;
        m.creator = copy(p.customerInfo);
        m.creatorNick = p.meetingNickName;
        m.createTime = System.currentTimeMillis();
        if (p.expand != null) {
            m.joinMute = p.expand.joinMeetingMute;
            m.remind = p.expand.joinAndLeaveRemind;
            m.shareDirectly = p.expand.setShareScrnDirectly;
            m.removeAudioMute = p.expand.removeAudioMute;
        }
        meetings.put(m.id, m);
        return m;
    }

    private void removeMember(Meeting m, Member who, int leaveType) {
        if (who == null) {
            return;
        }
        m.members.remove(who);
        who.client.meeting = null;
        clearHeld(m, who.info.customerInfo);
        Parameter.LeftMeetingBroadcast b = new Parameter.LeftMeetingBroadcast();
        b.customerInfo = copy(who.info.customerInfo);
        b.leaveType = leaveType;
        for (Member other : new ArrayList<>(m.members)) {
            other.client.jni.JavaOnLeftMTGBroadcast(b);
        }
        if (m.members.isEmpty()) {
            endMeeting(m);
        }
    }

    private void clearHeld(Meeting m, ComCustomerInfo who) {
        if (same(m.screen, who)) m.screen = null;
        if (same(m.window, who)) m.window = null;
        if (same(m.board, who)) m.board = null;
        if (same(m.focus, who)) m.focus = null;
    }

    /** The meeting is over: it goes into the history of everyone who attended. */
    private void endMeeting(Meeting m) {
        if (meetings.get(m.id) != m) {
            return;
        }
        meetings.remove(m.id);
        for (Member each : m.members) {
            each.client.meeting = null;
        }
        m.members.clear();
        Parameter.MeetingHistoryItem item = new Parameter.MeetingHistoryItem();
        item.historyId = nextSeq++;
        item.launchNickName = m.creatorNick;
        item.theme = m.theme;
        item.customerId = m.creator.customerId;
        item.startTime = m.createTime;
        item.endTime = System.currentTimeMillis();
        item.members = m.attendees.values().toArray(new Parameter.Attendee[0]);
        item.numMember = item.members.length;
        item.notesUrl = "";
        for (Integer customerId : m.attendees.keySet()) {
            if (!histories.containsKey(customerId)) {
                histories.put(customerId, new ArrayList<>());
            }
            histories.get(customerId).add(0, item);
        }
    }

    private void broadcastMeeting(Meeting m, int ev, String param, ComCustomerInfo from, ComCustomerInfo target) {
        Parameter.PrivelegeBroadcast b = broadcast(ev, param, from);
        for (Member each : new ArrayList<>(m.members)) {
            each.client.jni.JavaOnMeetingPrivilegeBroadcast(b, target);
        }
    }

    private static Parameter.PrivelegeBroadcast broadcast(int ev, String param, ComCustomerInfo from) {
        Parameter.PrivelegeBroadcast b = new Parameter.PrivelegeBroadcast();
        b.eventCode = ev;
        b.eventParam = param;
        b.resultCode = 0;
        b.resultDetail = "ok";
        b.applyCustomerInfo = copy(from);
        return b;
    }

    private static Parameter.PrivilegeResponse response(int ev, String param, int result) {
        Parameter.PrivilegeResponse r = new Parameter.PrivilegeResponse();
        r.eventCode = ev;
        r.eventParam = param;
        r.resultCode = result;
        r.resultDetail = result == 0 ? "ok" : "refused";
        return r;
    }

    /** The native side sends params as JSON objects under the key each event is read back with. */
    private static String json(int event, String raw) {
        String key;
        switch (event) {
            case Parameter.MeetingPrivilege.ModifyPassword:
                key = "password";
                break;
            case Parameter.MeetingPrivilege.OpenAllMute:
                key = "remove_audio_mute";
                break;
            case Parameter.MeetingPrivilege.UpdateTheme:
                key = "meeting_theme";
                break;
            case Parameter.CustomerPrivilege.ModifyOtherNickName:
            case Parameter.CustomerInfoUpdate.ModifyNick:
                key = "meeting_nick_name";
                break;
            default:
                return raw;
        }
        try {
            return new JSONObject().put(key, raw == null ? "" : raw).toString();
        } catch (JSONException e) {
            return raw;
        }
    }

    private Parameter.CurMeetingInfo current(Meeting m) {
        Parameter.CurMeetingInfo cur = new Parameter.CurMeetingInfo();
        cur.createCustomerInfo = copy(m.creator);
        cur.focusScreenInfo = orNone(m.focus);
        cur.screenShareInfo = orNone(m.screen);
        cur.windowShareInfo = orNone(m.window);
        cur.boardShareInfo = orNone(m.board);
        cur.joinMeetingMute = m.joinMute;
        cur.joinAndLeaveRemind = m.remind;
        cur.setShareScrnDirectly = m.shareDirectly;
        cur.removeAudioMute = m.removeAudioMute;
        cur.meetingTheme = m.theme;
        cur.meetingCreateTime = m.createTime;
        cur.meetingPassword = m.password;
        cur.meetingLanguageArray = new int[0];
        return cur;
    }

    private static FullCustomerInfo[] infos(Meeting m) {
        FullCustomerInfo[] all = new FullCustomerInfo[m.members.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = copy(m.members.get(i).info);
        }
        return all;
    }

    private static ComCustomerInfo orNone(ComCustomerInfo info) {
        return info != null ? copy(info) : new ComCustomerInfo(0, "", 0);
    }

    private static Member member(Client c) {
        if (c.meeting == null) {
            return null;
        }
        for (Member each : c.meeting.members) {
            if (each.client == c) {
                return each;
            }
        }
        return null;
    }

    private static Member find(Meeting m, ComCustomerInfo who) {
        for (Member each : m.members) {
            if (same(each.info.customerInfo, who)) {
                return each;
            }
        }
        return null;
    }

    private static Member host(Meeting m) {
        for (Member each : m.members) {
            if (each.info.role == Parameter.Role.UserRoleHost) {
                return each;
            }
        }
        return null;
    }

    private static boolean same(ComCustomerInfo a, ComCustomerInfo b) {
        return a != null && b != null && a.customerId == b.customerId && a.deviceType == b.deviceType
                && Objects.equals(a.deviceId, b.deviceId);
    }

    private static ComCustomerInfo copy(ComCustomerInfo info) {
        return info == null ? null : new ComCustomerInfo(info.customerId, info.deviceId, info.deviceType);
    }

    private static FullCustomerInfo copy(FullCustomerInfo info) {
        FullCustomerInfo c = new FullCustomerInfo();
        c.customerInfo = copy(info.customerInfo);
        c.meetingNickName = info.meetingNickName;
        c.joinMeetingTime = info.joinMeetingTime;
        c.deviceStatus = info.deviceStatus;
        c.role = info.role;
        c.callType = info.callType;
        c.isHandsUp = info.isHandsUp;
        c.extra = info.extra;
        c.companyId = info.companyId;
        return c;
    }

    /** Every user's personal meeting number is derived from the user id. */
    public static String personalRoomId(int customerId) {
        // For example, customer 42 gets the personal room "800000042".
        return String.valueOf(800000000L + customerId);
    }

    private static String invitationUrl() {
        // Without the property, links point at a fixed loopback address.
        return System.getProperty("meeting.invitation.url", "http://127.0.0.1:8080/meeting");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
