/*
 * Immutable pairing of a channel ID and a name; create fills the package-private 16-bit reserved
 * field with zero, while the adapter keeps whatever value arrives on the wire.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

/** Channel information. */
@AutoValue
public abstract class ChannelInfo {

  public static ChannelInfo create(final ChannelId channelId, final String channelName) {
    return new AutoValue_ChannelInfo(channelId, (short) 0, channelName);
  }

  /** Channel ID. */
  public abstract ChannelId channelId();

  /** Reserved. */
  abstract short reserved();

  /** Channel name. */
  public abstract String channelName();
}
