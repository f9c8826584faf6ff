/*
 * Immutable endpoint record of ID, flags and name, made through a builder that has no defaults, so
 * build() throws IllegalStateException unless all three are set, and AutoValue rejects null for
 * each.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

/** Endpoint information. */
@AutoValue
public abstract class EndpointInfo {

  public static Builder builder() {
    return new AutoValue_EndpointInfo.Builder();
  }

  /** Endpoint ID. */
  public abstract EndpointId endpointId();

  /** Endpoint flags. */
  public abstract EndpointFlags endpointFlags();

  /** Endpoint name. */
  public abstract String endpointName();

  /** Endpoint info builder. */
  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder endpointId(EndpointId endpointId);

    public abstract Builder endpointFlags(EndpointFlags endpointFlags);

    public abstract Builder endpointName(String endpointName);

    public abstract EndpointInfo build();
  }
}
