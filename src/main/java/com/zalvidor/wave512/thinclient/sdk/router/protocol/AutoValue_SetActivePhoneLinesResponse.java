/*
 * Immutable value for the set-active-phone-lines response, holding only an ErrorCode, which the
 * constructor requires to be non-null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_SetActivePhoneLinesResponse extends SetActivePhoneLinesResponse {

  private final ErrorCode error;

  AutoValue_SetActivePhoneLinesResponse(
      ErrorCode error) {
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
    return "SetActivePhoneLinesResponse{"
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SetActivePhoneLinesResponse with an equal error counts as equal, whatever its concrete
    // class.
    if (o instanceof SetActivePhoneLinesResponse) {
      SetActivePhoneLinesResponse that = (SetActivePhoneLinesResponse) o;
      return (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Does one multiply by 1000003 and then an XOR with the error's hash, so two responses with
    // equal errors hash the same, as equals requires.
    int h = 1;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

}
