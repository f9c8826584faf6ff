/*
 * Maps the one-byte sub error code to enum constants through the nested Adapter, reading with
 * readInt8 and resolving unlisted codes to UNKNOWN.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum SubErrorCode {
    UNKNOWN(-1),
    NONE(0x00),
    KICK(0x6f),
    INVALID_STATE_AT_OPEN_SESSION(0x71),
    INVALID_STATE_AT_SET_CREDS(0x72),
    EP_FILTER_LIST_TRUNCATED(0x78),
    EP_FILTER_DISABLED(0x79),
    SYNTAX_ERROR(0x7f),
    ;

    /**
     * Stored as a byte; every listed code, the largest being 0x7f, fits in the signed byte range
     * without change.
     */
    private final byte value;

    SubErrorCode(int value) {
        this.value = (byte) value;
    }

    byte getValue() {
        return value;
    }

    /**
     * Compares the int with the byte widened back to int; 0x6f (111) returns KICK, while 0x70
     * matches nothing and returns UNKNOWN.
     */
    public static SubErrorCode get(int value) {
        for (SubErrorCode e : SubErrorCode.values()) {
            if (value == e.value) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public static class Adapter extends TypeAdapter<SubErrorCode> {

        @Override
        public SubErrorCode readFrom(Message message, TypeAdapterFactory adapters) {
            return SubErrorCode.get(message.readInt8());
        }

        @Override
        public void writeTo(Message message, SubErrorCode value, TypeAdapterFactory adapters) {
            message.writeInt8(value.getValue());
        }
    }
}
