/*
 * Immutable value holding only an int call id. Equality, hashing and the text form all depend on
 * that id alone, and any CallAnswerRequest with the same id counts as equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_CallAnswerRequest extends CallAnswerRequest {

  private final int callId;

  AutoValue_CallAnswerRequest(
      int callId) {
    this.callId = callId;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String toString() {
    return "CallAnswerRequest{"
        + "callId=" + callId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallAnswerRequest) {
      CallAnswerRequest that = (CallAnswerRequest) o;
      return (this.callId == that.callId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, callId 5 hashes to (1 * 1000003) ^ 5 = 1000006.
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    return h;
  }

}
