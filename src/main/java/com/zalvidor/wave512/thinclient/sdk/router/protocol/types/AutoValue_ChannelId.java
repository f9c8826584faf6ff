/*
 * Immutable channel identifier wrapping one int, equal to any ChannelId with the same value.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_ChannelId extends ChannelId {

  private final int value;

  AutoValue_ChannelId(
      int value) {
    this.value = value;
  }

  @Override
  public int value() {
    return value;
  }

  @Override
  public String toString() {
    return "ChannelId{"
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelId) {
      ChannelId that = (ChannelId) o;
      return (this.value == that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For value 5 this gives 1000003 ^ 5 = 1000006; the int is XORed in directly.
    int h = 1;
    h *= 1000003;
    h ^= this.value;
    return h;
  }

}
