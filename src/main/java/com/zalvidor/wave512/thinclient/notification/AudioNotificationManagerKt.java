/*
 * Holds timing and message-code constants for audio notifications; package-private ones are
 * readable across this package.
 */
package com.zalvidor.wave512.thinclient.notification;

import java.util.concurrent.TimeUnit;

public final class AudioNotificationManagerKt {
    private static final int PTT_ERROR_PERIOD_MS = 1000;
    private static final int PTT_TRYING_PERIOD_MS = 1200;
    /**
     * Ten seconds converted to 10000 ms.
     */
    static final long LOCAL_EMERGENCY_INTERVAL = TimeUnit.SECONDS.toMillis(10L);
    /**
     * Milliseconds to milliseconds is an identity conversion, so this stays 500.
     */
    static final long CHANNEL_SELECTED_TTS_DELAY = TimeUnit.MILLISECONDS.toMillis(500L);
    private static final int MESSAGE_CHANNEL_SELECTED_TTS = 1;
}
