/* Stand-in for the Microsoft Cognitive Services Speech SDK (com.microsoft.cognitiveservices.speech:client-sdk):
 * the served jar loads its native library when these classes are first used, so this plain
 * stand-in takes its place. Only the members the app calls. No speech service is reachable here. */
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Without a speech service, starting recognition closes the audio stream and reports a
 * cancellation with a connection failure naming the configured region.
 */
public final class TranslationRecognizer {
    public final EventHandlerImpl<TranslationRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<TranslationRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    public final EventHandlerImpl<TranslationRecognitionCanceledEventArgs> canceled = new EventHandlerImpl<>();

    private final SpeechTranslationConfig config;
    private final AudioConfig audioConfig;

    public TranslationRecognizer(SpeechTranslationConfig config, AudioConfig audioConfig) {
        this.config = config;
        this.audioConfig = audioConfig;
    }

    public Future<Void> startContinuousRecognitionAsync() {
        return CompletableFuture.runAsync(() -> {
            audioConfig.getCallback().close();
            canceled.fireEvent(this, new TranslationRecognitionCanceledEventArgs(CancellationReason.Error,
                    CancellationErrorCode.ConnectionFailure,
                    "no speech service for region " + config.getRegion()));
        });
    }

    public Future<Void> stopContinuousRecognitionAsync() {
        return CompletableFuture.completedFuture(null);
    }

    /** The stand-in holds no native handle, so there is nothing to release. */
    public void close() {
    }
}
