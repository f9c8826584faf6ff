/*
 * Handles the ERROR variant of CHANNEL_ACTIVITY. Its payload is a ChannelId followed by an
 * ErrorCode, both encoded through the factory's type adapters.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * A {@link ChannelActivityError} adapter.
 *
 */
public final class ChannelActivityErrorAdapter extends MessageAdapter<ChannelActivityError> {

    public ChannelActivityErrorAdapter() {
        // Shares CHANNEL_ACTIVITY with the request, response and unsolicited adapters; the ERROR
        // op type tells it apart.
        super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.ERROR);
    }

    @Override
    public ChannelActivityError readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Arguments are evaluated left to right, so the channel id is decoded before the error
        // code, matching the write order below.
        return new AutoValue_ChannelActivityError(
                TypeAdapter.readType(message, ChannelId.class, factory),
                TypeAdapter.readType(message, ErrorCode.class, factory));
    }

    @Override
    public void writeTo(
            final Message message,
            final ChannelActivityError e,
            final TypeAdapterFactory factory) {
        // Channel first, then error; changing either order without the other would misread the
        // payload.
        TypeAdapter.writeType(message, e.channel(), factory);
        TypeAdapter.writeType(message, e.error(), factory);
    }
}
