/*
 * Immutable value of a call id and an error code, created only through the nested Builder because
 * the constructor is private and checks nothing itself. Callers set both properties on the Builder
 * and then call build, which refuses to produce an instance while either is unset. The error
 * setter also rejects null at once.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

final class AutoValue_CallHangupUnsolicited extends CallHangupUnsolicited {

  private final int callId;
  private final ErrorCode error;

  private AutoValue_CallHangupUnsolicited(
      int callId,
      ErrorCode error) {
    this.callId = callId;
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
    return "CallHangupUnsolicited{"
        + "callId=" + callId + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallHangupUnsolicited) {
      CallHangupUnsolicited that = (CallHangupUnsolicited) o;
      // Compares through the parent type's accessors, so any CallHangupUnsolicited with the same
      // id and an equal error matches.
      return (this.callId == that.callId())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

  static final class Builder extends CallHangupUnsolicited.Builder {
    /**
     * Boxed so that an unset id (null) can be told apart from a real id of 0.
     */
    private Integer callId;
    private ErrorCode error;
    Builder() {
    }
    @Override
    public CallHangupUnsolicited.Builder error(ErrorCode error) {
      if (error == null) {
        throw new NullPointerException("Null error");
      }
      this.error = error;
      return this;
    }
    @Override
    public CallHangupUnsolicited.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallHangupUnsolicited build() {
      // Collects the name of each unset property, each with a leading space. If neither was set,
      // the message ends in " callId error".
      String missing = "";
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.error == null) {
        missing += " error";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CallHangupUnsolicited(
          this.callId,
          this.error);
    }
  }

}
