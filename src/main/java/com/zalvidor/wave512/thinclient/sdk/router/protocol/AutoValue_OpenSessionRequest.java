/*
 * Holds the parameters of a session-open request as an immutable value of five properties, two of
 * them signed bytes. Instances are made by the nested Builder. Its autoBuild verifies that every
 * property was set and then calls the private constructor. The accessors and autoBuild are
 * package-private, so only code in this package can read the values or finish a build this way.
 * Equality, hashing and the text form cover all five properties in one order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AudioType;

final class AutoValue_OpenSessionRequest extends OpenSessionRequest {

  private final AudioType audioType;
  /**
   * audioScale and sessionTimeout are signed bytes, holding -128 to 127; their setters accept any
   * byte without a range check.
   */
  private final byte audioScale;
  private final byte sessionTimeout;
  private final String platformString;
  private final String deviceId;

  @Override
  byte audioScale() {
    return audioScale;
  }

  @Override
  AudioType audioType() {
    return audioType;
  }

  @Override
  String deviceId() {
    return deviceId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenSessionRequest) {
      OpenSessionRequest that = (OpenSessionRequest) o;
      // Matches any OpenSessionRequest by its accessor values. The two bytes compare with ==, and
      // the rest compare with equals.
      return (this.audioType.equals(that.audioType()))
           && (this.audioScale == that.audioScale())
           && (this.sessionTimeout == that.sessionTimeout())
           && (this.platformString.equals(that.platformString()))
           && (this.deviceId.equals(that.deviceId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= audioType.hashCode();
    h *= 1000003;
    // The byte is sign-extended to int before the XOR, so an audioScale of -1 flips all 32 bits of
    // h while 1 flips only the lowest.
    h ^= audioScale;
    h *= 1000003;
    h ^= sessionTimeout;
    h *= 1000003;
    h ^= platformString.hashCode();
    h *= 1000003;
    h ^= deviceId.hashCode();
    return h;
  }

  @Override
  String platformString() {
    return platformString;
  }

  @Override
  byte sessionTimeout() {
    return sessionTimeout;
  }

  @Override
  public String toString() {
    return "OpenSessionRequest{"
        + "audioType=" + audioType + ", "
        + "audioScale=" + audioScale + ", "
        + "sessionTimeout=" + sessionTimeout + ", "
        + "platformString=" + platformString + ", "
        + "deviceId=" + deviceId
        + "}";
  }

  /**
   * Private constructor with no checks, reached only through autoBuild, which has already ruled
   * out null.
   */
  private AutoValue_OpenSessionRequest(
      AudioType audioType,
      byte audioScale,
      byte sessionTimeout,
      String platformString,
      String deviceId) {
    this.audioType = audioType;
    this.audioScale = audioScale;
    this.sessionTimeout = sessionTimeout;
    this.platformString = platformString;
    this.deviceId = deviceId;
  }

  /**
   * Stores the bytes as boxed Byte so that null marks an unset value, while 0 counts as a set
   * value.
   */
  static final class Builder extends OpenSessionRequest.Builder {
    private AudioType audioType;
    private Byte audioScale;
    private Byte sessionTimeout;
    private String platformString;
    private String deviceId;
    Builder() {
    }
    @Override
    public OpenSessionRequest.Builder audioScale(byte audioScale) {
      this.audioScale = audioScale;
      return this;
    }
    @Override
    public OpenSessionRequest.Builder audioType(AudioType audioType) {
      if (audioType == null) {
        throw new NullPointerException("Null audioType");
      }
      this.audioType = audioType;
      return this;
    }
    @Override
    OpenSessionRequest autoBuild() {
      String missing = "";
      if (this.audioType == null) {
        missing += " audioType";
      }
      if (this.audioScale == null) {
        missing += " audioScale";
      }
      if (this.sessionTimeout == null) {
        missing += " sessionTimeout";
      }
      if (this.platformString == null) {
        missing += " platformString";
      }
      if (this.deviceId == null) {
        missing += " deviceId";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_OpenSessionRequest(
          this.audioType,
          this.audioScale,
          this.sessionTimeout,
          this.platformString,
          this.deviceId);
    }
    @Override
    public OpenSessionRequest.Builder deviceId(String deviceId) {
      if (deviceId == null) {
        throw new NullPointerException("Null deviceId");
      }
      this.deviceId = deviceId;
      return this;
    }
    @Override
    public OpenSessionRequest.Builder platformString(String platformString) {
      if (platformString == null) {
        throw new NullPointerException("Null platformString");
      }
      this.platformString = platformString;
      return this;
    }
    @Override
    public OpenSessionRequest.Builder sessionTimeout(byte sessionTimeout) {
      this.sessionTimeout = sessionTimeout;
      return this;
    }
  }

}
