/*
 * Converts a MediamsgprivResponse to and from the message registered for the MEDIAMSGPRIV opcode
 * with the RESPONSE op type. The body holds only one ErrorCode, which is read and written through
 * the type adapter factory, so both directions stay a single call each.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class MediamsgprivResponseAdapter extends MessageAdapter<MediamsgprivResponse> {

    public MediamsgprivResponseAdapter() {
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public MediamsgprivResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Calls the generated constructor directly instead of create(), which yields an equal
        // value.
        return new AutoValue_MediamsgprivResponse(
                TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message message, MediamsgprivResponse response, TypeAdapterFactory typeAdapterFactory) {
        // Writes the error code and nothing else, the exact inverse of readFrom.
        TypeAdapter.writeType(message, response.error(), typeAdapterFactory);
    }
}
