/*
 * Converts a call-hangup error between its wire payload and a CallHangupError under the
 * CALL_HANGUP opcode and ERROR op type. The payload is a 32-bit call id followed by an ErrorCode,
 * which the adapter the factory supplies encodes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallHangupErrorAdapter extends MessageAdapter<CallHangupError> {

    public CallHangupErrorAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.ERROR);
    }

    @Override
    public CallHangupError readFrom(Message message, TypeAdapterFactory adapterFactory) {
        // Left-to-right argument evaluation makes the call id come off the message first, then the
        // error code, the same order writeTo uses.
        return new AutoValue_CallHangupError(
                message.readInt32(),
                TypeAdapter.readType(message, ErrorCode.class, adapterFactory)
        );
    }

    @Override
    public void writeTo(Message message, CallHangupError value, TypeAdapterFactory adapterFactory) {
        message.writeInt32(value.callId());
        TypeAdapter.writeType(message, value.error(), adapterFactory);
    }
}
