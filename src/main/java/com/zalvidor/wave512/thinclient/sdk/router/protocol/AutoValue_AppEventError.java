/*
 * Holds one non-null ErrorCode as an immutable value; equality and hash depend only on that code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_AppEventError extends AppEventError {

  private final ErrorCode errorCode;

  AutoValue_AppEventError(
      ErrorCode errorCode) {
    // Rejecting null here lets equals and hashCode call errorCode methods without a check.
    if (errorCode == null) {
      throw new NullPointerException("Null errorCode");
    }
    this.errorCode = errorCode;
  }

  @Override
  public ErrorCode errorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "AppEventError{"
        + "errorCode=" + errorCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppEventError) {
      AppEventError that = (AppEventError) o;
      return (this.errorCode.equals(that.errorCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is 1000003 xor the hash of errorCode.
    int h = 1;
    h *= 1000003;
    h ^= this.errorCode.hashCode();
    return h;
  }

}
