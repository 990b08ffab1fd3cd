/*
 * Sends every message under the single tag CO_WORK, with the caller's tag prefixed to the text, so
 * all module output can be filtered by one tag.
 */
package com.zalmevik.whiteboardsdk.logging;

import android.util.Log;

public final class CoWorkLog {
    private static final String COWORK_LOG_TAG = "CO_WORK";

    /**
     * The output reads "tag:message".
     */
    public static void logVerbose(String tag,String message){
        Log.v(COWORK_LOG_TAG, tag + ":" +message);
    }
    public static void logInfo(String tag,String message){
        Log.i(COWORK_LOG_TAG, tag + ":" +message);
    }
}
