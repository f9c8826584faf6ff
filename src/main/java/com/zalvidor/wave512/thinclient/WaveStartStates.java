package com.zalvidor.wave512.thinclient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Start states that the Wave interface instance is able to be in when the service starts.
 */
public class WaveStartStates {

    @Retention(RetentionPolicy.SOURCE)
    public @interface WaveStartState {

        /**
         * Connected and login has not yet been attempted
         */
        int AWAIT_USER_SIGN_IN = 1;

        /**
         * ResumingLogin in progress with caller in background
         */
        int AUTOLOGIN_BACKGROUNDED = 2;

        /**
         * AutoLogin is running with no ResumingLogin in the background
         */
        int AUTOLOGIN_FOREGROUNDED = 3;

    }

    /**
     * @param state the service state
     * @return serialized string representing the service state
     */
    public static String toString(@WaveStartState int state) {
        String result;
        switch (state) {
            case WaveStartState.AUTOLOGIN_BACKGROUNDED:
                result = "AUTOLOGIN_BACKGROUNDED";
                break;
            case WaveStartState.AUTOLOGIN_FOREGROUNDED:
                result = "AUTOLOGIN_FOREGROUNDED";
                break;
            case WaveStartState.AWAIT_USER_SIGN_IN:
                result = "AWAIT_USER_SIGN_IN";
                break;
            default:
                result = "UNKNOWN";
        }

        return result;
    }

    /**
     * @param value the raw value of the service state
     * @return a state constant that maps to the value, {@link WaveStartState#AWAIT_USER_SIGN_IN} if none matches
     */
    public static int getWaveStartStateValue(int value) {
        int result;
        switch (value) {
            case WaveStartState.AUTOLOGIN_BACKGROUNDED:
                result = WaveStartState.AUTOLOGIN_BACKGROUNDED;
                break;
            case WaveStartState.AUTOLOGIN_FOREGROUNDED:
                result = WaveStartState.AUTOLOGIN_FOREGROUNDED;
                break;
            default:
                result = WaveStartState.AWAIT_USER_SIGN_IN;
                break;
        }
        return result;
    }

}
