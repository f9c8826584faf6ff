/*
 * Exposes the message's own string encoding as a TypeAdapter for String, the same readString and
 * writeString calls the other adapters here use for their text fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public class StringAdapter extends TypeAdapter<String> {
    @Override
    public String readFrom(Message message, TypeAdapterFactory adapters) {
        return message.readString();
    }

    @Override
    public void writeTo(Message message, String value, TypeAdapterFactory adapters) {
        message.writeString(value);
    }
}
