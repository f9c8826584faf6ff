/*
 * Integer codes for connection events passed to WaveConnectionCallback. The three cellular codes
 * report call state and the other two report radio mode changes. typeToString turns any int, known
 * or not, into a readable log label.
 */
package com.zalvidor.wave512.thinclient.session;

import androidx.annotation.NonNull;

/**
 * The values passed to {@link WaveConnectionCallback#onConnectionCallback(int)}.
 */
public final class ConnectionCallbackTypes {
    /** A cellular call is active. */
    public static final int CELLULAR_OFF_HOOK = 0;
    /** No cellular call. */
    public static final int CELLULAR_IDLE = 1;
    /** A cellular call is ringing. */
    public static final int CELLULAR_RINGING = 2;
    public static final int WIFI_MODE_CHANGED = 3;
    public static final int AIRPLANE_MODE_CHANGED = 4;

    private ConnectionCallbackTypes() {
    }

    @NonNull
    public static String typeToString(int type) {
        switch (type) {
            case CELLULAR_OFF_HOOK:
                return "CELLULAR_OFF_HOOK(" + type + ")";
            case CELLULAR_IDLE:
                return "CELLULAR_IDLE(" + type + ")";
            case CELLULAR_RINGING:
                return "CELLULAR_RINGING(" + type + ")";
            case WIFI_MODE_CHANGED:
                return "WIFI_MODE_CHANGED(" + type + ")";
            case AIRPLANE_MODE_CHANGED:
                return "AIRPLANE_MODE_CHANGED(" + type + ")";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }
}
