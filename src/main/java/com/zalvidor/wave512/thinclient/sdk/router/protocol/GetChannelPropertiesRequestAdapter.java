/*
 * Encodes and decodes a GET_CHANNEL_PROPERTIES request as a ChannelId followed by a list of String
 * property names. readFrom and writeTo walk the message in that same order. The TypeAdapterFactory
 * resolves how each field type is read or written.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class GetChannelPropertiesRequestAdapter extends MessageAdapter<GetChannelPropertiesRequest> {
    public GetChannelPropertiesRequestAdapter() {
        super(ControlMessage.OpCode.GET_CHANNEL_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override
    public GetChannelPropertiesRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Left-to-right argument evaluation reads the ChannelId first and the property-name list
        // second, the order writeTo uses.
        return new AutoValue_GetChannelPropertiesRequest(
                TypeAdapter.readType(message, ChannelId.class, factory),
                TypeAdapter.readList(message, String.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetChannelPropertiesRequest request, TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, request.channel(), factory);
        // The list comes after the channel id because readFrom expects it in that position.
        TypeAdapter.writeList(message, request.propertyNames(), factory);
    }
}
