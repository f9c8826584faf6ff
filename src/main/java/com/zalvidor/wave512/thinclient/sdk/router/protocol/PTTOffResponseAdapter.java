/*
 * Converts PTTOffResponse for PTT_OFF with the RESPONSE op type. The body is a 32-bit call id,
 * then an ErrorCode, the same layout as PTTOffErrorAdapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class PTTOffResponseAdapter extends MessageAdapter<PTTOffResponse> {

    public PTTOffResponseAdapter() {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public PTTOffResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Constructs the generated class directly, since PTTOffResponse has no factory.
        // Left-to-right argument evaluation reads the call id before the error code.
        return new AutoValue_PTTOffResponse(
                message.readInt32(),
                TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message message, PTTOffResponse response, TypeAdapterFactory typeAdapterFactory) {
        // Writes the fields in the order readFrom consumes them.
        message.writeInt32(response.callId());
        TypeAdapter.writeType(message, response.error(), typeAdapterFactory);
    }
}
