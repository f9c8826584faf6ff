/*
 * Immutable value holding only an int call id. Its equals matches any CallHangupRequest whose
 * callId() returns the same number, and its hash and text form use that id alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_CallHangupRequest extends CallHangupRequest {

  private final int callId;

  AutoValue_CallHangupRequest(
      int callId) {
    this.callId = callId;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public String toString() {
    return "CallHangupRequest{"
        + "callId=" + callId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallHangupRequest) {
      CallHangupRequest that = (CallHangupRequest) o;
      return (this.callId == that.callId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, callId 0 hashes to 1000003, because XOR with 0 leaves the product unchanged.
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    return h;
  }

}
