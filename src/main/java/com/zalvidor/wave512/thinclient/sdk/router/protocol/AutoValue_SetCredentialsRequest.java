/*
 * Value type whose only addition over its parent is a toString that prints the username, license
 * and profile but replaces the password with a fixed two-character mask.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

final class AutoValue_SetCredentialsRequest extends $AutoValue_SetCredentialsRequest {

  AutoValue_SetCredentialsRequest(
      String username,
      String password,
      String license,
      String profile) {
    super(username, password, license, profile);
  }

  /**
   * Declared final so a subclass cannot override the masking and print the password again.
   */
  @Override
  public final String toString() {
    // Don't include password in toString
    return "SetCredentialsRequest{"
        + "username=" + username() + ", "
        + "password=\u2588\u2588, "
        + "license=" + license() + ", "
        + "profile=" + profile()
        + "}";
  }

}
