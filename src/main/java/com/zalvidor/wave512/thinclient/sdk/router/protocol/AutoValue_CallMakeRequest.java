/*
 * Immutable value of a call type, a source and a destination, all required to be non-null. The
 * null checks run in field order, so the exception names the first null argument among type,
 * source and destination. Equality compares all three through the parent type's accessors.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

final class AutoValue_CallMakeRequest extends CallMakeRequest {

  private final CallType type;
  private final String source;
  private final String destination;

  AutoValue_CallMakeRequest(
      CallType type,
      String source,
      String destination) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (source == null) {
      throw new NullPointerException("Null source");
    }
    this.source = source;
    if (destination == null) {
      throw new NullPointerException("Null destination");
    }
    this.destination = destination;
  }

  @Override
  public CallType type() {
    return type;
  }

  @Override
  public String source() {
    return source;
  }

  @Override
  public String destination() {
    return destination;
  }

  @Override
  public String toString() {
    return "CallMakeRequest{"
        + "type=" + type + ", "
        + "source=" + source + ", "
        + "destination=" + destination
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallMakeRequest) {
      CallMakeRequest that = (CallMakeRequest) o;
      return (this.type.equals(that.type()))
           && (this.source.equals(that.source()))
           && (this.destination.equals(that.destination()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the three field hashes as ((1*1000003 ^ type) * 1000003 ^ source) * 1000003 ^
    // destination. Int overflow wraps silently at each multiply.
    int h = 1;
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.source.hashCode();
    h *= 1000003;
    h ^= this.destination.hashCode();
    return h;
  }

}
