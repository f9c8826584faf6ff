/*
 * Converts CALL_HANGUP unsolicited messages to and from CallHangupUnsolicited values. The payload
 * is a 32-bit call id followed by an ErrorCode, which is encoded through the factory's type
 * adapter. readFrom and writeTo must handle the fields in the same order, because the message is
 * consumed one field after another.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * A {@link CallHangupUnsolicited} adapter.
 *
 */
public final class CallHangupUnsolicitedAdapter extends
        MessageAdapter<CallHangupUnsolicited> {

    public CallHangupUnsolicitedAdapter() {
        // Pairs the CALL_HANGUP op code with the UNSOLICITED op type for this adapter.
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public CallHangupUnsolicited readFrom(final Message message,
            final TypeAdapterFactory factory) {
        // The builder chain runs left to right, so the call id is read before the error code,
        // matching writeTo.
        return CallHangupUnsolicited.builder()
                .callId(message.readInt32())
                .error(TypeAdapter.readType(message,
                        ErrorCode.class,
                        factory))
                .build();
    }

    @Override
    public void writeTo(
            final Message message,
            final CallHangupUnsolicited unsolicited,
            final TypeAdapterFactory factory) {
        message.writeInt32(unsolicited.callId());
        TypeAdapter.writeType(message, unsolicited.error(), factory);
    }
}
