/*
 * Encodes and decodes PTTOnError for opcode PTT_ON with op type ERROR. The body is a 32-bit call
 * id followed by an ErrorCode written by the type adapter factory. The layout matches the PTT_ON
 * response and unsolicited adapters, and only the op type passed to the base constructor sets them
 * apart.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@SuppressWarnings({"NullableProblems"})
public final class PTTOnErrorAdapter extends MessageAdapter<PTTOnError> {

    public PTTOnErrorAdapter() {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.ERROR);
    }

    @Override
    public PTTOnError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        int callId = message.readInt32();
        // Reading this depends on the message position being just past the four-byte call id.
        ErrorCode error = TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory);

        return new AutoValue_PTTOnError(callId, error);
    }

    @Override
    public void writeTo(Message message, PTTOnError ptt_on_error, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(ptt_on_error.callId());
        TypeAdapter.writeType(message, ptt_on_error.error(), typeAdapterFactory);
    }

}
