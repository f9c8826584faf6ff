package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * One framed WTCP message: the 4-byte WTCP header, the sub-header of its type and a payload with a read cursor.
 * All fields are big-endian. A string is a UInt16 byte count followed by that many UTF-8 bytes.
 */
public abstract class Message {
    private static final int CURRENT_VERSION = 2;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Kind of message, from the message type bits of the WTCP header
     */
    public enum Type {
        CONTROL(4), MEDIA(5), UNKNOWN(-1);

        private final int value;

        Type(int value) {
            this.value = value;
        }
    }

    // bits 15-13 version - 1, bits 12-10 message type, bits 9-0 sequence number
    private int header;
    private byte[] payload = new byte[32];
    private int length;
    private int position;

    protected Message(Type type) {
        this.header = ((CURRENT_VERSION - 1) << 13) | ((type.value & 0x7) << 10);
    }

    /**
     * Reads one complete frame, blocking until all of it has arrived.
     *
     * @throws java.io.EOFException at the end of the stream
     */
    public static Message from(BufferedSource source) throws IOException {
        int header = source.readShort() & 0xFFFF;
        int messageInfo = source.readShort() & 0xFFFF;
        Buffer body = new Buffer();
        source.readFully(body, messageInfo);

        Message message;
        int messageType = (header & 0x1C00) >> 10;
        if (messageType == Type.CONTROL.value) {
            message = new ControlMessage(body);
        } else if (messageType == Type.MEDIA.value) {
            message = new MediaMessage(body);
        } else {
            message = new Message(Type.UNKNOWN) {
                @Override
                public Type getType() {
                    return Type.UNKNOWN;
                }
            };
        }
        message.header = header;
        message.writeByteArray(body.readByteArray());
        return message;
    }

    public abstract Type getType();

    /**
     * Sets the 10-bit sequence number of the WTCP header.
     */
    public void setSequenceNumber(long sequenceNumber) {
        header = (header & ~0x3FF) | (int) (sequenceNumber & 0x3FF);
    }

    /**
     * Writes the complete frame: header, sub-header and payload.
     */
    public void writeTo(BufferedSink sink) throws IOException {
        Buffer subHeader = new Buffer();
        writeSubHeader(subHeader);
        sink.writeShort(header);
        sink.writeShort((int) subHeader.size() + length);
        sink.writeAll(subHeader);
        sink.write(payload, 0, length);
    }

    /**
     * Writes the fields between the WTCP header and the payload.
     */
    protected void writeSubHeader(Buffer subHeader) {
    }

    byte[] getPayloadBytes() {
        return Arrays.copyOf(payload, length);
    }

    private int next(int count) {
        if (count < 0 || position + count > length) {
            throw new IllegalStateException("Reading " + count + " bytes at " + position + " past the end of a payload of "
                + length + " bytes");
        }
        int start = position;
        position += count;
        return start;
    }

    public byte readInt8() {
        return payload[next(1)];
    }

    public short readInt16() {
        int i = next(2);
        return (short) ((payload[i] << 8) | (payload[i + 1] & 0xFF));
    }

    public int readInt32() {
        int i = next(4);
        return (payload[i] << 24) | ((payload[i + 1] & 0xFF) << 16) | ((payload[i + 2] & 0xFF) << 8) | (payload[i + 3] & 0xFF);
    }

    public int readUInt8() {
        return readInt8() & 0xFF;
    }

    public int readUInt16() {
        return readInt16() & 0xFFFF;
    }

    /**
     * Reads a UInt16 byte count and that many UTF-8 bytes; one trailing NUL is dropped.
     */
    public String readString() {
        int count = readUInt16();
        int i = next(count);
        if (count > 0 && payload[i + count - 1] == 0) {
            count--;
        }
        return new String(payload, i, count, UTF_8);
    }

    public byte[] readByteArray(int n) {
        int i = next(n);
        return Arrays.copyOfRange(payload, i, i + n);
    }

    public void writeInt8(byte value) {
        writeByteArray(new byte[] {value});
    }

    public void writeInt16(short value) {
        writeByteArray(new byte[] {(byte) (value >> 8), (byte) value});
    }

    public void writeInt32(int value) {
        writeByteArray(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    public void writeUInt8(short value) {
        writeInt8((byte) value);
    }

    public void writeUInt16(int value) {
        writeInt16((short) value);
    }

    public void writeString(String value) {
        byte[] bytes = value.getBytes(UTF_8);
        writeUInt16(bytes.length);
        writeByteArray(bytes);
    }

    public void writeByteArray(byte[] data) {
        writeByteArray(data, data.length);
    }

    /**
     * Appends the first {@code length} bytes of {@code data}.
     */
    public void writeByteArray(byte[] data, int length) {
        if (this.length + length > payload.length) {
            payload = Arrays.copyOf(payload, Math.max(payload.length * 2, this.length + length));
        }
        System.arraycopy(data, 0, payload, this.length, length);
        this.length += length;
    }

    String headerAndPayloadToString() {
        return "sequenceNumber=" + (header & 0x3FF) + ", payload=" + length + " bytes";
    }

    @Override
    public String toString() {
        return "Message{type=" + ((header & 0x1C00) >> 10) + ", " + headerAndPayloadToString() + "}";
    }
}
