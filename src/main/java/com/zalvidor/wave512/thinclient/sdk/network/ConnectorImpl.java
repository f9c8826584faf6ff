/*
 * Resolves a server address to proxy endpoints and opens a TLS socket to the first that accepts,
 * on its own background thread. A "wtcp" address is used directly; anything else is looked up
 * through the LocatorEndpoint, and failures are mapped to a ConnectionManager.Reason code. The
 * listener hears the outcome at most once, through notifyConnected or notifyConnectionError. If
 * cancel() cleared the listener first, the result is dropped and any opened streams are closed.
 * connect() starts the thread; after completion or cancel both connect() and cancel() only log.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import okio.Source;
import okio.Sink;
import okio.Okio;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorEndpoint;
import com.zalvidor.wave512.thinclient.sdk.network.locator.LocatorProxyInfo;
import com.zalvidor.wave512.thinclient.sdk.network.locator.ResponseValidationException;
import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

class ConnectorImpl implements Connector {
    /**
     * A null listener marks the instance as finished or cancelled.
     */
    @Nullable
    private ConnectorListener listener;
    @NonNull
    private final LocatorEndpoint locatorEndpoint;
    @Nullable
    private Thread connectorThread;
    /** The listener's own lock: taken before this one, as the listener's calls to cancel() and connect() take them. */
    @NonNull
    private final Object listenerLock;

    /**
     * The thread is created but not started here. An InterruptedException from checkInterrupted
     * ends it with no callback; any runtime failure is reported as CONNECTION_FAILED_GENERIC.
     */
    ConnectorImpl(@NonNull ConnectorListener listener, @NonNull String serverAddress, @NonNull LocatorEndpoint locatorEndpoint, @NonNull SSLSocketFactory sslSocketFactory) {
        this.listener = listener;
        this.listenerLock = listener;
        this.locatorEndpoint = locatorEndpoint;
        this.connectorThread = new Thread(() -> {
            try {
                this.doConnect(serverAddress, sslSocketFactory);
            } catch (InterruptedException ignored) {
                // Connection attempt was cancelled
            } catch (RuntimeException e) {
                this.notifyConnectionError(new ConnectionManagerImpl.ReasonImpl(ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC, e));
            }

        }, "connectorThread");
    }

    /**
     * Cancellation is polled before the locator lookup and before each proxy attempt, so it takes
     * effect at the next poll.
     */
    private void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Thread interrupted");
        }
    }

    @NonNull
    private Socket connectToProxy(@NonNull LocatorProxyInfo proxyAddress, @NonNull SSLSocketFactory sslSocketFactory) throws IOException {
        Log.d("Connecting to: " + proxyAddress);
        Socket socket = new Socket();
        // Example: the 15-second CONNECTION_TIMEOUT becomes 15000 ms for the TCP connect.
        socket.connect(new InetSocketAddress(proxyAddress.getAddress1(), proxyAddress.getPort1()), (int) ConnectionManager.CONNECTION_TIMEOUT);
        socket.setSoTimeout((int) ConnectionManager.CONNECTION_TIMEOUT); // bounds the handshake, which the factory does
        // autoClose is true, so closing the TLS socket also closes the plain one beneath it.
        return sslSocketFactory.createSocket(socket, proxyAddress.getAddress1(), proxyAddress.getPort1(), true);
    }

    private void doConnect(@NonNull String serverAddress, @NonNull SSLSocketFactory sslSocketFactory) throws InterruptedException {
        List<LocatorProxyInfo> proxyAddresses = new ArrayList<>();
        // A "wtcp" URI bypasses the locator and yields a single proxy entry parsed from the
        // address itself.
        if ("wtcp".equals(Uri.parse(serverAddress).getScheme())) {
            proxyAddresses.add(LocatorProxyInfo.from(serverAddress));
        } else {
            try {
                this.checkInterrupted();
                proxyAddresses = this.getProxyAddresses(serverAddress);
            } catch (ConnectorImpl.ConnectionFailedException connectionFailed) {
                Log.e(connectionFailed.getReason().getException(), "Connection failed: " + connectionFailed.getReason().getCode());
                this.notifyConnectionError(connectionFailed.getReason());
                return;
            }
        }

        Socket socket = null;
        IOException lastException = null;

        // Try each proxy in turn until one connects
        for (LocatorProxyInfo proxyAddress : proxyAddresses) {
            this.checkInterrupted();

            Source socketIn;
            Sink socketOut;
            try {
                socket = this.connectToProxy(proxyAddress, sslSocketFactory);
                socketIn = Okio.source(socket);
                socketOut = Okio.sink(socket);
                // Clears the handshake read timeout so the live session can block on reads
                // indefinitely.
                socket.setSoTimeout(0);
            } catch (IOException e) {
                IOUtils.closeQuietly(socket);
                // Only the last failure is kept, so the reported reason reflects the final proxy
                // tried.
                lastException = e;
                continue;
            }

            this.notifyConnected(socketIn, socketOut);
            return;
        }

        // An empty proxy list leaves lastException null and is reported as
        // CONNECTION_FAILED_GENERIC.
        if (lastException != null) {
            this.notifyConnectionError(this.exceptionToReason(lastException));
        } else {
            this.notifyConnectionError(new ConnectionManagerImpl.ReasonImpl(ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC));
        }

    }

    /**
     * Example: an SSLHandshakeException is an SSLException and maps to SECURE_CONNECTION_FAILED; a
     * ConnectException matches no branch and maps to CONNECTION_FAILED_GENERIC.
     */
    @NonNull
    private ConnectionManager.Reason exceptionToReason(@NonNull IOException e) {
        ConnectionManager.Reason.Code reasonCode;
        if (e instanceof SocketTimeoutException) {
            reasonCode = ConnectionManager.Reason.Code.CONNECTION_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            reasonCode = ConnectionManager.Reason.Code.UNKNOWN_HOST;
        } else if (e instanceof SSLException) {
            reasonCode = ConnectionManager.Reason.Code.SECURE_CONNECTION_FAILED;
        } else {
            reasonCode = ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC;
        }

        return new ConnectionManagerImpl.ReasonImpl(reasonCode, e);
    }

    /**
     * Validation error code 2 maps to NO_PROXIES_AVAILABLE and 4 to MAX_USERS. Any other code, or
     * an I/O failure mapped by exceptionToReason, becomes the reason of the thrown
     * ConnectionFailedException.
     */
    @NonNull
    private List<LocatorProxyInfo> getProxyAddresses(@NonNull String locatorUri) throws ConnectionFailedException {
        ConnectionManager.Reason connectionFailedReason;
        try {
            return this.locatorEndpoint.getProxyAddresses(locatorUri);
        } catch (IOException e) {
            connectionFailedReason = this.exceptionToReason(e);
        } catch (ResponseValidationException e) {
            if (e.getErrorCode() == 2) {
                connectionFailedReason = new ConnectionManagerImpl.ReasonImpl(ConnectionManager.Reason.Code.NO_PROXIES_AVAILABLE, e);
            } else if (e.getErrorCode() == 4) {
                connectionFailedReason = new ConnectionManagerImpl.ReasonImpl(ConnectionManager.Reason.Code.MAX_USERS, e);
            } else {
                connectionFailedReason = new ConnectionManagerImpl.ReasonImpl(ConnectionManager.Reason.Code.CONNECTION_FAILED_GENERIC, e);
            }
        }

        throw new ConnectionFailedException("Failed to get proxy address", connectionFailedReason);
    }

    private void notifyConnected(@NonNull Source socketIn, @NonNull Sink socketOut) {
        synchronized (listenerLock) {
            notifyConnectedLocked(socketIn, socketOut);
        }
    }

    /**
     * If cancel() already cleared the listener, nothing else will own the streams, so they are
     * closed here. Either way the instance is then marked finished.
     */
    private synchronized void notifyConnectedLocked(@NonNull Source socketIn, @NonNull Sink socketOut) {
        if (this.listener != null) {
            this.listener.onConnected(socketIn, socketOut);
        } else {
            IOUtils.closeQuietly(socketIn);
            IOUtils.closeQuietly(socketOut);
        }

        this.listener = null;
        this.connectorThread = null;
    }

    private void notifyConnectionError(@NonNull ConnectionManager.Reason reason) {
        synchronized (listenerLock) {
            notifyConnectionErrorLocked(reason);
        }
    }

    /**
     * Same pattern as notifyConnectedLocked, with no streams to release.
     */
    private synchronized void notifyConnectionErrorLocked(@NonNull ConnectionManager.Reason reason) {
        if (this.listener != null) {
            this.listener.onConnectionError(reason);
        }

        this.listener = null;
        this.connectorThread = null;
    }

    /**
     * Clears the listener before interrupting, so a result already on its way is discarded by the
     * notify methods.
     */
    public synchronized void cancel() {
        if (this.listener != null && this.connectorThread != null) {
            this.listener = null;
            this.connectorThread.interrupt();
            this.connectorThread = null;
        } else {
            Log.e("cancel() called on an already finished/cancelled Connector instance");
        }

    }

    public synchronized void connect() {
        if (this.listener != null && this.connectorThread != null) {
            this.connectorThread.start();
        } else {
            Log.e("connect() called on an already finished/cancelled Connector instance");
        }

    }

    /**
     * Carries a Reason from getProxyAddresses to doConnect; the reason's exception becomes the
     * cause.
     */
    static class ConnectionFailedException extends Exception {
        @NonNull
        private ConnectionManager.Reason reason;

        ConnectionFailedException(@NonNull String message, @NonNull ConnectionManager.Reason reason) {
            super(message, reason.getException());
            this.reason = reason;
        }

        @NonNull
        ConnectionManager.Reason getReason() {
            return this.reason;
        }
    }
}
