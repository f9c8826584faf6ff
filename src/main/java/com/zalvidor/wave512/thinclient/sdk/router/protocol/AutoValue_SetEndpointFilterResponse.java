/*
 * Immutable reply to an endpoint filter request, carrying the filter id, a list of endpoint
 * property info, an anchor position, an endpoint count and an error code. The constructor rejects
 * null for the list and the error; the three int fields need no check. equals compares through the
 * accessors of any SetEndpointFilterResponse, and hashCode mixes the five fields in the same
 * order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.List;

final class AutoValue_SetEndpointFilterResponse extends SetEndpointFilterResponse {

  private final int filterId;

  private final List<EndpointPropInfo> endpointPropertyInfo;

  private final int anchorPosition;

  private final int endpointCount;

  private final ErrorCode error;

  /**
   * The list reference is stored as given. Later edits to the caller's list change this object's
   * equality and hash code.
   */
  AutoValue_SetEndpointFilterResponse(
      int filterId,
      List<EndpointPropInfo> endpointPropertyInfo,
      int anchorPosition,
      int endpointCount,
      ErrorCode error) {
    this.filterId = filterId;
    if (endpointPropertyInfo == null) {
      throw new NullPointerException("Null endpointPropertyInfo");
    }
    this.endpointPropertyInfo = endpointPropertyInfo;
    this.anchorPosition = anchorPosition;
    this.endpointCount = endpointCount;
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
  }

  @Override
  public int anchorPosition() {
    return anchorPosition;
  }

  @Override
  public int endpointCount() {
    return endpointCount;
  }

  @Override
  public List<EndpointPropInfo> endpointPropertyInfo() {
    return endpointPropertyInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetEndpointFilterResponse) {
      SetEndpointFilterResponse that = (SetEndpointFilterResponse) o;
      // The ints compare with ==. The list compares element by element in order, and the error
      // uses its own equals.
      return (this.filterId == that.filterId())
           && (this.endpointPropertyInfo.equals(that.endpointPropertyInfo()))
           && (this.anchorPosition == that.anchorPosition())
           && (this.endpointCount == that.endpointCount())
           && (this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  public int filterId() {
    return filterId;
  }

  @Override
  public int hashCode() {
    // Each step computes h = (h * 1000003) ^ field, with int wraparound. For example, filterId 0
    // leaves h at 1000003 after the first step.
    int h = 1;
    h *= 1000003;
    h ^= this.filterId;
    h *= 1000003;
    h ^= this.endpointPropertyInfo.hashCode();
    h *= 1000003;
    h ^= this.anchorPosition;
    h *= 1000003;
    h ^= this.endpointCount;
    h *= 1000003;
    h ^= this.error.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SetEndpointFilterResponse{"
        + "filterId=" + filterId + ", "
        + "endpointPropertyInfo=" + endpointPropertyInfo + ", "
        + "anchorPosition=" + anchorPosition + ", "
        + "endpointCount=" + endpointCount + ", "
        + "error=" + error
        + "}";
  }

}
