/* Stand-in for the Microsoft Cognitive Services Speech SDK (com.microsoft.cognitiveservices.speech:client-sdk):
 * the served jar loads its native library when these classes are first used, so this plain
 * stand-in takes its place. Only the members the app calls. No speech service is reachable here. */
package com.microsoft.cognitiveservices.speech.translation;

import java.util.ArrayList;
import java.util.List;

public final class SpeechTranslationConfig {
    private final String subscriptionKey;
    private final String region;
    private String speechRecognitionLanguage;
    private final List<String> targetLanguages = new ArrayList<>();

    private SpeechTranslationConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechTranslationConfig fromSubscription(String subscriptionKey, String region) {
        return new SpeechTranslationConfig(subscriptionKey, region);
    }

    public void setSpeechRecognitionLanguage(String language) {
        speechRecognitionLanguage = language;
    }

    public void addTargetLanguage(String language) {
        targetLanguages.add(language);
    }

    public String getRegion() {
        return region;
    }

    /** The stand-in holds no native handle, so there is nothing to release. */
    public void close() {
    }
}
