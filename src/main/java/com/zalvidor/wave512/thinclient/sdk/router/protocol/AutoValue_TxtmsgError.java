/*
 * Immutable error value carrying a short text length and a non-null error code. Equality, hashing
 * and the text form all use both fields.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_TxtmsgError extends TxtmsgError {

  /**
   * A signed short, so it cannot hold lengths above 32767. Negative values are sign-extended when
   * XORed into the hash.
   */
  private final short textLength;

  private final ErrorCode error;

  AutoValue_TxtmsgError(
      short textLength,
      ErrorCode error) {
    this.textLength = textLength;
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
    if (o instanceof TxtmsgError) {
      TxtmsgError that = (TxtmsgError) o;
      return (this.textLength == that.textLength())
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
    // For example, textLength 10 turns 1000003 into 1000009 before the next multiply.
    h ^= this.textLength;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

  @Override
  public short textLength() {
    return textLength;
  }

  @Override
  public String toString() {
    return "TxtmsgError{"
        + "textLength=" + textLength + ", "
        + "error=" + error
        + "}";
  }

}
