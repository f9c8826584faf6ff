/*
 * Immutable value naming one channel and a map from property names to the values to assign. Both
 * parts are required and non-null. Equality and hashing combine the channel with the whole map, so
 * requests for the same channel with different properties are distinct.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.Map;

final class AutoValue_SetChannelPropertiesRequest extends SetChannelPropertiesRequest {

  private final ChannelId channel;
  private final Map<String, String> propertyNamesAndValues;

  AutoValue_SetChannelPropertiesRequest(
      ChannelId channel,
      Map<String, String> propertyNamesAndValues) {
    // Checked before the map, so if both arguments are null the exception reports the channel.
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    if (propertyNamesAndValues == null) {
      throw new NullPointerException("Null propertyNamesAndValues");
    }
    this.propertyNamesAndValues = propertyNamesAndValues;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public Map<String, String> propertyNamesAndValues() {
    return propertyNamesAndValues;
  }

  @Override
  public String toString() {
    return "SetChannelPropertiesRequest{"
        + "channel=" + channel + ", "
        + "propertyNamesAndValues=" + propertyNamesAndValues
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetChannelPropertiesRequest) {
      SetChannelPropertiesRequest that = (SetChannelPropertiesRequest) o;
      return (this.channel.equals(that.channel()))
           && (this.propertyNamesAndValues.equals(that.propertyNamesAndValues()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field, so the hash is ((1000003 ^
    // channelHash) * 1000003) ^ mapHash; that makes field order matter, and swapping two field
    // hashes would usually change the result.
    int h = 1;
    h *= 1000003;
    h ^= this.channel.hashCode();
    h *= 1000003;
    h ^= this.propertyNamesAndValues.hashCode();
    return h;
  }

}
