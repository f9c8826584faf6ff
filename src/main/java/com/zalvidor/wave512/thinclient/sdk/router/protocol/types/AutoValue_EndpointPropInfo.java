/*
 * Pairs required endpoint information with optional endpoint properties in one immutable value,
 * assembled by a Builder whose build insists only on the endpoint information. When properties is
 * absent, equals treats two null properties as matching, hashCode adds 0 for it, and toString
 * prints "properties=null".
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import javax.annotation.Nullable;

final class AutoValue_EndpointPropInfo extends EndpointPropInfo {
  private final EndpointInfo endpointInfo;
  /**
   * Null when the builder never received properties or received null.
   */
  @Nullable
  private final EndpointProperties properties;

  @Override
  public EndpointInfo endpointInfo() {
    return endpointInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointPropInfo) {
      EndpointPropInfo that = (EndpointPropInfo) o;
      return (this.endpointInfo.equals(that.endpointInfo()))
           && (this.properties == null ? that.properties() == null : this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.endpointInfo.hashCode();
    h *= 1000003;
    // When properties is null the final step XORs in 0, so the result is (1000003 ^ endpointInfo
    // hash) * 1000003.
    h ^= (properties == null) ? 0 : this.properties.hashCode();
    return h;
  }

  @Override
  @Nullable
  public EndpointProperties properties() {
    return properties;
  }

  @Override
  public String toString() {
    return "EndpointPropInfo{"
         + "endpointInfo=" + endpointInfo + ", "
         + "properties=" + properties
        + "}";
  }

  private AutoValue_EndpointPropInfo(
      EndpointInfo endpointInfo,
      @Nullable EndpointProperties properties) {
    this.endpointInfo = endpointInfo;
    this.properties = properties;
  }

  static final class Builder extends EndpointPropInfo.Builder {
    private EndpointInfo endpointInfo;
    @Nullable
    private EndpointProperties properties;
    Builder() {
    }
    /**
     * Only endpointInfo is checked; an unset properties value passes through as null.
     */
    @Override
    public EndpointPropInfo build() {
      String missing = "";
      if (this.endpointInfo == null) {
        missing += " endpointInfo";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EndpointPropInfo(
          this.endpointInfo,
          this.properties);
    }
    @Override
    public EndpointPropInfo.Builder endpointInfo(EndpointInfo endpointInfo) {
      if (endpointInfo == null) {
        throw new NullPointerException("Null endpointInfo");
      }
      this.endpointInfo = endpointInfo;
      return this;
    }
    /**
     * Accepts null, which also clears a value set earlier.
     */
    @Override
    public EndpointPropInfo.Builder properties(@Nullable EndpointProperties properties) {
      this.properties = properties;
      return this;
    }
  }

}
