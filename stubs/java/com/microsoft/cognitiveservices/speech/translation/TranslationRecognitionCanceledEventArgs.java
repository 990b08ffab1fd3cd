/* Stand-in for the Microsoft Cognitive Services Speech SDK (com.microsoft.cognitiveservices.speech:client-sdk):
 * the served jar loads its native library when these classes are first used, so this plain
 * stand-in takes its place. Only the members the app calls. No speech service is reachable here. */
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;

public final class TranslationRecognitionCanceledEventArgs extends TranslationRecognitionEventArgs {
    private final CancellationReason reason;
    private final CancellationErrorCode errorCode;
    private final String errorDetails;

    TranslationRecognitionCanceledEventArgs(CancellationReason reason, CancellationErrorCode errorCode,
                                            String errorDetails) {
        super(null);
        this.reason = reason;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public CancellationReason getReason() {
        return reason;
    }

    public CancellationErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
