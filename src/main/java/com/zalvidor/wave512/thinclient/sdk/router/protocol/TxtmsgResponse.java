/*
 * Immutable value pairing a 16-bit text length with an ErrorCode, constructed directly by its
 * adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class TxtmsgResponse {

  public abstract short textLength();

  public abstract ErrorCode error();

}
