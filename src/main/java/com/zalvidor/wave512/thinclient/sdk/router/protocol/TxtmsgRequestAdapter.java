/*
 * Converts TXTMSG request messages between the wire form and TxtmsgRequest in a fixed field order:
 * channel ID, destination string, one-byte destination type, message string, then a list of
 * strings. readFrom and writeTo must keep that same order, because each read consumes the next
 * part of the message.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class TxtmsgRequestAdapter extends MessageAdapter<TxtmsgRequest> {
    public TxtmsgRequestAdapter() {
        super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.REQUEST);
    }

    @Override
    public TxtmsgRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Ends with autoBuild() rather than build(), so the destination, type and property list
        // read from the wire are kept and not replaced by build()'s fixed values; the chained
        // calls run in order, which sets the read order.
        return TxtmsgRequest.builder()
                .destinationChannel(TypeAdapter.readType(message, ChannelId.class, factory))
                .destination(message.readString())
                .destinationType(message.readInt8())
                .message(message.readString())
                .propertyNamesAndValues(TypeAdapter.readList(message, String.class, factory))
                .autoBuild();
    }

    @Override
    public void writeTo(Message message, TxtmsgRequest request, TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, request.destinationChannel(), factory);
        message.writeString(request.destination());
        message.writeInt8(request.destinationType());
        message.writeString(request.message());
        TypeAdapter.writeList(message, request.propertyNamesAndValues(), factory);
    }
}
