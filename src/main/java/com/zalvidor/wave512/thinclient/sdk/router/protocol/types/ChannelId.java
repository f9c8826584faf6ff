package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

/**
 * Provides a channel identifier (ID).
 */
@AutoValue
public abstract class ChannelId {

  private static final int CHANNEL_ID_SPC = 0;

  private static ChannelId spc;

  /**
   * Special Channel ID.
   */
  public static synchronized ChannelId SPC() {
    if (spc == null) {
      spc = new AutoValue_ChannelId(CHANNEL_ID_SPC);
    }
    return spc;
  }

  /**
   * Generates a Channel ID from an integer.
   *
   * @param value The channel ID's value.
   * @return The channel ID.
   */
  public static ChannelId create(int value) {
    if (value == CHANNEL_ID_SPC) {
      throw new IllegalArgumentException("Do not use 0 for Channel ID; use ChannelId.SPC() if needed");
    }

    return new AutoValue_ChannelId(value);
  }

  /**
   * Returns the integer value of the channel ID.
   *
   * @return The integer value of the channel ID.
   */
  public abstract int value();

  /**
   * Checks if the channel ID is a valid ID.
   *
   * @return {@code true} if the channel ID is valid.
   */
  public boolean isValid() {
    return value() > CHANNEL_ID_SPC;
  }
}
