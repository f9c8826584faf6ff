package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

/** Channel ID and error code. */
@AutoValue
public abstract class ChannelIdErrorCode {

  public static ChannelIdErrorCode create(final ChannelId channelId, final ErrorCode errorCode) {
    return new AutoValue_ChannelIdErrorCode(channelId, errorCode);
  }

  /** Channel ID. */
  public abstract ChannelId channelId();

  /** Error code. */
  public abstract ErrorCode errorCode();
}
