/*
 * Carries a session id, a server time and a server version as an immutable value with equality,
 * hashing and a text form over all three. The package-private constructor is the only way to
 * create one.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.VersionString;

final class AutoValue_OpenSessionResponse extends OpenSessionResponse {

  private final String sessionId;
  private final int serverTime;
  private final VersionString serverVersion;

  /**
   * sessionId and serverVersion must be non-null, or a NullPointerException is thrown. sessionId
   * is checked first, so when both are null the message names sessionId. serverTime is an int and
   * accepts any value, zero and negatives included.
   */
  AutoValue_OpenSessionResponse(
      String sessionId,
      int serverTime,
      VersionString serverVersion) {
    if (sessionId == null) {
      throw new NullPointerException("Null sessionId");
    }
    this.sessionId = sessionId;
    this.serverTime = serverTime;
    if (serverVersion == null) {
      throw new NullPointerException("Null serverVersion");
    }
    this.serverVersion = serverVersion;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenSessionResponse) {
      OpenSessionResponse that = (OpenSessionResponse) o;
      return (this.sessionId.equals(that.sessionId()))
           && (this.serverTime == that.serverTime())
           && (this.serverVersion.equals(that.serverVersion()));
    }
    return false;
  }

  /**
   * The three hashes are folded in with the same multiply-by-1000003-then-XOR steps, in the same
   * order as equals.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= sessionId.hashCode();
    h *= 1000003;
    h ^= serverTime;
    h *= 1000003;
    h ^= serverVersion.hashCode();
    return h;
  }

  @Override
  public int serverTime() {
    return serverTime;
  }

  @Override
  public VersionString serverVersion() {
    return serverVersion;
  }

  @Override
  public String sessionId() {
    return sessionId;
  }

  @Override
  public String toString() {
    return "OpenSessionResponse{"
        + "sessionId=" + sessionId + ", "
        + "serverTime=" + serverTime + ", "
        + "serverVersion=" + serverVersion
        + "}";
  }

}
