/*
 * Immutable value holding an endpoint ID, a list of integer filter IDs and the endpoint's
 * properties, built only through the nested Builder because the constructor is private. Each
 * Builder setter rejects null, and build() refuses to create an instance until all three fields
 * are set. So the accessors, equals and hashCode can dereference every field without null checks.
 * equals and hashCode visit the fields in the same order, which keeps them consistent for
 * hash-based collections.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

final class AutoValue_GetEndpointPropertiesResponse extends GetEndpointPropertiesResponse {

  private final EndpointId endpointId;
  private final List<Integer> filterIds;
  private final EndpointProperties properties;

  /**
   * Private, so Builder.build() is the only way to create an instance; it does no null checks of
   * its own and relies on build() having verified every field.
   */
  private AutoValue_GetEndpointPropertiesResponse(
      EndpointId endpointId,
      List<Integer> filterIds,
      EndpointProperties properties) {
    this.endpointId = endpointId;
    // Stores the list reference as given, so later changes made through the caller's list show up
    // in filterIds(), equals and hashCode.
    this.filterIds = filterIds;
    this.properties = properties;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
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
    return "GetEndpointPropertiesResponse{"
        + "endpointId=" + endpointId + ", "
        + "filterIds=" + filterIds + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any GetEndpointPropertiesResponse, not just this class, and reads the other object's
    // fields through its accessors.
    if (o instanceof GetEndpointPropertiesResponse) {
      GetEndpointPropertiesResponse that = (GetEndpointPropertiesResponse) o;
      return (this.endpointId.equals(that.endpointId()))
           && (this.filterIds.equals(that.filterIds()))
           && (this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies the running value by 1000003 (wrapping on int overflow) and then XORs in each
    // field's hash in declaration order, so swapping two fields' values generally changes the
    // result.
    int h = 1;
    h *= 1000003;
    h ^= this.endpointId.hashCode();
    h *= 1000003;
    h ^= this.filterIds.hashCode();
    h *= 1000003;
    h ^= this.properties.hashCode();
    return h;
  }

  static final class Builder extends GetEndpointPropertiesResponse.Builder {
    private EndpointId endpointId;
    private List<Integer> filterIds;
    private EndpointProperties properties;
    Builder() {
    }
    @Override
    public GetEndpointPropertiesResponse.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public GetEndpointPropertiesResponse.Builder filterIds(List<Integer> filterIds) {
      if (filterIds == null) {
        throw new NullPointerException("Null filterIds");
      }
      this.filterIds = filterIds;
      return this;
    }
    @Override
    public GetEndpointPropertiesResponse.Builder properties(EndpointProperties properties) {
      if (properties == null) {
        throw new NullPointerException("Null properties");
      }
      this.properties = properties;
      return this;
    }
    @Override
    public GetEndpointPropertiesResponse build() {
      // Collects the name of every unset field, each with a leading space, so one exception lists
      // them all; with only endpointId set the message reads "Missing required properties:
      // filterIds properties".
      String missing = "";
      if (this.endpointId == null) {
        missing += " endpointId";
      }
      if (this.filterIds == null) {
        missing += " filterIds";
      }
      if (this.properties == null) {
        missing += " properties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GetEndpointPropertiesResponse(
          this.endpointId,
          this.filterIds,
          this.properties);
    }
  }

}
