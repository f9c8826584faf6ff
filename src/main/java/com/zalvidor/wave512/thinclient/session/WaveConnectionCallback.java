/*
 * Receives integer connection state codes pushed by the call-state listener.
 */
package com.zalvidor.wave512.thinclient.session;

public interface WaveConnectionCallback {
    void onConnectionCallback(int state);
}
