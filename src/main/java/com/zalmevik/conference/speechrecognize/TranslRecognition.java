/*
 * Runs continuous speech recognition with translation on audio pulled through the supplied
 * callback and forwards results to a TranslRecoCallBack. setParameters builds the SDK configs and
 * recognizer, closes any built by an earlier call, and wires the recognizing, recognized and
 * canceled events to the callback. start and stop then block until the SDK has begun or ended
 * continuous recognition. Calling either before setParameters only logs, because the exception
 * from the null recognizer is caught.
 */
package com.zalmevik.conference.speechrecognize;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.ju.lib.utils.log.LogUtil;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

import java.util.Map;
import java.util.concurrent.Future;

public class TranslRecognition {
    private final String TAG = "TranslRecognition";
    private PullAudioInputStreamCallback pullAudioInputStreamCallback;
    private TranslationRecognizer recognizer;
    private AudioConfig audioConfig;
    private SpeechTranslationConfig translationConfig;

    @StringDef({Language.ZH_CN,Language.En_US})
    public @interface Language {
        String ZH_CN = "zh-CN";
        String En_US = "en-US";
    }

    /**
     * Translation target codes; setParameters adds both as targets.
     */
    @StringDef({TranslLanguage.English,TranslLanguage.Zh_Hans})
    public @interface TranslLanguage {
        String Zh_Hans = "zh-Hans";
        String English = "en";
    }

    /**
     * Codes passed to canceled, mapped from the SDK's CancellationReason so callers need not
     * depend on it.
     */
    @IntDef({CancelReason.Error,CancelReason.EndOfStream})
    public @interface CancelReason {
        int Error = 0;
        int EndOfStream = 1;
    }

    private TranslRecoCallBack translRecoCallBack;
    public TranslRecognition(PullAudioInputStreamCallback pullAudioInputStreamCallback,TranslRecoCallBack translRecoCallBack) {
        this.pullAudioInputStreamCallback = pullAudioInputStreamCallback;
        this.translRecoCallBack = translRecoCallBack;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setParameters(String subscriptionKey,String region,@Language String fromLanguage,@NonNull String toLanguage) {
        // On reconfiguration the old recognizer and both configs are closed before new ones
        // replace them. The same pull callback is reused for the new AudioConfig.
        if (this.recognizer != null) {
            this.recognizer.close();
            this.audioConfig.close();
            this.translationConfig.close();
        }
        SpeechTranslationConfig topTranslationConfig = SpeechTranslationConfig.fromSubscription(subscriptionKey, region);

        topTranslationConfig.setSpeechRecognitionLanguage(fromLanguage);

        // Chinese and English are both requested every time, so the translations map can carry
        // either.
        topTranslationConfig.addTargetLanguage(TranslLanguage.Zh_Hans);
        topTranslationConfig.addTargetLanguage(TranslLanguage.English);

        // The recognizer gets its audio by calling the callback's read, so that callback controls
        // how much audio arrives and when.
        AudioConfig audioConfig = AudioConfig.fromStreamInput(pullAudioInputStreamCallback);

        this.recognizer = new TranslationRecognizer(topTranslationConfig, audioConfig);
        this.audioConfig = audioConfig;
        this.translationConfig = topTranslationConfig;
        // Interim hypotheses: partial text with partial translations, raised repeatedly while
        // speech continues.
        recognizer.recognizing.addEventListener((s, e) -> {
            translRecoCallBack.recognizing(e.getResult().getText(),e.getResult().getTranslations());
        });
        // Final results: TranslatedSpeech gives text plus translations, RecognizedSpeech gives
        // text with a null map, and NoMatch gives both null. Any other reason reaches no callback.
        recognizer.recognized.addEventListener((s, e) -> {
            if(e.getResult().getReason() == ResultReason.TranslatedSpeech) {
                translRecoCallBack.recognized(e.getResult().getText(),e.getResult().getTranslations());
            }
            if(e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                translRecoCallBack.recognized(e.getResult().getText(),null);
            } else if(e.getResult().getReason() == ResultReason.NoMatch) {
                translRecoCallBack.recognized(null,null);
            }
        });
        recognizer.canceled.addEventListener((s, e) -> {
            LogUtil.d(TAG,"CANCELED: Reason=" + e.getReason());
            // Only Error and EndOfStream are forwarded; any other cancellation reason is only
            // logged.
            if(e.getReason() == CancellationReason.Error) {
                translRecoCallBack.canceled(CancelReason.Error,e.getErrorCode(),e.getErrorDetails());
            } else if(e.getReason() == CancellationReason.EndOfStream) {
                translRecoCallBack.canceled(CancelReason.EndOfStream,e.getErrorCode(),e.getErrorDetails());
            }
        });
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void start() {
        try {
            // get blocks the caller until the SDK reports that recognition has started. Failures
            // are logged and not rethrown.
            Future<?> future = recognizer.startContinuousRecognitionAsync();
            future.get();
        }catch (Exception e) {
            LogUtil.d(TAG,"startContinuousRecognition exception happened");
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stop() {
        try {
            // Blocks until recognition has stopped; exceptions are swallowed after logging.
            Future<?> future = recognizer.stopContinuousRecognitionAsync();
            future.get();
        }catch (Exception e) {
            LogUtil.d(TAG,"stopContinuousRecognition exception happened");
        }
    }
    /**
     * Receives source text and translations keyed by target language code. Either value may be
     * null, as set by the recognized handler.
     */
    public interface TranslRecoCallBack {
        void recognizing(String srcMessage, Map<String,String> translations);
        void recognized(String srcMessage, Map<String,String> translations);
        void canceled(@CancelReason int reason, CancellationErrorCode errorCode, String errorDetail);
    }
}
