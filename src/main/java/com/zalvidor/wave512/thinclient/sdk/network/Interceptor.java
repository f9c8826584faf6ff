package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

/**
 * Consulted in registration order. A true return ends the chain; messageSent reaches every
 * interceptor.
 */
public interface Interceptor {
    /**
     * Receives a full incoming message.
     *
     * @return if true this will be the last interceptor to receive this message
     */
    boolean interceptIncomingMessage(@NonNull Message message);

    /**
     * @return if true this will be the last interceptor to receive this message and the message
     * will not reach its destination
     */
    boolean interceptOutgoingMessage(@NonNull Message message);

    /**
     * Post outgoing message send event
     */
    void messageSent(@NonNull Message message);
}
