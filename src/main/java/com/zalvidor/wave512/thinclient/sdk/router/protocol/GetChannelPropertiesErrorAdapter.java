/*
 * Converts a GET_CHANNEL_PROPERTIES error between a GetChannelPropertiesError value and a Message.
 * readFrom reads a ChannelId and then an ErrorCode through TypeAdapter. writeTo emits the same two
 * fields in the same order, so a written error reads back field for field.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class GetChannelPropertiesErrorAdapter extends MessageAdapter<GetChannelPropertiesError> {
    public GetChannelPropertiesErrorAdapter() {
        // The GET_CHANNEL_PROPERTIES opcode paired with the ERROR op type is handed to
        // MessageAdapter as this adapter's key.
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.ERROR);
    }

    @Override
    public GetChannelPropertiesError readFrom(Message message, TypeAdapterFactory factory) {
        // Java evaluates constructor arguments left to right, so the channel id is consumed before
        // the error code, matching writeTo.
        return new AutoValue_GetChannelPropertiesError(
                TypeAdapter.readType(message, ChannelId.class, factory),
                TypeAdapter.readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetChannelPropertiesError request, TypeAdapterFactory factory) {
        // The channel must be written before the error; swapping these lines would make readFrom
        // read each field as the wrong type.
        TypeAdapter.writeType(message, request.channel(), factory);
        TypeAdapter.writeType(message, request.error(), factory);
    }
}
