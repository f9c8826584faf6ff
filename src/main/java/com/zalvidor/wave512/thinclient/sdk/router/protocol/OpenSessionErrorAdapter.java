/*
 * Maps an OpenSessionError to and from the OPEN_SESSION message with the ERROR op type. The body
 * is one ErrorCode, handled by the type adapter factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class OpenSessionErrorAdapter extends MessageAdapter<OpenSessionError> {

    public OpenSessionErrorAdapter() {
        super(ControlMessage.OpCode.OPEN_SESSION, ControlMessage.OpType.ERROR);
    }

    @Override
    public OpenSessionError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Builds the generated class directly, which gives the same value that create() would.
        return new AutoValue_OpenSessionError(
                TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory)
        );
    }

    @Override
    public void writeTo(Message message, OpenSessionError error, TypeAdapterFactory typeAdapterFactory) {
        // Writes only the error code, the exact inverse of readFrom.
        TypeAdapter.writeType(message, error.error(), typeAdapterFactory);
    }
}
