/*
 * Reads and writes CALL_OFFER unsolicited messages as CallOfferUnsolicited values. The payload has
 * six fields in fixed order: call id, caller id string, CallType, caller info string, callee
 * string, and an EndpointPropInfo. The two structured types go through the factory, while the rest
 * use Message's own int and string methods.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * A {@link CallOfferUnsolicited} adapter.
 *
 */
public final class CallOfferUnsolicitedAdapter extends MessageAdapter<CallOfferUnsolicited> {

    public CallOfferUnsolicitedAdapter() {
        super(ControlMessage.OpCode.CALL_OFFER, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public CallOfferUnsolicited readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Three string fields sit at positions two, four and five, and each builder call consumes
        // the next field. Reordering these calls would put caller id, caller info and callee into
        // the wrong fields without any type error.
        return CallOfferUnsolicited.builder()
                .callId(message.readInt32())
                .callerId(message.readString())
                .callType(TypeAdapter.readType(message, CallType.class, factory))
                .callerInfo(message.readString())
                .callee(message.readString())
                .endpointInfoAndProperties(TypeAdapter.readType(message, EndpointPropInfo.class, factory))
                .build();
    }

    @Override
    public void writeTo(
            final Message message,
            final CallOfferUnsolicited unsolicited,
            final TypeAdapterFactory factory) {

        // Each write must stay at the same position as its read in readFrom.
        message.writeInt32(unsolicited.callId());
        message.writeString(unsolicited.callerId());
        TypeAdapter.writeType(message, unsolicited.callType(), factory);
        message.writeString(unsolicited.callerInfo());
        message.writeString(unsolicited.callee());
        TypeAdapter.writeType(message, unsolicited.endpointInfoAndProperties(), factory);
    }
}
