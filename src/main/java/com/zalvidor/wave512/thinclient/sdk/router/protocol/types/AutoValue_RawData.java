/*
 * Holder of a non-null byte array, subclassing RawData. The array is stored and returned without
 * copying, so the caller and every reader share the same bytes. toString, equals and hashCode use
 * the Arrays helpers, so they work on the array contents rather than on array identity.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import java.util.Arrays;

final class AutoValue_RawData extends RawData {

  private final byte[] data;

  AutoValue_RawData(
      byte[] data) {
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
  }

  @Override
  public byte[] data() {
    return data;
  }

  @Override
  public String toString() {
    return "RawData{"
        + "data=" + Arrays.toString(data)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RawData) {
      RawData that = (RawData) o;
      // When the other object is this same class, its field is read directly; any other RawData is
      // compared through data().
      return Arrays.equals(this.data, (that instanceof AutoValue_RawData) ? ((AutoValue_RawData) that).data : that.data());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= Arrays.hashCode(this.data);
    return h;
  }

}
