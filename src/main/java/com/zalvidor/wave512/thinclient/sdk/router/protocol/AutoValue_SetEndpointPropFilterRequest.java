/*
 * Immutable pair of a property filter type and a filter string, both required non-null by the
 * constructor. Equality, hashing and the text form use both fields in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;

final class AutoValue_SetEndpointPropFilterRequest extends SetEndpointPropFilterRequest {

  private final EndpointPropFilterType filterType;

  private final String filterString;

  AutoValue_SetEndpointPropFilterRequest(
      EndpointPropFilterType filterType,
      String filterString) {
    // Checked before assignment, so a null throws NullPointerException naming the argument. Any
    // non-null string passes, including an empty one.
    if (filterType == null) {
      throw new NullPointerException("Null filterType");
    }
    this.filterType = filterType;
    if (filterString == null) {
      throw new NullPointerException("Null filterString");
    }
    this.filterString = filterString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointPropFilterRequest) {
      SetEndpointPropFilterRequest that = (SetEndpointPropFilterRequest) o;
      // This accepts any SetEndpointPropFilterRequest and compares through its accessors. The
      // string comparison is by content, so separate String instances with the same text match.
      return (this.filterType.equals(that.filterType()))
           && (this.filterString.equals(that.filterString()));
    }
    return false;
  }

  @Override
  public String filterString() {
    return filterString;
  }

  @Override
  public EndpointPropFilterType filterType() {
    return filterType;
  }

  @Override
  public int hashCode() {
    // String.hashCode depends only on content, so requests with the same type and text hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.filterType.hashCode();
    h *= 1000003;
    h ^= this.filterString.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SetEndpointPropFilterRequest{"
        + "filterType=" + filterType + ", "
        + "filterString=" + filterString
        + "}";
  }

}
