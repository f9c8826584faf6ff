/*
 * Immutable value reporting the error code returned for one channel's property change. Both fields
 * are required, and equality and hashing cover both.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetChannelPropertiesResponse extends SetChannelPropertiesResponse {

  private final ChannelId channel;
  private final ErrorCode error;

  AutoValue_SetChannelPropertiesResponse(
      ChannelId channel,
      ErrorCode error) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
    // With a valid channel and a null error, construction fails here only after the channel field
    // has been assigned; the partly built object is still never returned.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public ChannelId channel() {
    return channel;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "SetChannelPropertiesResponse{"
        + "channel=" + channel + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetChannelPropertiesResponse) {
      SetChannelPropertiesResponse that = (SetChannelPropertiesResponse) o;
      // Requires both the channel and the code to match, so the same channel with a different code
      // is a different response.
      return (this.channel.equals(that.channel()))
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.channel.hashCode();
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

}
