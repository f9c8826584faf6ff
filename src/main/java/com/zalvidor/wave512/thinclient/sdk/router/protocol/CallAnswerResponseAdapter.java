/*
 * Converts a call-answer response between its wire payload and a CallAnswerResponse under the
 * CALL_ANSWER opcode and RESPONSE op type. The payload is a 32-bit call id followed by an
 * ErrorCode, which the factory's adapter for that type encodes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallAnswerResponseAdapter extends MessageAdapter<CallAnswerResponse> {

    public CallAnswerResponseAdapter() {
        super(ControlMessage.OpCode.CALL_ANSWER, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public CallAnswerResponse readFrom(Message message, TypeAdapterFactory adapterFactory) {
        // Arguments are evaluated left to right, so readInt32 takes the call id before the error
        // code is read, mirroring writeTo's order.
        return new AutoValue_CallAnswerResponse(
                message.readInt32(),
                TypeAdapter.readType(message, ErrorCode.class, adapterFactory)
        );
    }

    @Override
    public void writeTo(Message message, CallAnswerResponse value, TypeAdapterFactory adapterFactory) {
        message.writeInt32(value.callId());
        TypeAdapter.writeType(message, value.error(), adapterFactory);
    }
}
