/*
 * Maps the event kinds in protocol messages to enum constants. The nested Adapter carries them as
 * an unsigned byte, and get() returns UNKNOWN for any value with no constant.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum EventType {
    UNKNOWN(-1),
    EMERGENCY_ALARM(1),
    CONVENTIONAL_RADIO_SYSTEM_CONTROL(2);

    /**
     * A short leaves room for the full 0..255 range of the unsigned byte field.
     */
    private final short value;

    EventType(int value) {
        this.value = (short)value;
    }

    public static EventType get(int value) {
        for (EventType eventType : EventType.values()) {
            if (value == eventType.value) {
                return eventType;
            }
        }
        return UNKNOWN;
    }

    public short getValue() {
        return value;
    }

    /**
     * Reads and writes a EventType as an int to a message payload.
     */
    public static class Adapter extends TypeAdapter<EventType> {
        @Override
        public EventType readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
            // Because the byte is unsigned, reads yield 0..255 and never -1. UNKNOWN therefore
            // comes back for values such as 0 or 3, not for a wire value of -1.
            int value = message.readUInt8();
            return EventType.get(value);
        }

        @Override
        public void writeTo(Message message, EventType value, TypeAdapterFactory typeAdapterFactory) {
            message.writeUInt8(value.getValue());
        }
    }
}
