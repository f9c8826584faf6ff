/*
 * Immutable value pairing a phone line name with an error code that gives the line's state.
 * Neither field may be null, so equality, hashing and the string form can use both fields
 * directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_PhoneLineStatusUnsolicited extends PhoneLineStatusUnsolicited {

  private final String phoneLine;
  private final ErrorCode lineState;

  AutoValue_PhoneLineStatusUnsolicited(
      String phoneLine,
      ErrorCode lineState) {
    // Fields are checked in declaration order, so when both are null the exception names
    // phoneLine.
    if (phoneLine == null) {
      throw new NullPointerException("Null phoneLine");
    }
    this.phoneLine = phoneLine;
    if (lineState == null) {
      throw new NullPointerException("Null lineState");
    }
    this.lineState = lineState;
  }

  @Override
  public String phoneLine() {
    return phoneLine;
  }

  @Override
  public ErrorCode lineState() {
    return lineState;
  }

  @Override
  public String toString() {
    return "PhoneLineStatusUnsolicited{"
        + "phoneLine=" + phoneLine + ", "
        + "lineState=" + lineState
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PhoneLineStatusUnsolicited) {
      PhoneLineStatusUnsolicited that = (PhoneLineStatusUnsolicited) o;
      // Accepts any PhoneLineStatusUnsolicited and reads the other side through its accessors, so
      // an instance of a different subclass with equal values also counts as equal.
      return (this.phoneLine.equals(that.phoneLine()))
           && (this.lineState.equals(that.lineState()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.phoneLine.hashCode();
    h *= 1000003;
    h ^= this.lineState.hashCode();
    return h;
  }

}
