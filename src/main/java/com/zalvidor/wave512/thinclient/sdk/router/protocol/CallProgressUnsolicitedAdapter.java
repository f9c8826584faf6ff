/*
 * Converts CALL_PROGRESS unsolicited messages to and from CallProgressUnsolicited. The payload is
 * a 32-bit call id, then a CallState and an EndpointPropInfo, both handled by type adapters from
 * the factory. readFrom and writeTo share one field order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * A {@link CallProgressUnsolicited} adapter.
 *
 */
public final class CallProgressUnsolicitedAdapter extends MessageAdapter<CallProgressUnsolicited> {

    public CallProgressUnsolicitedAdapter() {
        // Pairs the CALL_PROGRESS op code with the UNSOLICITED op type for this adapter.
        super(ControlMessage.OpCode.CALL_PROGRESS, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public CallProgressUnsolicited readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Only the call id is a primitive read. The state and endpoint details are passed to
        // TypeAdapter.readType by class, so the adapters for those types, not this one, decide
        // their byte layout.
        return CallProgressUnsolicited.builder()
                .callId(message.readInt32())
                .callState(TypeAdapter.readType(message,
                        CallState.class,
                        factory))
                .endpointInfoAndProperties(TypeAdapter.readType(message,
                        EndpointPropInfo.class,
                        factory))
                .build();
    }

    @Override
    public void writeTo(
            final Message message,
            final CallProgressUnsolicited unsolicited,
            final TypeAdapterFactory factory) {
        message.writeInt32(unsolicited.callId());
        TypeAdapter.writeType(message, unsolicited.callState(), factory);
        TypeAdapter.writeType(message, unsolicited.endpointInfoAndProperties(), factory);
    }
}
