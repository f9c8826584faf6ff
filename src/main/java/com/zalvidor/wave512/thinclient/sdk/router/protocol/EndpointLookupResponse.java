/*
 * Immutable page of lookup results: a channel, the page number and page count as shorts, and the
 * EndpointInfo entries.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;

import java.util.List;

@AutoValue
public abstract class EndpointLookupResponse{

  public abstract ChannelId channel();
  public abstract short pageNumber();
  public abstract short nrOfPages();
  public abstract List<EndpointInfo> endpoints();
}
