package com.zalvidor.wave512.thinclient.sdk.network;

import atak.core.NonNullAnnotation;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

public interface Interceptor {
    /**
     * Receives a full incoming message.
     *
     * @return if true this will be the last interceptor to receive this message
     */
    boolean interceptIncomingMessage(@NonNullAnnotation Message message);

    /**
     * @return if true this will be the last interceptor to receive this message and the message
     * will not reach its destination
     */
    boolean interceptOutgoingMessage(@NonNullAnnotation Message message);

    /**
     * Post outgoing message send event
     */
    void messageSent(@NonNullAnnotation Message message);
}
