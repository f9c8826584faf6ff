package com.zalvidor.wave512.thinclient.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

/**
 * Speaks short texts (the name of the selected channel) through the device's text-to-speech engine, while the
 * plug-in's setting "Announce channels" (waveTTS) is on.
 */
public class TTS {

    private static final String PREF_TTS = "waveTTS";
    /** The volume percentage of speech. */
    private static final int FULL_VOLUME = 100;

    private final TextToSpeech textToSpeech;
    private final SharedPreferences preferences;

    public TTS(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        textToSpeech = new TextToSpeech(context, status -> {
            if (status != TextToSpeech.SUCCESS) {
                Log.e("Text-to-speech failed to start: " + status);
            }
        });
        textToSpeech.setAudioAttributes(AudioPlayer.audioAttributes);
    }

    /**
     * Speaks text in place of whatever is being spoken.
     *
     * @param gain        the setting's additional gain (0-100, 0 unless set) over the full volume, which the engine
     *                    speaks at and cannot exceed
     * @param utteranceId the id the engine reports the utterance's progress with, or null
     */
    public void speak(String text, int gain, @Nullable String utteranceId) {
        if (!preferences.getBoolean(PREF_TTS, false)) {
            return;
        }
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, WaveUtils.calculateGain(FULL_VOLUME));
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
    }

    public void stopSpeaking() {
        textToSpeech.stop();
    }
}
