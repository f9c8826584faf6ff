/*
 * Enumerates endpoint filter kinds, each with an integer code that the nested adapter writes as a
 * 32-bit int; decoding a code that matches no constant gives UNKNOWN.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Endpoint filter type. */
public enum EndpointFilterType {
  UNKNOWN(-1),
  SPC(1),
  STANDARD_CHANNEL(2),
  ADDRESS_BOOK(3);

  private final int value;

  /* package */ EndpointFilterType(final int value) {
    // Each code is cast to byte and widened back to int; the listed values, -1 to 3, pass through
    // unchanged.
    this.value = (byte) value;
  }

  /**
   * For example, 2 gives STANDARD_CHANNEL, while -1 or any unlisted code gives UNKNOWN; writing
   * UNKNOWN sends -1.
   */
  public static EndpointFilterType get(final int id) {
    for (final EndpointFilterType type : values()) {
      if (id == type.value) {
        return type;
      }
    }
    return UNKNOWN;
  }

  /* package */ int getValue() {
    return value;
  }

  /** Endpoint filter type adapter. */
  public static class Adapter extends TypeAdapter<EndpointFilterType> {
    @Override
    public EndpointFilterType readFrom(final Message message, final TypeAdapterFactory factory) {
      return EndpointFilterType.get(message.readInt32());
    }

    @Override
    public void writeTo(
        final Message message, final EndpointFilterType value, final TypeAdapterFactory factory) {
      message.writeInt32(value.getValue());
    }
  }
}
