/*
 * Immutable holder for a channel's id, reserved short and name, subclassing ChannelInfo. The
 * constructor throws NullPointerException for a null id or name, so equals, hashCode and toString
 * can use both fields without null checks. equals accepts any ChannelInfo and compares all three
 * values through its accessors. hashCode folds the same fields in the same order, so equal
 * instances hash alike.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_ChannelInfo extends ChannelInfo {

  private final ChannelId channelId;
  private final short reserved;
  private final String channelName;

  AutoValue_ChannelInfo(
      ChannelId channelId,
      short reserved,
      String channelName) {
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    this.reserved = reserved;
    if (channelName == null) {
      throw new NullPointerException("Null channelName");
    }
    this.channelName = channelName;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  short reserved() {
    return reserved;
  }

  @Override
  public String channelName() {
    return channelName;
  }

  @Override
  public String toString() {
    return "ChannelInfo{"
        + "channelId=" + channelId + ", "
        + "reserved=" + reserved + ", "
        + "channelName=" + channelName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelInfo) {
      ChannelInfo that = (ChannelInfo) o;
      // reserved() has no access modifier here, so this comparison reads the package-visible
      // accessor of the other ChannelInfo.
      return (this.channelId.equals(that.channelId()))
           && (this.reserved == that.reserved())
           && (this.channelName.equals(that.channelName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field. The short reserved widens
    // to int with its sign, so a reserved of -1 contributes 0xFFFFFFFF.
    int h = 1;
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    h ^= this.reserved;
    h *= 1000003;
    h ^= this.channelName.hashCode();
    return h;
  }

}
