/*
 * Converts a GET_ENDPOINT_PROPERTIES error to and from a Message whose only field is an ErrorCode.
 * Unlike the channel error, no identifier precedes the code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class GetEndpointPropertiesErrorAdapter extends MessageAdapter<GetEndpointPropertiesError> {
    public GetEndpointPropertiesErrorAdapter() {
        // The opcode and op type are handed to MessageAdapter as this adapter's key.
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.ERROR);
    }

    @Override
    public GetEndpointPropertiesError readFrom(Message message, TypeAdapterFactory factory) {
        // Reads a single ErrorCode through the factory and wraps it in the value object.
        return new AutoValue_GetEndpointPropertiesError(
                TypeAdapter.readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesError request, TypeAdapterFactory factory) {
        // Writes only the error code, mirroring readFrom.
        TypeAdapter.writeType(message, request.error(), factory);
    }
}
