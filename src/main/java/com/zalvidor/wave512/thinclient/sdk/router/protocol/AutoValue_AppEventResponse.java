/*
 * Holds one non-null reference id as an immutable value; equality and hash follow that string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_AppEventResponse extends AppEventResponse {

  private final String refId;

  AutoValue_AppEventResponse(
      String refId) {
    if (refId == null) {
      throw new NullPointerException("Null refId");
    }
    this.refId = refId;
  }

  @Override
  public String refId() {
    return refId;
  }

  @Override
  public String toString() {
    return "AppEventResponse{"
        + "refId=" + refId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppEventResponse) {
      AppEventResponse that = (AppEventResponse) o;
      return (this.refId.equals(that.refId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For refId "a" (hash 97), the result is 1000003 ^ 97 = 999970.
    int h = 1;
    h *= 1000003;
    h ^= this.refId.hashCode();
    return h;
  }

}
