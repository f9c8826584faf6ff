/*
 * Immutable pairing of a ChannelId with an ErrorCode; the constructor rejects null for either, so
 * equals, hashCode and toString can use both fields directly. It is equal to any
 * ChannelIdErrorCode whose channel and code are both equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

final class AutoValue_ChannelIdErrorCode extends ChannelIdErrorCode {

  private final ChannelId channelId;
  private final ErrorCode errorCode;

  AutoValue_ChannelIdErrorCode(
      ChannelId channelId,
      ErrorCode errorCode) {
    // The channel is checked and stored before the error code is examined, so when both are null
    // the exception names channelId.
    if (channelId == null) {
      throw new NullPointerException("Null channelId");
    }
    this.channelId = channelId;
    if (errorCode == null) {
      throw new NullPointerException("Null errorCode");
    }
    this.errorCode = errorCode;
  }

  @Override
  public ChannelId channelId() {
    return channelId;
  }

  @Override
  public ErrorCode errorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "ChannelIdErrorCode{"
        + "channelId=" + channelId + ", "
        + "errorCode=" + errorCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ChannelIdErrorCode) {
      ChannelIdErrorCode that = (ChannelIdErrorCode) o;
      return (this.channelId.equals(that.channelId()))
           && (this.errorCode.equals(that.errorCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in the channel hash first and the error-code hash second, so equal channel IDs always
    // contribute the same term.
    int h = 1;
    h *= 1000003;
    h ^= this.channelId.hashCode();
    h *= 1000003;
    h ^= this.errorCode.hashCode();
    return h;
  }

}
