/*
 * Immutable lookup query holding a channel, include and exclude flag sets, a byte page size, a
 * short page number and a name prefix. It has no factory method.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;

@AutoValue
public abstract class EndpointLookupRequest {

  public abstract ChannelId channel();
  public abstract EndpointFlags includeFlags();
  public abstract EndpointFlags excludeFlags();
  public abstract byte pageSize();
  public abstract short pageNumber();
  public abstract String nameBeginsWith();

}
