/*
 * Defines the integer code sets and plain data holders that meeting requests, responses and
 * broadcasts are built from; no object here holds shared state or needs calls in any order. Each
 * nested annotation type holds only int constants, so it works as a named group of codes such as
 * Parameter.ErrCode.ErrMeetingPassword, which reads as 27. Four event groups (MeetingPrivilege,
 * CustomerPrivilege, CustomerInfoUpdate, CustomerPrivilegeApply) also carry EventCodeValueMin and
 * EventCodeValueMax bounds taken from their first and last codes. The data classes declare only
 * public mutable fields: some have constructors that copy their arguments straight in, others
 * start at Java defaults and are filled field by field. Larger messages nest smaller ones, for
 * example JoinedMeetingResponse holds a CurMeetingInfo and an array of FullCustomerInfo, each of
 * which refers to ComCustomerInfo objects.
 */
package com.zalnovia.himtgsig;

/**
 * Holds nothing but nested types, so everything is reached through the Parameter prefix.
 */
public class Parameter {

    /**
     * Fields declared in an annotation type are implicitly public static final, so these are
     * compile-time constants; the 22 codes run without gaps from 0 to 21.
     */
    public @interface CheckPriviType
    {
        int EnableSetHost = 0;
        int EnableSetAdmin = 1;
        int EnableSetFocus = 2;
        int EnableSelectWindow = 3;
        int EnableSetOthersAudio = 4;
        int EnableSetOthersVideo = 5;
        int EnableShareScreen = 6;
        int EnableShareScreenAuthorize = 7;
        int EnableStopOthersScreen = 8;
        int EnableModifyOthersName = 9;
        int EnableKichOthers = 10;
        int EnableOverMeeting = 11;
        int EnableRecord = 12;
        int EnableRecordAuthorize = 13;
        int EnableSetRoomAudioMute = 14;
        int EnableSetRoomInoutTips = 15;
        int EnableSetRoomPswd = 16;
        int EnableSetShareScrnDirectly=17;
        int EnableRemoveAudioMute = 18;
        int EnableSetAllAudioMute = 19;
        int EnableHandsUpDown = 20;
        int EnableHandsDownOthers = 21;
    }

    /**
     * Values 100 to 105 also appear in CustomerPrivilege, so a bare int does not reveal its group;
     * the caller has to know which set it came from.
     */
    public @interface OnStatusType
    {
        int StatusLeaving = 100;
        int StatusError = 101;
        int StatusConnecting = 102;
        int StatusReconnecting = 103;
        int StatusDisconnected = 104;
        int StatusInMeeting = 105;
    }

    /**
     * A two-value set; 150 and 151 overlap with no other group here.
     */
    public @interface ReconnectStatus
    {
        int ReconnectStart = 150;
        int ReconnectEnd = 151;
    }

    /**
     * Two codes, 500 and 501; they share the 500 band with no other group.
     */
    public @interface DisconnectedType
    {
        int DoDisconnected = 500;
        int BeDisconnected = 501;
    }

    /**
     * Codes 1 to 20 with no gaps; the explicit public final static modifiers are what an
     * annotation type member gets anyway, so they change nothing.
     */
    public @interface NativeMethodId
    {
        public final static int RequestMeetingID = 1;   // 请求会议
        public final static int JoinMeetingWithPasswordID = 2; // 密码加入会议

        public final static int GetSysConfigID = 3;   // 获取系统参数配置
        public final static int ModifyNickNameID = 4;
        public final static int GetUserInfoID = 5;
        public final static int MeetingPrivilegeManageID = 6;   // 会议控制权限管理
        public final static int CustomerPrivilegeManageID = 7;  // 普通用户权限管理
        public final static int CustomerInfoUpdateID = 8;

        public final static int CustomerPrivilegeApplyID = 9;   // 权限申请
        public final static int CustomerPrivilegeReplyID = 10;   // 权限回复

        public final static int RequestShareMeetingID = 11; //分享会议
        public final static int GetContactsInfoID = 12; //获取员工信息
        public final static int AddMeetingAppointmentID = 13; //添加会议预约
        public final static int GetMeetingAppointmentID = 14; //获取会议预约
        public final static int GetMeetingHistoryInfoID = 15; //获取历史信息
        public final static int DownLoadMeetingNotesID = 16; //下载会议纪要
        public final static int UpdateMeetingAppointmentID = 17; //更新会议预约
        public final static int DeleteMeetingAppointmentID = 18; //删除会议预约
        public final static int GetShortUrlID = 19; //获取短链接信息
        public final static int OnJoinMeetingResponseID = 20;//加入会议回调
    }
    /**
     * Codes fall into three bands: 0 for success, 1 to 39 for the first band (no constant uses 3),
     * 100 to 123 for the second, and 300 as the catch-all.
     */
    public @interface ErrCode
    {
        public final static int Sucess = 0;
        public final static int ErrRequestParams = 1;
        public final static int ErrMeetingAlreadyExitst = 2;
        public final static int ErrMeetingSystem = 4;
        public final static int ErrMeetingNotExist = 5;
        public final static int ErrStateInvalid = 6;
        public final static int ErrMeetingNotReady = 7;
        public final static int ErrMeetingIdOrPassword = 8;
        public final static int ErrSessionUsedUp = 9;
        public final static int ErrMeetingKey = 10;
        public final static int ErrCustomerInvalid = 11;
        public final static int ErrCustomerAlreadyExist = 12;
        public final static int ErrCustomerStateInvalid = 13;
        public final static int ErrCustomerNoPermission = 14;
        public final static int ErrTargetCustomerInvalid = 15;
        public final static int ErrMeetingPrivilegeManage = 16;
        public final static int ErrCustomerPrivilegeManage = 17;

        public final static int ErrCustomerInfoUpdate = 18;
        public final static int ErrCustomerPrivilegeApply = 19;
        public final static int ErrCustomerPrivilegeReply = 20;
        public final static int ErrCustomerPrivilegeExpired = 21;
        public final static int ErrOverMaxMeetingMember = 22;
        public final static int ErrMeetingRightInsufficient = 23;
        public final static int ErrMeetingNeedPassword = 24;
        public final static int ErrMeetingShareExist = 25;
        public final static int ErrMeetingShareNotAllowed = 26;
        public final static int ErrMeetingPassword = 27;
        public final static int ErrSendCustomerMessage = 28;
        public final static int ErrSpeechRecognitionNotOpen = 29;
        public final static int ErrTranslateNotOpen = 30;
        public final static int ErrMessageNeedTranslate = 31;
        public final static int ErrShareCodeExpired = 32;
        public final static int ErrCustomerRepeatOperation = 33;
        public final static int ErrShareCodeNotExist = 34;
        public final static int ErrRequestTimeout = 35;
        public final static int ErrCustomerDisabled = 36;
        public final static int ErrCustomerNoCreateRight = 37;
        public final static int ErrCustomerNoSubtitleRight = 38;
        public final static int ErrCustomerNoMinutesRight = 39;
        public final static int ErrHttpRequest = 100;    //请求错误
        public final static int ErrHttpData = 101;       //数据错误
        public final static int ErrSystem = 102;         //系统错误
        public final static int ErrAuth = 103;           //认证失败
        public final static int ErrVerifySign = 104;     //验证失败
        public final static int ErrNotModified = 105;    //未修改
        public final static int ErrHttpClient = 106;     //网络错误
        public final static int ErrHttpServer = 107;     //服务错误
        public final static int ErrOpenFile = 108;       //文件打开失败
        public final static int ErrOutOfMemory = 109;
        public final static int ErrAnonymous = 110;
        public final static int ErrUserNotExist = 111;
        public final static int ErrNoOrganize = 112;
        public final static int ErrNotLaunchUser = 113;
        public final static int ErrEmptyNickName = 114;
        public final static int ErrHttpConnect = 115;

        public final static int ErrUrlExpired = 116;
        public final static int ErrInvalidArgs = 117;
        public final static int ErrAppointTime = 118;
        public final static int ErrRightId = 119;
        public final static int ErrMeetingId = 120;
        public final static int ErrApponitmentId = 121;
        public final static int ErrGetHistory = 122;
        public final static int ErrDecodeKey = 123;

        public final static int ErrOthers = 300; //未知错误
    }
    /**
     * Three roles numbered 1 to 3; 0 matches none of them, which matters for fields left at their
     * default.
     */
    public @interface Role
    {
        public final static int UserRoleHost = 1;
        public final static int UserRoleAdmin = 2;
        public final static int UserRoleNormal = 3;
    }
    /**
     * Codes 100 to 113 with no gaps, a band distinct from MeetingPrivilege (1 to 25),
     * CustomerInfoUpdate (200 to 211) and CustomerPrivilegeApply (300).
     */
    public @interface CustomerPrivilege
    {
        public final static int NameHost = 100;
        public final static int NameAdmin = 101;
        public final static int CloseOtherAudio = 102;
        public final static int OpenOtherAudio = 103;
        public final static int CloseOtherVideo = 104;
        public final static int OpenOtherVideo = 105;
        public final static int CloseOtherShareScreen = 106;  //取消别人共享屏幕

        public final static int CloseOtherShareWindow = 107;  //取消别人共享窗口
        public final static int CloseOtherShareBoard = 108;  //取消别人共享白板
        public final static int MoveOutRoom = 109;           //踢人
        public final static int ModifyOtherNickName = 110;  //修改昵称

        public final static int CloseAllLookAtHim = 111;   //取消全员注视
        public final static int SetAllLookAtHim = 112;   //设置全员注视
        public final static int SetHimHandsDown = 113;

        /**
         * Bounds are written as references to the first and last constants, so they resolve to 100
         * and 113, an inclusive span of 14 codes; a new code added after 113 lies outside this
         * range until Max is pointed at it.
         */
        public final static int EventCodeValueMin = NameHost;
        public final static int EventCodeValueMax = SetHimHandsDown;
    }
    /**
     * Codes 200 to 211 with no gaps, twelve in all.
     */
    public @interface CustomerInfoUpdate
    {
        public final static int ModifyNick = 200;
        public final static int CloseShareScrren = 201;
        public final static int CloseShareWindow = 202;
        public final static int CloseShareBoard = 203;
        public final static int OpenShareScreen = 204;
        public final static int OpenShareWindow = 205;
        public final static int OpenShareBoard = 206;
        public final static int CloseSubtitle = 207;
        public final static int OpenSubtitle = 208;
        public final static int ApplyShareCode = 209;
        public final static int HandUp = 210;
        public final static int HandDown = 211;
        /**
         * Resolve to 200 and 211; for example 210 (HandUp) passes a Min to Max check and 212 does
         * not.
         */
        public final static int EventCodeValueMin = ModifyNick;
        public final static int EventCodeValueMax = HandDown;
    }

    /**
     * Codes 1 to 25; these values overlap with NativeMethodId and ErrCode, so context decides what
     * a given number means.
     */
    public @interface MeetingPrivilege
    {
        public final static int ModifyPassword = 1;
        public final static int DeletePassword = 2;
        public final static int Dissolution = 3;
        public final static int CloseMute = 4;
        public final static int OpenMute = 5;
        public final static int CloseTips = 6;
        public final static int OpenTips = 7;
        public final static int CloseScrnShare = 8;
        public final static int OpenScrnShare = 9;
        public final static int CloseAudioMute = 10;
        public final static int OpenAudioMute = 11;
        /**
         * Numbering jumps from 11 to 14 here, leaving 12 and 13 without a name.
         */
        public final static int OwnForceClosure = 14;
        public final static int OverSixParticipantsAutoMute = 15;
        public final static int CloseAllMute = 16;
        public final static int OpenAllMute = 17;
        public final static int CloseSpeechRecognition = 18;
        public final static int OpenSpeechRecognition = 19;
        public final static int RemoveLanguage = 20;
        public final static int AddLanguage = 21;
        public final static int PutAllHandsDown = 22;
        public final static int CloseMinutes = 23;
        public final static int OpenMinutes = 24;
        public final static int UpdateTheme = 25;

        /**
         * Resolve to 1 and 25, so an inclusive range check admits 25 values while only 23 are
         * named, 12 and 13 among the unnamed ones.
         */
        public final static int EventCodeValueMin = ModifyPassword;
        public final static int EventCodeValueMax = UpdateTheme;
    }

    /**
     * A group with a single code.
     */
    public @interface CustomerPrivilegeApply
    {
        public final static int Record = 300;
        /**
         * Min and Max both resolve to 300, so a range check against them accepts exactly one
         * value.
         */
        public final static int EventCodeValueMin = Record;
        public final static int EventCodeValueMax = Record;
    }

    /**
     * Normal is 0, so an int that was never assigned already reads as a normal join.
     */
    public @interface JoinType
    {
        //普通加入
        public final static int Normal = 0;
        //首次创建
        public final static int Create = 1;
        //主持人重新创建
        public final static int OwnerReCreate = 2;
        //主持人重新加入
        public final static int OwnerRejoin = 3;
    }

    /**
     * Nine device kinds numbered 1 to 9; a deviceType left at 0 matches none of them.
     */
    public @interface DeviceType {
        int DeviceTypeAndroidTV = 1;
        int DeviceTypeAndroidPhone = 2;
        int DeviceTypeWindowPC = 3;
        int DeviceTypeIPhone = 4;
        int DeviceTypeMac = 5;
        int DeviceTypeIPAD = 6;
        int DeviceTypeAndroidPAD = 7;
        int DeviceTypeWindowTV = 8;
        int DeviceTypeTinyApp = 9;
    }

    /**
     * Only 1 and 2 are defined; 0 is not a valid reply under these codes.
     */
    public @interface ReplyResultCode
    {
        int ReplyAgree = 1;
        int ReplyRefuse = 2;
    }

    /**
     * Chinese is 0, so an unset int reads as Chinese under this set.
     */
    public @interface LanguageType{
        int Chinese = 0;
        int English = 1;
    }

    /**
     * Three codes, 1 to 3, one for each of the names listed.
     */
    public @interface ReleaseMemoryType
    {
        int ContactsMemory = 1;
        int AppointmentMemory = 2;
        int HistorysMemory = 3;
    }

    /**
     * AllHistoryInfo is 0, so an int left at its default selects the all-history case.
     */
    public @interface HistoryType
    {
        int AllHistoryInfo = 0;
        int OwnerHistoryInfo = 1;
        int AttendHistoryInfo = 2;
    }

    /**
     * Two key kinds, 1 and 2.
     */
    public @interface EncryptKeyType
    {
        int TranslotorKey = 1;
        int SpeechKey = 2;
    }

    /**
     * Values rise from Debug (1) to Error (3), so a numeric comparison orders them in that
     * direction.
     */
    public @interface LogLevel
    {
        int Debug = 1;
        int Warning = 2;
        int Error = 3;
    }

    //公用客户端信息
    public static class ComCustomerInfo {
        //唯一标识
        public int customerId;
        /**
         * Stored as the same reference the constructor receives, so a caller holding that string
         * and this object point to one value.
         */
        public String deviceId;
        public int deviceType;

        /**
         * Copies the three arguments into the fields unchanged, with no null or range check; a
         * null deviceId or an out-of-range device type is stored as given.
         */
        public ComCustomerInfo(int nCustomerId, String strDeviceId, int nDeviceType) {
            customerId = nCustomerId;
            deviceId = strDeviceId;
            deviceType = nDeviceType;
        }
    }

    //会议信息
    public static class CurMeetingInfo {
        //共享白板客户端信息
        public ComCustomerInfo boardShareInfo;
        //创建会议客户端信息
        public ComCustomerInfo createCustomerInfo;
        //共享屏幕客户端信息
        public ComCustomerInfo screenShareInfo;
        //共享窗口客户端信息
        public ComCustomerInfo windowShareInfo;
        //关注屏幕客户端信息
        public ComCustomerInfo focusScreenInfo;
        /**
         * These two settings are ints while the next two are booleans; the types here must match
         * whatever fills this object.
         */
        public int joinMeetingMute;
        public int joinAndLeaveRemind;
        public boolean setShareScrnDirectly;
        public boolean removeAudioMute;
        public boolean useSpeechRecognition;
        /**
         * An int in this class but a boolean in MInfoReqParamsExpand, so moving the value between
         * the two needs an explicit conversion.
         */
        public int useMeetingMinutes;
        /**
         * No constructor sets this array, so it stays null until assigned.
         */
        public int [] meetingLanguageArray;
        //会议类型
        public int meetingType;
        //会议创建时间
        public long meetingCreateTime;
        //会议话题
        public String meetingTheme;
        //分享码刷新间隔
        public int shareCodeRefreshInterval;
        //会议密码
        public String meetingPassword;
    }
    /**
     * Has no constructor: object fields start null, ints 0 and booleans false until each is set.
     */
    public static  class FullCustomerInfo
    {
        public ComCustomerInfo customerInfo;
        //参会时的昵称
        public String meetingNickName;
        public long joinMeetingTime;
        public int deviceStatus;
        /**
         * A default of 0 matches no Role constant, which lets a reader tell an unfilled role from
         * a real one.
         */
        public int role;
        public int callType;
        public boolean isHandsUp;
        public String extra;
        public int companyId;
    }
    /**
     * Wraps a single FullCustomerInfo and nothing else.
     */
    public static class JoinedMeetingBroadcast
    {
        public FullCustomerInfo addCustomerInfo;
    }

    public static class JoinedMeetingResponse
    {
        //当前会议信息
        public CurMeetingInfo curMeetingInfo;
        //当前参会人员信息
        public FullCustomerInfo[] customerInfoArray;
        /**
         * Starts at 0, the same value as ErrCode.Sucess, so an object whose result was never
         * written compares equal to success.
         */
        public int resultCode;
        public String resultDetail;
        public boolean isOpenAudio;
    }

    /**
     * Carries a ComCustomerInfo, not a FullCustomerInfo, so only the ID, device ID and device type
     * are present.
     */
    public static class LeftMeetingBroadcast
    {
        public ComCustomerInfo customerInfo;
        public int leaveType;
    }
    /**
     * Four strings plus an int, all starting at their defaults because there is no constructor.
     */
    public static class MeetingInfo
    {
        public String meetingId;
        public String meetingKey;
        public String serviceId;
        public String serviceKey;
        public int enterType;
    }

    public static class MeetingInfoReqParams
    {
        public ComCustomerInfo customerInfo;
        public String meetingId;
        public String meetingPswd;
        public int companyId;
        public int joinType;
        public int customerRightId;
        public int customerRightType;
        public String meetingNickName;
        public MInfoReqParamsExpand expand;

        /**
         * Stores every argument, including the expand object, by reference without checks, so
         * changes the caller makes to cusInfo or expand later are seen through this object.
         */
        public MeetingInfoReqParams(ComCustomerInfo cusInfo,String mId,String mPswd,int cId,int joinType,int rightId,
                                    int rightType,String mNickName,MInfoReqParamsExpand expand)
        {
            customerInfo = cusInfo;
            meetingId = mId;
            meetingPswd = mPswd;
            this.companyId = cId;
            this.joinType = joinType;
            this.customerRightId = rightId;
            this.customerRightType = rightType;
            this.meetingNickName = mNickName;
            this.expand = expand;
        }
    }

    /**
     * Holds the optional settings passed along with MeetingInfoReqParams.
     */
    public static class MInfoReqParamsExpand
    {
        public int meetingType;
        public int launchType;
        public int callType;
        public int appointId;
        public boolean useMeetingMinutes;
        public int subscriberId;
        public String appVersionCode;
        public String appVersionName;
        public String deviceMsg;
        public String token;
        public int joinMeetingMute;
        public int joinAndLeaveRemind;
        public boolean setShareScrnDirectly;
        public boolean removeAudioMute;
        public int localLanguage;


        /**
         * The fifteen arguments are assigned strictly by position; several neighbouring ints
         * (mType, lType, cType, apId) and booleans (sSSD, remove) swap without a compile error, so
         * callers must follow this order exactly.
         */
        public MInfoReqParamsExpand(int mType,int lType,int cType,int apId,boolean isMinutes,int subId,String code,
                                    String vName,String msg,String token,int jmtMute,int jar,boolean sSSD,
                                    boolean remove,int localLanguage)
        {
            meetingType = mType;
            launchType = lType;
            callType = cType;
            appointId = apId;
            useMeetingMinutes = isMinutes;
            subscriberId = subId;
            appVersionCode = code;
            appVersionName = vName;
            deviceMsg = msg;
            this.token = token;
            this.joinMeetingMute = jmtMute;
            this.joinAndLeaveRemind = jar;
            this.setShareScrnDirectly = sSSD;
            this.removeAudioMute = remove;
            this.localLanguage = localLanguage;
        }
    }

    /**
     * Differs from MeetingInfoReqParams in carrying a shareCode in place of a meeting ID and
     * password.
     */
    public static class ShareMeetingInfoReqParams
    {
        public ComCustomerInfo customerInfo;
        public String shareCode;
        public String meetingNickName;
        public int subscriberId;
        public String appVersionCode;
        public String appVersionName;
        public String deviceMsg;
        public String token;
        public int localLanguage;


        /**
         * Assigns by position with no validation; versionCode, vName, msg and token are adjacent
         * strings, so swapping them still compiles.
         */
        public ShareMeetingInfoReqParams(ComCustomerInfo cusInfo,String code,
                                         String nickName,int subId,String versionCode,String vName,String msg,String token,int localLanguage)
        {
            customerInfo = cusInfo;
            shareCode = code;
            meetingNickName = nickName;
            subscriberId = subId;
            appVersionCode = versionCode;
            appVersionName = vName;
            deviceMsg = msg;
            this.token = token;
            this.localLanguage = localLanguage;
        }
    }

    public static class MeetingPublicParameter
    {
        public int customerId;
        public int subscriberId;
        public String deviceId;
        public int languageId;
        public String appPackageName;
        public String appVersionName;
        public String appVersionCode;
        public String appVersion;
        public String license;
        public String deviceExt;
        public String token;

        /**
         * Eleven arguments copied in order; appVersionName, appVersionCode and appVersion are
         * consecutive strings, so the call site must keep them in this sequence.
         */
        public MeetingPublicParameter(int customerId,int subscriberId,String deviceId,int languageId,String appPackageName,
                                      String appVersionName,String appVersionCode,String appVersion,String license,
                                      String deviceExt,String token)
        {
            this.customerId = customerId;
            this.subscriberId = subscriberId;
            this.deviceId = deviceId;
            this.languageId = languageId;
            this.appPackageName = appPackageName;
            this.appVersionName = appVersionName;
            this.appVersionCode = appVersionCode;
            this.appVersion = appVersion;
            this.license = license;
            this.deviceExt = deviceExt;
            this.token = token;
        }
    }

    /**
     * Filled field by field; lastVersion is a long while maxMembers is an int.
     */
    public static class MeetingSysConfig
    {
        public long lastVersion;
        public int maxMembers;
        public String tipsAskService;
        public String invitationUrl;
        public String microSoftSpeechKey;
        public String microSoftSTranslatorKey;
        public String microSoftSpeechRegion;
        public String microSoftTranslatorRegion;
        public String microSoftTranslatorUrl;
    }

    /**
     * rightExpired is a long, while the other right fields are ints.
     */
    public static class MeetingUserInfo
    {
        public String nickName;
        public int companyId;
        public int rightType;
        public long rightExpired;
        public int rightId;
        public int rightCapacity;
        public boolean hasRightSubtitle;
        public int status;
        public String roomId;
        public String companyName;
    }

    /**
     * Has the same four fields as PrivilegeResponse plus applyCustomerInfo.
     */
    public static class PrivelegeBroadcast
    {
        public String eventParam;
        public int eventCode;
        public int resultCode;
        public String resultDetail;
        public ComCustomerInfo applyCustomerInfo;
    }

    /**
     * Pairs an event code with a string parameter; the constructor stores both without checks.
     */
    public static class RequestParameter
    {
        public int eventCode;
        public String eventParam;

        public RequestParameter(int eventCode,String eventParam)
        {
            this.eventCode = eventCode;
            this.eventParam = eventParam;
        }
    }

    /**
     * Pairs a result code with a detail string; like RequestParameter it has no validation.
     */
    public static class ResponseParameter
    {
        public int resultCode;
        public String resultDetail;

        public ResponseParameter(int resultCode,String resultDetail)
        {
            this.resultCode = resultCode;
            this.resultDetail = resultDetail;
        }
    }

    /**
     * Has no constructor, so resultCode starts at 0 and the strings start null.
     */
    public static class PrivilegeResponse
    {
        public String eventParam;
        public int eventCode;
        public int resultCode;
        public String resultDetail;
    }

    /**
     * requestId is a string, and nothing in this class generates it.
     */
    public static class CustPrivilegeApply
    {
        public int applyEvent;
        public String applyEventParam;
        public String requestId;
        public ComCustomerInfo applyCustomerInfo;
    }

    /**
     * Has the same fields as PrivilegeResponse plus a shareCode.
     */
    public static class CustomerInfoUpdateResponse
    {
        public String eventParam;
        public int eventCode;
        public int resultCode;
        public String resultDetail;
        public String shareCode;
    }

    /**
     * Holds only the ID, result code and detail, without the message body.
     */
    public static class CustomerMessageResponse
    {
        public String messageId;
        public int resultCode;
        public String resultDetail;
    }

    public static class MessageInfo
    {
        public int speechLanguage;
        public int messageLanguage;
        public String messageBody;

        /**
         * Arguments arrive as speech, message, body but are assigned message first; each one still
         * goes to the field with the matching name, so the order of the assignments has no effect.
         */
        public MessageInfo(int speechLanguage,int messageLanguage, String body) {
            this.messageLanguage = messageLanguage;
            this.speechLanguage = speechLanguage;
            this.messageBody = body;
        }
    }

    public static class CustomerMessage
    {
        public String messageId;
        public long messageTimestamp;
        public int messageNum;
        public MessageInfo[] messageInfoArray;

        /**
         * messageNum is stored apart from infoArray, and nothing checks it against the array
         * length; a null array with a count of 2 is accepted.
         */
        public CustomerMessage(String messageId,long timestamp,int num,MessageInfo[] infoArray)
        {
            this.messageId = messageId;
            messageTimestamp = timestamp;
            messageNum = num;
            messageInfoArray = infoArray;
        }
    }

    /**
     * Has no count field, so the number of messages comes from messageInfoArray itself.
     */
    public static class CustomerMessageBroadcast
    {
        public String messageId;
        public ComCustomerInfo sendCustomer;
        public long messageTimestamp;
        public MessageInfo[] messageInfoArray;
    }

    public static class MeetingAppointmentParam
    {
        public int appointmentId;
        public int customerId;
        public String theme;
        public long startTime;
        public long endTime;
        public int meetingType;
        public String meetingPassword;
        public boolean isSendSMS;
        public int isMute;
        public int numMembers;
        public Attendee[] members;

        /**
         * start and end are both longs and can be swapped without error, and nothing checks that
         * start comes before end; num is also not checked against array.length.
         */
        public   MeetingAppointmentParam(int id,int customerId,String theme,long start,long end,int type,String pswd,boolean isSend,int mute,int num,Attendee[] array)
        {
            this.appointmentId = id;
            this.customerId = customerId;
            this.theme = theme;
            this.startTime = start;
            this.endTime = end;
            this.meetingType = type;
            this.meetingPassword  = pswd;
            this.isSendSMS = isSend;
            this.isMute = mute;
            this.numMembers = num;
            this.members = array;
        }
    }

    /**
     * The three ints customerId, type and identity are taken by position, so the call site must
     * pass them in that order.
     */
    public static class Attendee
    {
        public int customerId;
        public String nickName;
        public String phoneNumber;
        public int type;
        public int identity;

        public Attendee(int customerId,String nickName,String phoneNumber,int type,int identity)
        {
            this.customerId = customerId;
            this.nickName = nickName;
            this.phoneNumber = phoneNumber;
            this.type = type;
            this.identity = identity;
        }
    }

    /**
     * numAttends and the attends array are set separately, with no check that they agree.
     */
    public static class AppointmentsInfo
    {
        public int numAttends;
        public AppointmentAttend[] attends;
    }

    public static class AppointmentAttend
    {
        public int appointmentId;
        public String launchNickName;
        public int customerId;
        public String theme;
        public long startTime;
        public long endTime;
        public int meetingType;
        public int numMember;
        public boolean isSendSMS;
        public int isMute;
        public String meetingId;
        public String meetingPassword;
        public Attendee[] members;

    }

    /**
     * Filled field by field with no constructor.
     */
    public static class Contact
    {
        public int customerId;
        public String nickName;
        public String phoneNumber;
        public int sId;
    }
    /**
     * numMembers and contacts are kept separately, and nothing here relates one to the other.
     */
    public static class ContactsInfo
    {
        public long lastVersion;
        public String name;
        public int sId;
        public int  departmentId;
        public int numMembers;

        public Contact[] contacts;
    }

    public static class MeetingHistoryItem
    {
        public int historyId;
        public String launchNickName;
        public String theme;
        public int customerId;
        public int meetingType;
        public long   startTime;
        public long   endTime;
        public int  numMember;
        public String notesUrl;
        public Attendee[] members;
    }

    /**
     * startRow is a String, not a number, and numHistorys is not tied to historys.length.
     */
    public static class MeetingHistoryInfo
    {
        public int numHistorys;
        public String startRow;
        public MeetingHistoryItem[] historys;
    }

    /**
     * expired is a long; 0 is what a never-filled object holds.
     */
    public static class MeetingShortUrl
    {
        public String shortUrl;
        public long expired;
    }
}
