/*
 * Reads and writes CHANNEL_ACTIVITY unsolicited messages as ChannelActivityUnsolicited values. The
 * layout matches the response: a ChannelId, a reserved int16, a totalEndpoints int16, and a list
 * of EndpointPropInfo. It builds the value through a builder instead of a constructor, but the
 * field order is the same.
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
 * A {@link ChannelActivityUnsolicited} adapter.
 *
 */
public final class ChannelActivityUnsolicitedAdapter extends MessageAdapter<ChannelActivityUnsolicited> {

    public ChannelActivityUnsolicitedAdapter() {
        super(ControlMessage.OpCode.CHANNEL_ACTIVITY, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public ChannelActivityUnsolicited readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Each builder call consumes the next field from the message, so the order of the chain is
        // the wire order.
        return ChannelActivityUnsolicited.builder()
                .channelId(TypeAdapter.readType(message, ChannelId.class, factory))
                .reserved(message.readInt16())
                .totalEndpoints(message.readInt16())
                .endpoints(TypeAdapter.readList(message, EndpointPropInfo.class, factory))
                .build();
    }

    @Override
    public void writeTo(
            final Message message,
            final ChannelActivityUnsolicited unsolicited,
            final TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, unsolicited.channelId(), factory);
        message.writeInt16(unsolicited.reserved());
        // As in the response adapter, the count comes from totalEndpoints rather than being
        // computed from the list passed to writeList.
        message.writeInt16(unsolicited.totalEndpoints());
        TypeAdapter.writeList(message, unsolicited.endpoints(), factory);
    }
}
