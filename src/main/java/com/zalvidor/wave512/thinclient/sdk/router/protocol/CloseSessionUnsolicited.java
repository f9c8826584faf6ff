/*
 * Immutable pair of an ErrorCode and a SubErrorCode; the generated constructor rejects null for
 * either, since neither property is marked nullable.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;

@AutoValue
public abstract class CloseSessionUnsolicited  {
  public abstract ErrorCode error();
  public abstract SubErrorCode subError();

  public static CloseSessionUnsolicited create(ErrorCode error, SubErrorCode subError) {
    return new AutoValue_CloseSessionUnsolicited(error, subError);
  }
}
