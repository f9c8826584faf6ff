/*
 * Immutable value of a call id, a destination string and an error code, with value-based equality
 * and hashing. The constructor rejects null for both references in that order, so a call with both
 * null reports the destination first.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_CallMakeError extends CallMakeError {

  private final int callId;
  private final String destination;
  private final ErrorCode error;

  AutoValue_CallMakeError(
      int callId,
      String destination,
      ErrorCode error) {
    this.callId = callId;
    if (destination == null) {
      throw new NullPointerException("Null destination");
    }
    this.destination = destination;
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String destination() {
    return destination;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "CallMakeError{"
        + "callId=" + callId + ", "
        + "destination=" + destination + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallMakeError) {
      CallMakeError that = (CallMakeError) o;
      return (this.callId == that.callId())
           && (this.destination.equals(that.destination()))
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field, in declaration order, is folded in by multiplying by 1000003 and then XORing, so
    // the result depends on field order as well as on the values. Destination and error contribute
    // their own hashCode.
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    h ^= this.destination.hashCode();
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

}
