/*
 * Checks that a connector can be cancelled while its own thread, already connected, is waiting to
 * call into a listener whose monitor the caller holds. Both listener callbacks are synchronized on
 * the listener, so the test's synchronized block makes the connector thread block before it can
 * report. cancel() must then finish without help from that thread, and the ten-second timeout
 * turns a deadlock into a failure. Once the lock is released, neither callback may run.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import static org.junit.Assert.assertTrue;

import com.galdetix.android.wave.PluginHost;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okio.Sink;
import okio.Source;

import org.junit.Test;

public class ConnectorImplTest {

    /**
     * The connection manager cancels its connector (disconnect) while holding its own lock, just as the connector
     * has connected and is about to tell it: the cancel goes through and the connection is not reported.
     */
    @Test(timeout = 10_000)
    public void aCancelWhileTheConnectorReportsItsConnectionDoesNotDeadlock() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        List<String> reported = new CopyOnWriteArrayList<>();
        Connector.ConnectorListener manager = new Connector.ConnectorListener() {
            @Override
            public synchronized void onConnected(Source socketIn, Sink socketOut) {
                reported.add("connected");
            }

            @Override
            public synchronized void onConnectionError(ConnectionManager.Reason reason) {
                reported.add("error");
            }
        };
        // With a backlog of one on the loopback address, the operating system completes the TCP
        // handshake without accept() being called, so the connect succeeds.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Connector connector = new Connector.Factory((SSLSocketFactory) SSLSocketFactory.getDefault(),
                    OkHttpClient::new).createConnector(manager, "wtcp://localhost:" + server.getLocalPort());
            Thread connectorThread = (Thread) PluginHost.field(connector, "connectorThread");
            synchronized (manager) {
                connector.connect();
                // BLOCKED means the thread is waiting to enter a monitor, here the listener's, so
                // the connection exists but has not been reported; the state is polled every 10
                // ms.
                while (connectorThread.getState() != Thread.State.BLOCKED) { // connected, waiting for the manager
                    Thread.sleep(10);
                }
                // Called while the listener's monitor is still held, so if cancel waited on the
                // connector thread the two would wait on each other until the timeout.
                connector.cancel();
            }
            // Bounded so a connector thread that never ends cannot hang the test; the assertion
            // below then checks that nothing was reported.
            connectorThread.join(5_000);
        }
        assertTrue(reported.isEmpty());
    }
}
