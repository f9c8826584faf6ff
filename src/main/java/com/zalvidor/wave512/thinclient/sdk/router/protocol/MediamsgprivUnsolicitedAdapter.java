/*
 * Serializes MediamsgprivUnsolicited for the MEDIAMSGPRIV opcode with the UNSOLICITED op type.
 * readFrom and writeTo walk the same ten fields in one fixed order: four strings, the participant
 * list, a 32-bit server time, then metadata, endpoint properties, MIME type and raw data through
 * the type adapter factory. The message is consumed sequentially, so the two orders must stay
 * aligned; moving a field on one side only makes every later field decode from the wrong bytes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Participant;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.RawData;

public final class MediamsgprivUnsolicitedAdapter extends MessageAdapter<MediamsgprivUnsolicited> {

    public MediamsgprivUnsolicitedAdapter() {
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public MediamsgprivUnsolicited readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // The chained setter calls run top to bottom, so each read takes the next field from the
        // message. The generated setters reject a null value for these required properties.
        return MediamsgprivUnsolicited.builder()
                .conversationId(message.readString())
                .conversationTopic(message.readString())
                .sourceUserName(message.readString())
                .sourceDisplayName(message.readString())
                .participantList(TypeAdapter.readList(message, Participant.class, typeAdapterFactory))
                .serverTime(message.readInt32())
                .metadata(TypeAdapter.readType(message, MediamsgMetadata.class, typeAdapterFactory))
                .sourceEndpointProperties(TypeAdapter.readType(message, EndpointProperties.class, typeAdapterFactory))
                .mimeType(TypeAdapter.readType(message, MimeType.class, typeAdapterFactory))
                .data(TypeAdapter.readType(message, RawData.class, typeAdapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message message, MediamsgprivUnsolicited request, TypeAdapterFactory typeAdapterFactory) {
        // Writes the fields in exactly the order readFrom consumes them, starting with the four
        // strings.
        message.writeString(request.conversationId());
        message.writeString(request.conversationTopic());
        message.writeString(request.sourceUserName());
        message.writeString(request.sourceDisplayName());
        TypeAdapter.writeList(message, request.participantList(), typeAdapterFactory);
        message.writeInt32(request.serverTime());
        TypeAdapter.writeType(message, request.metadata(), typeAdapterFactory);
        TypeAdapter.writeType(message, request.sourceEndpointProperties(), typeAdapterFactory);
        TypeAdapter.writeType(message, request.mimeType(), typeAdapterFactory);
        TypeAdapter.writeType(message, request.data(), typeAdapterFactory);
    }
}
