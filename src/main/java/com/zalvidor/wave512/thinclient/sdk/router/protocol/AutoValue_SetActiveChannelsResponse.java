/*
 * Immutable value mapping each channel to an error code. It rejects a null map and delegates
 * equality, hashing and the string form to that map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

final class AutoValue_SetActiveChannelsResponse extends SetActiveChannelsResponse {

  private final Map<ChannelId, ErrorCode> channelsAndAssociatedCodes;

  AutoValue_SetActiveChannelsResponse(
      Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
    if (channelsAndAssociatedCodes == null) {
      throw new NullPointerException("Null channelsAndAssociatedCodes");
    }
    this.channelsAndAssociatedCodes = channelsAndAssociatedCodes;
  }

  @Override
  public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes() {
    // Returns the same map instance passed to the constructor, so this value is only as unchanging
    // as that map.
    return channelsAndAssociatedCodes;
  }

  @Override
  public String toString() {
    return "SetActiveChannelsResponse{"
        + "channelsAndAssociatedCodes=" + channelsAndAssociatedCodes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActiveChannelsResponse) {
      SetActiveChannelsResponse that = (SetActiveChannelsResponse) o;
      // Map equality ignores iteration order and compares the mappings themselves, so two
      // responses with the same channel-to-code pairs are equal even if they are held in different
      // Map implementations.
      return (this.channelsAndAssociatedCodes.equals(that.channelsAndAssociatedCodes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.channelsAndAssociatedCodes.hashCode();
    return h;
  }

}
