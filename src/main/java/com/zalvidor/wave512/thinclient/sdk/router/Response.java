package com.zalvidor.wave512.thinclient.sdk.router;

import atak.core.NullableAnnotation;

public class Response<R, E> {
    @NullableAnnotation
    private final R response;
    @NullableAnnotation
    private final E error;

    public static <R, E> Response<R, E> error(final E error) {
        return new Response<R, E>(null, error);
    }

    public static <R, E> Response<R, E> success(final R response) {
        return new Response<R, E>(response, null);
    }

    private Response(@NullableAnnotation R response, @NullableAnnotation E error) {
        this.response = response;
        this.error = error;
    }

    @NullableAnnotation
    public E getError() {
        return error;
    }

    @NullableAnnotation
    public R getResponse() {
        return response;
    }
}
