/*
 * Immutable response value of a channel id and a channel properties object, both required to be
 * non-null, with the channel id checked first. Equality and hashing defer to each component's
 * equals and hashCode, so those decide when two responses match.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

final class AutoValue_GetChannelPropertiesResponse extends GetChannelPropertiesResponse {

  private final ChannelId channelId;
  private final ChannelProperties channelProperties;

  AutoValue_GetChannelPropertiesResponse(
      ChannelId channelId,
      ChannelProperties channelProperties) {
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    if (channelProperties == null) {
      throw new NullPointerException("Null channelProperties");
    }
    this.channelProperties = channelProperties;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public ChannelProperties channelProperties() {
    return channelProperties;
  }

  @Override
  public String toString() {
    return "GetChannelPropertiesResponse{"
        + "channelId=" + channelId + ", "
        + "channelProperties=" + channelProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetChannelPropertiesResponse) {
      GetChannelPropertiesResponse that = (GetChannelPropertiesResponse) o;
      // Matches any GetChannelPropertiesResponse whose accessors return equal components, not only
      // instances of this class.
      return (this.channelId.equals(that.channelId()))
           && (this.channelProperties.equals(that.channelProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With component hashes a and b, the result is ((1000003 ^ a) * 1000003) ^ b, wrapping on
    // overflow.
    int h = 1;
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    h ^= this.channelProperties.hashCode();
    return h;
  }

}
