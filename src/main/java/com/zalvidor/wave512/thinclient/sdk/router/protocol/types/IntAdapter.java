/*
 * Reads and writes a boxed Integer as a 32-bit integer. Writing a null value fails on unboxing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Reads and writes a Integer to a message payload.
 */
public class IntAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        return message.readInt32();
    }

    @Override
    public void writeTo(Message message, Integer value, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(value);
    }
}
