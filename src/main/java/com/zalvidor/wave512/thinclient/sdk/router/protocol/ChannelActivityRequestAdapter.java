/*
 * Maps CHANNEL_ACTIVITY requests to ChannelActivityRequest values and back. The payload holds a
 * single ChannelId, read and written through the factory's type adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * A {@link ChannelActivityRequest} adapter.
 *
 */
public final class ChannelActivityRequestAdapter extends MessageAdapter<ChannelActivityRequest> {

    public ChannelActivityRequestAdapter() {
        super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.REQUEST);
    }

    @Override
    public ChannelActivityRequest readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // With only one field there is no ordering to keep; the ChannelId adapter decides how many
        // bytes this read consumes.
        return new AutoValue_ChannelActivityRequest(
                TypeAdapter.readType(message, ChannelId.class, factory));
    }

    @Override
    public void writeTo(
            final Message message,
            final ChannelActivityRequest request,
            final TypeAdapterFactory factory) {
        // Nothing is written besides the channel id, so readFrom expects no further fields.
        TypeAdapter.writeType(message, request.channel(), factory);
    }
}
