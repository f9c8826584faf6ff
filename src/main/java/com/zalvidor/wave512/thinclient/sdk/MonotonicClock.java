package com.zalvidor.wave512.thinclient.sdk;

/**
 * Injectable monotonic time source for use with timers.
 */
public interface MonotonicClock {
    /**
     * @return the elapsed time in milliseconds.
     */
    long elapsedRealtime();
}
