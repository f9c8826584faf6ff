/*
 * Encodes and decodes the ERROR variant of CALL_MAKE as a CallMakeError: a call id, a destination
 * string, then an ErrorCode. It shares its op code with the request and response adapters and
 * differs from them only by op type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * A {@link CallMakeError} adapter.
 *
 */
public final class CallMakeErrorAdapter extends MessageAdapter<CallMakeError> {

    public CallMakeErrorAdapter() {
        super(ControlMessage.OpCode.CALL_MAKE, ControlMessage.OpType.ERROR);
    }

    @Override
    public CallMakeError readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Constructor arguments are evaluated left to right, so their order is the wire order.
        // Swapping parameters here without changing writeTo would misread every field after the
        // first.
        return new AutoValue_CallMakeError(message.readInt32(),
                message.readString(),
                TypeAdapter.readType(message, ErrorCode.class, factory));
    }

    @Override
    public void writeTo(
            final Message message,
            final CallMakeError e,
            final TypeAdapterFactory factory) {
        message.writeInt32(e.callId());
        message.writeString(e.destination());
        TypeAdapter.writeType(message, e.error(), factory);
    }
}
