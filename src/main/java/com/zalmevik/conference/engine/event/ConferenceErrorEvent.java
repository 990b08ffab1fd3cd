/*
 * Immutable error report holding a module, a general error code, an event number and a message,
 * all fixed at construction.
 */
package com.zalmevik.conference.engine.event;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Conference error event
 *
 */

public class ConferenceErrorEvent {
    public final int errorModule;
    public final int errorCode;
    public final int errorEvent;
    public final String errorMessage;

    /**
     * These IntDef annotations have source retention, so they only guide lint checks; the
     * constructor accepts any int.
     */
    @IntDef({ErrorModule.Signal, ErrorModule.RTC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorModule {
        int Signal = 0;
        int RTC = 1;
    }

    /**
     * Codes start at 0x10000 (65536) and run in sequence to 0x10004; the last two are grouped
     * under RTC.
     */
    @IntDef({ErrorCode.StateWrong, ErrorCode.ExecuteFailed, ErrorCode.Disconnected, ErrorCode.WarningEvent, ErrorCode.ErrorEvent})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        // base
        int StateWrong = 0x10000;
        int ExecuteFailed = 0x10001;
        int Disconnected = 0x10002;

        // rtc
        int WarningEvent = 0x10003;
        int ErrorEvent = 0x10004;
    }

    public ConferenceErrorEvent(final int errorModule, final int errorCode, final int errorEvent, final String errorMessage) {
        this.errorModule = errorModule;
        this.errorCode = errorCode;
        this.errorEvent = errorEvent;
        this.errorMessage = errorMessage;
    }
}
