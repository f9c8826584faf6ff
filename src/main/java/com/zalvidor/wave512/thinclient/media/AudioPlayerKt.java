/*
 * Holds private playback settings, 16 kHz mono 16-bit PCM via Android AudioFormat constants, plus
 * a fallback buffer size.
 */
package com.zalvidor.wave512.thinclient.media;

import android.media.AudioFormat;

public final class AudioPlayerKt {

    private final static int SAMPLE_RATE = 16000;
    private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private final static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private final static int FALLBACK_BUFFER_SIZE = 1486;
}
