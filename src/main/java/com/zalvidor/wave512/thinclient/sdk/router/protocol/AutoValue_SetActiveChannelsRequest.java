/*
 * Immutable value carrying the list of channels to make active. It rejects a null list and bases
 * equality, hashing and the string form on that list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_SetActiveChannelsRequest extends SetActiveChannelsRequest {

  private final List<ChannelId> channels;

  AutoValue_SetActiveChannelsRequest(
      List<ChannelId> channels) {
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
  public String toString() {
    return "SetActiveChannelsRequest{"
        + "channels=" + channels
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActiveChannelsRequest) {
      SetActiveChannelsRequest that = (SetActiveChannelsRequest) o;
      // List equality compares elements in order, so the same channels in a different order make
      // unequal requests.
      return (this.channels.equals(that.channels()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.channels.hashCode();
    return h;
  }

}
