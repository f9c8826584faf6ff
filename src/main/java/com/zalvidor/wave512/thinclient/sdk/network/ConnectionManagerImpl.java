/*
 * Drives one server connection through the DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING and
 * DISCONNECTING states, guarded by the instance's monitor. connect() creates a Connector that
 * reports back through onConnected or onConnectionError. On success the socket streams go to the
 * MessageProcessor, whose onMessageReceived, onMessageSent and onProcessingStopped callbacks feed
 * the interceptor chain and the reconnect logic. Lost connections are retried on a single-thread
 * scheduler with a growing delay, and retries pause while the network is reported unavailable.
 * State changes and received messages reach listeners on the injected callback executor, not on
 * the calling thread.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import okio.Source;
import okio.Sink;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConnectionManagerImpl implements ConnectionManager, MessageProcessor.MessageProcessorListener, Connector.ConnectorListener {
    private static final long MAX_RECONNECT_INTERVAL = 60000;
    /**
     * Delays in milliseconds indexed by attempt number minus one: the first retry after a loss
     * runs at once and later ones double up to the cap.
     */
    private static final long[] RECONNECT_PATTERN = (new long[]{0, 2000, 4000, 8000, 16000, 32000, MAX_RECONNECT_INTERVAL});
    @Nullable
    private Connector connector;
    @Nullable
    private MessageListener messageListener;
    @Nullable
    private ScheduledFuture scheduledReconnectFuture;
    /**
     * Kept so reconnect attempts can build new connectors; cleared on entering DISCONNECTED.
     */
    @Nullable
    private String serverAddress;
    /**
     * Attempts since the last CONNECTED state; incremented before each lookup, so it is at least 1
     * when getReconnectDelay reads it.
     */
    private int reconnectAttempt = 0;
    @NonNull
    private final ScheduledThreadPoolExecutor reconnectExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Iterated by setState's notification task under the list's own lock, as a synchronized list
     * requires.
     */
    @NonNull
    private final List<ConnectionStateChangeListener> stateChangeListeners = Collections.synchronizedList(new ArrayList<>());
    @NonNull
    private ConnectionManager.State connectionState = ConnectionManager.State.DISCONNECTED;
    private boolean networkConnectivityAvailable = true;
    /**
     * Copy-on-write so onMessageReceived and onMessageSent, which take no lock, can iterate while
     * interceptors are added.
     */
    @NonNull
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    @NonNull
    private final MessageProcessor messageProcessor;
    @NonNull
    private Connector.Factory connectionFactory;
    @NonNull
    private final ExecutorService callbackExecutor;

    /**
     * A MessageMetadataInterceptor is registered here, before any caller can add one, so it is
     * always consulted first.
     */
    public ConnectionManagerImpl(@NonNull MessageProcessor.Factory messageProcessorFactory, @NonNull Connector.Factory connectionFactory, @NonNull ExecutorService callbackExecutor) {
        this.messageProcessor = messageProcessorFactory.create(this);
        this.connectionFactory = connectionFactory;
        this.callbackExecutor = callbackExecutor;
        this.reconnectExecutor.setRemoveOnCancelPolicy(true);
        this.addInterceptor(new MessageMetadataInterceptor());
    }

    /**
     * Example: attempt 1 reads index 0, 0 ms; attempt 5 gives 16000 ms; attempt 7 gives 60000 ms;
     * attempt 8 and above fall through to MAX_RECONNECT_INTERVAL.
     */
    private long getReconnectDelay(int reconnectAttempt) {
        return reconnectAttempt <= RECONNECT_PATTERN.length ? RECONNECT_PATTERN[reconnectAttempt - 1] : MAX_RECONNECT_INTERVAL;
    }

    /**
     * Enters RECONNECTING, which notifies listeners only on the first failure, and, if the network
     * is up, arms a timer that creates and starts a fresh connector under the manager lock. With
     * no network nothing is scheduled; notifyNetworkAvailable(true) later resets the count and
     * calls this again.
     */
    private synchronized void scheduleReconnect() {
        ++this.reconnectAttempt;
        Log.d("Scheduling reconnect attempt " + this.reconnectAttempt);
        this.setState(ConnectionManager.State.RECONNECTING, new ReasonImpl(ConnectionManager.Reason.Code.CONNECTION_LOST));
        if (!this.networkConnectivityAvailable) {
            Log.d("Postponing reconnection attempt, network connectivity not available.");
        } else {
            long reconnectDelay = this.getReconnectDelay(this.reconnectAttempt);
            this.scheduledReconnectFuture = this.reconnectExecutor.schedule(() -> {
                synchronized(ConnectionManagerImpl.this) {
                    if (this.serverAddress != null) {
                        this.connector = this.connectionFactory.createConnector(this, this.serverAddress);
                        this.connector.connect();
                    } else {
                        throw new IllegalStateException("Trying to reconnect without serverAddress");
                    }
                }
            }, reconnectDelay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Entering DISCONNECTED forgets the address and connector; entering CONNECTED resets the
     * attempt count so the next loss starts at 0 ms. Listeners run later with the captured states,
     * so getConnectionState() may already have moved past newState when they see it.
     */
    private synchronized void setState(@NonNull ConnectionManager.State newState, @NonNull ConnectionManager.Reason reason) {
        Log.d("Connection state changed from %s to %s (%s)", new Object[]{this.connectionState, newState, reason});
        if (newState == ConnectionManager.State.DISCONNECTED) {
            this.serverAddress = null;
            this.connector = null;
        } else if (newState == ConnectionManager.State.CONNECTED) {
            this.reconnectAttempt = 0;
        }

        ConnectionManager.State oldState = this.connectionState;
        this.connectionState = newState;
        if (oldState != newState) {
            this.callbackExecutor.execute(() -> {
                synchronized(this.stateChangeListeners) {
                    for (ConnectionStateChangeListener listener : this.stateChangeListeners) {
                        listener.onConnectionStateChanged(oldState, newState, reason);
                    }
                }
            });
        }

    }

    public void addConnectionStateListener(@NonNull ConnectionStateChangeListener listener) {
        this.stateChangeListeners.add(listener);
    }

    public void addInterceptor(@NonNull Interceptor interceptor) {
        this.interceptors.add(interceptor);
    }

    /**
     * Valid only from DISCONNECTED; in any other state the call is logged and ignored.
     */
    public synchronized void connect(@NonNull String serverAddress) {
        if (this.connectionState != ConnectionManager.State.DISCONNECTED) {
            Log.w("connect() called in wrong state: %s", this.connectionState);
        } else {
            Log.d("connect() called");
            this.serverAddress = serverAddress;
            this.setState(ConnectionManager.State.CONNECTING, new ReasonImpl(ConnectionManager.Reason.Code.CONNECT_CALLED));
            this.connector = this.connectionFactory.createConnector(this, serverAddress);
            this.connector.connect();
        }
    }

    /**
     * Delegates to reconnect(), so a stale report outside CONNECTED is only logged.
     */
    public synchronized void connectionStale() {
        Log.e("Connection stale. Killing connection");
        this.reconnect();
    }

    /**
     * A connector still in flight is cancelled and DISCONNECTED entered at once. A RECONNECTING
     * manager waiting only on its timer also goes straight to DISCONNECTED. Otherwise the live
     * session is stopped, and DISCONNECTED arrives through onProcessingStopped.
     */
    public synchronized void disconnect() {
        if (this.connectionState == ConnectionManager.State.DISCONNECTED || this.connectionState == ConnectionManager.State.DISCONNECTING) {
            Log.w("disconnect() called in wrong state: %s", this.connectionState);
            return;
        }

        Log.d("disconnect() called");
        ConnectionManager.State oldState = this.connectionState;
        this.setState(ConnectionManager.State.DISCONNECTING, new ReasonImpl(ConnectionManager.Reason.Code.DISCONNECT_CALLED));
        if (this.scheduledReconnectFuture != null) {
            this.scheduledReconnectFuture.cancel(true);
            this.scheduledReconnectFuture = null;
        }

        if (this.connector != null) {
            this.connector.cancel();
            this.connector = null;
            this.setState(ConnectionManager.State.DISCONNECTED, new ReasonImpl(ConnectionManager.Reason.Code.DISCONNECT_CALLED));
        } else if (oldState == ConnectionManager.State.RECONNECTING) {
            this.setState(ConnectionManager.State.DISCONNECTED, new ReasonImpl(ConnectionManager.Reason.Code.DISCONNECT_CALLED));
        } else {
            this.messageProcessor.stopProcessing(MessageProcessor.StopReason.DISCONNECT_CALLED);
        }

    }

    @NonNull
    public synchronized ConnectionManager.State getConnectionState() {
        return this.connectionState;
    }

    /**
     * Only a change from unavailable to available counts as restored. Losing the network cancels a
     * pending timer. A CONNECTED session is then stopped, so it enters the reconnect path and
     * waits there for the network.
     */
    public synchronized void notifyNetworkAvailable(boolean networkAvailable) {
        Log.i("notifyNetworkAvailable: " + networkAvailable);
        boolean networkConnectivityRestored = !this.networkConnectivityAvailable && networkAvailable;
        this.networkConnectivityAvailable = networkAvailable;
        if (!networkAvailable && this.scheduledReconnectFuture != null) {
            this.scheduledReconnectFuture.cancel(true);
            this.scheduledReconnectFuture = null;
        }

        if (networkConnectivityRestored && this.getConnectionState() == ConnectionManager.State.RECONNECTING) {
            this.reconnectAttempt = 0;
            this.scheduleReconnect();
        } else if (!networkAvailable && this.getConnectionState() == ConnectionManager.State.CONNECTED) {
            this.reconnect();
        }

    }

    /**
     * Processing starts before listeners learn of CONNECTED. The reason is CONNECT_CALLED for a
     * first connect and RECONNECTED otherwise.
     */
    public synchronized void onConnected(@NonNull Source socketIn, @NonNull Sink socketOut) {
        Log.d("Connection to proxy successful");
        this.connector = null;
        this.messageProcessor.startProcessing(socketIn, socketOut);
        ConnectionManager.Reason.Code reasonCode = this.connectionState == ConnectionManager.State.CONNECTING ? ConnectionManager.Reason.Code.CONNECT_CALLED : ConnectionManager.Reason.Code.RECONNECTED;
        this.setState(ConnectionManager.State.CONNECTED, new ReasonImpl(reasonCode));
    }

    /**
     * A failed first connect ends in DISCONNECTED with the connector's reason, and a failed
     * reconnect schedules the next, longer-delayed attempt. In any other state nothing further is
     * done.
     */
    public synchronized void onConnectionError(@NonNull ConnectionManager.Reason reason) {
        Log.e(reason.getException(), "Failed to connect: " + reason.getCode());
        this.connector = null;
        switch (this.connectionState) {
            case CONNECTING:
                this.setState(ConnectionManager.State.DISCONNECTED, reason);
                break;
            case RECONNECTING:
                this.scheduleReconnect();
                break;
            case DISCONNECTING:
        }

    }

    /**
     * Interceptors are asked in registration order, and the first returning true swallows the
     * message. The listener is read once into a local so the queued callback is unaffected by a
     * later setMessageListener; with no listener the message is dropped.
     */
    public void onMessageReceived(@NonNull Message message) {
        boolean intercepted = false;
        for (Interceptor interceptor : this.interceptors) {
            intercepted = interceptor.interceptIncomingMessage(message);
            if (intercepted) {
                break;
            }
        }

        if (!intercepted) {
            MessageListener messageListener = this.messageListener;
            if (messageListener != null) {
                this.callbackExecutor.execute(() -> {
                    messageListener.onMessageReceived(message);
                });
            }
        }

    }

    public void onMessageSent(@NonNull Message message) {
        for (Interceptor interceptor : this.interceptors) {
            interceptor.messageSent(message);
        }

    }

    /**
     * DISCONNECT_CALLED completes a disconnect. A connection exception while CONNECTED or
     * RECONNECTING continues the retry cycle, during DISCONNECTING finishes the disconnect, and
     * otherwise ends in DISCONNECTED with CONNECTION_LOST. Any other reason is only logged.
     */
    public void onProcessingStopped(@NonNull MessageProcessor.StopReason stopReason, @Nullable Exception e) {
        if (stopReason == MessageProcessor.StopReason.DISCONNECT_CALLED) {
            Log.d(e, "Processing stopped: " + stopReason);
        } else {
            Log.e(e, "Processing stopped: " + stopReason);
        }

        if (stopReason == MessageProcessor.StopReason.DISCONNECT_CALLED) {
            this.setState(ConnectionManager.State.DISCONNECTED, new ReasonImpl(ConnectionManager.Reason.Code.DISCONNECT_CALLED, e));
        } else if (stopReason == MessageProcessor.StopReason.CONNECTION_EXCEPTION) {
            ConnectionManager.State connectionState = this.getConnectionState();
            if (connectionState == ConnectionManager.State.CONNECTED || connectionState == ConnectionManager.State.RECONNECTING) {
                this.scheduleReconnect();
            } else if (connectionState == ConnectionManager.State.DISCONNECTING) {
                this.setState(ConnectionManager.State.DISCONNECTED, new ReasonImpl(ConnectionManager.Reason.Code.DISCONNECT_CALLED, e));
            } else {
                this.setState(ConnectionManager.State.DISCONNECTED, new ReasonImpl(ConnectionManager.Reason.Code.CONNECTION_LOST, e));
            }
        }

    }

    /**
     * Stopping with CONNECTION_EXCEPTION makes onProcessingStopped call scheduleReconnect, whose
     * first attempt has no delay.
     */
    public synchronized void reconnect() {
        if (this.connectionState == ConnectionManager.State.CONNECTED) {
            Log.d("reconnect() called");
            this.messageProcessor.stopProcessing(MessageProcessor.StopReason.CONNECTION_EXCEPTION);
        } else {
            Log.w("reconnect() called in wrong state: " + this.connectionState);
        }

    }

    public void removeConnectionStateListener(@NonNull ConnectionStateChangeListener listener) {
        this.stateChangeListeners.remove(listener);
    }

    /**
     * Returns false outside CONNECTED or when an interceptor claims the message; otherwise returns
     * the processor's own result.
     */
    public synchronized boolean sendMessage(@NonNull Message message) {
        if (this.connectionState != ConnectionManager.State.CONNECTED) {
            Log.w("sendMessage() called in wrong state: " + this.connectionState + " (" + message + ")");
            return false;
        } else {
            boolean intercepted = false;
            for (Interceptor interceptor : this.interceptors) {
                intercepted = interceptor.interceptOutgoingMessage(message);
                if (intercepted) {
                    break;
                }
            }

            return !intercepted && this.messageProcessor.sendMessage(message);
        }
    }

    public synchronized void setMessageListener(@Nullable MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Pairs a reason code with an optional exception; ConnectorImpl also builds these for its
     * error reports.
     */
    static class ReasonImpl implements ConnectionManager.Reason {
        @NonNull
        private Code code;
        @Nullable
        private Exception exception;

        ReasonImpl(@NonNull Code code) {
            this.code = code;
        }

        ReasonImpl(@NonNull Code code, @Nullable Exception exception) {
            this.code = code;
            this.exception = exception;
        }

        @NonNull
        public Code getCode() {
            return this.code;
        }

        @Nullable
        public Exception getException() {
            return this.exception;
        }

        public String toString() {
            return "ReasonImpl{code=" + this.code + ", exception=" + this.exception + "}";
        }
    }
}
