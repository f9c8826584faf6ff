/*
 * Wraps an endpoint's 32-bit flag word and exposes each defined bit as a boolean. Each query tests
 * a single mask against the stored int. The builder sets or clears one bit at a time on top of a
 * starting word, which is zero unless from or toBuilder supplies another. Bits outside the defined
 * masks are kept as given and pass through the adapter untouched.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

/** Endpoint flags. */
@AutoValue
public abstract class EndpointFlags {
  /**
   * Zero means no bit is set; isEmpty compares the whole word against it, so an undefined bit
   * alone also makes the flags non-empty.
   */
  private static final int EMPTY_FLAGS = 0;

  /**
   * Each flag uses one distinct bit, covering bits 0 through 13.
   */
  private static final int MASK_MODERATOR = 0x00000001;
  private static final int MASK_SPEAKING = 0x00000002;
  private static final int MASK_TYPING = 0x00000004;
  private static final int MASK_AUDIOTXMUTE = 0x00000008;
  private static final int MASK_TEXTMUTE = 0x00000010;
  private static final int MASK_UNAVAILABLE = 0x00000020;
  private static final int MASK_VISIBLE = 0x00000040;
  private static final int MASK_AUDIORXMUTE = 0x00000080;
  private static final int MASK_TXSILENCE = 0x00000100;
  private static final int MASK_RXSILENCE = 0x00000200;
  private static final int MASK_EMERGENCYTX = 0x00000400;
  private static final int MASK_SELF = 0x00000800;
  private static final int MASK_P2P = 0x00001000;
  private static final int MASK_GONE = 0x00002000;

  /**
   * The word must be seeded here because setBit reads the current value through the builder's
   * getter, and AutoValue rejects that getter for an unset property.
   */
  public static Builder builder() {
    return new AutoValue_EndpointFlags.Builder().endpointFlags(EMPTY_FLAGS);
  }

  /**
   * For example, from(0x0802) makes isSelf and isSpeaking true and every other query false.
   */
  public static EndpointFlags from(final int endpointFlags) {
    return builder().endpointFlags(endpointFlags).build();
  }

  /**
   * Package-private, so only code in this package, such as the adapter, reads the raw word.
   */
  abstract int endpointFlags();

  public boolean isAudioRxMute() {
    // Masking and then comparing to the mask is true exactly when that bit is 1, whatever the
    // other bits hold.
    return (endpointFlags() & MASK_AUDIORXMUTE) == MASK_AUDIORXMUTE;
  }

  public boolean isAudioTxMute() {
    return (endpointFlags() & MASK_AUDIOTXMUTE) == MASK_AUDIOTXMUTE;
  }

  public boolean isEmergencyTx() {
    return (endpointFlags() & MASK_EMERGENCYTX) == MASK_EMERGENCYTX;
  }

  public boolean isEmpty() {
    return endpointFlags() == EMPTY_FLAGS;
  }

  public boolean isGone() {
    return (endpointFlags() & MASK_GONE) == MASK_GONE;
  }

  public boolean isModerator() {
    return (endpointFlags() & MASK_MODERATOR) == MASK_MODERATOR;
  }

  public boolean isP2P() {
    return (endpointFlags() & MASK_P2P) == MASK_P2P;
  }

  public boolean isRxSilence() {
    return (endpointFlags() & MASK_RXSILENCE) == MASK_RXSILENCE;
  }

  public boolean isSelf() {
    return (endpointFlags() & MASK_SELF) == MASK_SELF;
  }

  public boolean isSpeaking() {
    return (endpointFlags() & MASK_SPEAKING) == MASK_SPEAKING;
  }

  public boolean isTextMute() {
    return (endpointFlags() & MASK_TEXTMUTE) == MASK_TEXTMUTE;
  }

  public boolean isTxSilence() {
    return (endpointFlags() & MASK_TXSILENCE) == MASK_TXSILENCE;
  }

  public boolean isTyping() {
    return (endpointFlags() & MASK_TYPING) == MASK_TYPING;
  }

  public boolean isUnavailable() {
    return (endpointFlags() & MASK_UNAVAILABLE) == MASK_UNAVAILABLE;
  }

  public boolean isVisible() {
    return (endpointFlags() & MASK_VISIBLE) == MASK_VISIBLE;
  }

  /**
   * Starts from the current word, so the setters change only the bits they name.
   */
  public abstract Builder toBuilder();

  /** Endpoint flag builder. */
  @AutoValue.Builder
  public abstract static class Builder {
    abstract Builder endpointFlags(int endpointFlags);

    abstract int endpointFlags();

    /**
     * Sets the bit with OR or clears it with AND NOT and leaves the other bits intact, so a word
     * of 0x0003 with speaking(false) becomes 0x0001; calls apply in order, and the last call for a
     * bit wins.
     */
    private Builder setBit(final boolean value, final int mask) {
      return value
          ? endpointFlags(endpointFlags() | mask)
          : endpointFlags(endpointFlags() & ~mask);
    }

    public Builder P2P(final boolean value) {
      return setBit(value, MASK_P2P);
    }

    public Builder audioRxMute(final boolean value) {
      return setBit(value, MASK_AUDIORXMUTE);
    }

    public Builder audioTxMute(final boolean value) {
      return setBit(value, MASK_AUDIOTXMUTE);
    }

    public Builder emergencyTx(final boolean value) {
      return setBit(value, MASK_EMERGENCYTX);
    }

    public Builder gone(final boolean value) {
      return setBit(value, MASK_GONE);
    }

    public Builder moderator(final boolean value) {
      return setBit(value, MASK_MODERATOR);
    }

    public Builder rxSilence(final boolean value) {
      return setBit(value, MASK_RXSILENCE);
    }

    public Builder self(final boolean value) {
      return setBit(value, MASK_SELF);
    }

    public Builder speaking(final boolean value) {
      return setBit(value, MASK_SPEAKING);
    }

    public Builder textMute(final boolean value) {
      return setBit(value, MASK_TEXTMUTE);
    }

    public Builder txSilence(final boolean value) {
      return setBit(value, MASK_TXSILENCE);
    }

    public Builder typing(final boolean value) {
      return setBit(value, MASK_TYPING);
    }

    public Builder unavailable(final boolean value) {
      return setBit(value, MASK_UNAVAILABLE);
    }

    public Builder visible(final boolean value) {
      return setBit(value, MASK_VISIBLE);
    }

    public abstract EndpointFlags build();
  }
}
