/*
 * Records the uptime of the latest media message intercepted in either direction, returning false
 * from both intercept hooks, for callers to read through the getter.
 */
package com.zalvidor.wave512.thinclient.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.network.Interceptor;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

/**
 * Class that handles keeping track of the time when the last media message is transferred.
 */
public class MediaMessageTracker implements Interceptor {
    /**
     * Milliseconds from SystemClock.uptimeMillis, which stops during deep sleep; stays zero until
     * the first media message.
     */
    private long lastMediaMessageTransferTime;

    public long getLastMediaMessageTransferTime() {
        return lastMediaMessageTransferTime;
    }

    @Override
    public boolean interceptIncomingMessage(@NonNull Message message) {
        // Other message types leave the timestamp unchanged.
        if (message.getType() == Message.Type.MEDIA) {
            lastMediaMessageTransferTime = SystemClock.uptimeMillis();
        }
        return false;
    }

    @Override
    public boolean interceptOutgoingMessage(@NonNull Message message) {
        // Outgoing media is stamped when intercepted, not in messageSent.
        if (message.getType() == Message.Type.MEDIA) {
            lastMediaMessageTransferTime = SystemClock.uptimeMillis();
        }
        return false;
    }

    @Override
    public void messageSent(@NonNull Message message) {

    }
}
