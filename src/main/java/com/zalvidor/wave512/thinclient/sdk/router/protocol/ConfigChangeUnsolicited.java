/*
 * Immutable notice of a configuration change that arrives unrequested, carrying a reconnect flag,
 * change type, affected channel, profile name and phone lines.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ConfigChangeType;

import java.util.List;

@AutoValue
public abstract class ConfigChangeUnsolicited {

  public static ConfigChangeUnsolicited create(byte reconnectNeeded, ConfigChangeType changeType,
      ChannelId channel, String profileName, List<String> phoneLines) {
    // Arguments go in the order the accessors are declared, because that is the order AutoValue's
    // generated constructor takes.
    return new AutoValue_ConfigChangeUnsolicited(reconnectNeeded, changeType, channel, profileName, phoneLines);
  }

  /**
   * The raw byte stays package-private; callers use isReconnectNeeded, where any nonzero value
   * such as 1 or -1 means true and only 0 means false.
   */
  abstract byte reconnectNeeded();
  public boolean isReconnectNeeded() {
    return reconnectNeeded() != 0;
  }

  public abstract ConfigChangeType changeType();

  public abstract ChannelId channelId();

  public abstract String profileName();

  public abstract List<String> phoneLines();
}
