/*
 * Keeps frame bytes in one array whose first length bytes are the data, with position marking
 * where the next read or write happens. Writes go through write(byte[], int, int), which grows the
 * length through setLength. Typed reads go through next, which refuses to pass the length. Writes
 * leave the position at the end of what was written, so reading it back needs reset or setPosition
 * first.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.util;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A growable byte buffer with a position and a length. Writes at the position extend the length,
 * reads advance the position. Numbers are big-endian (network order); a string is a UInt16 byte count
 * followed by that many UTF-8 bytes, as in {@link com.zalvidor.wave512.thinclient.sdk.protocol.Message}.
 */
public class WtcMemoryStream implements IWtcMemoryStream {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Starts at 256 bytes and may be replaced by a larger copy in setLength, so an array taken
     * from getBuffer can go stale after a write grows the stream.
     */
    private byte[] buffer = new byte[256];
    private int length;
    private int position;

    public void clear() {
        setLength(0);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getCapacity() {
        return buffer.length;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    public int incLength(int count) {
        setLength(length + count);
        return length;
    }

    public int incPosition(int count) {
        position += count;
        return position;
    }

    public int read(byte[] buffer, int offset, int count) {
        // Clamps the count to the bytes left, and to 0 when setPosition or incPosition moved the
        // position past the length. For example, length 10, position 8 and count 5 copy 2 bytes.
        count = Math.max(0, Math.min(count, length - position));
        System.arraycopy(this.buffer, position, buffer, offset, count);
        position += count;
        return count;
    }

    private int next(int count) {
        // Every typed read passes through here, so reading past length throws rather than
        // returning old bytes from the capacity beyond it.
        if (position + count > length) {
            throw new IllegalStateException("Reading " + count + " bytes at " + position + " past the end of "
                + length + " bytes");
        }
        int start = position;
        position += count;
        return start;
    }

    public short readInt16() {
        int i = next(2);
        // Big-endian: bytes 0x12, 0x34 give 0x1234 = 4660. The low byte is masked so its sign bit
        // does not spread into the high byte.
        return (short) ((buffer[i] << 8) | (buffer[i + 1] & 0xFF));
    }

    public int readInt32() {
        int i = next(4);
        // Only the first byte is left unmasked, because its sign becomes the sign of the result.
        return (buffer[i] << 24) | ((buffer[i + 1] & 0xFF) << 16) | ((buffer[i + 2] & 0xFF) << 8) | (buffer[i + 3] & 0xFF);
    }

    public byte readInt8() {
        return buffer[next(1)];
    }

    /**
     * Reads a UInt16 byte count and that many UTF-8 bytes; one trailing NUL is dropped.
     */
    public String readString() {
        int count = readUInt16();
        int i = next(count);
        // For example, a count of 4 over bytes a, b, c, 0 gives "abc". The position has still
        // moved past all 4 bytes, and only one trailing NUL is removed.
        if (count > 0 && buffer[i + count - 1] == 0) {
            count--;
        }
        return new String(buffer, i, count, UTF_8);
    }

    public int readUInt16() {
        // The mask undoes sign extension: bytes 0xFF 0xFF read as -1 in readInt16 and become 65535
        // here.
        return readInt16() & 0xFFFF;
    }

    public long readUInt32() {
        return readInt32() & 0xFFFFFFFFL;
    }

    public short readUInt8() {
        return (short) (readInt8() & 0xFF);
    }

    /**
     * Moves the position back to the start.
     */
    public void reset() {
        position = 0;
    }

    /**
     * Sets the length; bytes added are zero. The position is kept within the new length.
     */
    public void setLength(int length) {
        if (length > buffer.length) {
            // Doubles the capacity unless more is needed. From 256, a length of 300 gives 512, and
            // a length of 1000 gives 1000.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length));
        }
        if (length > this.length) {
            // Zeroes the grown region, so bytes left from before a shrink never reappear as data.
            Arrays.fill(buffer, this.length, length, (byte) 0);
        }
        this.length = length;
        position = Math.min(position, length);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String toDebugString() {
        return "WtcMemoryStream{position=" + position + ", length=" + length + ", "
            + WtcString.toHexString(buffer, 0, length, true) + "}";
    }

    public void write(byte[] buffer, int offset, int count) {
        // The length grows only when the write runs past it; writing inside the existing data
        // overwrites it and keeps the length.
        if (position + count > length) {
            setLength(position + count);
        }
        System.arraycopy(buffer, offset, this.buffer, position, count);
        position += count;
    }

    public void write(short[] values) {
        for (short value : values) {
            writeInt16(value);
        }
    }

    public void writeInt16(short value) {
        // The high byte goes first, matching readInt16.
        write(new byte[] {(byte) (value >> 8), (byte) value}, 0, 2);
    }

    public void writeInt32(long value) {
        // Only the low 32 bits of the long are written, so the same method serves signed and
        // unsigned 32-bit values.
        write(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, 0, 4);
    }

    public void writeInt8(byte value) {
        write(new byte[] {value}, 0, 1);
    }

    public void writeString(String value) {
        // No trailing NUL is written. readString drops one if present, so a string that itself
        // ends in NUL comes back one character shorter.
        byte[] bytes = value.getBytes(UTF_8);
        writeUInt16(bytes.length);
        write(bytes, 0, bytes.length);
    }

    public void writeUInt16(int value) {
        // Values outside 0 to 65535 keep only their low 16 bits, so 70000 is written as 4464.
        writeInt16((short) value);
    }

    public void writeUInt32(long value) {
        writeInt32(value);
    }

    public void writeUInt8(short value) {
        writeInt8((byte) value);
    }
}
