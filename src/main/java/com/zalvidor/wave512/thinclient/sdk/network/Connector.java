package com.zalvidor.wave512.thinclient.sdk.network;

import atak.core.NonNullAnnotation;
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

        public Factory(@NonNullAnnotation SSLSocketFactory sslSocketFactory, @NonNullAnnotation Provider<OkHttpClient> okHttpClient) {
            this.sslSocketFactory = sslSocketFactory;
            this.okHttpClient = okHttpClient;
        }

        @NonNullAnnotation
        public Connector createConnector(@NonNullAnnotation ConnectorListener listener, @NonNullAnnotation String serverAddress) {
            return new ConnectorImpl(listener, serverAddress, new LocatorEndpoint(okHttpClient), this.sslSocketFactory);
        }
    }

    interface ConnectorListener {
        void onConnected(@NonNullAnnotation Source socketIn, @NonNullAnnotation Sink socketOut);

        void onConnectionError(@NonNullAnnotation ConnectionManager.Reason reason);
    }
}
