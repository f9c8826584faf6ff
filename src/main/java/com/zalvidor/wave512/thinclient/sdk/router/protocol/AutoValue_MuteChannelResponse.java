/*
 * Wraps a map from channel ID to error code as an immutable value; equality, hashing and printing
 * all delegate to that map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.Map;

final class AutoValue_MuteChannelResponse extends MuteChannelResponse {

  private final Map<ChannelId, ErrorCode> channelsAndAssociatedCodes;

  /**
   * A null map throws here, while an empty map is accepted.
   */
  AutoValue_MuteChannelResponse(Map<ChannelId, ErrorCode> channelsAndAssociatedCodes) {
    if (channelsAndAssociatedCodes == null) {
      throw new NullPointerException("Null channelsAndAssociatedCodes");
    }
    this.channelsAndAssociatedCodes = channelsAndAssociatedCodes;
  }

  @Override
  public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes() {
    return channelsAndAssociatedCodes;
  }

  /**
   * Matches any MuteChannelResponse whose map is equal, which under the Map contract means the
   * same key-to-code pairs, regardless of iteration order.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MuteChannelResponse) {
      MuteChannelResponse that = (MuteChannelResponse) o;
      return (this.channelsAndAssociatedCodes.equals(that.channelsAndAssociatedCodes()));
    }
    return false;
  }

  /**
   * The result is (1 * 1000003) XOR the map's own hash.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= channelsAndAssociatedCodes.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "MuteChannelResponse{"
        + "channelsAndAssociatedCodes=" + channelsAndAssociatedCodes
        + "}";
  }

}
