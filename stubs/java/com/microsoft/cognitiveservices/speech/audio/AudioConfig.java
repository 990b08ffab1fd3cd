/* Stand-in for the Microsoft Cognitive Services Speech SDK (com.microsoft.cognitiveservices.speech:client-sdk):
 * the served jar loads its native library when these classes are first used, so this plain
 * stand-in takes its place. Only the members the app calls. No speech service is reachable here. */
package com.microsoft.cognitiveservices.speech.audio;

public final class AudioConfig {
    private final PullAudioInputStreamCallback callback;

    private AudioConfig(PullAudioInputStreamCallback callback) {
        this.callback = callback;
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
        return new AudioConfig(callback);
    }

    public PullAudioInputStreamCallback getCallback() {
        return callback;
    }

    /** The stand-in holds no native handle, so there is nothing to release. */
    public void close() {
    }
}
