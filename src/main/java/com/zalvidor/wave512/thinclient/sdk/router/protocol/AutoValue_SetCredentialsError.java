/*
 * Immutable value describing a credentials error. Only the error code is required; the profile
 * list, contact and hashed device id may each be absent. Equality and hashing treat two nulls as
 * equal and give a null field a hash of 0, so values with the same missing fields still compare
 * and hash consistently.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_SetCredentialsError extends SetCredentialsError {

  private final ErrorCode error;
  /**
   * The three nullable fields below are stored as given, with no check, so callers of their
   * accessors must handle null.
   */
  @Nullable
  private final List<ProfileInfo> profiles;
  @Nullable
  private final String contact;
  @Nullable
  private final String hashedDeviceId;

  AutoValue_SetCredentialsError(
      ErrorCode error,
      @Nullable List<ProfileInfo> profiles,
      @Nullable String contact,
      @Nullable String hashedDeviceId) {
    if (error == null) {
      throw new NullPointerException("Null error");
    }
    this.error = error;
    this.profiles = profiles;
    this.contact = contact;
    this.hashedDeviceId = hashedDeviceId;
  }

  @Override
  public ErrorCode error() {
    return error;
  }

  @Override
  @Nullable
  public List<ProfileInfo> profiles() {
    return profiles;
  }

  @Override
  @Nullable
  public String contact() {
    return contact;
  }

  @Override
  @Nullable
  public String hashedDeviceId() {
    return hashedDeviceId;
  }

  @Override
  public String toString() {
    return "SetCredentialsError{"
        + "error=" + error + ", "
        + "profiles=" + profiles + ", "
        + "contact=" + contact + ", "
        + "hashedDeviceId=" + hashedDeviceId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetCredentialsError) {
      SetCredentialsError that = (SetCredentialsError) o;
      // Each nullable field matches only if both sides are null or both are non-null and equal; a
      // null contact never equals an empty contact string.
      return (this.error.equals(that.error()))
           && ((this.profiles == null) ? (that.profiles() == null) : this.profiles.equals(that.profiles()))
           && ((this.contact == null) ? (that.contact() == null) : this.contact.equals(that.contact()))
           && ((this.hashedDeviceId == null) ? (that.hashedDeviceId() == null) : this.hashedDeviceId.equals(that.hashedDeviceId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.error.hashCode();
    h *= 1000003;
    // A null field adds 0 to the mix, so null profiles and a profile list whose own hash is 0 feed
    // the same value here.
    h ^= (profiles == null) ? 0 : this.profiles.hashCode();
    h *= 1000003;
    h ^= (contact == null) ? 0 : this.contact.hashCode();
    h *= 1000003;
    h ^= (hashedDeviceId == null) ? 0 : this.hashedDeviceId.hashCode();
    return h;
  }

}
