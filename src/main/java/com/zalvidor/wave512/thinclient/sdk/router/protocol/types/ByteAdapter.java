/*
 * Converts a single Byte to and from a protocol Message as one 8-bit field; neither direction uses
 * the factory argument.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Represents a Byte Adapter for a message.
 */
public class ByteAdapter extends TypeAdapter<Byte> {

  @Override
  public Byte readFrom(Message message, TypeAdapterFactory factory) {
    // Reads exactly the one field that writeTo produces, so the two directions round-trip.
    return message.readInt8();
  }

  @Override
  public void writeTo(Message message, Byte value, TypeAdapterFactory factory) {
    message.writeInt8(value);
  }
}
