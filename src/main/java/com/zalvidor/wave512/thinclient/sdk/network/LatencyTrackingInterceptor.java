package com.zalvidor.wave512.thinclient.sdk.network;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base class for storing the request times of transaction request messages to determine round trip latency.
 */
@ParametersAreNonnullByDefault
public abstract class LatencyTrackingInterceptor implements Interceptor, ConnectionManager.ConnectionStateChangeListener {
    /**
     * Keyed by transaction id, holding the send time in ms. Insertion order keeps the oldest
     * in-flight request first, which StaleConnectionDetector relies on. This map is also the lock
     * that guards earlyResponses.
     */
    final Map<Integer, Long> inFlightRequests = new LinkedHashMap<>();
    /** Transactions whose response came in before their request was reported sent: they are not in flight. */
    private final Set<Integer> earlyResponses = new HashSet<>();

    /**
     * Response received for previously sent request, determine round trip time.
     *
     * @param request
     *     Request originally sent
     * @param requestSentTimestamp
     *     Time {@link #determiningRequestLatency(ControlMessage, long)} was called
     * @param responseReceivedTimestamp
     *     Time response was received and parsed
     */
    abstract void requestLatencyDetermined(ControlMessage request, long requestSentTimestamp, long
        responseReceivedTimestamp);

    /**
     * Transaction request message being sent.
     *
     * @param request
     *     Request being sent
     * @param requestTimeStamp
     *     TimeStamp client sent the request
     */
    abstract void determiningRequestLatency(ControlMessage request, long requestTimeStamp);

    @Override public boolean interceptOutgoingMessage(Message message) {
        return false;
    }

    @Override public boolean interceptIncomingMessage(Message message) {
        if (message.getType() == Message.Type.CONTROL) {
            ControlMessage controlMessage = ((ControlMessage) message);
            ControlMessage.OpType opType = controlMessage.getOpType();
            // Only RESPONSE and ERROR control messages close a transaction; requests and other
            // types pass through untracked.
            if (opType == ControlMessage.OpType.RESPONSE || opType == ControlMessage.OpType.ERROR) {
                int transactionId = controlMessage.getTransactionId();
                synchronized (inFlightRequests) {
                    Long requestTimeStamp = inFlightRequests.remove(transactionId);
                    if (requestTimeStamp != null) {
                        requestLatencyDetermined(((ControlMessage) message), requestTimeStamp,
                            System.currentTimeMillis());
                    } else {
                        // A response can be parsed before messageSent reports its request, because
                        // sending and receiving run on different threads. Remembering the id keeps
                        // that request from being left in flight.
                        Log.w("Response received for unknown transaction: " + transactionId);
                        earlyResponses.add(transactionId);
                    }
                }
            }
        }
        return false;
    }

    @Override public void messageSent(@NonNull Message message) {
        if (message.getType() == Message.Type.CONTROL) {
            ControlMessage controlMessage = ((ControlMessage) message);
            if (controlMessage.getOpType() == ControlMessage.OpType.REQUEST) {
                int transactionId = controlMessage.getTransactionId();
                // The timestamp is taken before waiting for the lock, so contention does not
                // inflate the measured round trip.
                long requestTimeStamp = System.currentTimeMillis();
                synchronized (inFlightRequests) {
                    // The response already arrived, so the request is neither tracked nor
                    // reported. Without this it would stay in flight until the next disconnect.
                    if (earlyResponses.remove(transactionId)) {
                        return;
                    }
                    inFlightRequests.put(transactionId, requestTimeStamp);
                }
                // Called outside the lock, but the entry is already in the map, so a subclass
                // counting in-flight requests sees this one.
                determiningRequestLatency(controlMessage, requestTimeStamp);
            }
        }
    }

    @Override public void onConnectionStateChanged(ConnectionManager.State previousState,
        ConnectionManager.State newState, ConnectionManager.Reason reason) {
        // Any state other than CONNECTED drops all tracking. Responses to those ids that arrive
        // later are logged as unknown.
        if (newState != ConnectionManager.State.CONNECTED) {
            synchronized (inFlightRequests) {
                inFlightRequests.clear();
                earlyResponses.clear();
            }
        }
    }
}
