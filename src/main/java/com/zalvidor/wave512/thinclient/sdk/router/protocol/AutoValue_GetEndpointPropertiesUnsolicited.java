/*
 * Immutable value for an unsolicited endpoint-properties message, holding an endpoint ID, integer
 * filter IDs and properties. The package-private constructor itself rejects null for each
 * argument. Every instance therefore has all three fields set, and equals and hashCode dereference
 * them without checks.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

final class AutoValue_GetEndpointPropertiesUnsolicited extends GetEndpointPropertiesUnsolicited {

  private final EndpointId endpoint;
  private final List<Integer> filterIds;
  private final EndpointProperties properties;

  AutoValue_GetEndpointPropertiesUnsolicited(
      EndpointId endpoint,
      List<Integer> filterIds,
      EndpointProperties properties) {
    // The checks run field by field, so a null endpoint throws before filterIds or properties are
    // examined, and only the first null is reported.
    if (endpoint == null) {
      throw new NullPointerException("Null endpoint");
    }
    this.endpoint = endpoint;
    if (filterIds == null) {
      throw new NullPointerException("Null filterIds");
    }
    this.filterIds = filterIds;
    if (properties == null) {
      throw new NullPointerException("Null properties");
    }
    this.properties = properties;
  }

  @Override
  public EndpointId endpoint() {
    return endpoint;
  }

  @Override
  public List<Integer> filterIds() {
    return filterIds;
  }

  @Override
  public EndpointProperties properties() {
    return properties;
  }

  @Override
  public String toString() {
    return "GetEndpointPropertiesUnsolicited{"
        + "endpoint=" + endpoint + ", "
        + "filterIds=" + filterIds + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality is by value against any GetEndpointPropertiesUnsolicited; it compares endpoint,
    // filterIds and properties in turn and stops at the first mismatch.
    if (o instanceof GetEndpointPropertiesUnsolicited) {
      GetEndpointPropertiesUnsolicited that = (GetEndpointPropertiesUnsolicited) o;
      return (this.endpoint.equals(that.endpoint()))
           && (this.filterIds.equals(that.filterIds()))
           && (this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.endpoint.hashCode();
    h *= 1000003;
    h ^= this.filterIds.hashCode();
    h *= 1000003;
    h ^= this.properties.hashCode();
    return h;
  }

}
