/*
 * Translates CALL_MAKE responses into CallMakeResponse values and back. The payload carries the
 * call id, the destination string and an ErrorCode, in that order. The error is decoded and
 * encoded through the type adapter supplied by the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * A {@link CallMakeResponse} adapter.
 *
 */
public final class CallMakeResponseAdapter extends MessageAdapter<CallMakeResponse> {

    public CallMakeResponseAdapter() {
        super(ControlMessage.OpCode.CALL_MAKE, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public CallMakeResponse readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Uses the same three fields, in the same order, as the CALL_MAKE error payload; only the
        // op type given to the superclass separates the two.
        return CallMakeResponse.builder()
                .callId(message.readInt32())
                .destination(message.readString())
                .error(TypeAdapter.readType(message,
                        ErrorCode.class,
                        factory))
                .build();
    }

    @Override
    public void writeTo(
            final Message message,
            final CallMakeResponse response,
            final TypeAdapterFactory factory) {
        // The write order mirrors readFrom: int32, then string, then the error type.
        message.writeInt32(response.callId());
        message.writeString(response.destination());
        TypeAdapter.writeType(message, response.error(), factory);
    }
}
