/*
 * Wraps a single int call id as an immutable value compared by that id.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_PTTOffRequest extends PTTOffRequest {

  private final int callId;

  AutoValue_PTTOffRequest(
      int callId) {
    this.callId = callId;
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
    if (o instanceof PTTOffRequest) {
      PTTOffRequest that = (PTTOffRequest) o;
      return (this.callId == that.callId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For callId 5, h becomes 1 * 1000003 = 1000003, then 1000003 XOR 5 = 1000006, since the low
    // three bits 011 XOR 101 give 110.
    int h = 1;
    h *= 1000003;
    h ^= callId;
    return h;
  }

  @Override
  public String toString() {
    return "PTTOffRequest{"
        + "callId=" + callId
        + "}";
  }

}
