/*
 * Maps the endpoint property filter codes carried in protocol messages to enum constants and back.
 * The nested Adapter reads or writes a constant as a 32-bit integer, and get() turns any code with
 * no matching constant into UNKNOWN instead of failing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum EndpointPropFilterType {
    UNKNOWN(-1),
    PRIVATE_CALL(1),
    TEXT_MESSAGE(2),
    CHANNEL_ACTIVITY(3),
    PRIVATE_TEXT_MESSAGE_TO_USER(4),
    EMERGENCY_ALARM_NOTIFICATION(5);

    private final int value;

    EndpointPropFilterType(int value) {
        // The byte cast keeps every listed code unchanged, since all of them lie between -1 and 5.
        this.value = (byte)value;
    }

    /**
     * Linear scan over all constants. For example, get(3) returns CHANNEL_ACTIVITY and get(9)
     * returns UNKNOWN.
     */
    public static EndpointPropFilterType get(int value) {
        for (EndpointPropFilterType endpointPropFilterType : EndpointPropFilterType.values()) {
            if (value == endpointPropFilterType.value) {
                return endpointPropFilterType;
            }
        }
        return UNKNOWN;
    }

    int getValue() {
        return value;
    }

    /**
     * Reads and writes a EndpointPropFilterType as an int to a message payload.
     */
    public static class Adapter extends TypeAdapter<EndpointPropFilterType> {
        @Override
        public EndpointPropFilterType readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
            int value = message.readInt32();
            return EndpointPropFilterType.get(value);
        }

        @Override
        public void writeTo(Message message, EndpointPropFilterType value, TypeAdapterFactory typeAdapterFactory) {
            // Writing UNKNOWN puts -1 on the wire.
            message.writeInt32(value.getValue());
        }
    }
}
