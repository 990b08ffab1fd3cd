/*
 * Holds one process-wide ConferenceManager. init creates it only once, dispose releases it and
 * sets it to null, and rtcEngine returns null before init or after dispose.
 */
package com.zalmevik.conference.rtc;

import android.app.Application;

public class RtcWrapper {
    private ConferenceManager mRtc;

    /**
     * Class loading creates the instance on the first getInstance call.
     */
    private static class Holder {
        private static RtcWrapper sInstance = new RtcWrapper();
    }

    private RtcWrapper() {
    }

    public static RtcWrapper getInstance() {
        return Holder.sInstance;
    }

    public static ConferenceManager rtcEngine() {
        return getInstance().mRtc;
    }

    public synchronized void init(Application app) {
        if (mRtc == null) {
            mRtc = new ConferenceManager(app);
        }
    }

    public synchronized void dispose() {
        if (mRtc != null) {
            mRtc.dispose();
            mRtc = null;
        }
    }

}
