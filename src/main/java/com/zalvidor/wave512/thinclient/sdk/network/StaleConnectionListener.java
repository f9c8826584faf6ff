package com.zalvidor.wave512.thinclient.sdk.network;

/**
 * A listener that is called when we have detected a stale connection.
 */
public interface StaleConnectionListener {
    /**
     * Called by {@link StaleConnectionDetector} when it determines the connection to be stale. Callback occurs on the thread pool executor provided in {@link StaleConnectionDetector}.
     */
    void connectionStale();
}
