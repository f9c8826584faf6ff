/*
 * Reads and writes TXTMSG responses as a 16-bit text length followed by an ErrorCode encoded
 * through the factory's adapter. writeTo emits the fields in exactly the order readFrom consumes
 * them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class TxtmsgResponseAdapter extends MessageAdapter<TxtmsgResponse> {

    public TxtmsgResponseAdapter() {
        super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public TxtmsgResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Calls the value class's constructor directly, because TxtmsgResponse offers no builder;
        // arguments are evaluated left to right, so the length is read before the error code.
        return new AutoValue_TxtmsgResponse(
                message.readInt16(),
                TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message message, TxtmsgResponse response, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt16(response.textLength());
        TypeAdapter.writeType(message, response.error(), typeAdapterFactory);
    }
}
