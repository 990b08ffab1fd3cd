/*
 * Identifies a video stream by user id plus main or sub stream type, and compares keys on both
 * parts.
 */
package com.zalmevik.zalnovia.android.kit;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

public class StreamJointKey {

    public final String userId;
    public final HiCloudRTCBase.HiCloudRTCVideoStreamType type;

    /**
     * true selects the main stream type, false the sub type.
     */
    StreamJointKey(String userId, boolean isMainStream) {
        this.userId = userId;
        type = isMainStream ? HiCloudRTCBase.HiCloudRTCVideoStreamType.HiCloudRTCVideoStreamTypeMain
                : HiCloudRTCBase.HiCloudRTCVideoStreamType.HiCloudRTCVideoStreamTypeSub;
    }

    boolean isSameStream(String userid, boolean isMainStream) {
        HiCloudRTCBase.HiCloudRTCVideoStreamType t = isMainStream
                ? HiCloudRTCBase.HiCloudRTCVideoStreamType.HiCloudRTCVideoStreamTypeMain
                : HiCloudRTCBase.HiCloudRTCVideoStreamType.HiCloudRTCVideoStreamTypeSub;
        // Matches only when the ids are equal and the flag maps to the same type; the stored
        // userId must be non-null or equals throws.
        return userId.equals(userid) && type == t;
    }

    boolean isSameStream(StreamJointKey s) {
        // A null key never matches.
        return null != s && userId.equals(s.userId) && type == s.type;
    }
}
