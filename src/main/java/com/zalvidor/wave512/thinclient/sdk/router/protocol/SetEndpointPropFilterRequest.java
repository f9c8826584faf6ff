/*
 * AutoValue value for a SET_ENDPOINT_PROP_FILTER request: an EndpointPropFilterType and a filter
 * string, with no builder or factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;

@AutoValue
public abstract class SetEndpointPropFilterRequest {

  public abstract EndpointPropFilterType filterType();
  public abstract String filterString();
}
