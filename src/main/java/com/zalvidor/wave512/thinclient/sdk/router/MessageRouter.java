/*
 * Routing contract that, as a connection message listener, offers per-class event streams, typed
 * request/response exchanges and raw media sends.
 */
package com.zalvidor.wave512.thinclient.sdk.router;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.zalvidor.wave512.thinclient.sdk.network.ConnectionManager;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MessageRouter extends ConnectionManager.MessageListener {

    @Nonnull
    @CheckReturnValue
    <T> Observable<T> register(@Nonnull final Class<T> eventClazz);

    /**
     * Both classes may be null; the Single carries a Response typed by R for results and by E for
     * errors.
     */
    @Nonnull
    @CheckReturnValue
    <R, E> Single<Response<R, E>> sendRequest(final @Nonnull Object requestMessage, final @Nullable Class<R> responseType, final @Nullable Class<E> errorType);

    void sendMediaMessage(@Nonnull final byte[] data, final int id);
}
