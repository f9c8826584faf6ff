/*
 * Wraps a byte array as a value type and serializes it as a signed 32-bit length followed by the
 * raw bytes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

@AutoValue
public abstract class RawData {
    public abstract byte[] data();

    public static RawData create(byte[] data) {
        return new AutoValue_RawData(data);
    }

    public static class Adapter extends TypeAdapter<RawData> {
        @Override
        public RawData readFrom(Message message, TypeAdapterFactory adapters) {
            // The length prefix tells readByteArray how many bytes to consume; an array {1, 2, 3}
            // from writeTo arrives as length 3 followed by three bytes.
            int arraySize = message.readInt32();
            byte[] array = message.readByteArray(arraySize);
            return create(array);
        }

        @Override
        public void writeTo(Message message, RawData value, TypeAdapterFactory adapters) {
            message.writeInt32(value.data().length);
            message.writeByteArray(value.data());
        }
    }
}
