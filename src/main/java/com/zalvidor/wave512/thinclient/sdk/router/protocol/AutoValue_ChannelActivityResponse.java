/*
 * Immutable value of a channel id, a reserved short, a total endpoint count and a list of endpoint
 * info objects. Only channelId and endpoints are null-checked, and the two shorts are stored as
 * given. Nothing here ties totalEndpoints to the size of the list.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

final class AutoValue_ChannelActivityResponse extends ChannelActivityResponse {

  private final ChannelId channelId;
  private final short reserved;
  private final short totalEndpoints;
  private final List<EndpointPropInfo> endpoints;

  AutoValue_ChannelActivityResponse(
      ChannelId channelId,
      short reserved,
      short totalEndpoints,
      List<EndpointPropInfo> endpoints) {
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    this.reserved = reserved;
    this.totalEndpoints = totalEndpoints;
    if (endpoints == null) {
      throw new NullPointerException("Null endpoints");
    }
    // The caller's list reference is kept as passed, so equals and hashCode reflect that list's
    // contents at the time they run.
    this.endpoints = endpoints;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  /**
   * This accessor is package-private, yet reserved still takes part in equals, hashCode and
   * toString.
   */
  @Override
  short reserved() {
    return reserved;
  }

  @Override
  public short totalEndpoints() {
    return totalEndpoints;
  }

  @Override
  public List<EndpointPropInfo> endpoints() {
    return endpoints;
  }

  @Override
  public String toString() {
    return "ChannelActivityResponse{"
        + "channelId=" + channelId + ", "
        + "reserved=" + reserved + ", "
        + "totalEndpoints=" + totalEndpoints + ", "
        + "endpoints=" + endpoints
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelActivityResponse) {
      ChannelActivityResponse that = (ChannelActivityResponse) o;
      return (this.channelId.equals(that.channelId()))
           && (this.reserved == that.reserved())
           && (this.totalEndpoints == that.totalEndpoints())
           && (this.endpoints.equals(that.endpoints()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    // A short is sign-extended to int before the XOR. So reserved = -1 flips all 32 bits of h,
    // while reserved = 1 flips only the lowest bit.
    h ^= this.reserved;
    h *= 1000003;
    h ^= this.totalEndpoints;
    h *= 1000003;
    h ^= this.endpoints.hashCode();
    return h;
  }

}
