/*
 * Converts unsolicited GET_CHANNEL_PROPERTIES messages to and from GetChannelPropertiesUnsolicited
 * values. The layout is a ChannelId followed by ChannelProperties, the same fields and order as
 * the response adapter uses. readFrom and writeTo must keep that order in step.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

public final class GetChannelPropertiesUnsolicitedAdapter extends MessageAdapter<GetChannelPropertiesUnsolicited> {
    public GetChannelPropertiesUnsolicitedAdapter() {
        // The UNSOLICITED op type is the only thing that separates this adapter's key from the
        // response adapter's, since their payloads match.
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public GetChannelPropertiesUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Calls the generated constructor directly rather than create, with the same effect;
        // arguments are evaluated left to right, so the id is read before the properties.
        return new AutoValue_GetChannelPropertiesUnsolicited(
                TypeAdapter.readType(message, ChannelId.class, factory),
                TypeAdapter.readType(message, ChannelProperties.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetChannelPropertiesUnsolicited unsolicited, TypeAdapterFactory factory) {
        // The channel id is written before the properties, the order readFrom consumes them in.
        TypeAdapter.writeType(message, unsolicited.channelId(), factory);
        TypeAdapter.writeType(message, unsolicited.channelProperties(), factory);
    }
}
