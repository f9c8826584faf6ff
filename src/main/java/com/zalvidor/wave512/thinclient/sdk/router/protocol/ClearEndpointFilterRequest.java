/*
 * Immutable value holding one filter id; AutoValue generates the concrete class with value-based
 * equals and hashCode.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ClearEndpointFilterRequest {
  public abstract int filterId();

  public static ClearEndpointFilterRequest create(int filterId) {
    return new AutoValue_ClearEndpointFilterRequest(filterId);
  }
}
