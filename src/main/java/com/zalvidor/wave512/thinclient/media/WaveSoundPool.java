package com.zalvidor.wave512.thinclient.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.util.WaveUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays the short tones (R.raw clips of the plug-in's resources), each on its own MediaPlayer, so that the end of
 * a tone can be reported: to the caller's completion listener (also when the tone cannot play: the grant tone's
 * completion is what starts transmitting), and as {@link WaveSessionController.Messages#SOUND_COMPLETED}.
 * Gains are the settings' additional gains (0-100, 0 unless set) over a tone's full volume, the most a MediaPlayer
 * plays at: tones play at full volume.
 */
public class WaveSoundPool {

    /** The volume percentage of a tone. */
    private static final int FULL_VOLUME = 100;

    private final Context context;
    private final WaveSessionController sessionController;
    private final AudioManager audioManager;
    /** The players still playing: held until they complete. */
    private final Set<MediaPlayer> players = new HashSet<>();

    public WaveSoundPool(Context pluginContext, WaveSessionController sessionController, WSDKPreferences preferences) {
        this.context = pluginContext;
        this.sessionController = sessionController;
        this.audioManager = (AudioManager) pluginContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playSound(int resId) {
        playSound(resId, false);
    }

    public void playSound(int resId, boolean loop) {
        play(resId, loop, null);
    }

    public void playSound(int resId, boolean loop, int gain) {
        playSound(resId, loop, gain, null);
    }

    public void playSound(int resId, boolean loop, int gain, @Nullable MediaPlayer.OnCompletionListener listener) {
        play(resId, loop, listener);
    }

    public void playSound(int resId, boolean loop, float gain) {
        play(resId, loop, null);
    }

    private void play(final int resId, boolean loop, @Nullable final MediaPlayer.OnCompletionListener listener) {
        MediaPlayer player = MediaPlayer.create(context, resId, AudioPlayer.audioAttributes,
                audioManager.generateAudioSessionId());
        if (player == null) {
            Log.e("Cannot play sound " + resId);
            if (listener != null) {
                listener.onCompletion(null);
            }
            return;
        }
        float volume = WaveUtils.calculateGain(FULL_VOLUME);
        player.setVolume(volume, volume);
        player.setLooping(loop);
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion(mp);
            }
            release(mp);
            sessionController.sendMessage(WaveSessionController.Messages.SOUND_COMPLETED, resId, 0, null);
        });
        // false: the completion listener is called after an error too
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e("Sound " + resId + " failed: " + what + "/" + extra);
            return false;
        });
        synchronized (players) {
            players.add(player);
        }
        player.start();
    }

    private void release(MediaPlayer player) {
        synchronized (players) {
            players.remove(player);
        }
        player.release();
    }
}
