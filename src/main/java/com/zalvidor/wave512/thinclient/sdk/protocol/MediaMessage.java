/*
 * A media frame whose sub-header is just a 16-bit media sequence number ahead of the codec bytes.
 * The Buffer constructor reads that number when Message.from parses a frame, writeSubHeader writes
 * it when a frame is sent, and the payload stays in the parent's byte store.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.IOException;

import okio.Buffer;

/**
 * A media message (WTCP message type 5): a UInt16 media sequence number, then the codec bytes as payload.
 */
public class MediaMessage extends Message {
    private int mediaSequenceNumber;

    public MediaMessage() {
        super(Type.MEDIA);
    }

    MediaMessage(Buffer body) throws IOException {
        super(Type.MEDIA);
        body.require(2);
        mediaSequenceNumber = body.readShort() & 0xFFFF;
    }

    @Override
    public Type getType() {
        return Type.MEDIA;
    }

    @Override
    protected void writeSubHeader(Buffer subHeader) {
        subHeader.writeShort(mediaSequenceNumber);
    }

    public void setMediaSequenceNumber(long mediaSequenceNumber) {
        // Only the low 16 bits are kept, so 65536 wraps to 0.
        this.mediaSequenceNumber = (int) (mediaSequenceNumber & 0xFFFF);
    }

    /**
     * @return the codec bytes
     */
    public byte[] getPayload() {
        return getPayloadBytes();
    }

    @Override
    public String toString() {
        return "MediaMessage{mediaSequenceNumber=" + mediaSequenceNumber + ", " + headerAndPayloadToString() + "}";
    }
}
