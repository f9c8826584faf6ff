package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

/** Anchor of an endpoint filter page. */
@AutoValue
public abstract class AnchorInfo {

  public static Builder builder() {
    return new AutoValue_AnchorInfo.Builder();
  }

  /** Anchor value, interpreted according to {@link #anchorType()}. */
  public abstract int anchorValue();

  /** Anchor type. */
  public abstract AnchorType anchorType();

  /** Number of entries before the anchor. */
  public abstract short before();

  /** Number of entries after the anchor. */
  public abstract short after();

  /** Anchor info builder. */
  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder before(short before);

    public abstract Builder after(short after);

    public abstract Builder anchorValue(int anchorValue);

    public abstract Builder anchorType(AnchorType anchorType);

    public abstract AnchorInfo build();
  }
}
