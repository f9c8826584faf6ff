/*
 * Converts a MEDIAMSGPRIV error to and from a Message carrying only an ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class MediamsgprivErrorAdapter extends MessageAdapter<MediamsgprivError> {
    public MediamsgprivErrorAdapter() {
        // The MEDIAMSGPRIV opcode with the ERROR op type is handed to MessageAdapter as this
        // adapter's key.
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.ERROR);
    }

    @Override
    public MediamsgprivError readFrom(Message message, TypeAdapterFactory factory) {
        // Reads the single ErrorCode through the factory.
        return new AutoValue_MediamsgprivError(
                TypeAdapter.readType(message, ErrorCode.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, MediamsgprivError request, TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, request.error(), factory);
    }
}
