/*
 * Serialises unsolicited alarms under the ALARM opcode and UNSOLICITED op type. Fields travel in a
 * fixed order: channel, event type, message type, reference id string, endpoint, name string,
 * source properties map, then descriptor map. readFrom relies on left-to-right argument evaluation
 * to consume them in that order, and writeTo must emit them identically.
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

public final class AlarmUnsolicitedAdapter extends MessageAdapter<AlarmUnsolicited> {

    public AlarmUnsolicitedAdapter() {
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public AlarmUnsolicited readFrom(Message msg, TypeAdapterFactory factory) {
        // The two readMap calls have identical types, so only their position makes the first map
        // sourceProperties and the second the descriptor. Swapping them on one side alone would
        // silently exchange the maps.
        return new AutoValue_AlarmUnsolicited(TypeAdapter.readType(msg, ChannelId.class, factory),
                                              TypeAdapter.readType(msg, EventType.class, factory),
                                              TypeAdapter.readType(msg, MessageType.class, factory),
                                              msg.readString(),
                                              TypeAdapter.readType(msg, EndpointId.class, factory),
                                              msg.readString(),
                                              TypeAdapter.readMap(msg, String.class, String.class, factory),
                                              TypeAdapter.readMap(msg, String.class, String.class, factory));
    }

    @Override
    public void writeTo(Message msg, AlarmUnsolicited ctrl, TypeAdapterFactory factory) {
        TypeAdapter.writeType(msg, ctrl.channel(), factory);
        TypeAdapter.writeType(msg, ctrl.eventType(), factory);
        TypeAdapter.writeType(msg, ctrl.messageType(), factory);
        // refId and name are written with the message's own string encoding rather than a type
        // adapter, matching the two readString calls in readFrom.
        msg.writeString(ctrl.refId());
        TypeAdapter.writeType(msg, ctrl.endpoint(), factory);
        msg.writeString(ctrl.name());
        // Source properties come before the descriptor, mirroring the order of the two readMap
        // calls.
        TypeAdapter.writeMap(msg, ctrl.sourceProperties(), factory);
        TypeAdapter.writeMap(msg, ctrl.descriptor(), factory);
    }
}
