/* Stand-in for the Microsoft Cognitive Services Speech SDK (com.microsoft.cognitiveservices.speech:client-sdk):
 * the served jar loads its native library when these classes are first used, so this plain
 * stand-in takes its place. Only the members the app calls. No speech service is reachable here. */
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.ResultReason;

import java.util.Map;

public final class TranslationRecognitionResult {
    private final ResultReason reason;
    private final String text;
    private final Map<String, String> translations;

    TranslationRecognitionResult(ResultReason reason, String text, Map<String, String> translations) {
        this.reason = reason;
        this.text = text;
        this.translations = translations;
    }

    public ResultReason getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    public Map<String, String> getTranslations() {
        return translations;
    }
}
