/*
 * Pairs an int call id with a non-null error code as an immutable value whose equality, hash and
 * text form cover both.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PTTOnError extends PTTOnError {

  private final int callId;
  private final ErrorCode error;

  /**
   * callId is stored before error is checked, but a null error throws from the constructor, so no
   * partly set instance is returned.
   */
  AutoValue_PTTOnError(
      int callId,
      ErrorCode error) {
    this.callId = callId;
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
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PTTOnError) {
      PTTOnError that = (PTTOnError) o;
      // Matches any PTTOnError with the same call id by == and an error code that is equal by
      // equals.
      return (this.callId == that.callId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= callId;
    h *= 1000003;
    h ^= error.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "PTTOnError{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

}
