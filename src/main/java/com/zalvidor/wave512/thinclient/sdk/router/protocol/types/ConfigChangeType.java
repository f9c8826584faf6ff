/*
 * Enumerates kinds of configuration change, each with a numeric code sent as one signed byte; the
 * nested adapter maps between that byte and the constant.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Config change type. */
public enum ConfigChangeType {
  UNKNOWN(-1),
  CHANNEL_ADDED(1),
  CHANNEL_REMOVED(2),
  CHANNEL_CHANGED_REACTIVATE_REQUIRED(3),
  CHANNEL_CHANGED_REACTIVATE_NOT_REQUIRED(4),
  PROFILE_NAME_UPDATED(5),
  PHONE_LINES_UPDATED(6);

  private final byte value;

  /* package */ ConfigChangeType(final int value) {
    // Codes are narrowed to byte; every listed code lies in -1 to 6, so the narrowing leaves each
    // one unchanged.
    this.value = (byte) value;
  }

  /**
   * Performs a linear search against each byte code, so 3 gives
   * CHANNEL_CHANGED_REACTIVATE_REQUIRED; -1 itself and any unmatched id both yield UNKNOWN.
   */
  public static ConfigChangeType get(final int id) {
    for (final ConfigChangeType type : values()) {
      if (id == type.value) {
        return type;
      }
    }
    return UNKNOWN;
  }

  /* package */ byte getValue() {
    return value;
  }

  /** Config change type adapter. */
  public static class Adapter extends TypeAdapter<ConfigChangeType> {
    @Override
    public ConfigChangeType readFrom(final Message message, final TypeAdapterFactory factory) {
      return ConfigChangeType.get(message.readInt8());
    }

    @Override
    public void writeTo(
        final Message message, final ConfigChangeType value, final TypeAdapterFactory factory) {
      message.writeInt8(value.getValue());
    }
  }
}
