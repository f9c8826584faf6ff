/*
 * Immutable value of six call-offer properties: a call type, three strings, an int call id and an
 * endpoint info object. Instances come only from the nested Builder, because the constructor is
 * private and checks nothing. Each reference setter throws NullPointerException on null, and
 * callId takes a primitive. build gathers every property that was never set into one
 * IllegalStateException before it calls the constructor. Equality and hashing then cover all six
 * properties, so two offers that differ only in callerInfo are unequal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

final class AutoValue_CallOfferUnsolicited extends CallOfferUnsolicited {

  private final CallType callType;
  private final String callerId;
  private final String callerInfo;
  private final String callee;
  private final int callId;
  private final EndpointPropInfo endpointInfoAndProperties;

  /**
   * Takes values already validated by Builder.build, which is its only caller. The non-null
   * guarantee for the references therefore rests entirely on the Builder checks.
   */
  private AutoValue_CallOfferUnsolicited(
      CallType callType,
      String callerId,
      String callerInfo,
      String callee,
      int callId,
      EndpointPropInfo endpointInfoAndProperties) {
    this.callType = callType;
    this.callerId = callerId;
    this.callerInfo = callerInfo;
    this.callee = callee;
    this.callId = callId;
    this.endpointInfoAndProperties = endpointInfoAndProperties;
  }

  @Override
  public CallType callType() {
    return callType;
  }

  @Override
  public String callerId() {
    return callerId;
  }

  @Override
  public String callerInfo() {
    return callerInfo;
  }

  @Override
  public String callee() {
    return callee;
  }

  @Override
  public int callId() {
    return callId;
  }

  @Override
  public EndpointPropInfo endpointInfoAndProperties() {
    return endpointInfoAndProperties;
  }

  @Override
  public String toString() {
    return "CallOfferUnsolicited{"
        + "callType=" + callType + ", "
        + "callerId=" + callerId + ", "
        + "callerInfo=" + callerInfo + ", "
        + "callee=" + callee + ", "
        + "callId=" + callId + ", "
        + "endpointInfoAndProperties=" + endpointInfoAndProperties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CallOfferUnsolicited) {
      CallOfferUnsolicited that = (CallOfferUnsolicited) o;
      // Compares the primitive with == and the references with equals, through the parent type's
      // accessors, and stops at the first difference. Because the fields are non-null, equals can
      // be called on them without guards.
      return (this.callType.equals(that.callType()))
           && (this.callerId.equals(that.callerId()))
           && (this.callerInfo.equals(that.callerInfo()))
           && (this.callee.equals(that.callee()))
           && (this.callId == that.callId())
           && (this.endpointInfoAndProperties.equals(that.endpointInfoAndProperties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Six rounds of multiply-by-1000003-then-XOR in declaration order. Int overflow wraps around
    // in two's complement, as Java defines.
    int h = 1;
    h *= 1000003;
    h ^= this.callType.hashCode();
    h *= 1000003;
    h ^= this.callerId.hashCode();
    h *= 1000003;
    h ^= this.callerInfo.hashCode();
    h *= 1000003;
    h ^= this.callee.hashCode();
    h *= 1000003;
    h ^= this.callId;
    h *= 1000003;
    h ^= this.endpointInfoAndProperties.hashCode();
    return h;
  }

  static final class Builder extends CallOfferUnsolicited.Builder {
    private CallType callType;
    private String callerId;
    private String callerInfo;
    private String callee;
    /**
     * Boxed so that an unset call id is null rather than 0, which lets build report it as missing.
     */
    private Integer callId;
    private EndpointPropInfo endpointInfoAndProperties;
    /**
     * Starts with every property unset.
     */
    Builder() {
    }
    @Override
    public CallOfferUnsolicited.Builder callType(CallType callType) {
      if (callType == null) {
        throw new NullPointerException("Null callType");
      }
      this.callType = callType;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callerId(String callerId) {
      if (callerId == null) {
        throw new NullPointerException("Null callerId");
      }
      this.callerId = callerId;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callerInfo(String callerInfo) {
      if (callerInfo == null) {
        throw new NullPointerException("Null callerInfo");
      }
      this.callerInfo = callerInfo;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder callee(String callee) {
      if (callee == null) {
        throw new NullPointerException("Null callee");
      }
      this.callee = callee;
      return this;
    }
    /**
     * The primitive parameter needs no null check. Calling this again overwrites the earlier id,
     * as repeated calls do for every setter.
     */
    @Override
    public CallOfferUnsolicited.Builder callId(int callId) {
      this.callId = callId;
      return this;
    }
    @Override
    public CallOfferUnsolicited.Builder endpointInfoAndProperties(EndpointPropInfo endpointInfoAndProperties) {
      if (endpointInfoAndProperties == null) {
        throw new NullPointerException("Null endpointInfoAndProperties");
      }
      this.endpointInfoAndProperties = endpointInfoAndProperties;
      return this;
    }
    @Override
    public CallOfferUnsolicited build() {
      // The checks run in declaration order and append " name" for each unset property. For
      // example, setting only callType and callId yields "Missing required properties: callerId
      // callerInfo callee endpointInfoAndProperties".
      String missing = "";
      if (this.callType == null) {
        missing += " callType";
      }
      if (this.callerId == null) {
        missing += " callerId";
      }
      if (this.callerInfo == null) {
        missing += " callerInfo";
      }
      if (this.callee == null) {
        missing += " callee";
      }
      if (this.callId == null) {
        missing += " callId";
      }
      if (this.endpointInfoAndProperties == null) {
        missing += " endpointInfoAndProperties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CallOfferUnsolicited(
          this.callType,
          this.callerId,
          this.callerInfo,
          this.callee,
          this.callId,
          this.endpointInfoAndProperties);
    }
  }

}
