/*
 * Encodes and decodes alarm requests under the ALARM opcode and REQUEST op type. writeTo emits
 * channel, event type and message type through the factory's type adapters, then the descriptor
 * map. readFrom consumes the fields in that same order, so the two methods must always change
 * together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

public final class AlarmRequestAdapter extends MessageAdapter<AlarmRequest> {

    public AlarmRequestAdapter() {
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.REQUEST);
    }

    @Override
    public AlarmRequest readFrom(Message msg, TypeAdapterFactory factory) {
        // Java evaluates constructor arguments left to right, so these reads consume the message
        // in wire order. If any read yields null, the generated constructor throws
        // NullPointerException.
        return new AutoValue_AlarmRequest(TypeAdapter.readType(msg, ChannelId.class, factory),
                                          TypeAdapter.readType(msg, EventType.class, factory),
                                          TypeAdapter.readType(msg, MessageType.class, factory),
                                          TypeAdapter.readMap(msg, String.class, String.class, factory));
    }

    @Override
    public void writeTo(Message msg, AlarmRequest req, TypeAdapterFactory factory) {
        TypeAdapter.writeType(msg, req.channel(), factory);
        TypeAdapter.writeType(msg, req.eventType(), factory);
        TypeAdapter.writeType(msg, req.messageType(), factory);
        // The descriptor goes last, matching readMap as the final read in readFrom.
        TypeAdapter.writeMap(msg, req.descriptor(), factory);
    }
}
