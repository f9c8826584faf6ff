/*
 * Immutable value pairing an int filter id with the error code reported for it. The error must be
 * non-null, and both fields feed equality, hashing and the text form.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetEndpointFilterError extends SetEndpointFilterError {

  private final int filterId;

  private final ErrorCode error;

  AutoValue_SetEndpointFilterError(
      int filterId,
      ErrorCode error) {
    this.filterId = filterId;
    // Rejecting null here lets equals, hashCode and toString use error without further checks.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointFilterError) {
      SetEndpointFilterError that = (SetEndpointFilterError) o;
      return (this.filterId == that.filterId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The int is XORed in directly. For example, filterId 5 turns 1000003 into 1000006.
    h ^= this.filterId;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SetEndpointFilterError{"
        + "filterId=" + filterId + ", "
        + "error=" + error
        + "}";
  }

}
