/*
 * Immutable request value naming a channel id and a list of property names, both required to be
 * non-null. Equality compares the channel with ChannelId.equals and the names with List.equals.
 * The same names in a different order therefore make a different value.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_GetChannelPropertiesRequest extends GetChannelPropertiesRequest {

  private final ChannelId channel;
  private final List<String> propertyNames;

  AutoValue_GetChannelPropertiesRequest(
      ChannelId channel,
      List<String> propertyNames) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (propertyNames == null) {
      throw new NullPointerException("Null propertyNames");
    }
    // Stores the list reference as passed, so later changes to that list show up in equals,
    // hashCode and toString.
    this.propertyNames = propertyNames;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public List<String> propertyNames() {
    return propertyNames;
  }

  @Override
  public String toString() {
    return "GetChannelPropertiesRequest{"
        + "channel=" + channel + ", "
        + "propertyNames=" + propertyNames
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetChannelPropertiesRequest) {
      GetChannelPropertiesRequest that = (GetChannelPropertiesRequest) o;
      return (this.channel.equals(that.channel()))
           && (this.propertyNames.equals(that.propertyNames()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in the channel's hash and then the list's hash, each after a multiply by 1000003.
    // List.hashCode also depends on element order.
    int h = 1;
    h *= 1000003;
    h ^= this.channel.hashCode();
    h *= 1000003;
    h ^= this.propertyNames.hashCode();
    return h;
  }

}
