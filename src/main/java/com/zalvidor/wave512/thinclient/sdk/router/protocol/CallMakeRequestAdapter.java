/*
 * Maps CALL_MAKE requests to and from CallMakeRequest, laid out as a CallType followed by the
 * source and destination strings.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

/**
 * A {@link CallMakeRequest} adapter.
 *
 */
public final class CallMakeRequestAdapter extends MessageAdapter<CallMakeRequest> {

    public CallMakeRequestAdapter() {
        super(ControlMessage.OpCode.CALL_MAKE, ControlMessage.OpType.REQUEST);
    }

    @Override
    public CallMakeRequest readFrom(
            final Message message,
            final TypeAdapterFactory factory) {
        // Source and destination are both plain strings read in turn, so only their position tells
        // them apart. The order must stay source then destination, as in writeTo.
        return new AutoValue_CallMakeRequest(
                TypeAdapter.readType(message, CallType.class, factory),
                message.readString(),
                message.readString());
    }

    @Override
    public void writeTo(
            final Message message,
            final CallMakeRequest request,
            final TypeAdapterFactory factory) {
        // The call type goes first because readFrom decodes it before either string.
        TypeAdapter.writeType(message, request.type(), factory);
        message.writeString(request.source());
        message.writeString(request.destination());
    }
}
