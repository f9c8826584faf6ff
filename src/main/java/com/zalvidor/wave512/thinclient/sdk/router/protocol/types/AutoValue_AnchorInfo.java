/*
 * Immutable anchor description holding a 32-bit value, its AnchorType and 16-bit before and after
 * counts, created only through the nested Builder. The builder keeps the three numeric fields
 * boxed, so an unset field stays null and can be told apart from zero. build() reports all unset
 * fields at once and then unboxes them into the private constructor. equals compares the numbers
 * with == and the type with equals, matching the fields that hashCode mixes in.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_AnchorInfo extends AnchorInfo {

  private final int anchorValue;
  private final AnchorType anchorType;
  private final short before;
  private final short after;

  private AutoValue_AnchorInfo(
      int anchorValue,
      AnchorType anchorType,
      short before,
      short after) {
    this.anchorValue = anchorValue;
    this.anchorType = anchorType;
    this.before = before;
    this.after = after;
  }

  @Override
  public int anchorValue() {
    return anchorValue;
  }

  @Override
  public AnchorType anchorType() {
    return anchorType;
  }

  @Override
  public short before() {
    return before;
  }

  @Override
  public short after() {
    return after;
  }

  @Override
  public String toString() {
    return "AnchorInfo{"
        + "anchorValue=" + anchorValue + ", "
        + "anchorType=" + anchorType + ", "
        + "before=" + before + ", "
        + "after=" + after
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnchorInfo) {
      AnchorInfo that = (AnchorInfo) o;
      return (this.anchorValue == that.anchorValue())
           && (this.anchorType.equals(that.anchorType()))
           && (this.before == that.before())
           && (this.after == that.after());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The int and the shorts are XORed in directly rather than through a hashCode call; a short
    // widens with sign extension, so before = -1 XORs in 0xFFFFFFFF and flips every bit of the
    // running value.
    h ^= this.anchorValue;
    h *= 1000003;
    h ^= this.anchorType.hashCode();
    h *= 1000003;
    h ^= this.before;
    h *= 1000003;
    h ^= this.after;
    return h;
  }

  static final class Builder extends AnchorInfo.Builder {
    /**
     * Boxed rather than primitive, so null means not yet set; a primitive would default to 0 and
     * hide a missing call.
     */
    private Integer anchorValue;
    private AnchorType anchorType;
    private Short before;
    private Short after;
    Builder() {
    }
    @Override
    public AnchorInfo.Builder before(short before) {
      // Autoboxes the short; unlike anchorType, this needs no null check because a primitive
      // cannot be null.
      this.before = before;
      return this;
    }
    @Override
    public AnchorInfo.Builder after(short after) {
      this.after = after;
      return this;
    }
    @Override
    public AnchorInfo.Builder anchorValue(int anchorValue) {
      this.anchorValue = anchorValue;
      return this;
    }
    @Override
    public AnchorInfo.Builder anchorType(AnchorType anchorType) {
      if (anchorType == null) {
        throw new NullPointerException("Null anchorType");
      }
      this.anchorType = anchorType;
      return this;
    }
    @Override
    public AnchorInfo build() {
      // With anchorType and after never set, the exception reads "Missing required properties:
      // anchorType after".
      String missing = "";
      if (this.anchorValue == null) {
        missing += " anchorValue";
      }
      if (this.anchorType == null) {
        missing += " anchorType";
      }
      if (this.before == null) {
        missing += " before";
      }
      if (this.after == null) {
        missing += " after";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AnchorInfo(
          this.anchorValue,
          this.anchorType,
          this.before,
          this.after);
    }
  }

}
