/*
 * Holds ten optional endpoint attributes as an immutable value that can only be made through the
 * nested Builder. Callers chain Builder setters, then call build(), which passes the current
 * Builder fields to the private constructor in one fixed order. The getters return the stored
 * references unchanged. equals and hashCode both cover every one of the ten fields, and null is
 * treated as its own value, so an unset field only matches another unset field.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import androidx.annotation.Nullable;

final class AutoValue_EndpointProperties extends EndpointProperties {

  @Nullable
  private final String endpointId;

  @Nullable
  private final String callAlias;

  @Nullable
  private final Disposition disposition;

  @Nullable
  private final Location location;

  @Nullable
  private final String displayName;

  /**
   * Boxed Boolean, so null (never set) is kept apart from false, and equals compares it with
   * equals() rather than ==.
   */
  @Nullable
  private final Boolean isSpeaking;

  @Nullable
  private final String userName;

  @Nullable
  private final String userType;

  @Nullable
  private final String encryptionValue;

  @Nullable
  private final String frequencyId;

  /**
   * Reached only from Builder.build(). It does no null checks, so any mix of the ten values may be
   * null.
   */
  private AutoValue_EndpointProperties(
      @Nullable String endpointId,
      @Nullable String callAlias,
      @Nullable Disposition disposition,
      @Nullable Location location,
      @Nullable String displayName,
      @Nullable Boolean isSpeaking,
      @Nullable String userName,
      @Nullable String userType,
      @Nullable String encryptionValue,
      @Nullable String frequencyId) {
    this.endpointId = endpointId;
    this.callAlias = callAlias;
    this.disposition = disposition;
    this.location = location;
    this.displayName = displayName;
    this.isSpeaking = isSpeaking;
    this.userName = userName;
    this.userType = userType;
    this.encryptionValue = encryptionValue;
    this.frequencyId = frequencyId;
  }

  @Nullable
  @Override
  public String endpointId() {
    return endpointId;
  }

  @Nullable
  @Override
  public String callAlias() {
    return callAlias;
  }

  @Nullable
  @Override
  public Disposition disposition() {
    return disposition;
  }

  @Nullable
  @Override
  public Location location() {
    return location;
  }

  @Nullable
  @Override
  public String displayName() {
    return displayName;
  }

  @Nullable
  @Override
  public Boolean isSpeaking() {
    return isSpeaking;
  }

  @Nullable
  @Override
  public String userName() {
    return userName;
  }

  @Nullable
  @Override
  public String userType() {
    return userType;
  }

  @Nullable
  @Override
  public String encryptionValue() {
    return encryptionValue;
  }

  @Nullable
  @Override
  public String frequencyId() {
    return frequencyId;
  }

  /**
   * Concatenation prints an unset field as the text null, and every field appears in declaration
   * order.
   */
  @Override
  public String toString() {
    return "EndpointProperties{"
        + "endpointId=" + endpointId + ", "
        + "callAlias=" + callAlias + ", "
        + "disposition=" + disposition + ", "
        + "location=" + location + ", "
        + "displayName=" + displayName + ", "
        + "isSpeaking=" + isSpeaking + ", "
        + "userName=" + userName + ", "
        + "userType=" + userType + ", "
        + "encryptionValue=" + encryptionValue + ", "
        + "frequencyId=" + frequencyId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof check is against the abstract type, so the other object's values are read
    // through its accessors, not its fields. That lets the comparison work with any
    // EndpointProperties.
    if (o instanceof EndpointProperties) {
      EndpointProperties that = (EndpointProperties) o;
      // For each field, two nulls count as equal, one null is unequal, and otherwise equals()
      // decides. The && chain stops at the first field that differs.
      return ((this.endpointId == null) ? (that.endpointId() == null) : this.endpointId.equals(that.endpointId()))
           && ((this.callAlias == null) ? (that.callAlias() == null) : this.callAlias.equals(that.callAlias()))
           && ((this.disposition == null) ? (that.disposition() == null) : this.disposition.equals(that.disposition()))
           && ((this.location == null) ? (that.location() == null) : this.location.equals(that.location()))
           && ((this.displayName == null) ? (that.displayName() == null) : this.displayName.equals(that.displayName()))
           && ((this.isSpeaking == null) ? (that.isSpeaking() == null) : this.isSpeaking.equals(that.isSpeaking()))
           && ((this.userName == null) ? (that.userName() == null) : this.userName.equals(that.userName()))
           && ((this.userType == null) ? (that.userType() == null) : this.userType.equals(that.userType()))
           && ((this.encryptionValue == null) ? (that.encryptionValue() == null) : this.encryptionValue.equals(that.encryptionValue()))
           && ((this.frequencyId == null) ? (that.frequencyId() == null) : this.frequencyId.equals(that.frequencyId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash, using
    // 0 for null. Field order matters, so swapping the values of userName and userType usually
    // gives a different hash. Equal objects always give equal hashes because the same fields feed
    // both methods.
    int h = 1;
    h *= 1000003;
    h ^= (endpointId == null) ? 0 : this.endpointId.hashCode();
    h *= 1000003;
    h ^= (callAlias == null) ? 0 : this.callAlias.hashCode();
    h *= 1000003;
    h ^= (disposition == null) ? 0 : this.disposition.hashCode();
    h *= 1000003;
    h ^= (location == null) ? 0 : this.location.hashCode();
    h *= 1000003;
    h ^= (displayName == null) ? 0 : this.displayName.hashCode();
    h *= 1000003;
    h ^= (isSpeaking == null) ? 0 : this.isSpeaking.hashCode();
    h *= 1000003;
    h ^= (userName == null) ? 0 : this.userName.hashCode();
    h *= 1000003;
    h ^= (userType == null) ? 0 : this.userType.hashCode();
    h *= 1000003;
    h ^= (encryptionValue == null) ? 0 : this.encryptionValue.hashCode();
    h *= 1000003;
    h ^= (frequencyId == null) ? 0 : this.frequencyId.hashCode();
    return h;
  }

  /**
   * Mutable collector whose ten fields all start as null. Each setter overwrites one field and
   * returns this so calls can be chained. A field never set stays null in the built value.
   */
  static final class Builder extends EndpointProperties.Builder {
    @Nullable
    private String endpointId;
    @Nullable
    private String callAlias;
    @Nullable
    private Disposition disposition;
    @Nullable
    private Location location;
    @Nullable
    private String displayName;
    @Nullable
    private Boolean isSpeaking;
    @Nullable
    private String userName;
    @Nullable
    private String userType;
    @Nullable
    private String encryptionValue;
    @Nullable
    private String frequencyId;
    /**
     * Package-private, so instances are made only from code in this package.
     */
    Builder() {
    }
    @Override
    public EndpointProperties.Builder endpointId(String endpointId) {
      this.endpointId = endpointId;
      return this;
    }
    @Override
    public EndpointProperties.Builder callAlias(String callAlias) {
      this.callAlias = callAlias;
      return this;
    }
    @Override
    public EndpointProperties.Builder disposition(Disposition disposition) {
      this.disposition = disposition;
      return this;
    }
    @Override
    public EndpointProperties.Builder location(Location location) {
      this.location = location;
      return this;
    }
    @Override
    public EndpointProperties.Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }
    @Override
    public EndpointProperties.Builder isSpeaking(Boolean isSpeaking) {
      this.isSpeaking = isSpeaking;
      return this;
    }
    @Override
    public EndpointProperties.Builder userName(String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    public EndpointProperties.Builder userType(String userType) {
      this.userType = userType;
      return this;
    }
    @Override
    public EndpointProperties.Builder encryptionValue(String encryptionValue) {
      this.encryptionValue = encryptionValue;
      return this;
    }
    @Override
    public EndpointProperties.Builder frequencyId(String frequencyId) {
      this.frequencyId = frequencyId;
      return this;
    }
    /**
     * Each call makes a new instance from the Builder's current values. Setter calls made after
     * build() do not change values already built, though the Location and Disposition objects are
     * passed as references.
     */
    @Override
    public EndpointProperties build() {
      // The argument order must match the constructor's parameter order. Seven of them are
      // Strings, so swapping two of those would still compile and silently put data in the wrong
      // field.
      return new AutoValue_EndpointProperties(
          this.endpointId,
          this.callAlias,
          this.disposition,
          this.location,
          this.displayName,
          this.isSpeaking,
          this.userName,
          this.userType,
          this.encryptionValue,
          this.frequencyId);
    }
  }

}
