/*
 * Converts application event requests, under the APPEVENT opcode and REQUEST op type, to and from
 * messages. The layout matches alarm requests: channel, event type and message type through type
 * adapters, then the descriptor map.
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

public final class AppEventRequestAdapter extends MessageAdapter<AppEventRequest> {

    public AppEventRequestAdapter() {
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.REQUEST);
    }

    @Override
    public AppEventRequest readFrom(Message msg, TypeAdapterFactory factory) {
        // Chained setters run in sequence, so each argument is read in wire order. Reordering the
        // chain would change which bytes fill which field.
        return AppEventRequest.builder()
                .channelId(TypeAdapter.readType(msg, ChannelId.class, factory))
                .eventType(TypeAdapter.readType(msg, EventType.class, factory))
                .messageType(TypeAdapter.readType(msg, MessageType.class, factory))
                .descriptor(TypeAdapter.readMap(msg, String.class, String.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message msg, AppEventRequest req, TypeAdapterFactory factory) {
        TypeAdapter.writeType(msg, req.channelId(), factory);
        TypeAdapter.writeType(msg, req.eventType(), factory);
        TypeAdapter.writeType(msg, req.messageType(), factory);
        // The descriptor is written last, lining up with the final readMap before build().
        TypeAdapter.writeMap(msg, req.descriptor(), factory);
    }
}
