/*
 * Serializes OpenSessionRequest for OPEN_SESSION with the REQUEST op type. The body is the audio
 * type, two single bytes for audio scale and session timeout, then the platform string and device
 * id.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;

public final class OpenSessionRequestAdapter extends MessageAdapter<OpenSessionRequest> {

    public OpenSessionRequestAdapter() {
        super(ControlMessage.OpCode.OPEN_SESSION, ControlMessage.OpType.REQUEST);
    }

    @Override
    public OpenSessionRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Decoding goes through the builder, so an incoming request with a timeout outside 5..120
        // or a scale outside 1..10 throws IllegalArgumentException instead of returning a value.
        return OpenSessionRequest.builder()
                .audioType(TypeAdapter.readType(message, AudioType.class, typeAdapterFactory))
                .audioScale(message.readInt8())
                .sessionTimeout(message.readInt8())
                .platformString(message.readString())
                .deviceId(message.readString())
                .build();
    }

    @Override
    public void writeTo(Message message, OpenSessionRequest request, TypeAdapterFactory typeAdapterFactory) {
        // The field order here must match readFrom exactly, since the reader consumes the stream
        // by position.
        TypeAdapter.writeType(message, request.audioType(), typeAdapterFactory);
        message.writeInt8(request.audioScale());
        message.writeInt8(request.sessionTimeout());
        message.writeString(request.platformString());
        message.writeString(request.deviceId());
    }
}
