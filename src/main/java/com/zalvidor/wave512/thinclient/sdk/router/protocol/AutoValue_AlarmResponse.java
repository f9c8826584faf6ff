/*
 * AutoValue implementation of AlarmResponse. It holds one non-null reference id, and equality and
 * hashing depend on it alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_AlarmResponse extends AlarmResponse {

  private final String refId;

  AutoValue_AlarmResponse(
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
    return "AlarmResponse{"
         + "refId=" + refId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlarmResponse) {
      AlarmResponse that = (AlarmResponse) o;
      return (this.refId.equals(that.refId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With a single field the result is 1000003 XOR refId.hashCode(). For refId "a", whose hash is
    // 97, that gives 999970.
    int h = 1;
    h *= 1000003;
    h ^= refId.hashCode();
    return h;
  }

}
