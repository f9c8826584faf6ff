/*
 * Stamps each outgoing message with running counters before it goes out: one sequence number
 * shared by every message, a separate count for media and for control messages, and a transaction
 * id for control messages other than responses and errors. Incoming messages and sent
 * notifications are left untouched.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.MediaMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

/**
 * Covers basic metadata handing for outgoing messages, sequence numbers, transaction IDs, etc.
 */
public class MessageMetadataInterceptor implements Interceptor {
    private long mediaSequenceNumber;
    private long controlSequenceNumber;
    private long messageSequenceNumber;
    private long controlTransactionId;

    @Override public boolean interceptOutgoingMessage(@NonNull Message message) {
        // Pre-increment means the first message gets 1. Media and control messages both advance
        // this shared count.
        message.setSequenceNumber(++messageSequenceNumber);
        if (message.getType() == Message.Type.MEDIA) {
            ((MediaMessage) message).setMediaSequenceNumber(++mediaSequenceNumber);
        } else if (message.getType() == Message.Type.CONTROL) {
            ControlMessage controlMessage = ((ControlMessage) message);
            controlMessage.setControlSequenceNumber(++controlSequenceNumber);
            // The id counter moves only here. For example, after two requests have taken ids 1 and
            // 2, the next request gets 3.
            if (controlMessage.getOpType() != ControlMessage.OpType.RESPONSE && controlMessage.getOpType() != ControlMessage.OpType.ERROR) controlMessage.setTransactionId(++controlTransactionId); // a response or error keeps its request's id
        }

        return false;
    }

    @Override public boolean interceptIncomingMessage(@NonNull Message message) {
        return false;
    }

    @Override public void messageSent(@NonNull Message message) {

    }
}
