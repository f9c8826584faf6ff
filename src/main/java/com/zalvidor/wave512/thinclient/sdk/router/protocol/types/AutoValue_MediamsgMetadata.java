/*
 * Holds three optional strings (callAlias, displayName, userName) as an immutable value built
 * through the nested Builder. build() copies the Builder's current fields into the private
 * constructor. equals and hashCode both cover all three fields, and null counts as a value of its
 * own.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import androidx.annotation.Nullable;

final class AutoValue_MediamsgMetadata extends MediamsgMetadata {

  @Nullable
  private final String callAlias;

  @Nullable
  private final String displayName;

  @Nullable
  private final String userName;

  /**
   * Reached only from Builder.build(), with no null checks, so any of the three may be null.
   */
  private AutoValue_MediamsgMetadata(
      @Nullable String callAlias,
      @Nullable String displayName,
      @Nullable String userName) {
    this.callAlias = callAlias;
    this.displayName = displayName;
    this.userName = userName;
  }

  @Nullable
  @Override
  public String callAlias() {
    return callAlias;
  }

  @Nullable
  @Override
  public String displayName() {
    return displayName;
  }

  @Nullable
  @Override
  public String userName() {
    return userName;
  }

  @Override
  public String toString() {
    return "MediamsgMetadata{"
        + "callAlias=" + callAlias + ", "
        + "displayName=" + displayName + ", "
        + "userName=" + userName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any MediamsgMetadata through its accessors. Two nulls in a field are equal,
    // and a single null is not.
    if (o instanceof MediamsgMetadata) {
      MediamsgMetadata that = (MediamsgMetadata) o;
      return ((this.callAlias == null) ? (that.callAlias() == null) : this.callAlias.equals(that.callAlias()))
           && ((this.displayName == null) ? (that.displayName() == null) : this.displayName.equals(that.displayName()))
           && ((this.userName == null) ? (that.userName() == null) : this.userName.equals(that.userName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each field in order multiplies by 1000003 and XORs in that field's
    // hash, or 0 for null. Two values with the same strings in the same fields therefore hash
    // alike, as equals requires.
    int h = 1;
    h *= 1000003;
    h ^= (callAlias == null) ? 0 : this.callAlias.hashCode();
    h *= 1000003;
    h ^= (displayName == null) ? 0 : this.displayName.hashCode();
    h *= 1000003;
    h ^= (userName == null) ? 0 : this.userName.hashCode();
    return h;
  }

  /**
   * Mutable collector whose fields start null. Setters return this for chaining and may be called
   * again to overwrite a value before build().
   */
  static final class Builder extends MediamsgMetadata.Builder {
    @Nullable
    private String callAlias;
    @Nullable
    private String displayName;
    @Nullable
    private String userName;
    Builder() {
    }
    @Override
    public MediamsgMetadata.Builder callAlias(String callAlias) {
      this.callAlias = callAlias;
      return this;
    }
    @Override
    public MediamsgMetadata.Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }
    @Override
    public MediamsgMetadata.Builder userName(String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    public MediamsgMetadata build() {
      // All three arguments are Strings, so this order must match the constructor. Swapping two of
      // them would compile and silently mislabel the data.
      return new AutoValue_MediamsgMetadata(
          this.callAlias,
          this.displayName,
          this.userName);
    }
  }

}
