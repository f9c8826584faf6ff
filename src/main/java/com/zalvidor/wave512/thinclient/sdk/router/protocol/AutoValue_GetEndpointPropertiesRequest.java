/*
 * Immutable request value of an endpoint id and a list of property names, both required to be
 * non-null. Equality and hashing are built from those two components in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.List;

final class AutoValue_GetEndpointPropertiesRequest extends GetEndpointPropertiesRequest {

  private final EndpointId endpointId;
  private final List<String> propertyNames;

  AutoValue_GetEndpointPropertiesRequest(
      EndpointId endpointId,
      List<String> propertyNames) {
    if (endpointId == null) {
      throw new NullPointerException("Null endpointId");
    }
    this.endpointId = endpointId;
    if (propertyNames == null) {
      throw new NullPointerException("Null propertyNames");
    }
    // Keeps the caller's list reference. An empty list passes the check and is accepted as a valid
    // value.
    this.propertyNames = propertyNames;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public List<String> propertyNames() {
    return propertyNames;
  }

  @Override
  public String toString() {
    return "GetEndpointPropertiesRequest{"
        + "endpointId=" + endpointId + ", "
        + "propertyNames=" + propertyNames
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetEndpointPropertiesRequest) {
      GetEndpointPropertiesRequest that = (GetEndpointPropertiesRequest) o;
      // Compares the endpoint ids with EndpointId.equals and the name lists with List.equals,
      // which requires the same elements in the same order.
      return (this.endpointId.equals(that.endpointId()))
           && (this.propertyNames.equals(that.propertyNames()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR scheme as GetChannelPropertiesRequest, but starts
    // from the endpoint id's hash.
    int h = 1;
    h *= 1000003;
    h ^= this.endpointId.hashCode();
    h *= 1000003;
    h ^= this.propertyNames.hashCode();
    return h;
  }

}
