/*
 * Encodes and decodes MEDIAMSGPRIV requests in six fields: conversation id, conversation label,
 * participant list, metadata, MIME type and data. The three plain strings go through Message's own
 * readString and writeString. The list and the two structured types go through TypeAdapter with
 * the factory. Both methods walk the fields in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MediamsgMetadata;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MimeType;

public final class MediamsgprivRequestAdapter extends MessageAdapter<MediamsgprivRequest> {
    public MediamsgprivRequestAdapter() {
        super(ControlMessage.OpCode.MEDIAMSGPRIV, ControlMessage.OpType.REQUEST);
    }

    @Override
    public MediamsgprivRequest readFrom(Message message, TypeAdapterFactory factory) {
        // The builder chain runs in sequence, so fields are consumed in wire order: two strings,
        // the participant list, metadata, MIME type, then the data string last.
        return MediamsgprivRequest.builder()
                .conversationId(message.readString())
                .conversationLabel(message.readString())
                .participants(TypeAdapter.readList(message, String.class, factory))
                .metadata(TypeAdapter.readType(message, MediamsgMetadata.class, factory))
                .mimeType(TypeAdapter.readType(message, MimeType.class, factory))
                .data(message.readString())
                .build();
    }

    @Override
    public void writeTo(Message message, MediamsgprivRequest request, TypeAdapterFactory factory) {
        // The id and label are written directly as strings rather than through TypeAdapter, and
        // readFrom reads them with readString in the same positions.
        message.writeString(request.conversationId());
        message.writeString(request.conversationLabel());
        TypeAdapter.writeList(message, request.participants(), factory);
        TypeAdapter.writeType(message, request.metadata(), factory);
        TypeAdapter.writeType(message, request.mimeType(), factory);
        // The data string is written last, after the metadata and MIME type, where readFrom
        // expects it.
        message.writeString(request.data());
    }
}
