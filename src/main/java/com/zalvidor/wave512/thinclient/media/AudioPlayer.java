/*
 * Decoded frames enter an unbounded queue from onAudioData, and a single daemon thread, started by
 * the first frame, takes them in order, converts each to bytes and writes it to a streaming
 * AudioTrack. The thread runs until it is interrupted or the track fails. It then releases the
 * track and clears playerThread, so the next frame starts a fresh thread and track. Muting only
 * stops new frames from entering; frames already queued still play unless clearAudioQueue empties
 * the queue.
 */
package com.zalvidor.wave512.thinclient.media;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays the decoded received audio: 16 kHz mono 16-bit PCM frames, queued and written to an AudioTrack
 * on the player's own thread. While muted, incoming frames are dropped.
 */
public class AudioPlayer {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Used when getMinBufferSize reports an error or zero, that is any value of 0 or below.
     */
    private static final int FALLBACK_BUFFER_SIZE = 1486;

    /** Voice communication, as the audio mode is MODE_IN_COMMUNICATION while signed in. */
    public static final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();

    /**
     * Unbounded, so offer never rejects a frame and nothing caps the backlog if playback falls
     * behind.
     */
    private final BlockingQueue<short[]> audioQueue = new LinkedBlockingQueue<>();
    /**
     * Volatile because mute and unMute may run on a different thread from onAudioData.
     */
    private volatile boolean muted;
    /**
     * Guarded by this; non-null from thread creation until the thread's final cleanup.
     */
    private Thread playerThread;

    /**
     * @return the stream type of the audio played
     */
    public int getStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Queues a decoded frame for playing, unless muted.
     */
    public void onAudioData(short[] audioData) {
        if (muted) {
            return;
        }
        audioQueue.offer(audioData);
        // Called for every frame; once a thread exists it only checks the field under the lock.
        startPlayerThread();
    }

    public void mute() {
        muted = true;
    }

    public void unMute() {
        muted = false;
    }

    public void clearAudioQueue() {
        audioQueue.clear();
    }

    /**
     * Synchronized so that two concurrent first frames cannot both start a thread.
     */
    private synchronized void startPlayerThread() {
        if (playerThread == null) {
            playerThread = new Thread(this::play, "AudioPlayer");
            playerThread.setDaemon(true);
            playerThread.start();
        }
    }

    private void play() {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING);
        if (bufferSize <= 0) {
            bufferSize = FALLBACK_BUFFER_SIZE;
        }
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(CHANNEL_CONFIG)
                .setEncoding(ENCODING)
                .build();
        AudioTrack audioTrack = new AudioTrack(audioAttributes, format, bufferSize, AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
        try {
            audioTrack.play();
            while (true) {
                // take blocks while the queue is empty, keeping the track open between frames.
                short[] frame = audioQueue.take();
                // the samples as bytes in the platform's order
                ByteBuffer bytes = ByteBuffer.allocate(frame.length * 2).order(ByteOrder.nativeOrder());
                // Each 16-bit sample takes two bytes, so a 320-sample frame fills 640 bytes, all
                // written in one call.
                bytes.asShortBuffer().put(frame);
                audioTrack.write(bytes.array(), 0, bytes.capacity());
            }
        } catch (InterruptedException | IllegalStateException e) {
            Log.e(e, "Audio player stopped");
        } finally {
            // Runs on every exit from the loop, so no AudioTrack outlives its thread.
            audioTrack.release();
            synchronized (this) {
                // Cleared under the same lock startPlayerThread uses, so the next onAudioData
                // starts a new thread.
                playerThread = null;
            }
        }
    }
}
