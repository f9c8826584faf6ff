/*
 * Converts a call-answer error between its wire payload and a CallAnswerError, registered under
 * the CALL_ANSWER opcode with the ERROR op type. The payload is a 32-bit call id followed by an
 * ErrorCode, which the adapter supplied by the factory encodes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallAnswerErrorAdapter extends MessageAdapter<CallAnswerError> {

    public CallAnswerErrorAdapter() {
        super(ControlMessage.OpCode.CALL_ANSWER, ControlMessage.OpType.ERROR);
    }

    @Override
    public CallAnswerError readFrom(Message message, TypeAdapterFactory adapterFactory) {
        // Java evaluates constructor arguments left to right, so the call id is consumed before
        // the error code, matching the order writeTo emits.
        return new AutoValue_CallAnswerError(
                message.readInt32(),
                TypeAdapter.readType(message, ErrorCode.class, adapterFactory)
        );
    }

    @Override
    public void writeTo(Message message, CallAnswerError value, TypeAdapterFactory adapterFactory) {
        message.writeInt32(value.callId());
        TypeAdapter.writeType(message, value.error(), adapterFactory);
    }
}
