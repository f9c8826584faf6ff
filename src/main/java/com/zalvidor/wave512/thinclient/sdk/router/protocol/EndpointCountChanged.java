/*
 * Value with a filter id, endpoint count and anchor position, each an int; it has no factory
 * method.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EndpointCountChanged {
  public abstract int filterId();
  public abstract int endpointCount();
  public abstract int anchorPosition();
}
