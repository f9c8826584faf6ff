/*
 * Maps a GET_CHANNEL_PROPERTIES response to and from a Message as a ChannelId followed by
 * ChannelProperties. Each field is delegated to TypeAdapter with the shared factory. Reading and
 * writing use the same field order, so the two methods must change together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

public final class GetChannelPropertiesResponseAdapter extends MessageAdapter<GetChannelPropertiesResponse> {
    public GetChannelPropertiesResponseAdapter() {
        // The RESPONSE op type separates this adapter from the request, error and unsolicited
        // adapters that share the GET_CHANNEL_PROPERTIES opcode.
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public GetChannelPropertiesResponse readFrom(Message message, TypeAdapterFactory factory) {
        // The ChannelId is read first and the ChannelProperties second, through left-to-right
        // argument evaluation.
        return new AutoValue_GetChannelPropertiesResponse(
                TypeAdapter.readType(message, ChannelId.class, factory),
                TypeAdapter.readType(message, ChannelProperties.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetChannelPropertiesResponse response, TypeAdapterFactory factory) {
        // This write order, id then properties, is the order readFrom relies on.
        TypeAdapter.writeType(message, response.channelId(), factory);
        TypeAdapter.writeType(message, response.channelProperties(), factory);
    }
}
