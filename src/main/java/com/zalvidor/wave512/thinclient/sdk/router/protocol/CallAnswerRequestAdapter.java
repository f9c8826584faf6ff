/*
 * Converts a call-answer request to and from its wire payload under the CALL_ANSWER opcode and
 * REQUEST op type. The payload is nothing but the 32-bit call id, which writeTo writes and
 * readFrom reads back.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class CallAnswerRequestAdapter extends MessageAdapter<CallAnswerRequest> {

    public CallAnswerRequestAdapter() {
        super(ControlMessage.OpCode.CALL_ANSWER, ControlMessage.OpType.REQUEST);
    }

    @Override
    public CallAnswerRequest readFrom(Message message, TypeAdapterFactory adapterFactory) {
        return new AutoValue_CallAnswerRequest(message.readInt32());
    }

    @Override
    public void writeTo(Message message, CallAnswerRequest value, TypeAdapterFactory adapterFactory) {
        message.writeInt32(value.callId());
    }
}
