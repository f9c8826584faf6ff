/*
 * Immutable pair of secure and clear values, with a comma-separated text form
 * "Secure,<secure>,Clear,<clear>" that ChannelProperties stores in its map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/** Encryption specification. */
@AutoValue
public abstract class EncryptionSpec {

  public static EncryptionSpec create(final String secureValue, final String clearValue) {
    return new AutoValue_EncryptionSpec(secureValue, clearValue);
  }

  public abstract String secureValue();

  public abstract String clearValue();

  private static final String SECURE_KEY = "Secure";
  private static final String CLEAR_KEY = "Clear";

  @Nullable
  /* package */ static EncryptionSpec deserialize(final String serializedData) {
    // Tokens are read as key-value pairs, so "Clear,B,Secure,A" gives secure A and clear B;
    // unknown keys are skipped, an unpaired trailing token is ignored, and a repeated key keeps
    // its last value.
    final String[] split = serializedData.split(",");
    String clearValue = null;
    String secureValue = null;

    for (int i = 0; i < split.length - 1; i += 2) {
      if (SECURE_KEY.equals(split[i])) {
        secureValue = split[i + 1];
      } else if (CLEAR_KEY.equals(split[i])) {
        clearValue = split[i + 1];
      }
    }

    // Both keys must be present, or the result is null, which ChannelProperties treats as no
    // encryption.
    if (clearValue == null || secureValue == null) {
      return null;
    }

    return new AutoValue_EncryptionSpec(secureValue, clearValue);
  }

  /* package */ String serialize() {
    return SECURE_KEY + "," + secureValue() + "," + CLEAR_KEY + "," + clearValue();
  }
}
