/*
 * Immutable value of a call id, a call state and an endpoint info object, created only through the
 * nested Builder since the constructor is private and performs no checks. The Builder rejects null
 * for the two reference properties as they are set. build refuses to construct until all three
 * have been set, and names the unset ones in its exception. equals and hashCode rely on those
 * checks to call methods on both references without guards.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

final class AutoValue_CallProgressUnsolicited extends CallProgressUnsolicited {

  private final int callId;
  private final CallState callState;
  private final EndpointPropInfo endpointInfoAndProperties;

  private AutoValue_CallProgressUnsolicited(
      int callId,
      CallState callState,
      EndpointPropInfo endpointInfoAndProperties) {
    this.callId = callId;
    this.callState = callState;
    this.endpointInfoAndProperties = endpointInfoAndProperties;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public CallState callState() {
    return callState;
  }

  @Override
  public EndpointPropInfo endpointInfoAndProperties() {
    return endpointInfoAndProperties;
  }

  @Override
  public String toString() {
    return "CallProgressUnsolicited{"
        + "callId=" + callId + ", "
        + "callState=" + callState + ", "
        + "endpointInfoAndProperties=" + endpointInfoAndProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallProgressUnsolicited) {
      CallProgressUnsolicited that = (CallProgressUnsolicited) o;
      // The int id is compared first with ==, so differing ids skip the reference comparisons.
      return (this.callId == that.callId())
           && (this.callState.equals(that.callState()))
           && (this.endpointInfoAndProperties.equals(that.endpointInfoAndProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, with callId 2 the hash is 1000003 ^ 2 = 1000001. That value is then multiplied
    // by 1000003 before callState's hash is XORed in.
    int h = 1;
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    h ^= this.callState.hashCode();
    h *= 1000003;
    h ^= this.endpointInfoAndProperties.hashCode();
    return h;
  }

  static final class Builder extends CallProgressUnsolicited.Builder {
    /**
     * Boxed Integer in which null means "not set yet", so an id of 0 still counts as set.
     */
    private Integer callId;
    private CallState callState;
    private EndpointPropInfo endpointInfoAndProperties;
    Builder() {
    }
    @Override
    public CallProgressUnsolicited.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallProgressUnsolicited.Builder callState(CallState callState) {
      if (callState == null) {
        throw new NullPointerException("Null callState");
      }
      this.callState = callState;
      return this;
    }
    @Override
    public CallProgressUnsolicited.Builder endpointInfoAndProperties(EndpointPropInfo endpointInfoAndProperties) {
      if (endpointInfoAndProperties == null) {
        throw new NullPointerException("Null endpointInfoAndProperties");
      }
      this.endpointInfoAndProperties = endpointInfoAndProperties;
      return this;
    }
    @Override
    public CallProgressUnsolicited build() {
      // For a builder given only callState, missing becomes " callId endpointInfoAndProperties",
      // and build throws before any instance exists.
      String missing = "";
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.callState == null) {
        missing += " callState";
      }
      if (this.endpointInfoAndProperties == null) {
        missing += " endpointInfoAndProperties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CallProgressUnsolicited(
          this.callId,
          this.callState,
          this.endpointInfoAndProperties);
    }
  }

}
