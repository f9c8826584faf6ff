/*
 * Holds either a result or an error, built only through the success and error factories, each of
 * which leaves the other field null. Callers tell the outcome by checking which getter returns a
 * non-null value.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import androidx.annotation.Nullable;

public class Response<R, E> {
    @Nullable
    private final R response;
    @Nullable
    private final E error;

    public static <R, E> Response<R, E> error(final E error) {
        return new Response<R, E>(null, error);
    }

    public static <R, E> Response<R, E> success(final R response) {
        return new Response<R, E>(response, null);
    }

    private Response(@Nullable R response, @Nullable E error) {
        this.response = response;
        this.error = error;
    }

    @Nullable
    public E getError() {
        return error;
    }

    @Nullable
    public R getResponse() {
        return response;
    }
}
