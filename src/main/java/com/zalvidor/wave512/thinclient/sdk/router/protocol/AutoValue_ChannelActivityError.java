/*
 * Immutable value pairing a channel id object with an error code. The constructor requires both to
 * be non-null and checks the channel first. Equality and hashing depend on the equals and hashCode
 * of ChannelId and ErrorCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_ChannelActivityError extends ChannelActivityError {

  private final ChannelId channel;
  private final ErrorCode error;

  AutoValue_ChannelActivityError(
      ChannelId channel,
      ErrorCode error) {
    if (channel == null) {
      throw new NullPointerException("Null channel");
    }
    this.channel = channel;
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
    return "ChannelActivityError{"
        + "channel=" + channel + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ChannelActivityError and reads the other side through accessors rather than
    // fields.
    if (o instanceof ChannelActivityError) {
      ChannelActivityError that = (ChannelActivityError) o;
      return (this.channel.equals(that.channel()))
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in the channel's hash and then the error's, each after multiplying by 1000003, so
    // swapping the two values changes the result.
    int h = 1;
    h *= 1000003;
    h ^= this.channel.hashCode();
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

}
