/*
 * Immutable value wrapping a single ErrorCode, with equality and hashing by that code alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetActivePhoneLinesError extends SetActivePhoneLinesError {

  private final ErrorCode error;

  AutoValue_SetActivePhoneLinesError(
      ErrorCode error) {
    // Null is refused at construction, so error() never returns null and equals and hashCode can
    // use the field directly.
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "SetActivePhoneLinesError{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetActivePhoneLinesError) {
      SetActivePhoneLinesError that = (SetActivePhoneLinesError) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For a code whose hashCode is h0 the result is 1000003 ^ h0, since the single field is mixed
    // in once.
    int h = 1;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

}
