/*
 * Converts CHANNEL_ACTIVITY responses to and from ChannelActivityResponse. The payload is a
 * ChannelId, two 16-bit fields named reserved and totalEndpoints, then a list of EndpointPropInfo
 * entries. The list is decoded by TypeAdapter.readList and encoded by TypeAdapter.writeList.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * A {@link ChannelActivityResponse} adapter.
 *
 */
public final class ChannelActivityResponseAdapter extends MessageAdapter<ChannelActivityResponse> {

    public ChannelActivityResponseAdapter() {
        super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public ChannelActivityResponse readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // The two int16 reads are positional: the first fills reserved and the second fills
        // totalEndpoints. They must stay in that order to match writeTo.
        return new AutoValue_ChannelActivityResponse(
                TypeAdapter.readType(message, ChannelId.class, factory),
                message.readInt16(),
                message.readInt16(),
                TypeAdapter.readList(message, EndpointPropInfo.class, factory));
    }

    @Override
    public void writeTo(
            final Message message,
            final ChannelActivityResponse response,
            final TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, response.channelId(), factory);
        message.writeInt16(response.reserved());
        // totalEndpoints is written from the stored field, not from the size of endpoints, so
        // whoever builds the response must set it separately.
        message.writeInt16(response.totalEndpoints());
        TypeAdapter.writeList(message, response.endpoints(), factory);
    }
}
