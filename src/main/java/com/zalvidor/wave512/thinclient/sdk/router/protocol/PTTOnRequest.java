/*
 * Value for a PTT_ON request that carries nothing but the call id.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PTTOnRequest {
    public static PTTOnRequest create(int callId) {
        return new AutoValue_PTTOnRequest(callId);
    }

    public abstract int callId();
}
