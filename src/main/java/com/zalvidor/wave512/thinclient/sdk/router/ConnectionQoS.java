package com.zalvidor.wave512.thinclient.sdk.router;

import atak.core.NonNullAnnotation;

import io.reactivex.Observable;

public interface ConnectionQoS {

    @NonNullAnnotation
    Observable<Integer> getLatency();
}
