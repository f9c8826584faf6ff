/*
 * Value type with no properties, so AutoValue's equals treats any two instances as equal.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CloseSessionRequest {
  public static CloseSessionRequest create() {
    return new AutoValue_CloseSessionRequest();
  }
}
