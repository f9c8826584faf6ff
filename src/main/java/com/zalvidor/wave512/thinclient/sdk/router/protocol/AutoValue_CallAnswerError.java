/*
 * Immutable value holding a call id and a required error code, with value-based equality and
 * hashing. The constructor rejects a null error, so equals and hashCode can call methods on it
 * without checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_CallAnswerError extends CallAnswerError {

  private final int callId;
  private final ErrorCode error;

  AutoValue_CallAnswerError(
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
  public ErrorCode error() {
    return error;
  }

  @Override
  public String toString() {
    return "CallAnswerError{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallAnswerError) {
      CallAnswerError that = (CallAnswerError) o;
      return (this.callId == that.callId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts at 1, and each field multiplies it by 1000003 and then XORs the field in.
    // For callId 5 the first step gives 1000003 ^ 5 = 1000006, before the error's hash is folded
    // in.
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

}
