/*
 * Immutable wrapper for a non-null endpoint string, subclassing EndpointId. The constructor throws
 * NullPointerException on null, which lets equals and hashCode call methods on the value
 * unchecked. Equality and hashing depend only on that string, so two instances with the same value
 * are interchangeable as map keys.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointId extends EndpointId {

  private final String value;

  AutoValue_EndpointId(
      String value) {
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "EndpointId{"
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointId) {
      EndpointId that = (EndpointId) o;
      return (this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.value.hashCode();
    return h;
  }

}
