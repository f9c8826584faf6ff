/*
 * Immutable AutoValue record of a SET_ENDPOINT_FILTER response: filter id, endpoint property list,
 * anchor position, endpoint count and error code.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.List;

@AutoValue
public abstract class SetEndpointFilterResponse {

  public abstract int filterId();

  public abstract List<EndpointPropInfo> endpointPropertyInfo();

  public abstract int anchorPosition();

  public abstract int endpointCount();

  public abstract ErrorCode error();

  /**
   * The arguments map one to one and in order onto the five accessors.
   * SetEndpointFilterResponseAdapter skips this method and calls the generated constructor
   * directly with the same order.
   */
  public static SetEndpointFilterResponse create(int filterId,
                                                 List<EndpointPropInfo> endpointPropInfo,
                                                 int anchorPosition, int endpointCount, ErrorCode errorCode) {
    return new AutoValue_SetEndpointFilterResponse(filterId, endpointPropInfo, anchorPosition, endpointCount, errorCode);
  }
}
