/*
 * Converts a call-hangup response between its wire payload and a CallHangupResponse under the
 * CALL_HANGUP opcode and RESPONSE op type. The payload is a 32-bit call id followed by an
 * ErrorCode, which the factory's adapter encodes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class CallHangupResponseAdapter extends MessageAdapter<CallHangupResponse> {

    public CallHangupResponseAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public CallHangupResponse readFrom(Message message, TypeAdapterFactory adapterFactory) {
        // The chained setters run in sequence, so the call id is read before the error code,
        // matching writeTo. Unlike the sibling adapters, this one builds the value through the
        // builder rather than a constructor.
        return CallHangupResponse.builder()
                .callId(message.readInt32())
                .error(TypeAdapter.readType(message, ErrorCode.class, adapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message message, CallHangupResponse value, TypeAdapterFactory adapterFactory) {
        message.writeInt32(value.callId());
        TypeAdapter.writeType(message, value.error(), adapterFactory);
    }
}
