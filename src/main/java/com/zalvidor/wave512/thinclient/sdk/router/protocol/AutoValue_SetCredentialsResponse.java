/*
 * Immutable credentials reply holding a selected-profile byte, lists of profiles, channels, phone
 * lines and capabilities, and a string map of configuration info. The constructor rejects null for
 * each of the five reference fields, so equals, hashCode and toString can call methods on them
 * without checks. equals and hashCode use all six fields in the same order, and equals accepts any
 * SetCredentialsResponse by comparing through its accessors.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;
import java.util.Map;

final class AutoValue_SetCredentialsResponse extends SetCredentialsResponse {

  /**
   * A primitive, so it needs no null check and compares with ==. In hashCode it is sign-extended
   * to int before the XOR.
   */
  private final byte selectedProfile;

  private final List<ProfileInfo> profiles;

  private final List<ChannelInfo> channels;

  private final List<String> phoneLines;

  private final List<String> capabilities;

  private final Map<String, String> configurationInfo;

  /**
   * The collections are stored as given. If the caller later changes a list or map it passed in,
   * this object's equality and hash code change too.
   */
  AutoValue_SetCredentialsResponse(
      byte selectedProfile,
      List<ProfileInfo> profiles,
      List<ChannelInfo> channels,
      List<String> phoneLines,
      List<String> capabilities,
      Map<String, String> configurationInfo) {
    this.selectedProfile = selectedProfile;
    // Each check runs before its field is assigned. A null throws NullPointerException naming the
    // argument, and no object is built.
    if (profiles == null) {
      throw new NullPointerException("Null profiles");
    }
    this.profiles = profiles;
    if (channels == null) {
      throw new NullPointerException("Null channels");
    }
    this.channels = channels;
    if (phoneLines == null) {
      throw new NullPointerException("Null phoneLines");
    }
    this.phoneLines = phoneLines;
    if (capabilities == null) {
      throw new NullPointerException("Null capabilities");
    }
    this.capabilities = capabilities;
    if (configurationInfo == null) {
      throw new NullPointerException("Null configurationInfo");
    }
    this.configurationInfo = configurationInfo;
  }

  @Override
  public List<String> capabilities() {
    return capabilities;
  }

  @Override
  public List<ChannelInfo> channels() {
    return channels;
  }

  @Override
  public Map<String, String> configurationInfo() {
    return configurationInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // This accepts any SetCredentialsResponse, not only this class. Lists match only with equal
    // elements in the same order, while the map compares entries regardless of order.
    if (o instanceof SetCredentialsResponse) {
      SetCredentialsResponse that = (SetCredentialsResponse) o;
      return (this.selectedProfile == that.selectedProfile())
           && (this.profiles.equals(that.profiles()))
           && (this.channels.equals(that.channels()))
           && (this.phoneLines.equals(that.phoneLines()))
           && (this.capabilities.equals(that.capabilities()))
           && (this.configurationInfo.equals(that.configurationInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each field, h is multiplied by 1000003 and then XORed with the field's hash, and int
    // overflow wraps. For example, selectedProfile 2 gives 1000003 ^ 2 = 1000001 after the first
    // step.
    int h = 1;
    h *= 1000003;
    h ^= this.selectedProfile;
    h *= 1000003;
    h ^= this.profiles.hashCode();
    h *= 1000003;
    h ^= this.channels.hashCode();
    h *= 1000003;
    h ^= this.phoneLines.hashCode();
    h *= 1000003;
    h ^= this.capabilities.hashCode();
    h *= 1000003;
    h ^= this.configurationInfo.hashCode();
    return h;
  }

  @Override
  public List<String> phoneLines() {
    return phoneLines;
  }

  @Override
  public List<ProfileInfo> profiles() {
    return profiles;
  }

  @Override
  public byte selectedProfile() {
    return selectedProfile;
  }

  @Override
  public String toString() {
    return "SetCredentialsResponse{"
        + "selectedProfile=" + selectedProfile + ", "
        + "profiles=" + profiles + ", "
        + "channels=" + channels + ", "
        + "phoneLines=" + phoneLines + ", "
        + "capabilities=" + capabilities + ", "
        + "configurationInfo=" + configurationInfo
        + "}";
  }

}
