/*
 * Reads and writes a Short as a 16-bit integer in the message.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public class ShortAdapter extends TypeAdapter<Short> {
    @Override
    public Short readFrom(Message message, TypeAdapterFactory adapters) {
        return message.readInt16();
    }

    @Override
    public void writeTo(Message message, Short value, TypeAdapterFactory adapters) {
        // The boxed value is unboxed here, so a null Short throws NullPointerException before
        // anything is written.
        message.writeInt16(value);
    }
}
