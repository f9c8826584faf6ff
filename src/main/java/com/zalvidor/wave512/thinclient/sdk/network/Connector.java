/*
 * Defines a one-shot connection attempt that reports its outcome to a ConnectorListener. Its
 * factory builds each attempt with the shared SSL socket factory and a new LocatorEndpoint over
 * the provided HTTP client.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;
import okio.Source;
import okio.Sink;

import javax.inject.Provider;

import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorEndpoint;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public interface Connector {
    void connect();

    void cancel();

    class Factory {
        private final SSLSocketFactory sslSocketFactory;
        private final Provider<OkHttpClient> okHttpClient;

        public Factory(@NonNull SSLSocketFactory sslSocketFactory, @NonNull Provider<OkHttpClient> okHttpClient) {
            this.sslSocketFactory = sslSocketFactory;
            this.okHttpClient = okHttpClient;
        }

        @NonNull
        public Connector createConnector(@NonNull ConnectorListener listener, @NonNull String serverAddress) {
            return new ConnectorImpl(listener, serverAddress, new LocatorEndpoint(okHttpClient), this.sslSocketFactory);
        }
    }

    interface ConnectorListener {
        void onConnected(@NonNull Source socketIn, @NonNull Sink socketOut);

        void onConnectionError(@NonNull ConnectionManager.Reason reason);
    }
}
