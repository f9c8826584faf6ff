/*
 * Serialises unsolicited application events under the APPEVENT opcode and UNSOLICITED op type. The
 * field layout matches unsolicited alarms: three type-adapted scalars, the reference id string,
 * endpoint, name string, then the source properties and descriptor maps. readFrom fills a builder
 * in chained order, which fixes the read order, and writeTo must emit the fields identically.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

public final class AppEventUnsolicitedAdapter extends MessageAdapter<AppEventUnsolicited> {

    public AppEventUnsolicitedAdapter() {
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public AppEventUnsolicited readFrom(Message msg, TypeAdapterFactory factory) {
        // Both maps are String-to-String, so only their position separates source properties from
        // descriptor. Dropping any setter from this chain makes build() fail.
        return AppEventUnsolicited.builder()
                .channelId(TypeAdapter.readType(msg, ChannelId.class, factory))
                .eventType(TypeAdapter.readType(msg, EventType.class, factory))
                .messageType(TypeAdapter.readType(msg, MessageType.class, factory))
                .refId(msg.readString())
                .endpointId(TypeAdapter.readType(msg, EndpointId.class, factory))
                .name(msg.readString())
                .sourceProperties(TypeAdapter.readMap(msg, String.class, String.class, factory))
                .descriptor(TypeAdapter.readMap(msg, String.class, String.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message msg, AppEventUnsolicited ctrl, TypeAdapterFactory factory) {
        TypeAdapter.writeType(msg, ctrl.channelId(), factory);
        TypeAdapter.writeType(msg, ctrl.eventType(), factory);
        TypeAdapter.writeType(msg, ctrl.messageType(), factory);
        // refId and name bypass the factory and use the message's own string encoding, matching
        // readString in readFrom.
        msg.writeString(ctrl.refId());
        TypeAdapter.writeType(msg, ctrl.endpointId(), factory);
        msg.writeString(ctrl.name());
        TypeAdapter.writeMap(msg, ctrl.sourceProperties(), factory);
        // The descriptor is written last, after source properties, mirroring the final readMap in
        // the builder chain.
        TypeAdapter.writeMap(msg, ctrl.descriptor(), factory);
    }
}
