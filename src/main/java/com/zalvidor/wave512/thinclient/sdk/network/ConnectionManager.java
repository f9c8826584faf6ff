package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.concurrent.TimeUnit;

/**
 * Connection and socket read timeout used during connection setup, in milliseconds: 15 seconds
 * gives 15000. ConnectorImpl casts it to int for the socket calls.
 */
public interface ConnectionManager extends StaleConnectionListener {
    long CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    /**
     * State of the connection manager
     */
    enum State {
        /**
         * A lost connection moves CONNECTED to RECONNECTING, and a failed initial connect moves
         * CONNECTING to DISCONNECTED. disconnect() always passes through DISCONNECTING before
         * DISCONNECTED.
         */
        DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING, DISCONNECTING
    }

    /**
     * Reason for the state change
     */
    interface Reason {
        /**
         * The reason for the state change
         */
        enum Code {
            /**
             * The first six codes describe connection failures. The last four describe calls or
             * transitions made by the manager itself.
             */
            UNKNOWN_HOST, SECURE_CONNECTION_FAILED, CONNECTION_TIMEOUT, CONNECTION_FAILED_GENERIC, NO_PROXIES_AVAILABLE, MAX_USERS, CONNECT_CALLED, RECONNECTED, DISCONNECT_CALLED, CONNECTION_LOST
        }

        /**
         * Get the code describing the reason
         */
        @NonNull
        Code getCode();

        /**
         * Get an associated exception (may be null)
         */
        @Nullable
        Exception getException();
    }

    /**
     * Add an interceptor. Interceptors are consulted for incoming and outgoing messages in the
     * order they were registered.
     */
    void addInterceptor(@NonNull Interceptor interceptor);

    /**
     * Connect to the given server address
     *
     * @param serverAddress address to connect to
     */
    void connect(@NonNull String serverAddress);

    /**
     * Disconnect from the server and stop processing messages.
     */
    void disconnect();

    /**
     * Get the current connection state
     */
    State getConnectionState();

    /**
     * Add a listener for connection state changes. Note these events are delivered on a separate
     * thread.
     */
    void addConnectionStateListener(@NonNull ConnectionStateChangeListener listener);

    /**
     * Remove connection state listener
     */
    void removeConnectionStateListener(@NonNull ConnectionStateChangeListener listener);

    /**
     * Should be called to notify the connection manager of any change in network connectivity
     */
    void notifyNetworkAvailable(boolean networkAvailable);

    /**
     * Attempt to reconnect
     */
    void reconnect();

    /**
     * Send a message
     *
     * @return true if the message was accepted for sent, false if it was intercepted or not sent
     * (e.g. if connection is lost)
     */
    boolean sendMessage(@NonNull Message message);

    /**
     * Set a message listener. IMPORTANT: note that this will not propagate messages until this
     * method is called even if messages have been received in the meantime. The listener should be
     * attached as soon as possible. Messages are propagated on a separate thread.
     */
    void setMessageListener(@Nullable MessageListener messageListener);

    /**
     * Delivered on the callback executor, never on the thread that caused the change. Events are
     * only sent when the state actually changes.
     */
    interface ConnectionStateChangeListener {
        /**
         * @param oldState old connection state. Is never the same as newState.
         * @param newState the new connection state.
         */
        void onConnectionStateChanged(@NonNull State oldState,
                @NonNull State newState, @NonNull Reason reason);
    }

    /**
     * Connection-specific, external message listener. Attach to connection via
     * {@link ConnectionManager#setMessageListener(MessageListener)}).
     */
    interface MessageListener {
        /**
         * Callback fired when a message is received
         */
        void onMessageReceived(@NonNull Message message);
    }
}
