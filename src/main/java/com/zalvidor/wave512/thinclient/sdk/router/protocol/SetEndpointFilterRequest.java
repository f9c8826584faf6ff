/*
 * Immutable AutoValue value holding the eight fields of a SET_ENDPOINT_FILTER request, filled
 * through its nested Builder. SetEndpointFilterRequestAdapter builds it from a Message and writes
 * its accessors back out in a fixed sequence, so these accessors define what the payload contains
 * but not its wire order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.Map;

@AutoValue
public abstract class SetEndpointFilterRequest {

  public abstract int filterId();

  public abstract EndpointFilterType filterType();

  public abstract ChannelId channel();

  public abstract Map<String, String> endpointPropertyNamesAndValuesFilter();

  public abstract String endpointPropertyFilters();

  public abstract EndpointId endpointId();

  public abstract byte endpointChangeNotificationThreshold();

  public abstract AnchorInfo anchorInfo();

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder filterId(int filterId);

    public abstract Builder filterType(EndpointFilterType filterType);

    public abstract Builder channel(ChannelId channelId);

    public abstract Builder endpointPropertyNamesAndValuesFilter(Map<String, String> endpointPropertyNamesAndValuesFilter);

    public abstract Builder endpointPropertyFilters(String endpointPropertyFilters);

    public abstract Builder endpointId(EndpointId endpointId);

    public abstract Builder endpointChangeNotificationThreshold(byte endpointChangeNotificationThreshold);

    public abstract Builder anchorInfo(AnchorInfo anchorInfo);

    public abstract SetEndpointFilterRequest build();
  }

  /**
   * Returns a fresh generated builder. build() throws IllegalStateException if any of the eight
   * properties was never set, and because none is marked nullable, each reference property must be
   * given a non-null value.
   */
  public static SetEndpointFilterRequest.Builder builder() {
    return new AutoValue_SetEndpointFilterRequest.Builder();
  }
}
