/*
 * Exposes a byte buffer with a position and a length. It supports signed and unsigned reads and
 * writes of 8-, 16- and 32-bit integers, along with strings and raw byte ranges.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.util;

public interface IWtcMemoryStream {
    void clear();

    byte[] getBuffer();

    int getCapacity();

    int getLength();

    int getPosition();

    int incLength(int count);

    int incPosition(int count);

    int read(byte[] buffer, int offset, int count);

    short readInt16();

    int readInt32();

    byte readInt8();

    String readString();

    /**
     * Unsigned reads return the next wider Java type so the top values stay positive; for example,
     * readUInt8 returns a short.
     */
    int readUInt16();

    long readUInt32();

    short readUInt8();

    void reset();

    void setLength(int length);

    void setPosition(int position);

    String toDebugString();

    void write(byte[] buffer, int offset, int count);

    void write(short[] values);

    void writeInt16(short value);

    void writeInt32(long value);

    void writeInt8(byte value);

    void writeString(String value);

    void writeUInt16(int value);

    void writeUInt32(long value);

    void writeUInt8(short value);
}
