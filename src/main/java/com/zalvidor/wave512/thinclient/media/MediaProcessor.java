/*
 * Defines what a media processor must accept: slices of 16-bit audio samples, a readiness flag for
 * all channels, and push-to-talk state changes.
 */
package com.zalvidor.wave512.thinclient.media;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.ptt.PTTManager;

public interface MediaProcessor extends PTTManager.PTTStateListener {

    /**
     * The offset and length parameters select a slice of data, so callers can pass part of a
     * larger sample buffer.
     */
    void sendAudioData(@NonNull short[] data, int offset, int length);

    void setAllChannelsReady(boolean ready);
}
