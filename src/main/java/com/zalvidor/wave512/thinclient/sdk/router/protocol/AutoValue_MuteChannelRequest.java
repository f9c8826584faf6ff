/*
 * Wraps a list of channel IDs as an immutable value whose equality, hash and text form depend only
 * on that list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_MuteChannelRequest extends MuteChannelRequest {

  private final List<ChannelId> channels;

  /**
   * A null list is rejected here, so channels() never returns null and equals and hashCode call it
   * without a check. An empty list is accepted.
   */
  AutoValue_MuteChannelRequest(List<ChannelId> channels) {
    if (channels == null) {
      throw new NullPointerException("Null channels");
    }
    this.channels = channels;
  }

  @Override
  public List<ChannelId> channels() {
    return channels;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MuteChannelRequest) {
      MuteChannelRequest that = (MuteChannelRequest) o;
      return (this.channels.equals(that.channels()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= channels.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "MuteChannelRequest{"
        + "channels=" + channels
        + "}";
  }

}
