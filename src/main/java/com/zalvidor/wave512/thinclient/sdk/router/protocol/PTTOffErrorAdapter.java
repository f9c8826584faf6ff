/*
 * Converts PTTOffError for the PTT_OFF opcode with the ERROR op type. The body is a 32-bit call id
 * followed by an ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOffErrorAdapter extends MessageAdapter<PTTOffError> {

    public PTTOffErrorAdapter() {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.ERROR);
    }

    @Override
    public PTTOffError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Arguments evaluate left to right, so the call id is read before the error code, the same
        // order writeTo emits.
        return new AutoValue_PTTOffError(
                message.readInt32(),
                TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message message, PTTOffError error, TypeAdapterFactory typeAdapterFactory) {
        // The call id goes first as a plain int; the error code follows through the factory.
        message.writeInt32(error.callId());
        TypeAdapter.writeType(message, error.error(), typeAdapterFactory);
    }
}
