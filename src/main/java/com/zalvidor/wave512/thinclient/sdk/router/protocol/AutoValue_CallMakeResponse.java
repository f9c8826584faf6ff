/*
 * Immutable value of a destination, a call id and an error code, built only through the nested
 * Builder because the constructor is private and does no checks. The setters reject null
 * references immediately. build then checks that every property was set at least once and lists
 * the unset ones in a single IllegalStateException. This lets equals and hashCode call methods on
 * destination and error without null checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_CallMakeResponse extends CallMakeResponse {

  private final String destination;
  private final int callId;
  private final ErrorCode error;

  private AutoValue_CallMakeResponse(
      String destination,
      int callId,
      ErrorCode error) {
    this.destination = destination;
    this.callId = callId;
    this.error = error;
  }

  @Override
  public String destination() {
    return destination;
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
    return "CallMakeResponse{"
        + "destination=" + destination + ", "
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallMakeResponse) {
      CallMakeResponse that = (CallMakeResponse) o;
      return (this.destination.equals(that.destination()))
           && (this.callId == that.callId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Destination is hashed first here, unlike CallMakeError, because it is the first declared
    // field. Each step multiplies by 1000003 and then XORs.
    int h = 1;
    h *= 1000003;
    h ^= this.destination.hashCode();
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

  static final class Builder extends CallMakeResponse.Builder {
    private String destination;
    /**
     * Boxed so that "never set" is null and can be told apart from an id of 0. It is unboxed when
     * passed to the constructor.
     */
    private Integer callId;
    private ErrorCode error;
    Builder() {
    }
    @Override
    public CallMakeResponse.Builder destination(String destination) {
      if (destination == null) {
        throw new NullPointerException("Null destination");
      }
      this.destination = destination;
      return this;
    }
    @Override
    public CallMakeResponse.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallMakeResponse.Builder error(ErrorCode error) {
      if (error == null) {
        throw new NullPointerException("Null error");
      }
      this.error = error;
      return this;
    }
    @Override
    public CallMakeResponse build() {
      // For example, a builder given only callId ends with missing = " destination error", which
      // produces "Missing required properties: destination error".
      String missing = "";
      if (this.destination == null) {
        missing += " destination";
      }
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.error == null) {
        missing += " error";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CallMakeResponse(
          this.destination,
          this.callId,
          this.error);
    }
  }

}
