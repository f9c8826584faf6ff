/*
 * Immutable wrapper of one non-null channel id. Its equality and hash follow that ChannelId's own
 * equals and hashCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

final class AutoValue_ChannelActivityRequest extends ChannelActivityRequest {

  private final ChannelId channel;

  AutoValue_ChannelActivityRequest(
      ChannelId channel) {
    // Rejecting null here is what lets equals and hashCode call methods on channel without a
    // guard.
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public String toString() {
    return "ChannelActivityRequest{"
        + "channel=" + channel
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelActivityRequest) {
      ChannelActivityRequest that = (ChannelActivityRequest) o;
      return (this.channel.equals(that.channel()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the hash is (1 * 1000003) ^ channel.hashCode(), so a channel that hashes to 0
    // gives 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.channel.hashCode();
    return h;
  }

}
