/*
 * Maps the one-byte message type code on the wire to enum constants and back, through the nested
 * Adapter used by the message serialization layer. Reading goes through get, which turns any
 * unlisted code into UNKNOWN instead of failing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum MessageType {
    UNKNOWN(-1),
    INITIATED_BY_CLIENT(1),
    RADIO_SYSTEM_2ND_ACK(2),
    WAVE_CONSOLE_2ND_ACK(3),
    WAVE_ENGINE_2ND_ACK(4),
    OTHER_SYSTEM_2ND_ACK(5),
    RADIO_SYSTEM_CONSOLE_OPERATOR_ACK(6),
    WAVE_CONSOLE_OPERATOR_ACK(7),
    WAVE_ENGINE_CONSOLE_OPERATOR_ACK(8),
    OTHER_SYSTEM_CONSOLE_OPERATOR_ACK(9),
    RADIO_SYSTEM_CONSOLE_OPERATOR_COMPLETE(10),
    WAVE_CONSOLE_OPERATOR_COMPLETE(11),
    WAVE_ENGINE_CONSOLE_OPERATOR__COMPLETE(12),
    OTHER_SYSTEM_CONSOLE_OPERATOR__COMPLETE(13),
    ;

    private final short value;

    MessageType(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    /**
     * Linear scan over all constants comparing the int against the stored short; for example 6
     * yields RADIO_SYSTEM_CONSOLE_OPERATOR_ACK, while 14 or 0 fall through to UNKNOWN.
     */
    public static MessageType get(int value) {
        for (MessageType e : MessageType.values()) {
            if (value == e.value) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public static class Adapter extends TypeAdapter<MessageType> {
        @Override
        public MessageType readFrom(Message message, TypeAdapterFactory adapters) {
            return MessageType.get(message.readUInt8());
        }

        @Override
        public void writeTo(Message message, MessageType value, TypeAdapterFactory adapters) {
            message.writeUInt8(value.getValue());
        }
    }
}
