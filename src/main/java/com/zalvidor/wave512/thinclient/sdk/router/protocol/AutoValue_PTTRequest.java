/*
 * Immutable value holding a list of channel identifiers and a one-byte emergency flag. The
 * constructor is private, so instances come only from the nested Builder: callers set both
 * properties and then call build, which checks that each was set. Equality and hashing cover both
 * fields, so two requests with equal channel lists and the same flag byte behave as the same key
 * in a map or set.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

final class AutoValue_PTTRequest extends PTTRequest {

  private final List<ChannelId> channels;
  private final byte emergencyFlag;

  private AutoValue_PTTRequest(
      List<ChannelId> channels,
      byte emergencyFlag) {
    this.channels = channels;
    this.emergencyFlag = emergencyFlag;
  }

  @Override
  public List<ChannelId> channels() {
    return channels;
  }

  @Override
  byte emergencyFlag() {
    return emergencyFlag;
  }

  @Override
  public String toString() {
    return "PTTRequest{"
        + "channels=" + channels + ", "
        + "emergencyFlag=" + emergencyFlag
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTRequest) {
      PTTRequest that = (PTTRequest) o;
      return (this.channels.equals(that.channels()))
           && (this.emergencyFlag == that.emergencyFlag());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.channels.hashCode();
    h *= 1000003;
    // The byte is sign-extended to int before the XOR, so a flag of -1 flips every bit of h while
    // a flag of 1 flips only the lowest bit.
    h ^= this.emergencyFlag;
    return h;
  }

  static final class Builder extends PTTRequest.Builder {
    private List<ChannelId> channels;
    /**
     * Boxed so that null can mean "never set", which lets build tell an unset flag apart from a
     * flag explicitly set to 0.
     */
    private Byte emergencyFlag;
    Builder() {
    }
    @Override
    public PTTRequest.Builder channels(List<ChannelId> channels) {
      if (channels == null) {
        throw new NullPointerException("Null channels");
      }
      this.channels = channels;
      return this;
    }
    @Override
    PTTRequest.Builder emergencyFlag(byte emergencyFlag) {
      this.emergencyFlag = emergencyFlag;
      return this;
    }
    @Override
    public PTTRequest build() {
      // Collects the name of every unset property, so a single exception reports all of them; with
      // neither set, the message ends in " channels emergencyFlag".
      String missing = "";
      if (channels == null) {
        missing += " channels";
      }
      if (emergencyFlag == null) {
        missing += " emergencyFlag";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PTTRequest(
          this.channels,
          this.emergencyFlag);
    }
  }

}
