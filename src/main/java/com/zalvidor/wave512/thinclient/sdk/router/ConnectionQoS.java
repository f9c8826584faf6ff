/*
 * Exposes connection latency as a non-null stream of integers.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

public interface ConnectionQoS {

    @NonNull
    Observable<Integer> getLatency();
}
