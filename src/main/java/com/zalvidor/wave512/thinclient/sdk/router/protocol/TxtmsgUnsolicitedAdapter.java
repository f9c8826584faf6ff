/*
 * Converts unsolicited TXTMSG messages to and from TxtmsgUnsolicited in a fixed field order:
 * source endpoint ID, source user name, destination channel, destination endpoint ID, message
 * text, 32-bit server time and source endpoint properties. Composite fields go through TypeAdapter
 * with the supplied factory, while the strings and the integer use Message's own methods. Because
 * each read consumes the next part of the message, writeTo must list the fields in the same order
 * readFrom does.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

public final class TxtmsgUnsolicitedAdapter extends MessageAdapter<TxtmsgUnsolicited> {

    public TxtmsgUnsolicitedAdapter() {
        super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public TxtmsgUnsolicited readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        return TxtmsgUnsolicited.builder()
                .sourceEndpoint(TypeAdapter.readType(message, EndpointId.class, typeAdapterFactory))
                .sourceUserName(message.readString())
                .destinationChannel(TypeAdapter.readType(message, ChannelId.class, typeAdapterFactory))
                .destinationEndpointId(TypeAdapter.readType(message, EndpointId.class, typeAdapterFactory))
                .message(message.readString())
                .serverTime(message.readInt32())
                .sourceEndpointProperties(TypeAdapter.readType(message, EndpointProperties.class, typeAdapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message message, TxtmsgUnsolicited unsolicited, TypeAdapterFactory typeAdapterFactory) {
        TypeAdapter.writeType(message, unsolicited.sourceEndpoint(), typeAdapterFactory);
        message.writeString(unsolicited.sourceUserName());
        TypeAdapter.writeType(message, unsolicited.destinationChannel(), typeAdapterFactory);
        // Uses the package-private accessor, which this adapter can reach because it is in the
        // same package.
        TypeAdapter.writeType(message, unsolicited.destinationEndpointId(), typeAdapterFactory);
        message.writeString(unsolicited.message());
        message.writeInt32(unsolicited.serverTime());
        TypeAdapter.writeType(message, unsolicited.sourceEndpointProperties(), typeAdapterFactory);
    }
}
