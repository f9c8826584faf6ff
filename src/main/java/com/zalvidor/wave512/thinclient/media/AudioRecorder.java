/*
 * start creates a fresh token object, stores it as the current recording and runs record with it
 * on the executor. The loop reads frames of up to 320 samples until stop clears the token or a
 * newer start replaces it. Because each loop checks its own token, an old loop ends after its
 * current read even if a new recording has started. On a read or permission failure, the token is
 * cleared only if it still belongs to that loop, and the listener gets onAudioReadError. The
 * AudioRecord is stopped and released on the way out.
 */
package com.zalvidor.wave512.thinclient.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.util.concurrent.ExecutorService;

/**
 * Records the microphone, 16 kHz mono 16-bit PCM, on the given executor and hands each 20 ms frame to the listener.
 */
public class AudioRecorder {

    public interface Listener {
        void onAudioData(@NonNull short[] buffer, int offset, int length);

        void onAudioReadError();
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 16000 / 50 = 320 samples per frame, which is 20 ms.
     */
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50;

    private final Listener listener;
    private final ExecutorService executor;

    /** The recording running now: its loop ends once this is no longer its own. */
    private Object recording;

    public AudioRecorder(Listener listener, ExecutorService executor) {
        this.listener = listener;
        this.executor = executor;
    }

    /**
     * Starts recording, unless already recording.
     */
    public synchronized void start() {
        if (recording != null) {
            return;
        }
        final Object self = new Object();
        recording = self;
        executor.execute(() -> record(self));
    }

    public synchronized void stop() {
        recording = null;
    }

    private synchronized boolean isRecording(Object self) {
        return recording == self;
    }

    private void record(Object self) {
        // At least 320 samples × 2 bytes × 2 = 1280 bytes, room for two frames, when the platform
        // minimum is smaller or is a negative error code.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING),
                FRAME_SAMPLES * 2 * 2);
        AudioRecord audioRecord = null;
        // Reused for every read, so a listener must copy any samples it keeps after onAudioData
        // returns.
        short[] buffer = new short[FRAME_SAMPLES];
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, ENCODING,
                    bufferSize);
            audioRecord.startRecording();
            while (isRecording(self)) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Negative values are AudioRecord error codes; throwing sends them through the
                // same failure handling as other errors.
                if (read < 0) {
                    throw new IllegalStateException("AudioRecord.read returned " + read);
                }
                // A zero-length read is skipped rather than delivered.
                if (read > 0) {
                    listener.onAudioData(buffer, 0, read);
                }
            }
        } catch (IllegalStateException | SecurityException e) {
            Log.e(e, "Microphone read failed");
            synchronized (this) {
                // Cleared only if no newer start has replaced the token, so a fresh recording is
                // not cancelled.
                if (recording == self) {
                    recording = null;
                }
            }
            listener.onAudioReadError();
        } finally {
            if (audioRecord != null) {
                // stop is called only if recording actually began, since a failed constructor or
                // startRecording leaves another state.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        }
    }
}
