/*
 * Holds private constants: a 500 ms Bluetooth SCO start delay and two distinct audio status
 * message codes.
 */
package com.zalvidor.wave512.thinclient.media;

public final class WAVEAudioManagerKt {

    private final static long BLUETOOTH_SCO_START_DELAY_MS = 500L;

    private static final int MSG_AUDIO_STATUS_ACTIVE = 1;
    private static final int MSG_AUDIO_STATUS_INACTIVE = 2;
}
