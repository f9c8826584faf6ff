/*
 * Wraps a single int of endpoint flag bits as an immutable value. Its Builder is either empty or
 * seeded from an existing instance through toBuilder. The accessor and the builder setter are
 * package-private, so only code in this package reads or sets the raw int.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointFlags extends EndpointFlags {
  private final int endpointFlags;

  @Override
  int endpointFlags() {
    return endpointFlags;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointFlags) {
      EndpointFlags that = (EndpointFlags) o;
      return (this.endpointFlags == that.endpointFlags());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // For example, endpointFlags 5 gives 1 * 1000003 = 1000003, then 1000003 ^ 5 = 1000006, since
    // only the low three bits change.
    h ^= this.endpointFlags;
    return h;
  }

  @Override
  public EndpointFlags.Builder toBuilder() {
    return new AutoValue_EndpointFlags.Builder(this);
  }

  @Override
  public String toString() {
    return "EndpointFlags{"
         + "endpointFlags=" + endpointFlags
        + "}";
  }

  private AutoValue_EndpointFlags(
      int endpointFlags) {
    this.endpointFlags = endpointFlags;
  }

  static final class Builder extends EndpointFlags.Builder {
    /**
     * Boxed so that null marks "not set". The builder's own endpointFlags getter throws
     * IllegalStateException in that state instead of returning 0, which lets package code read a
     * value that has been set before build runs.
     */
    private Integer endpointFlags;
    @Override
    int endpointFlags() {
      if (endpointFlags == null) {
        throw new IllegalStateException("Property \"endpointFlags\" has not been set");
      }
      return endpointFlags;
    }
    Builder() {
    }
    private Builder(EndpointFlags source) {
      this.endpointFlags = source.endpointFlags();
    }
    @Override
    public EndpointFlags build() {
      String missing = "";
      if (this.endpointFlags == null) {
        missing += " endpointFlags";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EndpointFlags(
          this.endpointFlags);
    }
    @Override
    EndpointFlags.Builder endpointFlags(int endpointFlags) {
      this.endpointFlags = endpointFlags;
      return this;
    }
  }

}
