/*
 * Groups an endpoint id, its flags and its name into one immutable value built through a Builder.
 * All three are required: each setter rejects null at once and build reports any that are still
 * unset, so instances never hold null, and equals, hashCode and toString use the fields directly.
 * Equality compares against any EndpointInfo through its accessors, and the flags are compared
 * with their own equals, so two infos with equal flag values match even when the flag objects
 * differ.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_EndpointInfo extends EndpointInfo {
  private final EndpointId endpointId;
  private final EndpointFlags endpointFlags;
  private final String endpointName;

  @Override
  public EndpointFlags endpointFlags() {
    return endpointFlags;
  }

  @Override
  public EndpointId endpointId() {
    return endpointId;
  }

  @Override
  public String endpointName() {
    return endpointName;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointInfo) {
      EndpointInfo that = (EndpointInfo) o;
      return (this.endpointId.equals(that.endpointId()))
           && (this.endpointFlags.equals(that.endpointFlags()))
           && (this.endpointName.equals(that.endpointName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the three field hashes in the order that equals checks them, multiplying by 1000003
    // before each XOR; the flags term comes from the EndpointFlags hash.
    int h = 1;
    h *= 1000003;
    h ^= this.endpointId.hashCode();
    h *= 1000003;
    h ^= this.endpointFlags.hashCode();
    h *= 1000003;
    h ^= this.endpointName.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "EndpointInfo{"
         + "endpointId=" + endpointId + ", "
         + "endpointFlags=" + endpointFlags + ", "
         + "endpointName=" + endpointName
        + "}";
  }

  private AutoValue_EndpointInfo(
      EndpointId endpointId,
      EndpointFlags endpointFlags,
      String endpointName) {
    this.endpointId = endpointId;
    this.endpointFlags = endpointFlags;
    this.endpointName = endpointName;
  }

  /**
   * Starts empty and can be filled in any order; because build does not reset anything, it may be
   * called again after a missing value is supplied.
   */
  static final class Builder extends EndpointInfo.Builder {
    private EndpointId endpointId;
    private EndpointFlags endpointFlags;
    private String endpointName;
    Builder() {
    }
    /**
     * Builds the message from every missing name at once; with only endpointName set, it reads
     * "Missing required properties: endpointId endpointFlags".
     */
    @Override
    public EndpointInfo build() {
      String missing = "";
      if (this.endpointId == null) {
        missing += " endpointId";
      }
      if (this.endpointFlags == null) {
        missing += " endpointFlags";
      }
      if (this.endpointName == null) {
        missing += " endpointName";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EndpointInfo(
          this.endpointId,
          this.endpointFlags,
          this.endpointName);
    }
    @Override
    public EndpointInfo.Builder endpointFlags(EndpointFlags endpointFlags) {
      if (endpointFlags == null) {
        throw new NullPointerException("Null endpointFlags");
      }
      this.endpointFlags = endpointFlags;
      return this;
    }
    @Override
    public EndpointInfo.Builder endpointId(EndpointId endpointId) {
      if (endpointId == null) {
        throw new NullPointerException("Null endpointId");
      }
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public EndpointInfo.Builder endpointName(String endpointName) {
      if (endpointName == null) {
        throw new NullPointerException("Null endpointName");
      }
      this.endpointName = endpointName;
      return this;
    }
  }

}
