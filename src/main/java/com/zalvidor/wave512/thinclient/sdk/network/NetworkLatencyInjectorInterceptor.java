/*
 * Measures round-trip latency of control-message requests and keeps a five-second rolling window
 * of samples keyed by response time. The superclass reports each completed request through
 * requestLatencyDetermined, which evicts stale samples, stores the new one and pushes the fresh
 * average to an optional listener. Every outgoing control message is stamped with the current
 * average, and that stamped value is subtracted from the measured round trip when its response
 * arrives. A transition to CONNECTED discards all samples.
 */
package com.zalvidor.wave512.thinclient.sdk.network;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NetworkLatencyInjectorInterceptor extends LatencyTrackingInterceptor {

    private static final long LATENCY_ROLLING_INTERVAL = TimeUnit.SECONDS.toMillis(5L);

    /**
     * Recent round trip latencies. Value is latency, key is response received timestamp
     */
    private final Map<Long, Long> recentLatencies = Collections.synchronizedMap(new LinkedHashMap<Long, Long>());

    @Nullable
    private LatencyListener listener;

    /**
     * Removes latencies older than {@link #LATENCY_ROLLING_INTERVAL}, always keeping the newest one.
     */
    private void evictOldLatencies() {
        // The explicit lock is needed because iterating a synchronized map's key view is not
        // guarded by the wrapper itself.
        synchronized (recentLatencies) {
            long curTimestamp = System.currentTimeMillis();
            Iterator<Long> timestampIterator = recentLatencies.keySet().iterator();
            while (timestampIterator.hasNext()) {
                Long timestamp = timestampIterator.next();
                if (curTimestamp - timestamp > LATENCY_ROLLING_INTERVAL) {
                    // Removal is skipped when no entry follows, so the last inserted sample
                    // survives and the average falls back to it rather than to zero after five
                    // seconds without a response.
                    if (timestampIterator.hasNext()) {
                        timestampIterator.remove();
                    }
                }
            }
        }
    }

    public int getAverageLatency() {
        evictOldLatencies();
        int averageLatency = 0;
        synchronized (recentLatencies) {
            if (!recentLatencies.isEmpty()) {
                long latencySum = 0;
                for (Long latency : recentLatencies.values()) {
                    latencySum += latency;
                }
                // Integer division truncates; samples 110, 95 and 100 sum to 305 and give 101.
                averageLatency = (int) (latencySum / recentLatencies.size());
            }
        }
        return averageLatency;
    }

    @Override public boolean interceptOutgoingMessage(Message message) {
        super.interceptOutgoingMessage(message);
        // The stamped average is read back from the same request in requestLatencyDetermined and
        // subtracted from its round trip.
        if (message.getType() == Message.Type.CONTROL) {
            ((ControlMessage) message).setLatency(getAverageLatency());
        }
        return false;
    }

    @Override public void onConnectionStateChanged(ConnectionManager.State previousState,
        ConnectionManager.State newState, ConnectionManager.Reason reason) {
        super.onConnectionStateChanged(previousState, newState, reason);
        if (newState == ConnectionManager.State.CONNECTED) {
            // Samples from a previous connection are dropped so the average reflects only the new
            // link.
            recentLatencies.clear();
        }
    }

    @Override void requestLatencyDetermined(ControlMessage request, long requestSentTimestamp, long responseReceivedTimestamp) {
        evictOldLatencies();
        // Example: sent at 1000, response at 1150, request stamped with 40 gives a stored sample
        // of 110.
        recentLatencies.put(responseReceivedTimestamp, responseReceivedTimestamp -
            requestSentTimestamp - request.getLatency());
        // The listener is read and called under the same lock setListener uses, so it cannot be
        // replaced mid-notification.
        synchronized (this) {
            if (listener != null) {
                listener.onAverageLatencyUpdated(getAverageLatency());
            }
        }
        // getAverageLatency evicts again here, so the logged average can differ from the one given
        // to the listener.
        Log.d("Latency updated: " + (responseReceivedTimestamp - requestSentTimestamp - request.getLatency()) +
            ", average: " + getAverageLatency());
    }

    @Override void determiningRequestLatency(ControlMessage request, long requestTimeStamp) {

    }

    /**
     * Set listener for latency update events
     *
     * @param listener
     *     to set
     */
    public synchronized void setListener(LatencyListener listener) {
        this.listener = listener;
    }

    public interface LatencyListener {

        /**
         * Called when average latency is updated
         *
         * @param latency
         *     average latency taking all request/response pairs within the past {@link #LATENCY_ROLLING_INTERVAL}
         */
        void onAverageLatencyUpdated(int latency);
    }
}
