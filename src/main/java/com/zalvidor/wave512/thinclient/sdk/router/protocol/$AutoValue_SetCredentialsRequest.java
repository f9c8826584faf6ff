/*
 * Holds an immutable set of license, username, password and profile strings, none of them null.
 * The constructor checks each argument. The Builder collects values one setter at a time and
 * reports every missing one in build. toBuilder starts a Builder from an existing value, and build
 * creates AutoValue_SetCredentialsRequest, which extends this class.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

abstract class $AutoValue_SetCredentialsRequest extends SetCredentialsRequest {

  private final String license;
  private final String username;
  private final String password;
  private final String profile;

  /**
   * Parameters run username, password, license, profile, unlike the field order. build passes them
   * in this order, so both places must change together.
   */
  $AutoValue_SetCredentialsRequest(
      String username,
      String password,
      String license,
      String profile) {
    // Checks run in parameter order and stop at the first null, so the exception names only that
    // one field.
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
    if (license == null) {
      throw new NullPointerException("Null license");
    }
    this.license = license;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
  }

  @Override
  public String license() {
    return license;
  }

  @Override
  public String username() {
    return username;
  }

  @Override
  public String password() {
    return password;
  }

  @Override
  public String profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "SetCredentialsRequest{"
        + "license=" + license + ", "
        + "username=" + username + ", "
        + "password=" + password + ", "
        + "profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SetCredentialsRequest) {
      SetCredentialsRequest that = (SetCredentialsRequest) o;
      // Any SetCredentialsRequest with equal strings matches, whatever its concrete class, because
      // fields are read through the accessors of that.
      return (this.license.equals(that.license()))
           && (this.username.equals(that.username()))
           && (this.password.equals(that.password()))
           && (this.profile.equals(that.profile()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in each field in declaration order by multiplying by 1000003 and xor-ing its hash.
    // Swapping the values of two fields therefore usually changes the hash.
    int h = 1;
    h *= 1000003;
    h ^= this.license.hashCode();
    h *= 1000003;
    h ^= this.username.hashCode();
    h *= 1000003;
    h ^= this.password.hashCode();
    h *= 1000003;
    h ^= this.profile.hashCode();
    return h;
  }

  @Override
  public SetCredentialsRequest.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends SetCredentialsRequest.Builder {
    private String license;
    private String username;
    private String password;
    private String profile;
    Builder() {
    }
    /**
     * Copies the source values, so setter calls change only this builder and never the source.
     */
    private Builder(SetCredentialsRequest source) {
      this.license = source.license();
      this.username = source.username();
      this.password = source.password();
      this.profile = source.profile();
    }
    @Override
    public SetCredentialsRequest.Builder license(String license) {
      // Null is rejected at once here, so build can only find a field missing when its setter was
      // never called.
      if (license == null) {
        throw new NullPointerException("Null license");
      }
      this.license = license;
      return this;
    }
    @Override
    public SetCredentialsRequest.Builder username(String username) {
      if (username == null) {
        throw new NullPointerException("Null username");
      }
      this.username = username;
      return this;
    }
    @Override
    public SetCredentialsRequest.Builder password(String password) {
      if (password == null) {
        throw new NullPointerException("Null password");
      }
      this.password = password;
      return this;
    }
    @Override
    public SetCredentialsRequest.Builder profile(String profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
      return this;
    }
    @Override
    public SetCredentialsRequest build() {
      // Gathers the names of all unset fields so that one exception lists them together. For
      // example, setting only license gives "Missing required properties: username password
      // profile".
      String missing = "";
      if (this.license == null) {
        missing += " license";
      }
      if (this.username == null) {
        missing += " username";
      }
      if (this.password == null) {
        missing += " password";
      }
      if (this.profile == null) {
        missing += " profile";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SetCredentialsRequest(
          this.username,
          this.password,
          this.license,
          this.profile);
    }
  }

}
