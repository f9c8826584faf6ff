/*
 * Reads and writes OpenSessionResponse for OPEN_SESSION with the RESPONSE op type. The body is a
 * string session id, a 32-bit server time and a VersionString.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

public final class OpenSessionResponseAdapter extends MessageAdapter<OpenSessionResponse> {

    public OpenSessionResponseAdapter() {
        super(ControlMessage.OpCode.OPEN_SESSION, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public OpenSessionResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Java evaluates constructor arguments left to right, so the three reads consume the
        // message in the same order that writeTo produces it.
        return new AutoValue_OpenSessionResponse(
                message.readString(),
                message.readInt32(),
                TypeAdapter.readType(message, VersionString.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message message, OpenSessionResponse response, TypeAdapterFactory typeAdapterFactory) {
        message.writeString(response.sessionId());
        message.writeInt32(response.serverTime());
        // The version goes last and passes through the type adapter factory, just as readFrom
        // reads it.
        TypeAdapter.writeType(message, response.serverVersion(), typeAdapterFactory);
    }
}
