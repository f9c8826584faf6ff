/*
 * Immutable pair of a profile id and a profile name. Both must be non-null at construction, so the
 * equality and hash methods use them directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_ProfileInfo extends ProfileInfo {

  private final String profileId;

  private final String profileName;

  AutoValue_ProfileInfo(
      String profileId,
      String profileName) {
    // Throws NullPointerException naming the null field; the checks run in parameter order, so a
    // null id is reported even when the name is also null.
    if (profileId == null) {
      throw new NullPointerException("Null profileId");
    }
    this.profileId = profileId;
    if (profileName == null) {
      throw new NullPointerException("Null profileName");
    }
    this.profileName = profileName;
  }

  @Override
  public String profileId() {
    return profileId;
  }

  @Override
  public String profileName() {
    return profileName;
  }

  @Override
  public String toString() {
    return "ProfileInfo{"
        + "profileId=" + profileId + ", "
        + "profileName=" + profileName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ProfileInfo) {
      ProfileInfo that = (ProfileInfo) o;
      // Equal only when both strings match exactly, against any ProfileInfo.
      return (this.profileId.equals(that.profileId()))
           && (this.profileName.equals(that.profileName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.profileId.hashCode();
    h *= 1000003;
    h ^= this.profileName.hashCode();
    return h;
  }

}
